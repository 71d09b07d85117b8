package com.calroria.multitenant.ui.taskdetail

import android.app.Activity
import com.google.gson.Gson
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.entity.AbstractDbCallback
import com.calroria.multitenant.entity.bean.ReportStateInfo
import com.calroria.multitenant.entity.db.AppDatabase
import com.calroria.multitenant.entity.db.DbRecords
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.utils.LogUtils
import com.calroria.multitenant.utils.StatisticsUtils
import com.calroria.multitenant.utils.ToastUtils
import java.util.Properties

/**
 * Registers itself with the view during construction, so the view holds this presenter before any
 * call arrives.
 */
class TaskDetailPresenter(mContext: TaskDetailActivity, mView: TaskDetailContract.TaskDetailView) : TaskDetailContract.TaskDetailPresenter {
    private var view: TaskDetailContract.TaskDetailView = mView
    private var activity: Activity = mContext
    // Whether this task may start a video call, as passed in the launching intent
    private val mIsCall by lazy { mContext.intent.getBooleanExtra("isCall",false) }
    /**
     * Separate from the intent flag. Starts false and is set only through setCall, which the
     * upload-finish success callback calls.
     */
    private var isCall = false


    init {
        view.setPresenter(this)

    }

    override fun updatePhotoFull(strEvalId: String, strToken: String, strlicenseNo: String, strVinNo: String, registNo: String,
            strFlowId: String) {

    }

    override fun hasPendingUploads(): Boolean {
        return isCall
    }

    private fun isCallFromIntent():Boolean {
        return mIsCall
    }

    fun setCall(b:Boolean) {
        isCall = b
    }


    fun isCalling(): Boolean {
        return isCall
    }


    override fun deletePhoto(flowId: String) {

        val reportStateInfo = ReportStateInfo()
        reportStateInfo.flowId = flowId
        // The request body is the JSON of a ReportStateInfo that carries only the flow id.
        val str = Gson().toJson(reportStateInfo)
        val api = SystemManager.getInstance().getSystem(MultitenantApi::class.java) as MultitenantApi

        api.uploadPicFinish(str, object : HttpCallback.RequestCallback {

            override fun onSuccess(json: String) {
                // Any tracking failure is caught here, so setCall and showEmptyState below still
                // run.
                try {
                    val pro = Properties()
                    StatisticsUtils.trackEvent(activity, StatisticsUtils.EVENT_UPLOAD_FINISH, pro)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }

                // The flag is set before the view reacts, so isCalling and hasPendingUploads
                // already return true during showEmptyState.
                setCall(true)
                view.showEmptyState()
            }

            override fun onFailure(err: String, errCode: Int) {
                view.hideLoading()
            }
        }
        )
    }

    override fun loadFlow(flowId: String) {

        // Photos come from the local database by flow id. The view receives the list as given,
        // which may be empty.
        AppDatabase.getInstance(MainApplication.getInstance()).getPhotosByFlowId(object : AbstractDbCallback() {
            override fun onPhotosLoaded(paths: List<DbRecords.PhotoPathBean>) {
                LogUtils.d("进入taskphoto页面显示的照片数" + paths.size)
                view.showPhotoPaths(paths)
            }
        }, flowId)

    }

    override fun uploadPhoto(strRegistNo: String, strVin: String, strlicenseNo: String, strFlowId: String) {

    }

    override fun uploadPhotoWithThumb(strRegistNo: String, strlicenseNo: String, strEvalId: String, strVin: String, strFlowId: String) {
    }

    override fun updatePhoto(reportId: String, strcarNumber: String, strvinNumber: String, strflowId: String) {

    }

    override fun submitPhoto(strRegistNo: String, strlicenseNo: String, strEvalId: String, strVin: String, strFlowId: String,
            strEstSum: String) {

    }

    override fun saveFlow(flowId: String, message: String) {
        val api = SystemManager.getInstance().getSystem(MultitenantApi::class.java) as MultitenantApi
        api.leaveMessage(flowId, message, object : HttpCallback.RequestCallback {
            override fun onSuccess(s: String?) {
                // The result may arrive off the main thread, so the toast and view updates are
                // posted to the UI thread.
                activity.runOnUiThread {
                    ToastUtils.showShort("发送成功!")
                    view.onUploadFailed()
                    view.hideProgress()
                }
            }

            override fun onFailure(s: String?, i: Int) {
                activity.runOnUiThread {
                    ToastUtils.showShort("发送失败!")
                    view.onUploadFailed()
                }
            }
        })
    }

    override fun setAutoUpload(isAutoLoad: Boolean) {

        LogUtils.d("该工单能否发起视频------" + isCallFromIntent() + " ")

        // Nothing happens unless the launching intent set isCall to true.
        if (isCallFromIntent()) {
            if(!view.isUploading()) {
                LogUtils.d("点击任务详情中的视频定损 没有开启权限 ")
                ToastUtils.showLong("拍照或者录音权限没有开启，请在应用权限管理中开启，以确保App正常使用")
            }else {
                // Qualified so it calls this presenter's refresh, which sets the view refreshing.
                // The setRefreshing(false) branch calls the view.
                view.run { if(isAutoLoad) this@TaskDetailPresenter.refresh() else setRefreshing(false) }
            }
        }
    }

    override fun cancelUpload() {

        // The intent flag alone decides between showProgress and onUploadStart.
        if(isCallFromIntent()) {
            view.showProgress()
        }else {
            view.onUploadStart()
        }
    }

    override fun refresh() {

        view.setRefreshing(true)
    }

    override fun release() {

    }
}
