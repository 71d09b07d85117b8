package com.calroria.multitenant.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 带标题栏（标题、返回键）的页面基类：先 initData，再 initViews。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 登录失败、需要重新登录时为 true。
     */
    public static boolean needLogin = false;

    private TitleBar titleBar;

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected void initViews() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new TitleBar(this, getLayoutId());
        setContentView(titleBar.root);
        titleBar.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        initData();
        initViews();
    }

    public void setToolbarTitle(String title) {
        titleBar.text.setText(title);
    }

    /**
     * 显示或隐藏返回键；点返回键调用 onBackClick。
     */
    public void setBackEnabled(boolean enabled) {
        titleBar.back.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * 返回键的处理，默认关闭页面。
     */
    protected void onBackClick() {
        finish();
    }
}
