/*
 * Fragment-based text input dialog on the dialog_key_map layout. The hint and onSend live in
 * fields set only by the secondary constructor. The no-argument constructor leaves them empty and
 * null, and a fragment recreated by the system goes through that constructor, so after recreation
 * the hint is blank and confirm does nothing.
 */
package com.calroria.multitenant.widget

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.calroria.multitenant.R

/**
 * 文字输入对话框（dialog_key_map）。确认把输入的文字交给 onSend，对话框留着，直到 [hideDialog]；取消关闭。
 */
class KeyMapDialog() : DialogFragment() {
    private var hint = ""
    private var onSend: ((String) -> Unit)? = null

    init {
        // Set in init so that both constructors apply the title-less style before onCreateView
        // runs.
        setStyle(STYLE_NO_TITLE, 0)
    }

    constructor(hint: String, onSend: (String) -> Unit) : this() {
        this.hint = hint
        this.onSend = onSend
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_key_map, container, false)
        val edit = view.findViewById<EditText>(R.id.key_map_edit)!!
        edit.hint = hint
        view.findViewById<Button>(R.id.key_map_confirm)!!.setOnClickListener {
            onSend?.invoke(edit.text.toString())
        }
        view.findViewById<Button>(R.id.key_map_cancel)!!.setOnClickListener { dismiss() }
        return view
    }

    fun hideDialog() {
        // The isAdded guard turns a call on a fragment that is not shown into a no-op; allowing
        // state loss lets it run after onSaveInstanceState without throwing.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }
}
