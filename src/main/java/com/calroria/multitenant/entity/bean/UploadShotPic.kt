/*
 * Mutable upload body of four nullable strings; picType is a plain String, so any text is
 * accepted.
 */
package com.calroria.multitenant.entity.bean

/**
 * 照片上传请求体：工单号、车牌号、照片类别（PicType.type）和 data URI 形式的图片。
 */
class UploadShotPic {
    var flowId: String? = null
    var carNumber: String? = null
    var picType: String? = null
    var image: String? = null
}
