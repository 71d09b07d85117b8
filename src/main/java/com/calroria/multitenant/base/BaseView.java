/*
 * Two-method contract for a screen that can show and hide a loading indicator.
 */
package com.calroria.multitenant.base;

/**
 * 显示加载提示的页面。
 */
public interface BaseView {

    void showLoading();

    void hideLoading();
}
