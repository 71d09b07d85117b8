/*
 * Base activity that builds each page in a fixed order. onCreate runs configureWindow before any
 * content view exists, then either wraps the page layout in a TitleBar whose back arrow calls
 * closePage or sets the layout directly. It then lets a ContractView page create its presenter,
 * and only then calls initViews, so views and presenter both exist when initViews runs. Title
 * setters do nothing on pages where useToolbar returns false, and the loading dialog is created on
 * the first showLoading.
 */
package com.calroria.multitenant.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calroria.library.base.SystemManager;
import com.calroria.multitenant.widget.LoadingDialog;

/**
 * 页面基类：configureWindow、载入布局（useToolbar 时带标题栏）、创建 presenter、initViews。
 */
public abstract class BasePresenterActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    private TitleBar titleBar;
    private LoadingDialog baseLoadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        if (useToolbar()) {
            titleBar = new TitleBar(this, getLayoutId());
            setContentView(titleBar.root);
            titleBar.back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePage();
                }
            });
        } else {
            setContentView(getLayoutId());
        }
        // Checked at runtime, so a page gets a presenter only if it also implements ContractView;
        // other pages skip this step.
        if (this instanceof ContractView) {
            ((ContractView<?>) this).initPresenter();
        }
        initViews();
    }

    /**
     * 在载入布局之前调整窗口。
     */
    protected void configureWindow() {
    }

    /**
     * 是否带标题栏。
     */
    protected boolean useToolbar() {
        return true;
    }

    protected void initViews() {
    }

    public void setBackVisible(boolean visible) {
        // titleBar stays null when useToolbar returned false, so these setters do nothing instead
        // of throwing.
        if (titleBar != null) {
            titleBar.back.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleText(String text) {
        if (titleBar != null) {
            titleBar.text.setText(text);
        }
    }

    /**
     * 点标题栏返回键时关闭页面。
     */
    protected void closePage() {
        finish();
    }

    public <T> T getSystem(Class<T> cls) {
        return SystemManager.getInstance().getSystem(cls);
    }

    public void showLoading() {
        // Created once, then reused by later calls.
        if (baseLoadingDialog == null) {
            baseLoadingDialog = new LoadingDialog(this, "正在加载...", 0);
        }
        // Skips showing while the activity is finishing, though the dialog has already been
        // created.
        if (!isFinishing()) {
            baseLoadingDialog.show();
        }
    }

    public void hideLoading() {
        if (baseLoadingDialog != null && baseLoadingDialog.isShowing()) {
            baseLoadingDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        showLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }
}
