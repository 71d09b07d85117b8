/*
 * Process-wide holder, created lazily on the first getInstance call, of one EglBase and a factory
 * for conference client configurations.
 */
package com.calroria.multitenant.config

import org.webrtc.EglBase
import owt.a.ConferenceClientConfiguration

/**
 * 视频会议（MCU）配置：所有视频渲染共用的 EglBase 与会议客户端的配置。
 */
class McuConfig private constructor() {
    val rootEglBase: EglBase = EglBase.create()

    /**
     * Returns a new configuration on every call.
     */
    fun getClientConfiguration(): ConferenceClientConfiguration = ConferenceClientConfiguration()

    companion object {
        private val config by lazy { McuConfig() }

        @JvmStatic
        fun getInstance(): McuConfig = config
    }
}

/** 同一个配置的另一个名字。 */
typealias MCUConfig = McuConfig
