/*
 * Listener for the no-report dialog; neither button triggers any action.
 */
package com.calroria.multitenant.ui.carinformation

import com.calroria.multitenant.widget.DialogHelper

class NoReportDialogListener : DialogHelper.DialogListener {
    override fun onCancel() {
    }

    override fun onConfirm() {
    }
}
