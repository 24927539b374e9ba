package com.norsavio.online.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norsavio.online.R;
import com.squareup.picasso.Picasso;

/**
 * Loading of pictures into image views.
 */
public class PictureUtil {

    /**
     * Loads a person's picture into target; the placeholder shows while it loads, and stays when
     * there is no URL.
     */
    public static void userAvatar(Context context, String imageUrl, ImageView target) {
        Picasso.get()
                .load(TextUtils.isEmpty(imageUrl) ? null : imageUrl)
                .placeholder(R.mipmap.ic_launcher_app)
                .into(target);
    }
}
