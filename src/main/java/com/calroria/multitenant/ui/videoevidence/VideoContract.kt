package com.calroria.multitenant.ui.videoevidence

import android.support.v4.app.Fragment
import com.calroria.multitenant.api.MultitenantApi

/**
 * Defines the contract between the views and presenter in this {@link android.app.Activity}
 */
interface VideoContract {

    /**
     * Calls from the activity into its presenter, including forwarded lifecycle events.
     */
    interface PresenterCallbacks{

        fun startMixedStream(count: Int,roomId:String,streamId:String)

        fun onSessionEnd(sid: String)


        fun onStart()

        fun onPause()

        fun onResume()

        fun onStop()
    }


    /**
     * Screen operations the presenter drives on VideoActivity.
     */
    interface VideoActivityView  {

        fun showIdle()

        /**
         * 展示video界面
         */
        fun showVideo()

        fun showFragment(fragment: Fragment)


        /**
         * 展示主界面
         */
        fun showMainScreen()

        /**
         * 展示等待页面界面
         */
        fun showWaiting()

        /**
         * 展示排队页面
         */
        fun showQueue()

        /***
         * 展示结束页面
         */
        fun showEnded()


        /**
         * 隐藏动作条
         */
        fun hideControls()

        fun setControlsVisible(visible: Boolean, animate: Boolean)


        /**
         * 禁止按钮
         */
        fun setButtonsEnabled(enabled: Boolean, toDefaultAlpha: Boolean)

        /**
         * 取消此次服务请求
         */
        fun cancelSession()

        /**
         * 展示警告弹窗
         */

        fun showError(message: String)

        /**
         * Receives the room token, either from createMtoken or from a polled queue result once an
         * agent answers.
         */
        fun setToken(token: String)


        fun showCheckResult(result: String)

        fun leaveRoom()

        fun startCountdown()

        fun getService(): MultitenantApi

        /**
         * LineUpPresenter calls this when its endSession request finishes, whether it succeeded or
         * failed.
         */
        fun onSessionEnded()






    }
}
