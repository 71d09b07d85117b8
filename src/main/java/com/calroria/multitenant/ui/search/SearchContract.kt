/*
 * Pairs a search results view with its presenter: the view passes a JSON query through search, and
 * the presenter reports back by calling one of the view's four display methods.
 */
package com.calroria.multitenant.ui.search

import com.calroria.multitenant.base.ContractPresenter
import com.calroria.multitenant.base.ContractView
import com.calroria.multitenant.entity.bean.SurVeyBean

interface SearchContract {
    interface SearchResultsView : ContractView<SearchPresenter> {
        /**
         * 显示查询出来的号单子
         *
         * @param list
         */
        fun showSurveyList(list: ArrayList<SurVeyBean>? = null)

        /**
         * 显示没有数据显示的状态
         */
        fun showNoData()

        /**
         * 显示默认状态
         */
        fun showDefaultState()

        /**
         * 显示网络错误状态
         */
        fun showNetworkError()
    }

    interface SearchPresenter : ContractPresenter {
        /**
         * @param json 查询条件（JSON）
         */
        fun search(json: String)
    }
}
