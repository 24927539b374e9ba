/*
 * Shows the logged-in user's code (User.code) as a QR code, for the school to scan.
 */
package com.norsavio.online;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norsavio.online.base.BaseActivity;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Side of the generated bitmap in pixels; the ImageView scales it to fit.
     */
    private static final int QR_CODE_SIZE = 512;

    @BindView(R.id.toolbar) View toolbarView;
    @BindView(com.norsavio.online.release.R.id.closeButton) ImageButton closeButton;
    @BindView(R.id.qrCodeImage) ImageView qrCodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ButterKnife.bind(this);

        applyToolbarHeight(toolbarView, -1);
        closeButton.setOnClickListener(this);

        String code = getCurrentUser().getCode();
        // A user without a code gets an empty image rather than a QR code of nothing.
        if (!TextUtils.isEmpty(code)) {
            try {
                qrCodeImage.setImageBitmap(encode(code));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.norsavio.online.release.R.id.closeButton) {
            finish();
        }
    }

    /**
     * Draws each module of the QR matrix as a black or white pixel.
     */
    private Bitmap encode(String code) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
