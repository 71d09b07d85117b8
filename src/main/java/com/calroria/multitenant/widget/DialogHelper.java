/*
 * Shows prompt, confirm and message dialogs; every public method except showCarNumberConfirm
 * builds a ConfirmDialog and shows it at once. Most overloads funnel into two private helpers:
 * confirm uses ConfirmDialog's four-argument constructor, and message passes explicit 确定 text. The
 * others call the eight-argument constructor directly with custom texts and colors. Both caller
 * interfaces are adapted to ConfirmDialog.Listener by the of overloads, which map positive to
 * onConfirm and negative to onCancel. The shared instance has no fields, so instance and static
 * methods behave the same whichever is called.
 */
package com.calroria.multitenant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;

import com.calroria.multitenant.R;

/**
 * 各种提示、确认对话框。都用 {@link ConfirmDialog} 显示；只有“确定”的为单按钮对话框。
 */
public class DialogHelper {

    /**
     * 对话框的确认与取消。
     */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * 自定义按钮文字的确认对话框的回调。
     */
    public interface ConfirmDialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * 车牌确认对话框的回调：显示时、需要提示时、确认车牌时。
     */
    public interface CarNumberCallback {
        void onShown();

        void onMessage(String msg);

        void onConfirm(String carNumber);
    }

    /**
     * The only instance getInstance returns; it carries no state, so every screen sharing it
     * shares nothing.
     */
    private static final DialogHelper INSTANCE = new DialogHelper();

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 取消按钮的参数在前，确认按钮的在后。
     */
    public static void showDialog(Context context, String message, String cancelText, String okText, int cancelColor, int okColor,
                                  DialogListener listener) {
        // ConfirmDialog takes the ok text and color before the cancel ones, so the cancel-first
        // parameters are swapped into that order here, and the title is null.
        new ConfirmDialog(context, null, message, okText, cancelText, okColor, cancelColor, of(listener)).show();
    }

    public void showDialog(Context context, String message, DialogListener listener) {
        confirm(context, null, message, listener);
    }

    public void showDialog(Context context, String title, String content, DialogListener listener) {
        confirm(context, title, content, listener);
    }

    public void show(Context context, String message, DialogListener listener) {
        message(context, null, message, listener);
    }

    public void show(Context context, String title, String message, DialogListener listener) {
        message(context, title, message, listener);
    }

    /**
     * 取消按钮的参数在前，确认按钮的在后。
     */
    public void show(Context context, String title, String content, String cancelText, String okText, int cancelColor, int okColor,
                     ConfirmDialogCallback callback) {
        new ConfirmDialog(context, title, content, okText, cancelText, okColor, cancelColor, of(callback)).show();
    }

    /**
     * 确认按钮的参数在前，取消按钮的在后。
     */
    public void showConfirmDialog(Context context, String title, String content, String okText, String cancelText, int okColor,
                                  int cancelColor, ConfirmDialogCallback callback) {
        // Same as the eight-argument show, except the parameters already arrive in ConfirmDialog's
        // ok-first order and pass straight through.
        new ConfirmDialog(context, title, content, okText, cancelText, okColor, cancelColor, of(callback)).show();
    }

    public void showConfirmDialog(Context context, String message, DialogListener listener) {
        confirm(context, null, message, listener);
    }

    /**
     * Identical to showConfirmDialog(context, message, listener): a timeout gets the same untitled
     * confirm dialog.
     */
    public void showTimeoutDialog(Context context, String message, DialogListener listener) {
        confirm(context, null, message, listener);
    }

    /**
     * showMessageDialog, showMessage, showTipDialog and show(context, message, listener) all
     * produce the same untitled message dialog.
     */
    public void showMessageDialog(Context context, String message, DialogListener listener) {
        message(context, null, message, listener);
    }

    public void showMessage(Context context, String message, DialogListener listener) {
        message(context, null, message, listener);
    }

    public void showTipDialog(Context context, String message, DialogListener listener) {
        message(context, null, message, listener);
    }

    /**
     * 可编辑的车牌确认框（dialog_key_map），预填 carNumber；车牌为空时经 onMessage 提示，不关闭。
     */
    public void showCarNumberConfirm(Context context, String carNumber, final CarNumberCallback callback) {
        // A plain Dialog rather than ConfirmDialog, so the cancel button below only dismisses and
        // the callback hears nothing of a cancel.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_key_map);
        final EditText edit = dialog.findViewById(R.id.key_map_edit);
        edit.setText(carNumber);
        edit.setHint("请输入车牌号");
        // Input is trimmed before the check, so "  ABC " confirms as "ABC" and whitespace-only
        // input counts as empty.
        dialog.findViewById(R.id.key_map_confirm).setOnClickListener(v -> {
            String text = edit.getText().toString().trim();
            if (text.isEmpty()) {
                callback.onMessage("请输入车牌号");
                return;
            }
            // Dismissal comes before onConfirm, so the callback runs with this dialog already
            // closing.
            dialog.dismiss();
            callback.onConfirm(text);
        });
        dialog.findViewById(R.id.key_map_cancel).setOnClickListener(v -> dialog.dismiss());
        // onShown fires from the show listener once dialog.show() below puts the window up, not at
        // construction.
        dialog.setOnShowListener(d -> callback.onShown());
        dialog.show();
    }

    private static void confirm(Context context, String title, String content, DialogListener listener) {
        new ConfirmDialog(context, title, content, of(listener)).show();
    }

    private static void message(Context context, String title, String content, DialogListener listener) {
        // Unlike confirm, this passes 确定 as the ok text, null cancel text and 0 for both colors to
        // the eight-argument constructor.
        new ConfirmDialog(context, title, content, "确定", null, 0, 0, of(listener)).show();
    }

    /**
     * Wraps without a null check: a null listener is accepted here and throws NullPointerException
     * only when a button callback reaches the adapter.
     */
    private static ConfirmDialog.Listener of(final DialogListener listener) {
        return new ConfirmDialog.Listener() {
            @Override
            public void onPositive() {
                listener.onConfirm();
            }

            @Override
            public void onNegative() {
                listener.onCancel();
            }
        };
    }

    /**
     * Same mapping for ConfirmDialogCallback, which has the same two methods but is a separate
     * type, hence a second overload.
     */
    private static ConfirmDialog.Listener of(final ConfirmDialogCallback callback) {
        return new ConfirmDialog.Listener() {
            @Override
            public void onPositive() {
                callback.onConfirm();
            }

            @Override
            public void onNegative() {
                callback.onCancel();
            }
        };
    }
}
