/*
 * A full-screen dialog that shows only the launcher icon, centred; showSplash and dismissSplash
 * check isShowing first, so a repeated call does nothing.
 */
package com.elnora.teach;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

/**
 * Full-screen splash shown while the game loads; the game closes it through layaSplashShow.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView logo = new ImageView(context);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        logo.setImageResource(R.mipmap.ic_launcher);
        setContentView(logo);
        // The back key cannot close it; only dismissSplash or dismiss can.
        setCancelable(false);
    }

    public void showSplash() {
        if (!isShowing()) show();
    }

    public void dismissSplash() {
        if (isShowing()) dismiss();
    }
}
