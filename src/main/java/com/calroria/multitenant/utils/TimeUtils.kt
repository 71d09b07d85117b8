/*
 * Formats the current time as "yyyy-MM-dd HH:mm:ss" for the video overlay.
 */
package com.calroria.multitenant.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 当前时间的文字，用于视频画面上的时间水印。
 */
object TimeUtils {

    /**
     * A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
     */
    fun currentDateTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
}
