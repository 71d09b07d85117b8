/*
 * Full-screen image preview. Glide loads imageUrl into the image view at construction, and the
 * save and close buttons each dismiss the dialog before reporting to the callback. The callback is
 * read only at click time and is not null-checked, so setCallback may come after construction but
 * must come before either button is pressed.
 */
package com.calroria.multitenant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calroria.multitenant.R;

/**
 * 图片预览对话框（dialog_preview）：显示网址 imageUrl 的图片；保存回调 onImageSaved(imageUrl)，关闭回调 onDismissed。
 */
public class PreviewDialog extends Dialog {

    public interface Callback {
        void onImageSaved(String url);

        void onDismissed();
    }

    private Callback callback;

    public PreviewDialog(Context context, final String imageUrl) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_preview);
        // Set after setContentView so the window fills the screen in both directions instead of
        // wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(context).load(imageUrl).into((ImageView) findViewById(R.id.preview_image));
        findViewById(R.id.preview_save).setOnClickListener(v -> {
            dismiss();
            callback.onImageSaved(imageUrl);
        });
        findViewById(R.id.preview_close).setOnClickListener(v -> {
            dismiss();
            callback.onDismissed();
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
