/*
 * Fills the toolbar, close button and QR code image of a QRCodeActivity by id from a source view,
 * defaulting to the window's decor view. A missing or mistyped view throws at bind time.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QRCodeActivity_ViewBinding implements Unbinder {
  private QRCodeActivity target;

  public QRCodeActivity_ViewBinding(QRCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QRCodeActivity_ViewBinding(QRCodeActivity target, View source) {
    this.target = target;

    target.toolbarView = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
    target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
    target.qrCodeImage = Utils.findRequiredViewAsType(source, R.id.qrCodeImage, "field 'qrCodeImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    QRCodeActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarView = null;
    target.closeButton = null;
    target.qrCodeImage = null;
  }
}
