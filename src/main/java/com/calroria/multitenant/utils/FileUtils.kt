/*
 * Holds only the shared log tag "FileUtils".
 */
package com.calroria.multitenant.utils

/**
 * 文件相关的日志 tag。
 */
object FileUtils {
    const val TAG = "FileUtils"
}
