/*
 * Thin wrappers over android.util.Log, with "DebugLogger" as the fallback tag.
 */
package com.calroria.multitenant.utils

import android.util.Log

/**
 * 调试日志。一个参数时使用默认 tag；可在任意线程调用。
 */
object DebugLogger {
    private const val TAG = "DebugLogger"

    fun log(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun log(tag: String?, msg: String?) {
        // A null tag falls back to TAG, and a null message is logged as the text "null".
        Log.d(tag ?: TAG, msg.toString())
    }

    fun print(msg: String?) {
        Log.i(TAG, msg.toString())
    }
}
