package com.calroria.multitenant.ui.videoevidence

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view, which must exist (support-fragment 28 has no Fragment.requireView()).
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
