package com.calroria.multitenant.entity.bean

/**
 * 上传服务每传完一张照片发一次：true 成功，false 失败。
 */
class MessageEvent(val message: Boolean)
