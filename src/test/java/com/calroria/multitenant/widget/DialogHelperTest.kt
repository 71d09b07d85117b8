/*
 * Drives DialogHelper on a Robolectric activity: each case shows a dialog, finds its buttons by id
 * in the latest ShadowDialog, clicks one and checks which events its listener recorded; the plate
 * test also types into the dialog's field before confirming.
 */
package com.calroria.multitenant.widget

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.calroria.multitenant.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each DialogHelper form: which button says what, and which listener method it reaches. */
@RunWith(RobolectricTestRunner::class)
class DialogHelperTest {
    /**
     * setup() takes the activity through create, start and resume, so dialogs shown on it have a
     * window to attach to.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val helper = DialogHelper.getInstance()
    private val events = ArrayList<String>()
    /**
     * The listener and the callback write the same strings into one list, so a result names the
     * method the button reached, not which interface it came through.
     */
    private val listener = object : DialogHelper.DialogListener {
        override fun onConfirm() { events.add("confirm") }
        override fun onCancel() { events.add("cancel") }
    }
    private val callback = object : DialogHelper.ConfirmDialogCallback {
        override fun onConfirm() { events.add("confirm") }
        override fun onCancel() { events.add("cancel") }
    }

    /** Shows a dialog, clicks the button with the given text and returns "ok/cancel texts -> events". */
    private fun tap(text: String, show: () -> Unit): String {
        events.clear()
        show()
        val dialog = ShadowDialog.getLatestDialog()
        val ok = dialog.findViewById<Button>(R.id.confirm_ok)
        val cancel = dialog.findViewById<Button>(R.id.confirm_cancel)
        // A dash stands for a cancel button that is not on screen, as in the one-button
        // showMessage form.
        val texts = ok.text.toString() + "/" + (if (cancel.isShown) cancel.text else "-")
        (if (ok.text == text) ok else cancel).performClick()
        return "$texts -> $events"
    }

    @Test
    fun eachButtonReachesItsListener() {
        assertEquals("确定/取消 -> [confirm]", tap("确定") { helper.showConfirmDialog(activity, "m", listener) })
        assertEquals("确定/取消 -> [cancel]", tap("取消") { helper.showDialog(activity, "t", "m", listener) })
        assertEquals("确定/- -> [confirm]", tap("确定") { helper.showMessage(activity, "m", listener) })
        // showDialog and show take cancelText before okText, showConfirmDialog takes okText first
        assertEquals("手动输入/重试 -> [cancel]", tap("重试") { DialogHelper.showDialog(activity, "m", "重试", "手动输入", 0, 0, listener) })
        // Here cancelText is 重新输入 and okText is 去拍照, so the ok button reads 去拍照 and reaches
        // onConfirm.
        assertEquals("去拍照/重新输入 -> [confirm]", tap("去拍照") { helper.show(activity, "", "m", "重新输入", "去拍照", 0, 0, callback) })
        assertEquals("删除/取消 -> [cancel]", tap("取消") { helper.showConfirmDialog(activity, "", "m", "删除", "取消", 0, 0, callback) })
    }

    @Test
    fun carNumberConfirmHandsOnTheEditedPlate() {
        helper.showCarNumberConfirm(activity, "", object : DialogHelper.CarNumberCallback {
            override fun onShown() { events.add("shown") }
            override fun onMessage(msg: String) { events.add(msg) }
            override fun onConfirm(carNumber: String) { events.add("plate $carNumber") }
        })
        // Runs queued main-looper work before any click; the expected events then start with
        // shown.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Confirming while the field is still empty is expected to report 请输入车牌号 and not call
        // onConfirm.
        dialog.findViewById<Button>(R.id.key_map_confirm).performClick()
        // The plate has spaces around it; onConfirm is expected to get it trimmed.
        dialog.findViewById<EditText>(R.id.key_map_edit).setText(" 粤B12345 ")
        dialog.findViewById<Button>(R.id.key_map_confirm).performClick()
        assertEquals(listOf("shown", "请输入车牌号", "plate 粤B12345"), events)
        assertEquals(false, dialog.isShowing)
    }
}
