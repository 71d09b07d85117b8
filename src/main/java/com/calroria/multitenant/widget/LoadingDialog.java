/*
 * Loading dialog whose icon spins only while the dialog is started. The constructor sets the
 * layout and text once, onStart builds and starts a fresh endless rotation, and onStop clears it.
 * Outside touches do not close it.
 */
package com.calroria.multitenant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.calroria.multitenant.R;

/**
 * 加载中对话框（dialog_loading）：转动的图标与一行文字。
 */
public class LoadingDialog extends Dialog {

    /**
     * @param themeResId 对话框主题，0 为默认
     */
    public LoadingDialog(Context context, String message, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.loading_text)).setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pivots at 50% of the view's own width and height spin the icon about its centre; one
        // linear turn per 1000 ms lets the repeats join without easing.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        findViewById(R.id.loading_view).startAnimation(rotate);
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop so the endless animation stops while hidden; the next
        // onStart creates a new one.
        findViewById(R.id.loading_view).clearAnimation();
        super.onStop();
    }
}
