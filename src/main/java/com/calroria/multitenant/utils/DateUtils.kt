package com.calroria.multitenant.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 列表中时间的显示格式。
 */
object DateUtils {

    /**
     * 把服务端的 "yyyy-MM-dd HH:mm:ss" 改为 "yyyy-MM-dd HH:mm"。
     *
     * @throws ParseException 时间格式不符时
     */
    @Throws(ParseException::class)
    fun formatTime(s: String): String {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(s)
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)
    }
}
