/*
 * Builds report data from the saved user and sends an evidence request, then passes the server's
 * reply to the view. The constructor registers this presenter with a view that must not be null.
 * startEvidence shows a loading dialog and posts a JSON body through the MultitenantApi service.
 * On success it either shows the server's dialog first or goes straight to parseReportState, which
 * reads the report fields and asks the view to navigate. Request failures and JSON errors inside
 * the report end in the view's error-code dialog.
 */
package com.calroria.multitenant.ui.carinformation

import android.app.Activity
import android.text.TextUtils
import com.google.common.base.Preconditions
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.base.BasePresenter
import com.calroria.multitenant.entity.bean.ReportInfoBen
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.utils.DebugLogger
import com.calroria.multitenant.utils.LogUtils
import com.calroria.multitenant.utils.PreferenceUtils
import com.calroria.multitenant.utils.ToastUtils
import com.calroria.multitenant.widget.DialogHelper
import org.json.JSONException
import org.json.JSONObject

class CarInformationPresenterImpl(mContext: Activity, view: CarInformationContract.CarInformationView) : BasePresenter(), CarInformationContract.CarInformationPresenter {
    private val view: CarInformationContract.CarInformationView?
    private val activity: Activity

    init {
        activity = mContext
        // checkNotNull throws during construction when view is null, so after init the field
        // always holds a view and the later view?. calls never skip.
        this.view = Preconditions.checkNotNull(view)
        this.view!!.setPresenter(this)
    }

    /**
     * Of the arguments only carNumber is used; accountId and place come from the saved user, and
     * with no saved user a toast is shown and null is returned.
     */
    override fun getReportBean(carNumber: String, reportId: String, message: String, type: Int,
                               missionType: String, caseType: String, phoneNum: String): ReportInfoBen? {
        var reportBen: ReportInfoBen? = ReportInfoBen()
        val userBen = PreferenceUtils.getUser()
        if (null == userBen) {
            DebugLogger.log("userBen:" + userBen)
            ToastUtils.show("发起定损失败")
            reportBen = null
        } else {
            reportBen!!.carNumber = carNumber
            reportBen.accountId = userBen.accountId
            reportBen.place = userBen.address
        }

        return reportBen

    }

    override fun queryReport(reportId: String, strcarNumber: String, message: String, piece: Int, isEvidence: Boolean) {

    }

    override fun startEvidence(carNumber: String, reportId: String, accountId: String, place: String, remarkMsg: String) {
        view?.showLoadingDialog()
        val jsonBody = JSONObject()
        jsonBody.put("carNumber", carNumber)
        jsonBody.put("accountId", accountId)
        // Optional fields go into the body only when non-empty, so an empty reportId, place or
        // remarkMsg is left out rather than sent as "".
        if (!TextUtils.isEmpty(reportId)) {
            jsonBody.put("reportId", reportId)
        }
        if (!TextUtils.isEmpty(place)) {
            jsonBody.put("place", place)
        }
        if (!TextUtils.isEmpty(remarkMsg)) {
            jsonBody.put("remarkMsg", remarkMsg)
        }

        LogUtils.log("startEvidence:" + jsonBody)
        val service = getService(MultitenantApi::class.java)
        service.submitBusinessReport(jsonBody.toString(), object : HttpCallback.RequestCallback {
            override fun onSuccess(json: String) {
                // runOnUiThread keeps the view and dialog calls on the main thread, whichever
                // thread the callback arrives on.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        view?.dismissLoadingDialog()
                        val jsonObject = JSONObject(json)
                        val dialogObj = jsonObject.getJSONObject("dialog")
                        // The reply needs a dialog object with a boolean show, and also title and
                        // content when show is true.
                        if (dialogObj.getBoolean("show")) {
                            val title = dialogObj.getString("title")
                            val content = dialogObj.getString("content")
                            // Parsing waits for confirm; on cancel the reply is dropped, and the
                            // loading dialog is already closed.
                            DialogHelper.getInstance().showDialog(activity, title, content, object : DialogHelper.DialogListener {
                                override fun onConfirm() {
                                    parseReportState(jsonObject)
                                }

                                override fun onCancel() {

                                }
                            })
                        } else {
                            parseReportState(jsonObject)
                        }
                    }
                })
            }

            override fun onFailure(err: String, code: Int) {
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        // The request's error text and code go to the view unchanged.
                        view?.showErrorCodeDialog(err, code)
                    }
                })
            }
        })
    }

    override fun onDestroy() {

    }

    /**
     * All five values default to "" and are read only when the report has a state key, so a report
     * without state still navigates with empty values. A missing report object shows the error
     * dialog with code 100 instead.
     */
    private fun parseReportState(jsonObject: JSONObject) {
        try {
            var reporterCellPhone = ""
            var flowId = ""
            var agentId = ""
            var carNumber = ""
            var reportId = ""

            val reportObj = jsonObject.getJSONObject("report")

            if (reportObj.has("state")) {
                if (reportObj.has("reporterCellPhone")) {
                    reporterCellPhone = reportObj.getString("reporterCellPhone")
                }

                if (reportObj.has("flowId")) {
                    flowId = reportObj.getString("flowId")
                }

                if (reportObj.has("agentId")) {
                    agentId = reportObj.getString("agentId")
                }

                if (reportObj.has("carNumber")) {
                    carNumber = reportObj.getString("carNumber")
                }

                if (reportObj.has("reportId")) {
                    reportId = reportObj.getString("reportId")
                }
            }
            view?.navigateToEvidence(reporterCellPhone, flowId, agentId, carNumber, reportId)
        } catch (e: JSONException) {
            e.printStackTrace()
            view?.showErrorCodeDialog(e.message!!, 100)
        }

    }

}
