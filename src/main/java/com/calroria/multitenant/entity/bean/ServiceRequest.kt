/*
 * Mutable queue request; every field, including the nested userInfo, is null until set.
 */
package com.calroria.multitenant.entity.bean

/**
 * 视频定损排队请求（postServiceRequest）。agentId 只在指定坐席时设置，为空时不发送。
 */
class ServiceRequest {
    var companyId: String? = null
    var type: String? = null
    var channelType: String? = null
    var agentId: String? = null
    var userId: String? = null
    var userInfo: UserInfo? = null
}
