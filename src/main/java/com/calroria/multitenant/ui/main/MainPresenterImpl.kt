/*
 * Loads report states and pages of surveys for the main screen, then gives each survey a display
 * type based on local work orders and photos. Report states are fetched, cached in prefs under
 * "reportstate" and shown on the UI thread. A survey page replaces the surveys list.
 * onWorkOrdersLoaded then rewrites each type and copies the beans into markedSurveys, and
 * onPhotosLoaded adjusts them again before the view receives that list.
 */
package com.calroria.multitenant.ui.main

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.entity.bean.ReportStateListBean
import com.calroria.multitenant.entity.bean.SurVeyBean
import com.calroria.multitenant.entity.db.AppDatabase
import com.calroria.multitenant.entity.db.DbCallback
import com.calroria.multitenant.entity.db.DbRecords
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.service.UploadPhotoSerivce
import com.calroria.multitenant.utils.DebugLogger
import com.calroria.multitenant.utils.LogUtils
import com.calroria.multitenant.utils.PreferenceUtils
import com.calroria.multitenant.utils.PrefsUtils
import com.google.common.base.Preconditions

/**
 * Survey loading runs as a chain. A fetch leads to loadWorkOrders, and this object is passed to
 * AppDatabase as the DbCallback. The chain ends in onPhotosLoaded, which shows the
 * surveys.
 */
class MainPresenterImpl(activity: Activity, view: MainContract.MainView) : MainContract.MainPresenter, DbCallback {
    private val activity: Activity
    private val view: MainContract.MainView?
    private var reportStates: ArrayList<ReportStateListBean>
    /**
     * Each successful page fetch clears and refills this list, so it holds only the latest page.
     */
    private var surveys: ArrayList<SurVeyBean>
    /**
     * Holds the same bean objects as surveys, not copies, so type changes show through both lists.
     */
    private val markedSurveys: ArrayList<SurVeyBean>
    private var userName: String = ""
    /**
     * Persists across loads. Only loadWorkOrders with pageIndex 1 or setFirstItemHandled reset it.
     */
    private var firstItemHandled = false

    init {
        this.activity = activity
        reportStates = ArrayList<ReportStateListBean>()
        surveys = ArrayList<SurVeyBean>()
        this.view = Preconditions.checkNotNull(view)
        this.view!!.setPresenter(this)
        markedSurveys = ArrayList<SurVeyBean>()
    }

    override fun onCreate() {

    }

    override fun refresh() {
        // loadReportStates dismisses this dialog on both success and failure.
        view!!.showLoadingDialog()
        loadReportStates()

    }

    override fun loadReportStates() {
        val service = view!!.getApiService()
        service!!.getReportStateForBusiness(object : HttpCallback.RequestCallback {
            override fun onSuccess(json: String) {
                // The raw reply is cached before parsing, so it is stored even if parsing later
                // fails.
                PrefsUtils.put(activity, "reportstate", json)
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        val type = object : TypeToken<List<ReportStateListBean>>() {

                        }.type
                        // The cast works because Gson builds an ArrayList for a List type.
                        reportStates = Gson().fromJson<List<ReportStateListBean>>(json, type) as ArrayList<ReportStateListBean>
                        view!!.showReportStates(reportStates)
                        view.dismissLoadingDialog()
                    }
                })
            }

