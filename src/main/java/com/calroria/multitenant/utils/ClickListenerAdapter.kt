/*
 * View.OnClickListener that forwards every click, with its view, to a ClickCallback.
 */
package com.calroria.multitenant.utils

import android.view.View

/**
 * 把点击转交给 [ClickCallback]。
 */
class ClickListenerAdapter(private val callback: ClickCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback.onClick(v)
    }
}
