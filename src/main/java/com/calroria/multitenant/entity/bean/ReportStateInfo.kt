/*
 * Request body with one nullable flowId, which stays null until set.
 */
package com.calroria.multitenant.entity.bean

/**
 * uploadPicFinish 的请求体，只带工单号。
 */
class ReportStateInfo {
    var flowId: String? = null
}
