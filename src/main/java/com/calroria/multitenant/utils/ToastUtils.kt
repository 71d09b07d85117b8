/*
 * Shows toasts with the application Context from any thread. Every call goes through toast, which
 * posts to the main looper. The show overloads and showShort use the short duration, and showLong
 * uses the long one.
 */
package com.calroria.multitenant.utils

import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import android.widget.Toast
import com.calroria.multitenant.config.MainApplication

/**
 * 以应用 Context 弹出 Toast；总是投递到主线程，所以可在回调线程里调用。
 */
object ToastUtils {
    private val handler = Handler(Looper.getMainLooper())

    private fun toast(msg: CharSequence, duration: Int) {
        // The post happens even on the main thread, so the toast appears after the current message
        // finishes.
        handler.post { Toast.makeText(MainApplication.getContext(), msg, duration).show() }
    }

    fun show(msg: String) {
        toast(msg, Toast.LENGTH_SHORT)
    }

    fun show(@StringRes resId: Int) {
        // The string resource is resolved on the caller's thread, before posting.
        toast(MainApplication.getContext().getString(resId), Toast.LENGTH_SHORT)
    }

    fun showShort(msg: String) {
        toast(msg, Toast.LENGTH_SHORT)
    }

    fun showLong(msg: String) {
        toast(msg, Toast.LENGTH_LONG)
    }

    /**
     * 错误信息可能为空，为空时显示“请求失败”。
     */
    fun showError(msg: String?) {
        toast(if (msg.isNullOrEmpty()) "请求失败" else msg, Toast.LENGTH_SHORT)
    }
}
