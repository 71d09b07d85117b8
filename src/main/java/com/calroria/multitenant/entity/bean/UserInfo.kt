/*
 * Mutable payload of ten nullable strings; the location fields, coordinates included, are text and
 * stay null when not set.
 */
package com.calroria.multitenant.entity.bean

/**
 * 排队请求里的报案人信息：工单、车牌、报案号、姓名、终端渠道，有定位时带地址和经纬度。
 */
class UserInfo {
    var flowId: String? = null
    var carNumber: String? = null
    var reportId: String? = null
    var name: String? = null
    var terminalChannel: String? = null
    var address: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var city: String? = null
    var province: String? = null
}
