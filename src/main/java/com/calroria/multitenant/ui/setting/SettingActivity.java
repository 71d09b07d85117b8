/*
 * Edits the server host and port kept in AppConfig. initViews fills both fields with the current
 * values. Save passes the trimmed text to AppConfig.save, shows a toast and closes the screen.
 */
package com.calroria.multitenant.ui.setting;

import android.widget.EditText;

import com.calroria.multitenant.AppConfig;
import com.calroria.multitenant.R;
import com.calroria.multitenant.base.BaseHiddenTitleActivity;
import com.calroria.multitenant.utils.ToastUtils;

/**
 * 设置：服务器地址与端口。保存后之后的请求都发往新地址。
 */
public class SettingActivity extends BaseHiddenTitleActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        setTitleText("设置");
        showBackButton(true);
        final EditText ipEdit = (EditText) findView(R.id.setting_ip);
        final EditText portEdit = (EditText) findView(R.id.setting_port);
        ipEdit.setText(AppConfig.host);
        portEdit.setText(AppConfig.port);
        findView(R.id.setting_save).setOnClickListener(v -> {
            // The text is trimmed, so a blank field is passed as an empty string.
            AppConfig.save(this, ipEdit.getText().toString().trim(), portEdit.getText().toString().trim());
            ToastUtils.INSTANCE.show("保存成功");
            finish();
        });
    }

    @Override
    protected void onBackClick() {
        // The screen is closed after the base class handles the back click.
        super.onBackClick();
        finish();
    }
}
