/*
 * Drives a customer's video service request from queueing to session end. onStart sends the
 * request. A reply with a requestId stores it and the access token on the VideoActivity and starts
 * a one-second poll of the waiting queue. Each poll reply goes to the view until a token longer
 * than eight characters arrives; that token is handed over once and polling stops. The polling and
 * joined flags are shared by the poll task and the network callbacks. endSession stops polling,
 * ends the session on the server and records the returned report state in a companion field.
 */
package com.calroria.multitenant.ui.videoevidence

import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.R
import com.calroria.multitenant.api.LocationSystem
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.base.BasePresenter
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.entity.bean.CheckCountInfoBen
import com.calroria.multitenant.entity.bean.LocationInfo
import com.calroria.multitenant.entity.bean.ServiceRequest
import com.calroria.multitenant.entity.bean.UserInfo
import com.calroria.multitenant.entity.constant.Constant
import com.calroria.multitenant.entity.constant.PageStatus
import com.calroria.multitenant.http.api.MessageCallback
import com.calroria.multitenant.http.custom.RequestManager
import com.calroria.multitenant.https.HttpCallback.RequestCallback
import com.calroria.multitenant.https.HttpCallback.ResponseListener
import com.calroria.multitenant.utils.DebugLogger
import com.calroria.multitenant.utils.PreferenceUtils
import com.calroria.multitenant.utils.ToastUtils
import com.calroria.multitenant.widget.DialogHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * mContext is captured by pollTask, which reads its requestId afresh on every tick, so the id set
 * after the service reply is the one polled.
 */
class LineUpPresenter(mContext: VideoActivity, mView: VideoContract.VideoActivityView) : BasePresenter(), VideoContract.PresenterCallbacks {
    val tag = LineUpPresenter::class.java.simpleName
    /**
     * Handler() binds to the Looper of the constructing thread, so the presenter must be built on
     * a thread that has one, such as the main thread. Every poll tick runs on that thread.
     */
    var handler: Handler = Handler()
    var requestId: String? = null
    var retryCount = 0
    private var activity: VideoActivity = mContext
    private var view: VideoContract.VideoActivityView = mView
    /**
     * Guards checkCount so the token from a queue reply is handed to the view at most once, even
     * if replies from overlapping polls arrive later.
     */
    var joined = false
    /**
     * Becomes true when pollTask runs after polling was cleared, meaning the poll chain has
     * stopped rescheduling itself.
     */
    var ended = false;
    /**
     * Cleared by a received token, a -1 failure or endSession. pollTask only sees the change at
     * its next tick.
     */
    var polling = true
    private val pollTask = object : Runnable {
        override fun run() {

            // Each tick fires checkCount without waiting for the previous reply, so slow replies
            // can leave several counts in flight. The next tick is queued 1000 ms later.
            if (polling) {
                checkCount(mContext.requestId)
                handler.postDelayed(this, 1000)

            } else {
                ended = true;
            }
        }
    }

