/*
 * Drives the task detail screen by reading the launching intent's isCall flag, loading stored
 * photo paths for a flow and sending leave-message and upload-finish requests through the
 * MultitenantApi system. The isCall flag decides whether a survey may start and whether the survey
 * buttons are enabled. Network and database results come back through HttpCallback and
 * AbstractDbCallback objects that call back into the view. The init block registers the presenter
 * with the view during construction. The committed flag is separate from isCall and changes only
 * after a successful upload-finish call.
 */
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
 * The activity is kept for runOnUiThread in leaveMessage and as the context passed to
 * StatisticsUtils.
 */
class TaskDetailPresenter(mContext: TaskDetailActivity, mView: TaskDetailContract.TaskDetailView) : TaskDetailContract.TaskDetailPresenter {
    private var view: TaskDetailContract.TaskDetailView = mView
    private var activity: Activity = mContext
    // Whether this task may start a video call, as passed in the launching intent
    private val mIsCall by lazy { mContext.intent.getBooleanExtra("isCall",false) }
    /**
     * Separate from the intent flag. Starts false and is set only through setCommitted, which the
     * upload-finish success callback calls.
     */
    private var committed = false


    init {
        // The presenter registers itself here, so the view holds the presenter as soon as
        // construction ends.
        view.setPresenter(this)

    }

    override fun updatePhotoFull(flowId: String, photoId: String, picType: String, infrared: String, desc: String,
            datetime: String) {

    }

    /**
     * Reads the same field as isCommitted, so both return true only after commitSurvey's success
     * callback has run.
     */
    override fun hasCommitted(): Boolean {
        return committed
    }

    /**
     * The first call triggers the lazy read of the intent extra, so the intent is read at the
     * first startSurvey or updateSurveyButtons call, not at construction.
     */
    private fun isCallFromIntent():Boolean {
        return mIsCall
    }

    fun setCommitted(committed: Boolean) {
        this.committed = committed
    }


    fun isCommitted(): Boolean {
        return committed
    }


    /**
     * The request body is the Gson JSON of a new ReportStateInfo whose flowId is set to the
     * argument, sent through uploadPicFinish.
     */
    override fun commitSurvey(flowId: String) {

        val reportStateInfo = ReportStateInfo()
        reportStateInfo.flowId = flowId
        val requestJson = Gson().toJson(reportStateInfo)
        val api = SystemManager.getInstance().getSystem(MultitenantApi::class.java)

        api.uploadPicFinish(requestJson, object : HttpCallback.RequestCallback {

            // Unlike the leaveMessage callbacks, this calls the view directly, without
            // runOnUiThread.
            override fun onSuccess(json: String) {
                // Any tracking failure is caught here, so setCommitted and showCommitSuccess below
                // still run.
                try {
                    StatisticsUtils.trackEvent(activity, StatisticsUtils.EVENT_UPLOAD_FINISH, Properties())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The flag is set before the view reacts, so isCommitted and hasCommitted
                // already return true during showCommitSuccess.
                setCommitted(true)
                view.showCommitSuccess()
            }

            // On failure committed keeps its previous value and only showCommitFailed is called.
            override fun onFailure(err: String, errCode: Int) {
                view.showCommitFailed()
            }
        }
        )
    }

    /**
     * Asks the database instance obtained from MainApplication for the photo rows of flowId, logs
     * their count and hands the list to showPhotoPaths unchanged.
     */
    override fun loadLocalPhotos(flowId: String) {

        AppDatabase.getInstance(MainApplication.getInstance()).getPhotosByFlowId(object : AbstractDbCallback() {
            override fun onPhotosLoaded(paths: List<DbRecords.PhotoPathBean>) {
                LogUtils.d("进入taskphoto页面显示的照片数" + paths.size)
                view.showPhotoPaths(paths)
            }
        }, flowId)

    }

    override fun uploadPhoto(flowId: String, path: String, type: String, datetime: String) {

    }

    override fun uploadPhotoWithThumb(flowId: String, path: String, originalPath: String, type: String, datetime: String) {
    }

    override fun updatePhoto(flowId: String, photoId: String, type: String, desc: String) {

    }

    override fun submitPhoto(flowId: String, path: String, infraredPath: String, picType: String, datetime: String,
            tempStr: String) {

    }

    override fun leaveMessage(flowId: String, message: String) {
        val api = SystemManager.getInstance().getSystem(MultitenantApi::class.java)
        // Both callbacks switch to the UI thread before toasting and touching the view; success
        // also reloads the web page, while failure only closes the dialog.
        api.leaveMessage(flowId, message, object : HttpCallback.RequestCallback {
            override fun onSuccess(s: String?) {
                activity.runOnUiThread {
                    ToastUtils.showShort("发送成功!")
                    view.hideLeaveMessageDialog()
                    view.reloadWebPage()
                }
            }

            override fun onFailure(s: String?, i: Int) {
                activity.runOnUiThread {
                    ToastUtils.showShort("发送失败!")
                    view.hideLeaveMessageDialog()
                }
            }
        })
    }

    /**
     * Nothing happens when the intent flag is false. For example, with isCall true, permissions
     * granted and isVideo false, the call ends in openSurveyScreen(false); with permissions
     * missing it only shows the long toast.
     */
    override fun startSurvey(isVideo: Boolean) {

        LogUtils.d("该工单能否发起视频------" + isCallFromIntent() + " ")

        if (isCallFromIntent()) {
            if(!view.hasCapturePermissions()) {
                LogUtils.d("点击任务详情中的视频定损 没有开启权限 ")
                ToastUtils.showLong("拍照或者录音权限没有开启，请在应用权限管理中开启，以确保App正常使用")
            }else {
                // Qualified so it calls this presenter's startVideoSurvey, which opens the video
                // screen. The openSurveyScreen(false) branch calls the view and opens the camera.
                view.run { if(isVideo) this@TaskDetailPresenter.startVideoSurvey() else openSurveyScreen(false) }
            }
        }
    }

    override fun updateSurveyButtons() {

        // The intent flag alone decides between enableSurveyButtons and disableSurveyButtons.
        if(isCallFromIntent()) {
            view.enableSurveyButtons()
        }else {
            view.disableSurveyButtons()
        }
    }

    /**
     * Opens the same screen that startSurvey opens for a video survey, but this path skips the
     * isCall and permission checks.
     */
    override fun startVideoSurvey() {

        view.openSurveyScreen(true)
    }

    override fun release() {

    }
}
