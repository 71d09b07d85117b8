/*
 * Base activity whose layout always sits under a TitleBar with a title, a search icon and a
 * settings icon. onCreate wires the search icon to openSearch and the settings icon to
 * openSettings. It then calls initViews and after it initLocation, so location work can rely on
 * views that are already set up. Both open methods run onRightClick by default. Showing the
 * loading state is left to subclasses through showLoading and hideLoading, to which
 * showLoadingDialog and dismissLoadingDialog forward.
 */
package com.calroria.multitenant.base;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calroria.library.base.SystemManager;

/**
 * 带标题栏的首页基类：标题文字，右侧的搜索图标（openSearch）和设置图标（openSettings）。
 * onCreate 载入布局后调用 initViews，再调用 initLocation。
 */
public abstract class BaseTitleActivity extends AppCompatActivity {

    private TitleBar titleBar;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built unconditionally, so the title setters below assume onCreate has run; before that,
        // titleBar is null.
        titleBar = new TitleBar(this, getLayoutId());
        setContentView(titleBar.root);
        titleBar.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        titleBar.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        initViews();
        initLocation();
    }

    protected void initViews() {
    }

    /**
     * 开始定位。
     */
    protected void initLocation() {
    }

    public void setTitleText(String text) {
        titleBar.text.setText(text);
    }

    /**
     * 显示右侧第一个图标（搜索），点击调用 openSearch。
     */
    public void setRightIcon(@DrawableRes int resId) {
        // Setting an icon also makes it visible, and nothing in this class hides it again.
        titleBar.search.setImageResource(resId);
        titleBar.search.setVisibility(View.VISIBLE);
    }

    /**
     * 显示右侧第二个图标（设置），点击调用 openSettings。
     */
    public void setRightSecondIcon(@DrawableRes int resId) {
        titleBar.setting.setImageResource(resId);
        titleBar.setting.setVisibility(View.VISIBLE);
    }

    /**
     * 右侧图标被点击时的公共处理，子类在打开页面前调用。
     */
    protected void onRightClick() {
    }

    /**
     * 打开搜索页，由子类实现跳转。
     */
    protected void openSearch() {
        // An override that still wants the shared handling has to call super or onRightClick
        // itself.
        onRightClick();
    }

    /**
     * 打开设置页，由子类实现跳转。
     */
    protected void openSettings() {
        onRightClick();
    }

    public <T> T getSystem(Class<T> cls) {
        return SystemManager.getInstance().getSystem(cls);
    }

    /**
     * 显示 / 关闭加载提示，由子类实现。
     */
    protected abstract void showLoading();

    protected abstract void hideLoading();

    public void showLoadingDialog() {
        showLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }
}
