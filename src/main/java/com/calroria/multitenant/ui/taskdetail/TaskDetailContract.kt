/*
 * Declares the two halves of the task detail screen's MVP pairing. The presenter receives the
 * screen's actions, most of them keyed by a flow id: loading local photos, uploading, submitting
 * or updating photos, leaving a message, and starting and committing a survey. The view lists the
 * callbacks it can use to report loading state, commit results, errors, photo lists and dialogs
 * back to the screen. Only signatures are declared here.
 */
package com.calroria.multitenant.ui.taskdetail

import com.calroria.multitenant.base.ContractPresenter
import com.calroria.multitenant.base.ContractView
import com.calroria.multitenant.entity.db.DbRecords

/**
 * 任务详情页面的 MVP 契约接口
 */
interface TaskDetailContract {

    /**
     * View side of the contract. ContractView takes TaskDetailPresenter as its type argument, which
     * pairs the view with this presenter.
     */
    interface TaskDetailView : ContractView<TaskDetailPresenter> {

        fun hideAssessmentLoading()
        fun showCommitFailed()
        fun showCommitSuccess()

        fun saveEvalId(evalId: String)

        fun showError(error: String)

        /**
         * Receives the same DbRecords.PhotoPathBean rows that TaskPhotoFragment reads for a flow
         * id from AppDatabase.
         */
        fun showPhotoPaths(photos: List<DbRecords.PhotoPathBean>)

        fun openSurveyScreen(isVideo: Boolean)

        fun showTimeoutDialog()

        fun showAssessmentLoading()

        fun enableSurveyButtons()

        fun reloadWebPage()

        fun disableSurveyButtons()

        fun hideLeaveMessageDialog()

        fun showLeaveMessageDialog()

        fun onPresenterReleased()

        fun onPresenterCleared()

        /**
         * Whether the camera and record-audio permissions are granted.
         */
        fun hasCapturePermissions(): Boolean
    }

    /**
     * Every action that works on a task's data takes the flow id as a string. The survey controls
     * and hasCommitted take no id, only a video flag or nothing.
     */
    interface TaskDetailPresenter : ContractPresenter {
        fun loadLocalPhotos(flowId: String)

        fun startVideoSurvey()

        fun leaveMessage(flowId: String, message: String)

        fun uploadPhoto(flowId: String, path: String, type: String, datetime: String)

        /**
         * Differs from uploadPhoto only by the extra originalPath parameter, so two paths are
         * passed for one photo.
         */
        fun uploadPhotoWithThumb(flowId: String, path: String, originalPath: String, type: String, datetime: String)

        /**
         * Adds an infrared path and tempStr to the upload parameters and names the type parameter
         * picType.
         */
        fun submitPhoto(flowId: String, path: String, infraredPath: String, picType: String, datetime: String, tempStr: String)

        fun startSurvey(isVideo: Boolean)

        fun updateSurveyButtons()

        fun commitSurvey(flowId: String)

        fun updatePhoto(flowId: String, photoId: String, type: String, desc: String)

        /**
         * Widens updatePhoto with infrared and datetime, and names the type parameter picType.
         */
        fun updatePhotoFull(flowId: String, photoId: String, picType: String, infrared: String, desc: String, datetime: String)

        fun hasCommitted(): Boolean
    }
}
