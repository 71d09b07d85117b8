package com.calroria.multitenant.entity.bean

/**
 * 车牌识别请求体：应用号和 Base64 图片。
 */
class OcrUploadInfo {
    var appid: String? = null
    var image: String? = null
}
