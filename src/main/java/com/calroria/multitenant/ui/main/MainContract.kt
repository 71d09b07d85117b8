package com.calroria.multitenant.ui.main

import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.base.ContractPresenter
import com.calroria.multitenant.base.ContractView
import com.calroria.multitenant.entity.bean.ReportStateListBean
import com.calroria.multitenant.entity.bean.SurVeyBean

/**
 * Contract pairing the main screen view with its presenter.
 */
interface MainContract {
    interface MainView : ContractView<MainPresenter> {
        fun showSurveys(surveys: List<SurVeyBean>)

        fun showReportStates(reportStates: ArrayList<ReportStateListBean>)

        fun setRefreshing(refreshState: Boolean)

        fun showError(err: String)

        fun showEmptyState(isEmpty: Boolean)

        /**
         * May return null. The presenter force-unwraps the result, so null throws.
         */
        fun getApiService(): MultitenantApi?

        fun showLoading()

        fun hideLoading()

        fun showSurveyError()
    }

    interface MainPresenter : ContractPresenter {
        fun refresh()

        fun loadSurveys()

        fun loadReportStates()

        /**
         * The implementation treats message as the report type and piece as the code sent with the
         * request. An empty message does nothing.
         */
        fun onLoadError(message: String, piece: Int)
    }
}
