/*
 * Declares the two sides of the video screen: the callbacks a presenter such as LineUpPresenter
 * implements, and the view operations that presenter calls back.
 */
package com.calroria.multitenant.ui.videoevidence

import android.support.v4.app.Fragment
import com.calroria.multitenant.api.MultitenantApi

/**
 * Defines the contract between the views and presenter in this {@link android.app.Activity}
 */
interface VideoContract {

    interface PresenterCallbacks{

        fun startMixedStream(cid: Int,roomId:String,streamId:String)

        fun onSessionEnd(sid: String)


        /**
         * LineUpPresenter sends its service request here.
         */
        fun onStart()

        fun onPause()

        fun onResume()

        fun onStop()
    }


    interface VideoActivityView  {

        fun showIdle()

        /**
         * 订阅坐席发布的流
         */
        fun subscribeAgentStream()

        fun showFragment(fragment: Fragment)


        /**
         * 切换前后摄像头
         */
        fun switchCamera()

        /**
         * 挂断：离开会议并结束此次服务
         */
        fun hangUp()

        /**
         * 展示排队页面
         */
        fun showQueue()

        /***
         * 创建本地流并发布
         */
        fun publishLocalStream()


        /**
         * 启动presenter（发出服务请求）
         */
        fun startPresenter()

        fun setAudioEnabled(localAudio: Boolean, remoteAudio: Boolean)


        /**
         * 开关本地流和订阅流的视频
         */
        fun setVideoEnabled(localVideo: Boolean, remoteVideo: Boolean)

        /**
         * 取消此次服务请求
         */
        fun cancelSession()

        /**
         * 展示警告弹窗
         */

        fun showError(message: String)

        /**
         * Receives the session token, either from a queue-count reply or from
         * customer/createMtoken in LineUpPresenter.
         */
        fun setToken(token: String)


        /**
         * Gets the raw queue-count reply on every successful poll.
         */
        fun showCheckResult(result: String)

        fun unregisterAudioRouter()

        fun registerAudioRouter()

        /**
         * Supplies the API that LineUpPresenter.endSession calls.
         */
        fun getService(): MultitenantApi

        /**
         * Called once the end request has finished, whether it succeeded or failed.
         */
        fun onSessionEnded()






    }
}
