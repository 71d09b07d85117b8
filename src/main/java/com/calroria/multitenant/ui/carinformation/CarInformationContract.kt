package com.calroria.multitenant.ui.carinformation

import android.content.Context
import com.calroria.multitenant.base.ContractPresenter
import com.calroria.multitenant.base.ContractView
import com.calroria.multitenant.entity.bean.ReportInfoBen
import org.json.JSONException

/**
 * Pairs the car information view with its presenter.
 */
interface CarInformationContract {
    /**
     * Report lookup outcomes are split into found, missing and error-code callbacks.
     */
    interface CarInformationView : ContractView<CarInformationContract.CarInformationPresenter> {
        fun showReportDialog(context: Context, reportid: String, reporttime: String, carNo: String, thirdCarNo: String, chuxiantime: String, chuxianaddress: String, chuxianreson: String, okText: String, cancelText: String,
                             flag: Boolean, carNumber: String, message: String, type: Int)

        /**
         * @param carNumber 车牌号
         */
        fun showReportFound(carNumber: String, reportId: String, message: String, type: Int)

        /**
         * @param phoneNumber	联系电话
         * @param carNumber	车牌号
         */
        fun navigateToEvidence(phoneNumber: String, flowid: String, mAgentID: String, carNumber: String, reportId: String)

        /**
         * 提示错误信息以及错误码处理
         * @param errString	错误信息
         * @param code	对应错误码
         */
        fun showErrorCodeDialog(errString: String, code: Int)

        /**
         * 无报案信息，提示“重新输入/拍照查勘”按钮
         * @param carNumber	车牌号
         */
        fun showReportMissing(carNumber: String, reportId: String, message: String, type: Int)

        /**
         * The screen implementation opens camera or video capture and passes agentid only when
         * non-empty.
         */
        fun navigateToCamera(phoneNumber: String, flowid: String, mAgentID: String, carNumber: String, reportId: String)

        fun showMessageDialog(message: String)
    }

    /**
     * Defaults declared here apply to every implementation, since Kotlin overrides cannot
     * redeclare default values; startEvidence callers may omit reportId, place and remarkMsg.
     */
    interface CarInformationPresenter : ContractPresenter {


        /**
         * @param carNumber	车牌号
         */
        fun getReportBean(carNumber: String, reportNumber: String, deviceCode: String, type: Int = 1, phoneNumber: String = "", flowid: String = "", agentId: String = ""): ReportInfoBen?

        fun queryReport(reportNumber: String, carNumber: String, deviceCode: String, type: Int, isradio: Boolean)

        /**
         * @param carNumber	车牌号
         * @param reportId	报案号
         * @param place 地址
         *
         */
        @Throws(JSONException::class)
        fun startEvidence(carNumber: String, reportId: String = "",accountId:String,place:String = "", remarkMsg: String = "")

    }
}
