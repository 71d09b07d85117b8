/*
 * Holds a file-private log tag, the simple class name of MainPresenterImpl.
 */
package com.calroria.multitenant.ui.main

private val LOG_TAG = MainPresenterImpl::class.java.simpleName
