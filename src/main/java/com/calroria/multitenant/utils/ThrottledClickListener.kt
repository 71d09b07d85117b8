package com.calroria.multitenant.utils

import android.os.SystemClock
import android.view.View

/**
 * 防连点：距上一次被接受的点击不足 [interval] 毫秒的点击被丢弃。
 */
class ThrottledClickListener(private val action: ClickAction, private val interval: Long = 1000) : View.OnClickListener {
    /**
     * Starting at -interval means the first click always passes: now - (-1000) is at least 1000
     * because elapsedRealtime is never negative.
     */
    private var lastClickTime = -interval

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        // A dropped click does not move lastClickTime. For example, clicks at 5000, 5600 and 6001
        // ms pass, drop and pass.
        if (now - lastClickTime < interval) {
            return
        }
        lastClickTime = now
        action.onClick(v)
    }
}
