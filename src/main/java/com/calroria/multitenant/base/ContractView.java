package com.calroria.multitenant.base;

/**
 * MVP 中的页面一方；T 是与它配对的 presenter。
 */
public interface ContractView<T> {

    /**
     * presenter 创建时把自己交给页面。
     */
    void setPresenter(T presenter);

    void showLoadingDialog();

    void dismissLoadingDialog();

    /**
     * 创建本页面的 presenter（它通过 setPresenter 回到页面）。BasePresenterActivity 在 initViews 之前调用。
     */
    default void initPresenter() {
    }
}
