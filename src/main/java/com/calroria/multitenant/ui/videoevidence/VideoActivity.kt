/*
 * Runs the customer side of a queued video call. It shows a line-up screen while LineUpPresenter
 * waits, then joins a conference with the token the presenter hands to setToken, shows the video
 * screen, publishes the camera and subscribes to the agent's stream. Joins, publishes, subscribes,
 * releases and control messages are queued on one single-thread executor, so they run one at a
 * time in the order submitted, and work that touches views is posted back with runOnUiThread. The
 * conference client must be built before the presenter starts, and the renderers must be stored
 * before publishing. onDestroy tears everything down, while an inner receiver switches the
 * speakerphone on headset and call events.
 */
package com.calroria.multitenant.ui.videoevidence

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.calroria.multitenant.R
import com.calroria.multitenant.api.SystemBaiduLoc
import com.calroria.multitenant.api.SystemHttpRequest
import com.calroria.multitenant.base.BaseMvpActivity
import com.calroria.multitenant.base.BaseMvpPresenter
import com.calroria.multitenant.config.MCUConfig
import com.calroria.multitenant.entity.bean.UserBean
import com.calroria.multitenant.entity.constant.ApiParamConstant
import com.calroria.multitenant.utils.AudioHelper
import com.calroria.multitenant.utils.AudioRouter
import com.calroria.multitenant.utils.CameraCapturer
import com.calroria.multitenant.utils.DebugLogger
import com.calroria.multitenant.utils.LogUtils
import com.calroria.multitenant.utils.PreferenceUtils
import com.calroria.multitenant.utils.ToastUtils
import com.calroria.multitenant.widget.DialogHelper
import kotlin.properties.Delegates
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.RTCStatsReport
import org.webrtc.SurfaceViewRenderer
import owt.a.ag
import owt.a.ah
import owt.a.al
import owt.a.ao
import owt.a.bk
import owt.a.bl
import owt.a.w
import owt.base.MediaCodecs
import owt.base.MediaConstraints
import owt.base.h
import owt.base.j
import java.math.BigInteger
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Besides the presenter's view contract and the VideoFragment listener, the class implements two
 * nested interfaces of ah and owt.a.b; the overrides below whose names are a, b, w or ac fill
 * those in, and mostly log or forward what they receive.
 */
