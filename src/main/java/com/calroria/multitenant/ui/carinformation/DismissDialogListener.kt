/*
 * Dialog listener whose confirm and cancel callbacks both do nothing.
 */
package com.calroria.multitenant.ui.carinformation

import com.calroria.multitenant.widget.DialogHelper

class DismissDialogListener : DialogHelper.DialogListener {
    override fun onCancel() {

    }

    override fun onConfirm() {

    }
}
