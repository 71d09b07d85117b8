/*
 * Holds the log tag under which PhotoUploadAdapter writes its debug messages.
 */
package com.calroria.multitenant.ui.adapter

object LogTag {
    val tag = PhotoUploadAdapter::class.java.simpleName
}