class VideoActivity : BaseMvpActivity<VideoContract.VideoActivityView, LineUpPresenter>(), ActivityCompat.OnRequestPermissionsResultCallback,
    VideoFragment.VideoFragmentListener, VideoContract.VideoActivityView,
    ah.a_2, owt.a.b.a_2 {
    private var videoFragment: VideoFragment? = null
    private var lineUpFragment: LineUpFragment? = null
    private var localRenderer: SurfaceViewRenderer? = null
    private var remoteRenderer: SurfaceViewRenderer? = null
    /**
     * Built in publishLocalStream. setAudioEnabled and setVideoEnabled dereference it with !!, so
     * they need publishing to have started; ac only acts when it is set.
     */
    private var localStream: h? = null
    /**
     * Set on the UI thread only after a subscribe succeeds; until then setAudioEnabled and
     * setVideoEnabled throw on it.
     */
    private var subscribedStream: ao? = null
    /**
     * The w from the join success callback in setToken; subscribeAgentStream does nothing while it
     * is null.
     */
    private var conferenceInfo: w? = null
    private var audioRouter: AudioRouter? = null
    private var audioManager: AudioManager? = null
    /**
     * Stored on the UI thread after a publish succeeds, and only while localRenderer is still set;
     * statsTask dereferences it with !!.
     */
    private var publication: ah? = null
    private var subscription: bl? = null
    private var audioHelper: AudioHelper? = null
    private var headsetReceiver: HeadsetDetectReceiver? = null
    var listener: CallInfoListener? = null
    var touchListener: TouchListener? = null
    var conferenceClient: owt.a.b? = null
    var capturer: CameraCapturer? = null
    var localPublishOptions: al? = null
    var agentId: String? = null
    var agentUserId: String? = null
    /**
     * A single worker, so tasks queued from setToken, publishLocalStream, subscribeAgentStream, ac
     * and addCar run strictly in submission order. After the shutdown in onDestroy, a further
     * execute is refused with RejectedExecutionException.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Delegates.notNull makes a read before the first assignment throw IllegalStateException.
     */
    private var roomId: String by Delegates.notNull()

    /**
     * These strings match the extra names that the lazy properties below read from the launching
     * intent.
     */
    val keyReportId = "reportId"
    val keyName = "name"
    val keyAgentId = "agentid"
    val keyFlowId = "flowid"
    val keyCarNumber = "carnumber"

    var mRemark = ""
    /**
     * Stays empty until setRequestId runs; cancelSession compares against the empty string to
     * choose between finishing directly and asking the presenter to end the request.
     */
    var requestId = ""

    // 0: line-up screen, 1: video screen
    var state = 0
    var mDescription = ""
    var mComment = ""

    /**
     * Each lazy value reads the intent on first access; the Int extras fall back to 0 and the
     * String extras to null when absent.
     */
    val qNum by lazy { intent.getIntExtra("qNum", 0) }
    val cid by lazy { intent.getIntExtra("cid", 0) }
    val sid by lazy { intent.getStringExtra("sid") }
    val mAgentId by lazy { intent.getStringExtra("agentid") }
    val mCarNumber by lazy { intent.getStringExtra("carnumber") }
    val flowid by lazy { intent.getStringExtra("flowid") }
    val mReportId by lazy { intent.getStringExtra("reportId") }
    val mName by lazy { intent.getStringExtra("name") }

    /**
     * The names LineUpPresenter, LineUpFragment and VideoFragment read: the launch extras, the queue
     * count and the camera of the local stream.
     */
    val flowId get() = flowid
    val carNumber get() = mCarNumber
    val reportId get() = mReportId
    val userName get() = mName
    val queueCount get() = qNum
    val cameraController get() = capturer?.cameraController
    /**
     * A shorter name for the base class's mPresenter, which createPresenter supplies.
     */
    private val presenter get() = mPresenter

    /**
     * Filled from the queue reply once an agent answers; agentName is shown in the video screen.
     */
    var agentName: String? = ""
    var agentLoginName: String? = ""
    var userAccessToken = ""

    fun setFullName(name: String?) {
        agentName = name
    }

    fun setLoginName(name: String?) {
        agentLoginName = name
    }

    // Kotlin callers use these setter names; the JVM names keep clear of the property setters.
    @JvmName("putRequestId")
    fun setRequestId(id: String) {
        requestId = id
    }

    @JvmName("putUserAccessToken")
    fun setUserAccessToken(token: String) {
        userAccessToken = token
    }

    /**
     * The agent's messages (message, from, to) reach the listener through the conference
     * observer.
     */
    fun addMessageListener(messageListener: MessageListener) = bindListener(object : CallInfoListener {
        // Adapts MessageListener to CallInfoListener. bindListener keeps one listener only, so
        // each call replaces the previous one.
        override fun onCallInfo(message: String, from: String, to: String) {
            messageListener.onMessageReceived(message, from, to)
        }
    })

    /**
     * Replaces rather than adds: only the last listener passed in receives touches.
     */
    fun addTouchListener(touchListener: TouchListener) = replaceTouchListener(touchListener)

    /**
     * Sends the plate to the agent through addCar; the listener hears whether it went out.
     */
    fun submitCarNumber(carNumber: String, eventListener: EventListener) = addCar(carNumber, object : AddCarCallback {
        // Reached on the UI thread, because addCar's success callback posts it with runOnUiThread.
        override fun onAddCarSuccess() {
            eventListener.onPositive()
        }

        // Reached on whatever thread runs addCar's failure callback; unlike success, it is not
        // posted to the UI thread.
        override fun onAddCarFailure() {
            eventListener.onNegative()
        }
    })

    override fun createPresenter(): LineUpPresenter {
        return initPresenter()
    }

    fun initPresenter(): LineUpPresenter {
        // Passes this activity for both constructor arguments.
        return LineUpPresenter(this, this)
    }

    override fun getService(): SystemHttpRequest {
        return getSystem(SystemHttpRequest::class.java)
    }

    override fun configureWindow() {
        super.configureWindow()
        // requestWindowFeature only takes effect before the content view is set; Android throws if
        // it is called afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun useToolbar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video
    }

    override fun showFragment(fragment: Fragment) {
        // Both fragments replace each other in fragment_container. commitAllowingStateLoss lets a
        // replace made after onSaveInstanceState go through without throwing, and the isFinishing
        // check skips it once the activity is going away.
        if (!isFinishing) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
        }
    }

    override fun showError(tip: String) {
        if (isFinishing) {
            return
        }
        // Confirming the tip finishes the activity through onSessionEnded; cancelling leaves the
        // screen open.
        DialogHelper.getInstance().showTipDialog(this, tip, object : DialogHelper.DialogListener {
            override fun onConfirm() {
                onSessionEnded()
            }

            override fun onCancel() {}
        })
    }

    override fun showIdle() {}
    override fun showQueue() {}
    override fun onFragmentAttached() {}
    override fun onFragmentDetached() {}

    /**
     * If a listener is bound, a null message, from or to throws NullPointerException.
     */
    override fun a(message: String?, from: String?, to: String?) {
        if (listener != null) {
            listener!!.onCallInfo(message!!, from!!, to!!)
        }
    }

    override fun onSessionEnded() {
        // Only finishes; all release work happens in onDestroy.
        finish()
    }

    /**
     * The mute, unmute and ended callbacks only log.
     */
    override fun a(kind: MediaConstraints.TrackKind?) {
        DebugLogger.log(TAG, "onMute")
    }

    override fun b(kind: MediaConstraints.TrackKind?) {
        DebugLogger.log(TAG, "onUnmute")
    }

    override fun w() {
        DebugLogger.log(TAG, "onEnded")
    }

    override fun switchCamera() {
        // A no-op before publishLocalStream creates the capturer, and after ac or onDestroy has
        // cleared it.
        if (capturer != null) {
            capturer!!.switchCamera()
        }
    }

    /**
     * Leaves the conference and ends the session, which finishes the activity. The presenter ends
     * the session whether or not a conference client exists.
     */
    override fun hangUp() {
        if (conferenceClient != null) {
            // b(this) pairs with the a(this) registration in initConferenceClient.
            // conferenceClient is not cleared here, so onDestroy calls both methods again.
            conferenceClient!!.b(this)
            conferenceClient!!.b()
        }
        presenter.endSession()
    }

    /**
     * The renderers must be stored before publishLocalStream, which attaches the local stream to
     * localRenderer. Publishing therefore starts before the agent stream is subscribed.
     */
    override fun onRenderersReady(localRenderer: SurfaceViewRenderer, remoteRenderer: SurfaceViewRenderer) {
        this.localRenderer = localRenderer
        this.remoteRenderer = remoteRenderer
        publishLocalStream()
        subscribeAgentStream()
    }

    private fun showVideoFragment() {
        // Posted to the UI thread because the join success callback in setToken calls it. An
        // existing VideoFragment is reused, and state 1 makes showCheckResult stop updating the
        // line-up fragment.
        runOnUiThread {
            this@VideoActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            if (videoFragment == null) {
                videoFragment = VideoFragment()
            }
            videoFragment!!.setListener(this@VideoActivity)
            state = 1
            showFragment(videoFragment!!)
        }
    }

    /**
     * Holds the first participant whose c equals "agent". The null check in a(participant) ignores
     * later ones, while the scan in subscribeAgentStream can overwrite it.
     */
    private var agentParticipant: ag? = null
    /**
     * Filled by a(remoteStream) when a stream's origin matches the agent, or by the stream scan in
     * subscribeAgentStream.
     */
    private var agentStream: ao? = null
    override fun a(participant: ag?) {
        DebugLogger.log(TAG, "onParticipantJoined")
        // Only the first joiner with c equal to "agent" is kept. Its a becomes agentId, and
        // agentUserId takes c, so agentUserId is only ever null or "agent". A null participant
        // throws.
        if (agentParticipant == null) {
            if (participant!!.c == "agent") {
                DebugLogger.log(TAG, "agent Joined")
                agentParticipant = participant
                agentId = participant.a
                agentUserId = participant.c
            }
        }

    }

    /**
     * A stream is kept only if its origin equals the known agent's id. Streams added before the
     * agent joins are not kept here; subscribeAgentStream's scan of conferenceInfo covers them.
     */
    override fun a(remoteStream: ao?) {
        DebugLogger.log(TAG, "onStreamAdded")
        if (agentParticipant != null) {
            val agentParticipantId = agentParticipant!!.a
            // A null stream throws here.
            val streamOrigin = remoteStream!!.b()
            if (agentParticipantId == streamOrigin) {
                DebugLogger.log(TAG, "agent StreamAdded")
                agentStream = remoteStream
                // With agentParticipant and agentStream now both set, subscribeAgentStream takes
                // its first branch, provided conferenceInfo exists by then.
                subscribeAgentStream()
            }
        }
    }

    override fun setToken(token: String) {
        DebugLogger.log(TAG, "joinRoom")
        // The join runs on the executor. On success the w becomes conferenceInfo and the video
        // screen is shown, and the later onRenderersReady publishes and subscribes; on failure the
        // activity finishes.
        executor.execute(Runnable {
            conferenceClient!!.a(token, object : owt.base.a_2<w> {
                override fun a(p0: w) {
                    DebugLogger.log(TAG, "joinonSuccess")
                    this@VideoActivity.conferenceInfo = p0
                    showVideoFragment()
                }

                override fun a(p0: j) {
                    DebugLogger.log(TAG, "joinonFailure+" + p0.b + "+" + p0.a)
                    runOnUiThread {
                        finish()

                    }
                }

            })
        })
    }

    /**
     * The local stream is acted on immediately, while releasing the publication and the capturer
     * is queued on the executor. hangUp then runs on the calling thread without waiting for
     * that queued work.
     */
    override fun ac() {
        DebugLogger.log(TAG, "onServerDisconnected")
        if (localStream != null) {
            // k() is also what setAudioEnabled calls on localStream for a false localAudio, and it
            // runs at once on the calling thread.
            localStream!!.k()
            executor.execute(Runnable {
                // localRenderer and capturer are read when the task runs, not when it is queued,
                // so a value cleared by onDestroy in between is skipped.
                if (localRenderer != null) {
                    // null while the publish is pending or after it failed
                    publication?.b()
                    localStream!!.b(localRenderer)
                }
                if (capturer != null) {
                    capturer!!.stopCapture()
                    capturer!!.dispose()
                    capturer = null
                }
                publication = null
            }
            )
        }
        hangUp()
    }

    /**
     * Cancelled in onDestroy.
     */
    private var refreshTimer: Timer = Timer()
    /**
     * Each run asks the publication for stats and passes the report to logOutboundStats.
     * publication must already be set when it runs.
     */
    private var statsTask: TimerTask = object : TimerTask() {
        override fun run() {
            publication!!.a(object : owt.base.a_2<RTCStatsReport> {

                    @TargetApi(24)
                    override fun a(p0: RTCStatsReport?) {
                        logOutboundStats(p0)
                    }

                    override fun a(p0: j?) {
                        DebugLogger.log(TAG, "errorMessage:" + p0!!.b + "\n errorCode:" + p0.a)
                    }
                })
        }
    }
    /**
     * Kept across reports so each report logs only the bytes sent since the previous one. It
     * starts at 0, so the first delta is the whole running total.
     */
    private var lastBytesSent: BigInteger = BigInteger.valueOf(0L)
    val statsInterval = 5000

    private fun logOutboundStats(report: RTCStatsReport?) {
        var packetsSent = 0L
        var bytesSentDelta = 0L
        // Only outbound-rtp entries whose mediaType is video count. If several match, the last one
        // iterated sets the figures. A null report, a missing member or a member of another type
        // makes the !! or a cast throw.
        report!!.statsMap.values.forEach {
            if (it.type == "outbound-rtp") {
                val member = it.members
                if (member["mediaType"] == "video") {
                    DebugLogger.print("member" + member.toString())
                    for (entry in member.entries) {
                    }
                    val codecId = member["codecId"] as String
                    val bytesSent = member["bytesSent"] as BigInteger
                    bytesSentDelta = bytesSent.toLong() - lastBytesSent.toLong()
                    lastBytesSent = bytesSent
                    packetsSent = member["packetsSent"] as Long
                }
            }
        }
        // bytes sent since the previous report, converted to bits per statsInterval
        val statsText = "\n--- OUTBOUND ---\nCodec: \nBitrate: " + bytesSentDelta * 8 / statsInterval +
                "kbps\nPackets: " + packetsSent
        // For example, 625000 bytes sent since the last report gives 625000 * 8 / 5000 = 1000,
        // logged as 1000 kbps; integer division drops any remainder.
        DebugLogger.print(statsText)
    }

    /**
     * The line-up fragment is shown with state 0 before anything else. The conference client is
     * built before startPresenter starts the presenter. This matters because setToken and the other
     * callbacks dereference conferenceClient with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lineUpFragment = LineUpFragment()
        showFragment(lineUpFragment!!)
        state = 0

        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // The call mode is set before the helper is initialised; once the video fragment exists,
        // onKeyDown also steers the volume keys to the voice call stream.
        audioManager!!.mode = AudioManager.MODE_IN_CALL
        // Created here but only registered through registerAudioRouter.
        audioRouter = AudioRouter()
        audioHelper = AudioHelper(this)
        audioHelper!!.init()
        registerHeadsetReceiver()

        // 初始化会议SDK初始化
        initConferenceClient()

        // Cleared again at the start of onDestroy.
        ApiParamConstant.isVideoActivityAlive = true
        startPresenter()

    }

    private fun initConferenceClient() {
        // Builds the client from the shared MCUConfig configuration and registers this activity
        // with a(this); hangUp and onDestroy both call b(this).
        val config = MCUConfig.getInstance()
        val clientConfiguration = config.getClientConfiguration()
        conferenceClient = owt.a.b(clientConfiguration)
        conferenceClient!!.a(this)
    }

    private fun registerHeadsetReceiver() {
        // Three actions are watched. onReceive handles headset plugs, ignores outgoing calls, and
        // for phone state starts the call-state listener.
        headsetReceiver = HeadsetDetectReceiver()
        val filter = IntentFilter()
        filter.addAction("android.intent.action.HEADSET_PLUG")
        filter.addAction("android.intent.action.PHONE_STATE")
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL")
        registerReceiver(headsetReceiver, filter)
    }

    override fun onDestroy() {
        // The executor is shut down first: tasks already queued still run, but new ones are
        // refused. Then streams, publication, subscription and capturer are released before their
        // fields are nulled, so no later callback sees half-released objects through them.
        DebugLogger.log(TAG,"onDestroy")
        ApiParamConstant.isVideoActivityAlive = false
        executor.shutdown()
        refreshTimer.cancel()
        DebugLogger.log(TAG,"executor.isShutdown"+executor.isShutdown)
        if (localStream != null) {
            DebugLogger.log(TAG,"dispose")
            // Mirrors the a(localRenderer) call in publishLocalStream, detaching the stream from
            // the local view before the renderer is released below.
            localStream!!.b(localRenderer)
        }
        if (publication != null) {
            publication!!.b()
        }
        if (subscription != null) {
            subscription!!.a()
        }
        if (capturer != null) {
            capturer!!.stopCapture()
            capturer!!.dispose()
            capturer = null
        }
        localStream = null
        subscribedStream = null
        publication = null
        subscription = null
        agentParticipant = null
        agentStream = null

        if (audioHelper != null) {
            audioHelper!!.stop()
            audioHelper!!.release()
        }


        //解绑sdk并清理对象
        conferenceClient!!.b(this)
        conferenceClient!!.b()
        conferenceClient = null

        //解绑HeadService receiver
        unregisterReceiver(headsetReceiver)
        (getSystemService(TELEPHONY_SERVICE) as TelephonyManager).listen(headsetReceiver!!.phoneStateListener, PhoneStateListener.LISTEN_NONE)

        unregisterAudioRouter()

        //upload log file
        getSystem(SystemHttpRequest::class.java).uploadLogFile(object : SystemHttpRequest.UploadListener {
            override fun onSuccess() {
            }

            override fun onError(errorMessage: String?) {
            }
        })

        // The renderers are released last, after the stream has been detached from localRenderer
        // above.
        if (localRenderer != null) {
            localRenderer!!.release()
            localRenderer = null
        }

        if (remoteRenderer != null) {
            remoteRenderer!!.release()
            remoteRenderer = null
        }
        super.onDestroy()
    }

    override fun publishLocalStream() {
        DebugLogger.print("publish")
        // Capture is 1280x720 at 15 fps with VP8. The local stream is attached to localRenderer
        // before publishing, so onRenderersReady must have stored it.
        capturer = CameraCapturer.create(1280, 720, 15, true)
        val vcp = owt.base.ag(MediaCodecs.VideoCodec.VP8)
        val vep = owt.base.ah(vcp, 1280)
        val publishOptions = al.a()
            .a(vep)
            .a()
        // The local stream wraps the capturer and is attached to localRenderer before publishing,
        // which is why onRenderersReady stores the renderers first.
        localStream = h(capturer, MediaConstraints.a_2())
        localStream!!.a(localRenderer)
        capturer!!.cameraController.setPreview(localRenderer)

        executor.execute(Runnable {

            conferenceClient!!.a(localStream, publishOptions, object : owt.base.a_2<ah> {
                override fun a(p0: ah) {
                    DebugLogger.log(TAG,"onsuccess to publish")
                    runOnUiThread {
                        // If onDestroy has already cleared localRenderer, the publication is never
                        // stored, so the later release paths skip it.
                        if (localRenderer != null) {
                            localRenderer!!.visibility = View.VISIBLE
                            publication = p0
                        }
                    }
                }
                override fun a(p0: j) {
                    DebugLogger.log(TAG,"fail to publish " + p0.b)
                    // A failed publish shows a toast and finishes the activity.
                    runOnUiThread{
                        ToastUtils.show("发布失败")
                        finish()
                    }
                }
            })

        })


    }

    override fun subscribeAgentStream() {
        DebugLogger.log(TAG,"subscribeAgentStream")

        // Both audio codecs go into the subscribe options, OPUS first and then PCMU.
        val codecInfo = owt.base.b(MediaCodecs.AudioCodec.OPUS)
        val audioOptions = bk.a_2.a()
            .a(codecInfo)
            .a(owt.base.b(MediaCodecs.AudioCodec.PCMU))
            .a()
        val options = bk.a(true, false)
            .a(audioOptions)
            .a()

        // Nothing happens before the join has succeeded. onRenderersReady calls this once after
        // the join, and a(remoteStream) may call it again when the agent's stream arrives later.
        if (conferenceInfo != null) {
            DebugLogger.log(TAG,"conferenceInfo != null:")
            // First branch: the participant and stream callbacks already found the agent and its
            // stream, so only that stream is subscribed.
            if (agentParticipant != null && agentStream != null) {
                executor.execute(
                    Runnable {
                        conferenceClient!!.a(agentStream, options, object :
                        owt.base.a_2<bl> {
                            override fun a(p0: bl?) {
                                DebugLogger.log(TAG,"subscribeonSuccess0")
                                subscription = p0
                                runOnUiThread {
                                    // agentStream is read when this UI task runs. l() is the same
                                    // call setAudioEnabled uses for true.
                                    subscribedStream = agentStream
                                    agentStream!!.l()
                                }
                            }
                            override fun a(p0: j?) {
                                DebugLogger.log(TAG,"subscribeonFailure0+" + p0!!.b + "+" + p0.a)
                                runOnUiThread {
                                    finish()
                                }
                            }
                        })
                    }
                )

            } else {
                // Otherwise the participants from the join result are scanned. Every one whose c
                // is "agent" overwrites agentId and agentParticipant, so the last match wins.
                conferenceInfo!!.c().forEach {
                    DebugLogger.log(TAG,"it.role:" + it.b)
                    DebugLogger.log(TAG,"it.id:" + it.a)
                    DebugLogger.log(TAG,"it.userId:" + it.c)
                    if (it.c == "agent") {
                        agentId = it.a
                        agentUserId = it.c
                        agentParticipant = it
                    }
                }
                DebugLogger.log(TAG,"agentUserID:" + agentId)

                var findStream = "false"
                // Each stream whose origin b() equals agentId gets its own queued subscribe. With
                // two matches, two subscriptions are made and subscription keeps whichever
                // succeeds last; findStream is only logged.
                conferenceInfo!!.d().forEach {
                    DebugLogger.log(TAG,"it.origin():"+it.b())
                    if (it.b() == agentId) {
                        executor.execute(Runnable {
                            agentStream = it
                            conferenceClient!!.a(it, options, object :
                                owt.base.a_2<bl> {
                                override fun a(p0: bl?) {
                                    DebugLogger.log(TAG,"subscribeonSuccess")
                                    subscription = p0
                                    runOnUiThread {
                                        subscribedStream = it
                                        it.l()
                                    }
                                }
                                override fun a(p0: j?) {
                                    DebugLogger.log(TAG,"subscribeonFailure+" + p0!!.b + "+" + p0.a)
                                    runOnUiThread {
                                        finish()
                                    }
                                }
                            })
                        })
                        findStream = "true"
                    }


                }
                DebugLogger.log(TAG,"findStream:"+findStream)
            }
        }
    }

    override fun startPresenter() {
        presenter.start()
    }

    override fun setAudioEnabled(localAudio: Boolean, remoteAudio: Boolean) {
        // For example, setAudioEnabled(true, false) calls l() on localStream and k() on
        // subscribedStream. Both streams must exist, or the !! throws.
        if (localAudio) {
            DebugLogger.print("showpublishAudio")
            localStream!!.l()

        } else {
            localStream!!.k()
        }
        if (remoteAudio) {
            DebugLogger.print("showpublishAudio")
            subscribedStream!!.l()
        } else {
            subscribedStream!!.k()
        }
    }

    /**
     * Same precondition as setAudioEnabled: both localStream and subscribedStream must be set.
     */
    override fun setVideoEnabled(localVideo: Boolean, remoteVideo: Boolean) {
        if (localVideo) {
            // j() is the call for true and i() for false, applied to each stream in turn.
            localStream!!.j()
        } else {
            localStream!!.i()
        }
        if (remoteVideo) {
            subscribedStream!!.j()
        } else {
            subscribedStream!!.i()
        }
    }

    override fun cancelSession() {
        // Back goes through this dialog too. Before the presenter supplies a request id,
        // confirming finishes at once; otherwise presenter.onSessionEnd receives requestId.
        DialogHelper.getInstance().showConfirmDialog(this, resources.getString(R.string.cancle_requesr), object : DialogHelper.DialogListener {
            override fun onConfirm() {
                Log.d(TAG, "mRequestId:" + requestId)
                if (requestId == "") {
                    onSessionEnded()
                } else {
                    presenter.onSessionEnd(requestId)
                }
            }

            override fun onCancel() {
            }
        })
    }

    override fun showCheckResult(num: String) {
        // Posted to the UI thread. Updates are dropped once state is 1. lineUpFragment is set in
        // onCreate before the presenter starts.
        runOnUiThread {
            if (state == 0) {
                lineUpFragment!!.showNumber(num)
            }
        }
    }

    override fun unregisterAudioRouter() {
        // onDestroy calls this too; the null check makes a second call a no-op.
        if (audioRouter != null) {
            audioRouter!!.unregister()
            audioRouter = null
        }
    }

    override fun onBackPressed() {
        // Back never finishes the activity directly; onKeyDown hands the back key to the default
        // handling, which lands here.
        cancelSession()
    }

    /**
     * The router is created on demand. unregisterAudioRouter nulls it, so a later call here
     * registers a fresh instance.
     */
    override fun registerAudioRouter() {
        if (audioRouter == null) {
            audioRouter = AudioRouter()
        }
        audioRouter?.register(this)
    }

    fun bindListener(listener: CallInfoListener?) {
        // Passing null stops delivery; a(message, from, to) checks for it.
        this.listener = listener
    }

    fun replaceTouchListener(ontouchListener: TouchListener) {
        touchListener = ontouchListener
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (null != touchListener) {
            // Activity.onTouchEvent only sees touches no view consumed. With a listener bound, a
            // null event throws, and every event still reaches the default handling afterwards.
            touchListener!!.onTouch(event!!)
        }
        return super.onTouchEvent(event)
    }

    fun addCar(carNumber: String, callback: AddCarCallback) {
        // The result is {"type":"control","subType":{"addNewCar":{...}},"flowId":...}. For plate
        // "ABC123" the inner object carries carNumber "ABC123", the user's accountId and the five
        // location fields. A null flowid leaves flowId out, since JSONObject.put with null removes
        // the key.
        val addNewCar = JSONObject()

        val subType = JSONObject()

        val controlMessage = JSONObject()

        var address = ""
        var latitue = ""

        var longitude = ""
        var city = ""
        var province = ""


        // The location fields stay empty strings unless the location service has info; mInfo is
        // looked up again for each field.
        if (getSystem(SystemBaiduLoc::class.java).mInfo != null) {
            address = getSystem(SystemBaiduLoc::class.java).mInfo!!.address
            latitue = getSystem(SystemBaiduLoc::class.java).mInfo!!.latitue
            longitude = getSystem(SystemBaiduLoc::class.java).mInfo!!.longitude
            city = getSystem(SystemBaiduLoc::class.java).mInfo!!.city
            province = getSystem(SystemBaiduLoc::class.java).mInfo!!.province
        }

        val user: UserBean? = PreferenceUtils.getUserBean()

        try {
            addNewCar.put("carNumber", carNumber)
            // A missing stored user throws NullPointerException here, which the JSONException
            // catch does not handle.
            addNewCar.put("claimAdjuster", user!!.accountId)
            addNewCar.put("place", address)
            addNewCar.put("province", province)
            addNewCar.put("city", city)
            addNewCar.put("longitude", longitude)
            addNewCar.put("latitude", latitue)

            subType.put("addNewCar", addNewCar)

            controlMessage.put("type", "control")
            controlMessage.put("subType", subType)
            controlMessage.put("flowId", flowid)


            executor.execute(Runnable {
                // The message text goes to conferenceClient.a with agentId as the first argument.
                // On success the callback is posted to the UI thread.
                conferenceClient!!.a(agentId, controlMessage.toString(), object : owt.base.a_2<Void> {
                    override fun a(p0: Void?) {
                        DebugLogger.log(TAG, "onSuccess")
                        runOnUiThread {
                            callback.onAddCarSuccess()
                        }
                    }

                    override fun a(p0: j?) {
                        DebugLogger.log(TAG, p0.toString())
                        // The failure path calls the callback and shows the toast on the
                        // callback's own thread, without runOnUiThread.
                        callback.onAddCarFailure()
                        ToastUtils.show("添加失败!!!")
                    }
                })

            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }






    /**
     * Returns true for every key but back, which goes on to the default Activity handling and so
     * to onBackPressed. isVideo is null only while videoFragment has never been created.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        // Only null versus non-null matters here: once videoFragment has been created, even while
        // hidden, the volume keys act on the voice call stream.
        val isVideo = videoFragment?.isVisible
        LogUtils.debug("onKeyDown", isVideo.toString())
        // once the video fragment exists, volume keys control the call stream
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> return super.onKeyDown(keyCode, event)
            KeyEvent.KEYCODE_VOLUME_UP -> {

                if (isVideo != null) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                }

            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (isVideo != null) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                }

            }
        }
        // Every key except back is consumed, volume keys included, so the system's own volume
        // handling does not run as well.
        return true
    }

    interface TouchListener {
        fun onTouch(event: MotionEvent)
    }

    interface AddCarCallback {
        fun onAddCarSuccess()
        fun onAddCarFailure()
    }

    interface CallInfoListener {
        fun onCallInfo(message: String, from: String, to: String)
    }

    interface MessageListener {
        fun onMessageReceived(json: String, from: String, to: String)
    }

    /**
     * submitCarNumber maps a successful addCar to onPositive and a failed one to onNegative.
     */
    interface EventListener {
        fun onPositive()
        fun onNegative()
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, where its call-state listener stops too.
     */
    inner class HeadsetDetectReceiver : BroadcastReceiver() {
        /**
         * Started only from onReceive on a phone state broadcast. When the call state returns to
         * idle the speakerphone is turned back on; ringing and off-hook only log.
         */
        val phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                super.onCallStateChanged(state, phoneNumber)
                when (state) {
                    TelephonyManager.CALL_STATE_IDLE -> {
                        LogUtils.print("\u6302\u65ad")
                        audioHelper?.setSpeakerphoneOn(true)
                    }
                    TelephonyManager.CALL_STATE_RINGING -> LogUtils.print("CALL_STATE_RINGING")
                    TelephonyManager.CALL_STATE_OFFHOOK -> LogUtils.print("CALL_STATE_OFFHOOK")
                }
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            // For a headset plug, state 1 turns the speakerphone off and state 0 turns it on. Any
            // other state, or no state extra, returns without change.
            when (intent.action) {
                "android.intent.action.HEADSET_PLUG" -> {
                    if (intent.hasExtra("state")) {
                        val plugState = intent.getIntExtra("state", 0)
                        if (plugState == 1) {
                            Log.d(TAG, "onReceive: \u63d2\u5165\u8033\u673a")
                            if (audioHelper != null) {
                                audioHelper!!.setSpeakerphoneOn(false)
                            }
                            return
                        }
                        if (plugState == 0) {
                            Log.d(TAG, "onReceive: \u62d4\u51fa\u8033\u673a")
                            audioHelper!!.setSpeakerphoneOn(true)
                            return
                        }
                    }
                    return
                }
                "android.intent.action.NEW_OUTGOING_CALL" -> return
            }
            // any other action: start following the phone call state
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Repeated phone state broadcasts call listen again with the same listener object.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

}
