/*
 * Holds the log tag under which SurveyAdapter writes its debug messages.
 */
package com.calroria.multitenant.ui.adapter

object SurveyLogTag {
    val tag = SurveyAdapter::class.java.simpleName
}
