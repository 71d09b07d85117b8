package com.calroria.multitenant.base

import com.calroria.library.base.SystemManager

/**
 * 业务 presenter 的基类，从 SystemManager 取接口等系统对象。
 * 它接受任何页面（BaseMvpPresenter<Any?>），页面由子类自己保存。
 */
abstract class BasePresenter : BaseMvpPresenter<Any?>(), ContractPresenter {

    /**
     * 开始工作，交给 onStart。
     */
    override fun start() = onStart()

    open fun onStart() {}

    protected fun <T> getService(cls: Class<T>): T = SystemManager.getInstance().getSystem(cls)

    protected fun <T> createApi(cls: Class<T>): T = SystemManager.getInstance().getSystem(cls)
}
