/*
 * View.OnClickListener that turns every click into ItemClickCallback.onItemClick with the same
 * view.
 */
package com.calroria.multitenant.utils

import android.view.View

/**
 * 把点击转交给 [ItemClickCallback]。
 */
class ClickListenerWrapper(private val callback: ItemClickCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback.onItemClick(v)
    }
}
