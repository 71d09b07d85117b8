/*
 * Holds the view only through a WeakReference. Once the view is collected or detachView has run,
 * getView returns null and isViewAttached returns false.
 */
package com.calroria.multitenant.base

import java.lang.ref.Reference
import java.lang.ref.WeakReference

//手动进行activity的mvp封闭,避免内存泄露
abstract class BaseMvpPresenter<in T> {
    var viewRef:Reference<@UnsafeVariance T>?=null
    /**
     * 绑定view，一般在初始化中调用该方法
     */
    fun attachView(view:@UnsafeVariance T){
        viewRef= WeakReference(view)
    }

    /**
     * 获取绑定的view
     */
    fun getView():@UnsafeVariance T?= viewRef?.get()

    fun isViewAttached()=(viewRef?.get())!=null

    /**
     * 处理业务逻辑完成后，断开view与presenter的引用，防止内存泄漏
     */
    fun detachView(){
        viewRef?.clear()
        viewRef=null
    }
}
