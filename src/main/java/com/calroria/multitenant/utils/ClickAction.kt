/*
 * Click action that ThrottledClickListener calls only for clicks it accepts.
 */
package com.calroria.multitenant.utils

import android.view.View

/**
 * 点击动作，由 [ThrottledClickListener] 转交。
 */
interface ClickAction {
    fun onClick(view: View?)
}
