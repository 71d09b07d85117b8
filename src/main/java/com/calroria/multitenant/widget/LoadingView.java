/*
 * LoadingDialog subclass that adds nothing; its three constructor arguments pass straight through.
 */
package com.calroria.multitenant.widget;

import android.content.Context;

/**
 * 识别等待时的加载框，与 {@link LoadingDialog} 相同。
 */
public class LoadingView extends LoadingDialog {

    public LoadingView(Context context, String message, int themeResId) {
        super(context, message, themeResId);
    }
}
