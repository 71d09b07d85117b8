/*
 * Data holder that pairs a list of PhotoUploadBean items with a flag that marks them as local
 * photos.
 */
package com.calroria.multitenant.entity.bean

import com.calroria.library.base.BaseRvBean

data class PhotoUploadIngBean(
        var imgList: List<PhotoUploadBean>,
        var isLocalPhotos: Boolean
) : BaseRvBean()