            override fun onFailure(err: String, code: Int) {
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        view!!.dismissLoadingDialog()
                    }
                })
            }
        })
    }

    override fun startVideoSurvey() {
        view!!.openCarInformation(true)
    }

    override fun loadSurveyPage(state: String, pageIndex: Int) {
        // An empty state or a missing user returns without a request or any view update.
        if (state == "") {
            return
        }
        val user = PreferenceUtils.getUser()
        if (user == null) {
            return
        }
        val service = view!!.getApiService()
        service!!.getBusinessReports(user.accountId, 10, pageIndex, state, object : HttpCallback.RequestCallback {
            override fun onSuccess(json: String) {
                surveys.clear()
                surveys.addAll(Gson().fromJson(json, object : TypeToken<List<SurVeyBean>>() {

                }.type))
                // pageIndex is passed on so that page 1 resets firstItemHandled before types are
                // assigned again.
                loadWorkOrders(pageIndex)
            }

            override fun onFailure(err: String, code: Int) {
                view!!.showSurveyError()
            }
        })
    }

    /**
     * Page 1 clears firstItemHandled, so type "4" can be assigned again. userName defaults to ""
     * when LOGIN_NAME is unset.
     */
    fun loadWorkOrders(pageIndex: Int) {
        if (pageIndex == 1) {
            firstItemHandled = false
        }
        // Kept in a field because onWorkOrdersLoaded reuses it for the photo query.
        userName = PrefsUtils.get(MainApplication.instance, "LOGIN_NAME", "") as String
        DebugLogger.log("userName", userName)
        AppDatabase.getInstance(activity.applicationContext).getWorkOrdersByUserName(this, userName)
    }

    override fun onWorkOrderLoaded(workOrders: DbRecords.WorkOrder) {

    }

    override fun onWorkOrdersInserted() {

    }

    override fun onPhotoStatusUpdated() {

    }

    override fun onPhotosDeleted() {

    }

    override fun onWorkOrderChanged() {

    }

    override fun onFailed(err: String?) {

    }

    override fun onPhotosInserted() {

    }

    override fun onDestroy() {

    }

    /**
     * Each survey starts at "3" and is checked against every work order with the same flowId, and
     * a later match overwrites an earlier one. Example: with work orders A, B and surveys matching
     * B and then A, the B survey gets "5". The A survey gets "4" if firstItemHandled was false,
     * otherwise "5".
     */
    override fun onWorkOrdersLoaded(workOrders: List<DbRecords.WorkOrder>) {
        LogUtils.log("wordOrders:" + workOrders.size)
        markedSurveys.clear()
        for (bean in surveys) {
            bean.type = "3"
            val flowId = bean.flowId
            for (workOrder in workOrders) {
                if (workOrder.flowId == flowId) {
                    // Type 4 goes only once, to the survey matching the first work order
                    val index = workOrders.indexOf(workOrder)
                    if (index == 0 && !firstItemHandled) {
                        bean.type = "4"
                        firstItemHandled = true
                    } else {
                        bean.type = "5"
                    }
                }
            }
        }

        markedSurveys.addAll(surveys)
        // Photos are queried only after the types are set, so onPhotosLoaded can override them
        // with "6".
        AppDatabase.getInstance(activity.applicationContext).getPhotosByUserName(this, userName)
    }

    override fun onPhotosLoaded(paths: List<DbRecords.PhotoPathBean>) {
        if (!paths.isEmpty()) {
            // Only the first path is checked, and every survey with its flowId becomes "6". An
            // empty list leaves the types as they are and still shows the surveys.
            val photoPath = paths[0]
            // The latest photo is not uploaded and no upload is running
            if ((photoPath.uploadStatus == "false" || photoPath.uploadStatus == "") && !UploadPhotoSerivce.isUploading()) {
                LogUtils.log("photoSuceess" + photoPath.uploadStatus)
                for (bean in markedSurveys) {
                    if (bean.flowId == photoPath.flowId) {
                        bean.type = "6"
                    }
                }
            }
        }
        view?.showSurveys(markedSurveys)
    }

    /**
     * Returns the live list, not a copy, so later loads change what the caller holds.
     */
    fun getMarkedSurveys(): java.util.ArrayList<SurVeyBean> {
        return markedSurveys
    }

    /**
     * Lets callers mark type "4" as used, or free it before the next load.
     */
    fun setFirstItemHandled(firstItemHandled: Boolean) {
        this.firstItemHandled = firstItemHandled
    }

    fun isFirstItemHandled(): Boolean {
        return firstItemHandled
    }
}
