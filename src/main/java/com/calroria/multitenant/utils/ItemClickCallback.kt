/*
 * Item click callback that ClickListenerWrapper invokes.
 */
package com.calroria.multitenant.utils

import android.view.View

/**
 * 列表项点击回调，由 [ClickListenerWrapper] 转交。
 */
interface ItemClickCallback {
    fun onItemClick(v: View?)
}