    /**
     * Sets pageStatus to answered before posting, so any further call is a no-op while the status
     * stays answered. The returned string goes to the view as the token. On failure or error a
     * toast is shown and the activity finishes.
     */
    private fun joinRoom(sid: String) {
        if (Constant.pageStatus != PageStatus.answered.name) {
            Constant.pageStatus = PageStatus.answered.name
            val jsonObject = JSONObject()
            jsonObject.put("cid", activity.cid)
            jsonObject.put("sid", sid)
            RequestManager.getInstance().post(MainApplication.instance, object : MessageCallback<JSONObject> {
                override fun onSuccess(result: String?) {
                    DebugLogger.log(tag, "joinRoom")
                    view.setToken(result!!)
                }

                override fun onFailure(erroMsg: String?) {

                    ToastUtils.showError(erroMsg)

                    DebugLogger.log(tag, "joinRoomFail" + erroMsg!!)
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            ToastUtils.show("加入房间异常")
                            activity.finish()
                        }

                    })

                }

                override fun onError(erroMsg: String?) {

                    ToastUtils.showError(erroMsg)
                    DebugLogger.log(tag, "joinRoomonError" + erroMsg!!)
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            ToastUtils.show("加入房间异常")
                            activity.finish()
                        }

                    })

                }

                override fun onNext(t: JSONObject?) {
                }
            }, "customer/createMtoken", jsonObject)
        }
    }


    override fun startMixedStream(cid: Int, roomId: String, streamId: String) {
        val jsonObject = JSONObject()
        jsonObject.put("cid", activity.cid)
        jsonObject.put("roomId", roomId)
        jsonObject.put("streamId", streamId)
        RequestManager.getInstance().post(MainApplication.instance, object : MessageCallback<JSONObject> {
            override fun onSuccess(result: String?) {
                DebugLogger.log(tag, "mixedStreamSuccess")
                requestId = streamId
            }

            override fun onFailure(erroMsg: String?) {
                DebugLogger.log(tag, "mixedStreamFail+" + erroMsg)
                ToastUtils.showError(erroMsg)
                // retryCount is checked before it is incremented. With counts 0 to 4 the request
                // is resent, so after the first call up to five retries go out. A failure seen
                // with count 5 ends the session instead.
                if (retryCount <= 4) {
                    startMixedStream(activity.cid, roomId, streamId)

                } else {

                    onSessionEnd(activity.sid)
                }
                retryCount++;
            }

            override fun onError(erroMsg: String?) {
                DebugLogger.log(tag, "mixedStream :onError" + erroMsg)
                // retried, or the session ended, as for a failure
                onFailure(erroMsg)


            }

            override fun onNext(t: JSONObject?) {

            }

        }, "customer/mixedStream", jsonObject)

    }

    /**
     * Builds a request with fixed company, type and channel values. agentId is set only for a
     * non-null, non-empty mAgentId. A stored user must exist, since its kandyUser is read with !!.
     */
    fun requestService() {
        val request = ServiceRequest()

        request.companyId = "acmecorp"
        request.type = "video"
        request.channelType = "androidmcu"

        if (activity.mAgentId != null && activity.mAgentId != "") {
            request.agentId = activity.mAgentId
        }

        val info = UserInfo()
        info.flowId = activity.flowId

        val bean = PreferenceUtils.getUser()
        request.userId = bean!!.kandyUser

        info.carNumber = activity.carNumber
        info.reportId = activity.reportId
        info.name = activity.userName
        info.terminalChannel = "B"
        val system: LocationSystem? = SystemManager.getInstance()
                .getSystem(LocationSystem::class.java)
        // The location fields stay unset when there is no LocationSystem or it has no location
        // yet.
        if (system != null) {
            val locationInfo: LocationInfo? = system.locationInfo
            if (locationInfo != null) {
                info.address = locationInfo!!.address
                info.latitude = locationInfo!!.latitue
                info.longitude = locationInfo!!.longitude
                info.city = locationInfo!!.city
                info.province = locationInfo!!.province

            }
        }
        request.userInfo = info
        SystemManager.getInstance().getSystem(MultitenantApi::class.java).postServiceRequest(request, object : RequestCallback {
            override fun onSuccess(json: String) {

                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        Log.d(tag, "onSuccess: ")
                        try {
                            val jsonObject = JSONObject(json)
                            // A reply without requestId shows no_service and polling never starts.
                            // A reply that is not JSON, or lacks userAccessToken, throws
                            // JSONException, which the catch also reports as no_service.
                            if (jsonObject.has("requestId")) {
                                val newRequestId = jsonObject.getString("requestId")
                                activity.setUserAccessToken(jsonObject.getString("userAccessToken"))
                                activity.setRequestId(newRequestId)
                                Log.d(tag, "mRequestId:" + activity.requestId)
                                startPolling()
                            } else {
                                view.showError(activity.getString(R.string.no_service))
                                Log.d(tag, "onSuccess: _id not exits")

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            view.showError(activity.getString(R.string.no_service))
                        }

                    }
                })


            }

            override fun onFailure(err: String, code: Int) {
                Log.d(tag, "onFail: requestServer" + err + "code" + code)
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        // Clears the stored requestId, then maps code -1 to no_service, 20200 to
                        // no_service_online, and anything else, such as 500, to the network error
                        // message.
                        activity.setRequestId("")
                        when (code) {
                            -1 -> view.showError(activity.getString(R.string.no_service))
                            20200 -> view.showError(activity.getString(R.string.no_service_online))
                            else -> {
                                view.showError(activity.getString(R.string.network_error_message))
                            }
                        }
                    }
                })


            }

        })
    }

    override fun onStart() {
        requestService()

    }

    fun checkCount(requestId: String) {
        SystemManager.getInstance().getSystem(MultitenantApi::class.java).getNumberInWaitingQueue(requestId, object : ResponseListener() {
            override fun onSuccess(json: String, message: String) {
                Log.d(tag, "checkCountRequestService  onSuccess: " + json)

                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        view.showCheckResult(json)
                        // The count info is parsed from message, not json. Gson gives null for
                        // empty input, which the ?. check treats as no token. A token of 8
                        // characters or fewer, such as a 6-character one, is ignored and polling
                        // goes on.
                        val countInfo = Gson().fromJson(message, CheckCountInfoBen::class.java)
                        if (countInfo?.gettoken() != null && countInfo.gettoken().length > 8 && !joined) {
                            joined = true
                            activity.setFullName(countInfo.getfullName())
                            activity.setLoginName(countInfo.getloginName())
                            view.setToken(countInfo.gettoken())
                            polling = false


                        }

                    }
                })


            }

            override fun onFailure(err: String, code: Int) {
                Log.d(tag, "checkCountRequestService  onFail: " + err + code)

                // Only code -1 stops polling and offers to close the activity. Other codes leave
                // the already scheduled tick to try again. polling is cleared here on the callback
                // thread, before the hop to the UI thread.
                if (code == -1) {
                    polling = false
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {

                            if (!activity.isFinishing()) {
                                DialogHelper.getInstance().show(activity, "当前请求已取消", object : DialogHelper.DialogListener {
                                    public override fun onConfirm() {

                                        activity.finish()

                                    }

                                    public override fun onCancel() {

                                    }
                                })
                            }
                        }
                    })


                }
            }

        })

    }


    /**
     * Sets polling before posting so the first tick, run at once, does not stop the chain.
     * pollTask then reschedules itself.
     */
    fun startPolling() {
        polling = true
        if (handler == null) {
            handler = Handler()
        }
        handler.postDelayed(pollTask, 0)


    }

    /**
     * Ends the session identified by the activity's requestId and token, whatever sid is passed.
     */
    override fun onSessionEnd(sid: String) {
        endSession()
    }


    /**
     * No work on pause, resume or stop, so polling keeps running until something clears it.
     */
    override fun onPause() {

    }


    override fun onResume() {

    }

    /**
     * Clears polling first so no further queue counts go out once the end request is sent. The
     * view's onSessionEnded runs after both success and failure. On success lastStatus takes
     * userInfo.reportState when present; a reply that is not JSON or lacks that field leaves the
     * previous value.
     */
    fun endSession() {
        polling = false
        view.getService().endSession(activity.requestId, activity.userAccessToken, object : RequestCallback {
            override fun onSuccess(s: String?) {

                DebugLogger.log(tag, "endSessiononSuccess" + s!!)

                try {
                    val jsonObject = JSONObject(s)
                    if (jsonObject.has("userInfo")) {
                        val userInfo = jsonObject.getJSONObject("userInfo")
                        lastStatus = userInfo.getString("reportState")

                    }
                } catch (e: JSONException) {

                }
                view.onSessionEnded()
            }

            override fun onFailure(s: String?, code: Int) {
                DebugLogger.log(tag, "endSessiononFail" + s!!)
                view.onSessionEnded()
            }


        })
    }

    override fun onStop() {

    }

    companion object {
        /**
         * Held in the companion, so it outlives the presenter and keeps the last reported state,
         * starting empty, until another endSession reply sets it.
         */
        var lastStatus = "";

        /**
         * The report state that TaskDetailActivity reads after a video survey.
         */
        val status get() = lastStatus
    }
}
