package com.calroria.multitenant.entity.bean

/**
 * 上传服务一轮结束时发一次：true 表示全部照片已上传，false 表示仍有失败的照片。
 */
class UploadStatusEvent(val message: Boolean)
