/*
 * Sends the search JSON to MultitenantApi.searchBusinessReports and passes the result to the view.
 * The view gets exactly one of three calls: showNoData, showSurveyList or showNetworkError.
 * Because init hands this presenter to the view, the view must be ready for setPresenter during
 * construction.
 */
package com.calroria.multitenant.ui.search

import android.app.Activity
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.entity.bean.SurVeyBean
import com.calroria.multitenant.https.HttpCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 车牌查询。构造时把自己交给 view；结果为空显示无数据，请求失败显示网络错误。
 */
class SearchPresenterImpl(activity: Activity, private val view: SearchContract.SearchResultsView) : SearchContract.SearchPresenter {

    init {
        view.setPresenter(this)
    }

    override fun search(json: String) {
        SystemManager.getInstance().getSystem(MultitenantApi::class.java).searchBusinessReports(json, object : HttpCallback.RequestCallback {
            override fun onSuccess(responseJson: String) {
                // The response is parsed as a JSON array of SurVeyBean; the result is nullable
                // because Gson can return null.
                val list: ArrayList<SurVeyBean>? = Gson().fromJson(responseJson, object : TypeToken<ArrayList<SurVeyBean>>() {}.type)
                // Both null and an empty array lead to the no-data state.
                if (list.isNullOrEmpty()) {
                    view.showNoData()
                } else {
                    // 同首页没有本地工单的任务（类型 3），行里有电话时显示拨号图标
                    list.forEach { it.type = "3" }
                    view.showSurveyList(list)
                }
            }

            override fun onFailure(err: String, code: Int) {
                // err and code are ignored; every failure shows the same network error.
                view.showNetworkError()
            }
        })
    }
}
