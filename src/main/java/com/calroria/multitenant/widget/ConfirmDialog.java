/*
 * Builds the dialog_confirm dialog, with the title hidden when empty. The four-argument
 * constructor fills in default button texts and colours. Each button closes the dialog, then calls
 * its Listener method. Touches outside the dialog do not close it.
 */
package com.calroria.multitenant.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calroria.multitenant.R;

/**
 * 确认对话框（dialog_confirm）：标题、内容、确认与取消按钮。点按钮先关闭对话框再回调。
 */
public class ConfirmDialog extends Dialog {

    public interface Listener {
        void onPositive();

        void onNegative();
    }

    /**
     * 按钮文字为“确定”“取消”。
     */
    public ConfirmDialog(Context context, String title, String content, Listener listener) {
        // Colours of 0 keep the layout's default text colours.
        this(context, title, content, "确定", "取消", 0, 0, listener);
    }

    /**
     * @param cancelText 为 null 时不显示取消按钮
     * @param okColor    确认按钮文字颜色，0 为布局默认
     * @param cancelColor 取消按钮文字颜色，0 为布局默认
     */
    public ConfirmDialog(Context context, String title, String content, String okText, String cancelText,
                         int okColor, int cancelColor, final Listener listener) {
        super(context);
        // The no-title feature is requested before setContentView, as Dialog requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // Only outside touches are blocked; the back key still cancels the dialog without calling
        // the listener.
        setCanceledOnTouchOutside(false);

        TextView titleView = findViewById(R.id.confirm_title);
        titleView.setText(title);
        // A null or empty title hides the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.confirm_content)).setText(content);

        Button ok = findViewById(R.id.confirm_ok);
        ok.setText(okText);
        // Because 0 means "keep the layout colour", the colour value 0 itself cannot be applied.
        if (okColor != 0) {
            ok.setTextColor(okColor);
        }
        // dismiss runs first, so onPositive runs with the dialog already closed.
        ok.setOnClickListener(v -> {
            dismiss();
            listener.onPositive();
        });

        Button cancel = findViewById(R.id.confirm_cancel);
        // A null text hides the cancel button, so onNegative is never called; an empty string
        // still shows a blank button.
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            if (cancelColor != 0) {
                cancel.setTextColor(cancelColor);
            }
            cancel.setOnClickListener(v -> {
                dismiss();
                listener.onNegative();
            });
        }
    }
}
