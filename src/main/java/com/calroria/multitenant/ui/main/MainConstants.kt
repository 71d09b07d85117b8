package com.calroria.multitenant.ui.main

/**
 * Public tag for the package. The private constants below are visible only inside this file.
 */
val TAG = MainActivity::class.java.simpleName
private val REQUEST_CODE = 100
private val RESULT_CODE = 200

/**
 * Lets callers write MainConstants.getTag() for the package TAG.
 */
object MainConstants {
    fun getTag(): String = TAG
}
