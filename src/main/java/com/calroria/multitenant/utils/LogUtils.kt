/*
 * Logging helpers; log uses info level, d and debug use debug level, and print uses verbose level.
 */
package com.calroria.multitenant.utils

import android.util.Log

/**
 * 日志工具，默认 tag 为 "LogUtils"。
 */
object LogUtils {
    private const val TAG = "LogUtils"

    fun log(msg: String) {
        Log.i(TAG, msg)
    }

    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /**
     * Behaves the same as d(tag, msg).
     */
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun print(msg: String) {
        Log.v(TAG, msg)
    }
}
