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

        fun showLoading()
        fun hideLoading()
        fun showEmptyState()

        fun showMessage(message: String)

        fun showError(error: String)

        fun showPhotoPaths(photos: List<DbRecords.PhotoPathBean>)

        fun setRefreshing(refreshing: Boolean)

        fun showUploadSuccess()

        fun showUploadError()

        fun showProgress()

        fun hideProgress()

        fun onUploadStart()

        fun onUploadFailed()

        fun onUploadComplete()

        fun onPresenterReleased()

        fun onPresenterCleared()

        /**
         * Upload state is queried on the view here, separately from the presenter's
         * hasPendingUploads.
         */
        fun isUploading(): Boolean
    }

    /**
     * Presenter side of the contract. Every argument is a String, including ids, types and
     * datetime values.
     */
    interface TaskDetailPresenter : ContractPresenter {
        fun loadFlow(flowId: String)

        fun refresh()

        fun saveFlow(flowId: String, jsonData: String)

        fun uploadPhoto(flowId: String, path: String, type: String, datetime: String)

        /**
         * Unlike uploadPhoto, this takes both a path and an originalPath.
         */
        fun uploadPhotoWithThumb(flowId: String, path: String, originalPath: String, type: String, datetime: String)

        fun submitPhoto(flowId: String, path: String, infraredPath: String, picType: String, datetime: String, tempStr: String)

        fun setAutoUpload(enable: Boolean)

        fun cancelUpload()

        fun deletePhoto(photoId: String)

        fun updatePhoto(flowId: String, photoId: String, type: String, desc: String)

        fun updatePhotoFull(flowId: String, photoId: String, picType: String, infrared: String, desc: String, datetime: String)

        fun hasPendingUploads(): Boolean
    }
}
