/*
 * Holds a file-private log tag, the grid adapter's simple class name.
 */
package com.calroria.multitenant.ui.taskdetail.adapter

private val TAG = PhotoGridAdapter::class.java.simpleName
