/*
 * Creates the presenter from createPresenter in onCreate, attaches this activity to it as the
 * view, and detaches it in onDestroy; subclasses use it through mPresenter. It also keeps an
 * id-to-view map, created on first use, so repeated lookups skip findViewById.
 */
package com.calroria.multitenant.base

import android.os.Bundle
import android.view.View

abstract class BaseMvpActivity<in V, out T: BaseMvpPresenter<V>>: BasePresenterActivity(){
    //定义抽象方法，返回具体的Presenter
    abstract fun createPresenter():T
    /**
     * presenter实例变量，子类可读写
     */
    protected lateinit var mPresenter: @UnsafeVariance T
    // 获取当前类名
    private val className = this.javaClass.simpleName

    fun getClassName(): String {
        return className
    }

    /**
     *此方法在onCreate回调
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter=createPresenter()
        // The cast to V is not checked at runtime, so a subclass that does not implement V fails
        // only when the presenter later uses the view.
        mPresenter.attachView(this as V)
    }

    /**
     *  在onDestroy中解绑view
     */
    override fun onDestroy() {
        super.onDestroy()
        //detachedView
        mPresenter.detachView()
    }

    // 按id缓存查找到的视图
    private var viewCache: HashMap<Int, View>? = null
    fun findCachedView(id: Int): View? {
        if(viewCache == null){
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]
        // A null result is stored as well, so an id with no view is looked up again on every call.
        if(view == null) {
            view = findViewById<View>(id)
            viewCache!!.put(id, view)
        }

        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
