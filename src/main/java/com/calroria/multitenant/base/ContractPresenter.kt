package com.calroria.multitenant.base

/**
 * MVP 中的 presenter 一方；生命周期方法默认什么也不做。
 */
interface ContractPresenter {

    /**
     * 页面建好后开始工作。
     */
    fun start() {}

    fun onCreate() {}

    fun onDestroy() {}

    fun release() {}
}
