package com.calroria.multitenant.utils

import android.view.View

/**
 * 点击回调，由 [ClickListenerAdapter] 转交。
 */
interface ClickCallback {
    fun onClick(v: View?)
}
