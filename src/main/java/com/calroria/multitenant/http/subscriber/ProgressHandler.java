/*
 * Handler keyed on two message codes, MSG_SHOW and MSG_HIDE, holding a Context, a CancelListener
 * and a cancelable flag given at construction. Because the superclass constructor takes no Looper,
 * it binds to the Looper of the constructing thread, so it must be built on a thread that has one,
 * such as the main thread.
 */
package com.calroria.multitenant.http.subscriber;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.calroria.multitenant.http.api.CancelListener;

/**
 * 描 述: 进度管理
 */

public class ProgressHandler extends Handler {
    public static final int MSG_SHOW = 1;
    public static final int MSG_HIDE = 2;

    private Context context;

    //回调的接口
    private CancelListener listener;

    //是否可以取消
    private boolean cancelable;

    public ProgressHandler(Context context, CancelListener listener, boolean cancelable) {
        this.context = context;
        this.listener = listener;
        this.cancelable = cancelable;
    }

    @Override
    public void handleMessage(@NonNull final Message msg) {
        // Values other than the two codes fall through with no effect.
        switch (msg.what) {
            case MSG_SHOW:
                break;
            case MSG_HIDE:
                break;
        }
    }
}
