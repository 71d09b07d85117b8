package com.calroria.multitenant.ui.taskdetail.adapter

/**
 * The photo-group row of the task's photo list (BaseRvBean type 1): PhotoItemAdapter under the
 * name TaskPhotoFragment registers.
 */
typealias UploadingItemDelegate = PhotoItemAdapter
