/*
 * Defines both sides of the main screen. The view shows surveys and report states, dials a number,
 * opens car information and supplies the API service. The presenter refreshes report states,
 * starts a video survey and loads survey pages by state. Both build on the shared contract base
 * types.
 */
package com.calroria.multitenant.ui.main

import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.base.ContractPresenter
import com.calroria.multitenant.base.ContractView
import com.calroria.multitenant.entity.bean.ReportStateListBean
import com.calroria.multitenant.entity.bean.SurVeyBean

interface MainContract {
    interface MainView : ContractView<MainPresenter> {
        fun showSurveys(surveys: List<SurVeyBean>)

        fun showReportStates(reportStates: ArrayList<ReportStateListBean>)

        fun setUploadFailVisible(visible: Boolean)

        fun callPhone(phoneNum: String)

        fun openCarInformation(isVideoSurvey: Boolean)

        fun getApiService(): MultitenantApi?

        fun setupSurveyList()

        fun showTimeoutDialog()

        fun showSurveyError()
    }

    interface MainPresenter : ContractPresenter {
        fun refresh()

        fun startVideoSurvey()

        fun loadReportStates()

        /**
         * Loads one page of surveys for the given state. An empty state does nothing.
         */
        fun loadSurveyPage(state: String, pageIndex: Int)
    }
}
