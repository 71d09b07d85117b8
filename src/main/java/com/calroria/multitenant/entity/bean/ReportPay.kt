/*
 * Three nullable strings; money is text rather than a number, so no arithmetic happens here.
 */
package com.calroria.multitenant.entity.bean

/**
 * 定损赔付项：处理意见、金额和车牌号，在赔付弹窗里逐行显示。
 */
class ReportPay {
    var describe: String? = null
    var money: String? = null
    var carNum: String? = null
}
