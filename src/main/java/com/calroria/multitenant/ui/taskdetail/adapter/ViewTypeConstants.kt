/*
 * Holds view-type codes: Int codes for thumbnails and local images, and String codes for upload
 * states and lists.
 */
package com.calroria.multitenant.ui.taskdetail.adapter

interface ViewTypeConstants {

    companion object {
        const val THUMBNAIL = 1
        const val LOCAL_IMG = 2
        const val UPLOADING_PHOTO_LIST = "3"
        const val UPLOAD_FAILED_PHOTO = "4"
        const val UPLOAD_PHOTO_SUCCESSFUL = "5"
        const val UPLOAD_SUCCESSFUL_PHOTO_LIST = "6"
    }

}
