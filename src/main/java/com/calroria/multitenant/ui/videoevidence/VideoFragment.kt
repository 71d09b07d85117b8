/*
 * Runs the in-call screen of a video evidence session hosted by VideoActivity. It sets up the
 * local and remote WebRTC renderers, fills a header with plate, user, organisation, agent and
 * location, and wires buttons for hang up, camera switch, torch, photo capture and document-type
 * choice. A captured camera picture is Base64-encoded and uploaded with the flow id, plate and the
 * current picType. The OCR path grabs one renderer frame, sends it for plate recognition and then
 * opens a plate confirmation dialog. Activity messages can trigger a screenshot upload, a pay
 * dialog or a claim-picture preview, while tap focus and accelerometer motion share
 * autoFocusAllowed.
 */
package com.calroria.multitenant.ui.videoevidence

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.calroria.multitenant.R
import com.calroria.multitenant.api.LocationSystem
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.api.VideoSystem
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.config.McuConfig
import com.calroria.multitenant.entity.bean.OcrUploadInfo
import com.calroria.multitenant.entity.bean.PicType
import com.calroria.multitenant.entity.bean.ReportPay
import com.calroria.multitenant.entity.bean.UploadShotPic
import com.calroria.multitenant.entity.constant.ApiParamConstant
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.utils.CameraController
import com.calroria.multitenant.utils.CameraHelper
import com.calroria.multitenant.utils.ClickAction
import com.calroria.multitenant.utils.DebugLogger
import com.calroria.multitenant.utils.ImageDownloader
import com.calroria.multitenant.utils.ImageLoader
import com.calroria.multitenant.utils.LogUtils
import com.calroria.multitenant.utils.PreferenceUtils
import com.calroria.multitenant.utils.PrefsUtils
import com.calroria.multitenant.utils.ThrottledClickListener
import com.calroria.multitenant.utils.TimeUtils
import com.calroria.multitenant.utils.ToastUtils
import com.calroria.multitenant.widget.ConfirmDialog
import com.calroria.multitenant.widget.DialogHelper
import com.calroria.multitenant.widget.LoadingDialog
import com.calroria.multitenant.widget.PayDialog
import com.calroria.multitenant.widget.PreviewDialog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.ContextUtils
import org.webrtc.EglRenderer
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

class VideoFragment : Fragment() {
    /**
     * 摄像头相关
     */
    private var lastZ = 0f
    /**
     * Counts accelerometer events between sampled checks. SensorListener evaluates movement only
     * once this exceeds threshold and then resets it, so lastX, lastY and lastZ hold the previous
     * sampled reading, not the previous event.
     */
    private var sensorCount = 0
    /**
     * Gates motion-driven refocus. It becomes true only when a tap-to-focus callback completes,
     * and SensorListener clears it as soon as it starts a refocus, so at most one motion refocus
     * follows each tap focus.
     */
    private var autoFocusAllowed = false

    /**
     * Created in registerSensor during onViewCreated. The ?.let calls in the touch and sensor
     * paths simply skip focusing while it is still null.
     */
    private var cameraHelper: CameraHelper? = null

    /**
     * Both renderers are assigned and initialised in onCreateView, then handed to the listener so
     * the activity can attach video tracks to them.
     */
    private var localRenderer: SurfaceViewRenderer? = null
    private var remoteRenderer: SurfaceViewRenderer? = null
    private var iconView: ImageView? = null
    /**
     * Tracks which camera is active purely by toggling on each switch press, starting from false.
     * It decides which API the torch button calls.
     */
    private var frontCamera = false
    /**
     * Built in onViewCreated and shown while an OCR frame is encoded and uploaded. The
     * uploadOcrPic callbacks dismiss it, and onDetach drops the reference.
     */
    var recognizeDialog: LoadingDialog? = null
    private var unusedFlag = false
    /**
     * Set once the agent's claim picture arrives. After that, the hang-up button ends the call
     * without a confirmation dialog.
     */
    var claimPicReceived: Boolean = false
    /**
     * Normally set from the hosting context in onAttach. setListener can replace it, and
     * onCreateView and onDetach both dereference it with !!.
     */
    private var listener: VideoFragmentListener? = null
    /**
     * Time in milliseconds of the last incoming message, used by messageListener to drop messages
     * that arrive in quick succession.
     */
    private var lastMessageTime: Long = 0
    /**
     * Holds the claim-picture preview while it is open. It is cleared on save, dismiss or cancel,
     * so the next showPreviewDialog builds a fresh dialog.
     */
    private var previewDialog: PreviewDialog? = null

    /**
     * Assigned in registerSensor, which onViewCreated calls, so it is initialised before
     * onDestroyView unregisters it.
     */
    private lateinit var sensorListener: SensorListener
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var lastX = 0f
    private var lastY = 0f
    private val tag = VideoFragment::class.java.simpleName
    /**
     * Torch state shared by the torch button and the camera-switch button. true pairs with the
     * light_off icon.
     */
    var torchOff: Boolean = true
    private var ready = true
    private var pendingText = ""
    /**
     * Chooses the status text for a capture: true gives the screenshot label for agent-requested
     * captures, and false gives the photo label for the local camera button.
     */
    var screenshotMode: Boolean = true
    /**
     * Invoked with a rendered frame. It encodes the frame and uploads it through uploadShotPic
     * using the current picType. The upload callbacks remove this listener from the local
     * renderer.
     */
    private val frameListener = object : EglRenderer.FrameListener {
        override fun onFrame(frame: Bitmap?) {
            // The frame callback is not assumed to be on the main thread, so all work, including
            // the view updates inside uploadShotPic, is posted to the UI thread.
            activity!!.runOnUiThread {
                // Base64.DEFAULT wraps its output with line breaks, and those line breaks are
                // carried into the uploaded string.
                val encoded = Base64.encode((activity as VideoActivity).getSystem(VideoSystem::class.java)
                .encodeBitmap(frame), Base64.DEFAULT)
                DebugLogger.log(tag, "encode $encoded")
                uploadShotPic(String(encoded, Charsets.UTF_8))
            }
        }
    }

    /**
     * Receives the single frame requested by addOcrFrameListener. It shows the recognising dialog,
     * encodes the frame and sends it to plate recognition through uploadOcrPic.
     */
    private val ocrFrameListener = object : EglRenderer.FrameListener {
        override fun onFrame(frame: Bitmap?) {
            activity!!.runOnUiThread {

                // Shown before encoding so the user sees progress at once. Both success and
                // failure in uploadOcrPic dismiss it.
                recognizeDialog!!.show()


                val encoded = Base64.encode((activity as VideoActivity).getSystem(VideoSystem::class.java)
                    .encodeBitmap(frame), Base64.DEFAULT)
                DebugLogger.log(tag, "Ocrencode $encoded")
                uploadOcrPic(String(encoded, Charsets.UTF_8))
            }
        }
    }

    /**
     * Implemented by the hosting activity. It is told about attach and detach, and it receives
     * both renderers after they are initialised so it can bind video to them.
     */
    interface VideoFragmentListener {
        fun onFragmentAttached()
        fun onFragmentDetached()
        fun onRenderersReady(localRenderer: SurfaceViewRenderer, remoteRenderer: SurfaceViewRenderer)
    }

    /**
     * Registered with VideoActivity at the end of onViewCreated. It handles JSON messages from the
     * remote side on the UI thread.
     */
    private val messageListener = object : VideoActivity.MessageListener {
        override fun onMessageReceived(json: String, from: String, to: String) {
            DebugLogger.log(tag,json + "  onMessageReceived" + to)
            activity!!.runOnUiThread {
                // Debounce: a message that comes less than 1000 ms after the previous one is
                // dropped but still updates lastMessageTime. For example, messages at 0, 600 and
                // 1200 ms leave only the first handled, because each drop restarts the window.
                if (System.currentTimeMillis() - this@VideoFragment.lastMessageTime < 1000) {
                    this@VideoFragment.lastMessageTime = System.currentTimeMillis()
                    return@runOnUiThread
                }
                this@VideoFragment.lastMessageTime = System.currentTimeMillis()
                // A string that is not JSON makes this constructor throw JSONException, and
                // nothing here catches it.
                val obj = JSONObject(json)
                if (obj.has("messageType")) {
                    val messageType = obj.getString("messageType")
                    // Only "screenShot" is acted on. Other message types are ignored.
                    when (messageType) {
                        "screenShot" -> {
                            // Agent-requested captures use the screenshot label, unlike the local
                            // camera button, which sets this to false.
                            this@VideoFragment.screenshotMode = true
                            captureAndSendScreen()
                        }
                    }
                }
                // The agent's control messages carry the loss payment or the claim picture in subType.
                val subType = obj.optJSONObject("subType")
                // The two checks are independent, so one message carrying both keys opens both the
                // pay dialog and the claim preview.
                if (subType?.has("lossRoport") == true) showPayDialog(subType)
                if (subType?.has("electClaimsPic") == true) showElectClaimsPic(subType)
            }
        }
    }

    /**
     * Registered with VideoActivity, which forwards touch events. Only ACTION_UP is acted on.
     */
    private val touchListener = object : VideoActivity.TouchListener {
        override fun onTouch(event: MotionEvent) {
            DebugLogger.log("ontouchevent")
            when (event.action) {
                MotionEvent.ACTION_UP ->{
                    // A tap while the document list is open only closes it and resets the type to
                    // CARPICS. Any other tap moves the focus marker there and focuses the camera at
                    // that point.
                    if(requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility == View.VISIBLE){
                        dimViews(requireView().findViewById<TextView>(R.id.IdCard0),requireView().findViewById<TextView>(R.id.IdCard1)
                            , requireView().findViewById<TextView>(R.id.driveCard0),requireView().findViewById<TextView>(R.id.driveCard1),requireView().findViewById<TextView>(R.id.travelCard0)
                            , requireView().findViewById<TextView>(R.id.travelCard1),requireView().findViewById<TextView>(R.id.bankCard),requireView().findViewById<TextView>(R.id.other))
                        requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.document).setImageResource(R.drawable.document_pre)
                        picType = PicType.CARPICS.type
                    }else{
                        // The point stays in event coordinates and is used both to place the focus
                        // marker and as the focus target passed to CameraHelper.
                        var point = Point()
                        point.x = event.x.toInt()
                        point.y = event.y.toInt()
                        ImageAnimator.flyToPoint(requireView().findViewById<ImageView>(R.id.iv_focus), point)
                        cameraHelper?.let {
                            // A completed tap focus, whether or not it succeeded, enables the
                            // accelerometer-driven refocus in SensorListener by setting
                            // autoFocusAllowed.
                            it.focusAtPoint((activity as VideoActivity).cameraController, point, object : Camera.AutoFocusCallback{
                                override fun onAutoFocus(success: Boolean, camera: Camera) {
                                    LogUtils.d(tag,"KExtUtil antoFocus $success")
                                    // Cancelling after the result frees the camera for the next
                                    // focus request.
                                    camera.cancelAutoFocus()
                                    autoFocusAllowed = true
                                }

                            })
                        }
                    }
                }
            }
        }

    }

    /**
     * Replaces the listener taken from the context in onAttach.
     */
    fun setListener(listener: VideoFragmentListener) {
        this.listener = listener
    }

    /**
     * Marks the given entries as selected with the highlight background. Each document-type
     * handler calls it for one entry and dimViews for the other seven.
     */
    fun highlightViews(vararg views: View) {
        for (view in views) {
            view.setBackgroundColor(resources.getColor(R.color.color_40609c))
        }
    }

    /**
     * Gives each view the translucent unselected background. It is used to clear the selection
     * across the eight document entries.
     */
    fun dimViews(vararg views: View) {
        for (view in views) {
            view.setBackgroundColor(resources.getColor(R.color.color_4d000000))
        }
    }
    /**
     * Picture type sent with every upload. It defaults to CARPICS and is changed by the document
     * entries. A tap on the video while the list is open resets it to CARPICS, but closing through
     * the document button does not.
     */
    private var picType = PicType.CARPICS.type
    /**
     * Copied from the activity in onViewCreated and sent with every shot upload.
     */
    private var flowId = ""

    /**
     * Initialises both renderers on the EGL context shared through McuConfig before giving them to
     * the listener. The listener is set in onAttach, which runs before this method.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_video, container, false)

        localRenderer = view.findViewById<View>(R.id.localrenderer) as SurfaceViewRenderer
        remoteRenderer = view.findViewById<View>(R.id.remoterenderer) as SurfaceViewRenderer

        // Both renderers must share the root EGL context so frames from the same WebRTC session
        // can be drawn. Each is initialised exactly once here.
        localRenderer!!.init(McuConfig.getInstance().rootEglBase.eglBaseContext, null)
        localRenderer!!.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        localRenderer!!.setEnableHardwareScaler(true)
        localRenderer!!.setZOrderMediaOverlay(true)

        remoteRenderer!!.init(McuConfig.getInstance().rootEglBase.eglBaseContext, null)
        remoteRenderer!!.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        remoteRenderer!!.setEnableHardwareScaler(true)
        remoteRenderer!!.setZOrderMediaOverlay(true)

        // The renderers are published only after init, so the activity never binds video to an
        // uninitialised surface.
        listener!!.onRenderersReady(localRenderer!!, remoteRenderer!!)

        return view
    }

    /**
     * Starts the accelerometer, fills the header texts, wires every control and finally registers
     * the message and touch listeners with the activity.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Also creates cameraHelper, so focus through taps and motion only works after this call.
        registerSensor()

        flowId = (activity as VideoActivity).flowId
        DebugLogger.log(tag , "normalFlowid" +flowId)
        // The dialog is built once per view and reused for every OCR attempt.
        recognizeDialog = LoadingDialog(activity as Context, "正在识别中....", 0)
        val time = view!!.findViewById<TextView>(R.id.time)
        time.setText(TimeUtils.currentDateTime())
        var user = PreferenceUtils.getUserBean()
        val carNumberView = view.findViewById<TextView>(R.id.car_number)
        carNumberView.setText((activity as VideoActivity).carNumber)
        val loginNameView = view.findViewById<TextView>(R.id.b_name)
        // The stored preference defaults to an empty string, so the name field is blank when no
        // login name has been saved.
        val loginName = PrefsUtils.getPref(MainApplication.instance,"LOGIN_NAME","") as String
        loginNameView.setText(loginName)
        val jizhiname = view.findViewById<TextView>(R.id.jizhiname)
        jizhiname.setText("/"+user.orgName)
        val agentInfoView = view.findViewById<TextView>(R.id.agentinfo)
        // Some layouts may not contain this view, and then the agent line is skipped.
        if (agentInfoView != null) {
            agentInfoView.setText((activity as VideoActivity).agentId+"/"+ (activity as VideoActivity).agentName)
        }
        // Falls back to the locationInfo_err string when either the location info or its address
        // is null.
        if ((activity as VideoActivity).getSystem(LocationSystem::class.java).locationInfo!=null){
            if ((activity as VideoActivity).getSystem(LocationSystem::class.java).locationInfo!!.address!=null){
                val locationinfo = view.findViewById<TextView>(R.id.locationinfo)
                locationinfo.setText((activity as VideoActivity).getSystem(LocationSystem::class.java).locationInfo!!.address)
            }else{
                val locationinfo = view.findViewById<TextView>(R.id.locationinfo)
                locationinfo.setText(resources.getString(R.string.locationInfo_err))
            }

        }else{
            val locationinfo = view.findViewById<TextView>(R.id.locationinfo)
            locationinfo.setText(resources.getString(R.string.locationInfo_err))
        }
        // The logo comes from a fixed URL constant and is loaded into the header icon.
        ImageLoader.load(activity as VideoActivity,ApiParamConstant.LOGO_URL,view.findViewById<ImageView>(R.id.lv_icon_logo))
        val quit = view.findViewById<ImageView>(R.id.hangup)
        quit.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {

                // ask for confirmation unless the claim form has already been shown
                if (!claimPicReceived) {
                    (activity as VideoActivity).getSystem(VideoSystem::class.java)
                    .showHangupConfirm(activity as Context,object:ConfirmDialog.Listener{
                        override fun onPositive() {

                            (activity as VideoActivity).hangUp()

                        }

                        // Declining leaves the call running and does nothing else.
                        override fun onNegative() {}
                    })
                } else {
                    (activity as VideoActivity).hangUp()
                }

            }
        })

        // Toggles the document-type list. Opening it clears every highlight without changing
        // picType, so the previous type stays in effect until an entry is picked.
        val document = requireView().findViewById<ImageView>(R.id.document)
        document.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                if(requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility==View.GONE){
                    // All eight entries are dimmed, so no entry looks selected when the list
                    // opens.
                    dimViews(requireView().findViewById<TextView>(R.id.IdCard0),requireView().findViewById<TextView>(R.id.IdCard1)
                    , requireView().findViewById<TextView>(R.id.driveCard0),requireView().findViewById<TextView>(R.id.driveCard1),requireView().findViewById<TextView>(R.id.travelCard0)
                    , requireView().findViewById<TextView>(R.id.travelCard1),requireView().findViewById<TextView>(R.id.bankCard),requireView().findViewById<TextView>(R.id.other))
                    requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.document).setImageResource(R.drawable.document_nor)
                }else{
                    requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility =View.GONE
                    requireView().findViewById<ImageView>(R.id.document).setImageResource(R.drawable.document_pre)
                }

            }
        })
        // Switching cameras resets the torch flag and icon to off, so the next torch press starts
        // from off on the new camera.
        val switchcamera = requireView().findViewById<ImageView>(R.id.switchcamera)
        switchcamera.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                (activity as VideoActivity).switchCamera()
                frontCamera = !frontCamera
                torchOff = true
                requireView().findViewById<ImageView>(R.id.light).setImageResource(R.drawable.light_off)

            }
        })

        val camera = requireView().findViewById<ImageView>(R.id.camera)
        // The throttled wrapper limits rapid repeat presses of the capture button.
        camera.setOnClickListener(ThrottledClickListener(object: ClickAction{
            override fun onClick(view: View?) {
                // Local captures use the photo label instead of the screenshot label.
                screenshotMode = false
                captureAndSendScreen()
            }
        }))

        // Each of the eight entries follows the same pattern: highlight itself, dim the other
        // seven, then set picType to its own PicType value, which the next upload sends.
        val IdCard0 = requireView().findViewById<TextView>(R.id.IdCard0)
        IdCard0.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {

                highlightViews(requireView().findViewById<TextView>(R.id.IdCard0))
                dimViews(requireView().findViewById<TextView>(R.id.IdCard1)
                    , requireView().findViewById<TextView>(R.id.driveCard0),requireView().findViewById<TextView>(R.id.driveCard1),requireView().findViewById<TextView>(R.id.travelCard0)
                    , requireView().findViewById<TextView>(R.id.travelCard1),requireView().findViewById<TextView>(R.id.bankCard),requireView().findViewById<TextView>(R.id.other))
                picType = PicType.IDFRONT.type

            }
        })
        val IdCard1 = requireView().findViewById<TextView>(R.id.IdCard1)
        IdCard1.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                highlightViews(requireView().findViewById<TextView>(R.id.IdCard1))
                dimViews(requireView().findViewById<TextView>(R.id.IdCard0)
                    , requireView().findViewById<TextView>(R.id.driveCard0),requireView().findViewById<TextView>(R.id.driveCard1),requireView().findViewById<TextView>(R.id.travelCard0)
                    , requireView().findViewById<TextView>(R.id.travelCard1),requireView().findViewById<TextView>(R.id.bankCard),requireView().findViewById<TextView>(R.id.other))
                picType = PicType.IDREVERT.type

            }
        })
        val  driveCard0= requireView().findViewById<TextView>(R.id.driveCard0)
        driveCard0.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                highlightViews(requireView().findViewById<TextView>(R.id.driveCard0))
                dimViews(requireView().findViewById<TextView>(R.id.IdCard0)
                    , requireView().findViewById<TextView>(R.id.IdCard1),requireView().findViewById<TextView>(R.id.driveCard1),requireView().findViewById<TextView>(R.id.travelCard0)
                    , requireView().findViewById<TextView>(R.id.travelCard1),requireView().findViewById<TextView>(R.id.bankCard),requireView().findViewById<TextView>(R.id.other))
                picType = PicType.DRIVERMAIN.type

            }
        })
        val  driveCard1= requireView().findViewById<TextView>(R.id.driveCard1)
        driveCard1.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {

                highlightViews(requireView().findViewById<TextView>(R.id.driveCard1))
                dimViews(requireView().findViewById<TextView>(R.id.IdCard0)
                    , requireView().findViewById<TextView>(R.id.IdCard1),requireView().findViewById<TextView>(R.id.driveCard0),requireView().findViewById<TextView>(R.id.travelCard0)
                    , requireView().findViewById<TextView>(R.id.travelCard1),requireView().findViewById<TextView>(R.id.bankCard),requireView().findViewById<TextView>(R.id.other))
                picType = PicType.DRIVERSIDE.type

            }
        })
        val  travelCard0= requireView().findViewById<TextView>(R.id.travelCard0)
        travelCard0.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {

                highlightViews(requireView().findViewById<TextView>(R.id.travelCard0))
                dimViews(requireView().findViewById<TextView>(R.id.IdCard0)
                    , requireView().findViewById<TextView>(R.id.IdCard1),requireView().findViewById<TextView>(R.id.driveCard0),requireView().findViewById<TextView>(R.id.driveCard1)
                    , requireView().findViewById<TextView>(R.id.travelCard1),requireView().findViewById<TextView>(R.id.bankCard),requireView().findViewById<TextView>(R.id.other))
                picType = PicType.DRIVINGMAIN.type

            }
        })
        val  travelCard1= requireView().findViewById<TextView>(R.id.travelCard1)
        travelCard1.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                highlightViews(requireView().findViewById<TextView>(R.id.travelCard1))
                dimViews(requireView().findViewById<TextView>(R.id.IdCard0)
                    , requireView().findViewById<TextView>(R.id.IdCard1),requireView().findViewById<TextView>(R.id.driveCard0),requireView().findViewById<TextView>(R.id.driveCard1)
                    , requireView().findViewById<TextView>(R.id.travelCard0),requireView().findViewById<TextView>(R.id.bankCard),requireView().findViewById<TextView>(R.id.other))
                picType = PicType.DRIVINGSIDE.type

            }
        })
        val  bankCard = requireView().findViewById<TextView>(R.id.bankCard)
        bankCard.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                highlightViews(requireView().findViewById<TextView>(R.id.bankCard))
                dimViews(requireView().findViewById<TextView>(R.id.IdCard0)
                    , requireView().findViewById<TextView>(R.id.IdCard1),requireView().findViewById<TextView>(R.id.driveCard0),requireView().findViewById<TextView>(R.id.driveCard1)
                    , requireView().findViewById<TextView>(R.id.travelCard0),requireView().findViewById<TextView>(R.id.travelCard1),requireView().findViewById<TextView>(R.id.other))
                picType = PicType.BANKCARDPICS.type

            }
        })
        val  other = requireView().findViewById<TextView>(R.id.other)
        other.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                highlightViews(requireView().findViewById<TextView>(R.id.other))
                dimViews(requireView().findViewById<TextView>(R.id.IdCard0)
                    , requireView().findViewById<TextView>(R.id.IdCard1),requireView().findViewById<TextView>(R.id.driveCard0),requireView().findViewById<TextView>(R.id.driveCard1)
                    , requireView().findViewById<TextView>(R.id.travelCard0),requireView().findViewById<TextView>(R.id.travelCard1),requireView().findViewById<TextView>(R.id.bankCard))
                picType = PicType.OTHERCARDPICS.type

            }
        })

        // Switches the screen into OCR mode for plate recognition.
        val addcar = requireView().findViewById<ImageView>(R.id.addcar)
        addcar.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                showOcrLayout()
            }
        })
        val ocrconfirm = requireView().findViewById<Button>(R.id.ocrconfirm)
        ocrconfirm.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
               // Requests one frame from the local renderer. ocrFrameListener then shows the
               // dialog and uploads the frame.
               addOcrFrameListener()
            }
        })
        val ocrcancle = requireView().findViewById<Button>(R.id.ocrcancle)
        ocrcancle.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // Leaves OCR mode without recognising anything.
                showReportLayout()
            }
        })


        val  lightbtn = requireView().findViewById<ImageView>(R.id.light)
        lightbtn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                DebugLogger.log(tag ,"mIsFront:" +frontCamera)
                // When torchOff is true, the icon shows light_off. Each press sends the
                // negated flag to the device, then flips the flag and the icon together. The front
                // camera goes through VideoSystem and the back camera through CameraHelper.
                if (frontCamera) {
                    (activity as VideoActivity).getSystem(VideoSystem::class.java).setFlashlight(!torchOff)
                } else {
                    // The back camera torch goes through the shared camera controller, not through
                    // the video system.
                    CameraHelper.setFlash((activity as VideoActivity).cameraController, !torchOff)
                }
                DebugLogger.log(tag,"mIsFlshightEnable:" + torchOff)
                // The flag and icon flip after the device call, so each press alternates the two
                // states.
                if (torchOff) {
                    torchOff = false
                    requireView().findViewById<ImageView>(R.id.light).setImageResource(R.drawable.light_on)
                } else {
                    torchOff = true
                    requireView().findViewById<ImageView>(R.id.light).setImageResource(R.drawable.light_off)
                }

            }
        })

        (activity as VideoActivity).addMessageListener(messageListener)
        (activity as VideoActivity).addTouchListener(touchListener)

    }

    /**
     * Scale 1.0f requests the frame at full renderer resolution for recognition.
     */
    private fun addOcrFrameListener() {
        requireView().findViewById<SurfaceViewRenderer>(R.id.localrenderer).addFrameListener(ocrFrameListener, 1.0f)

    }

    /**
     * Hides the report info and the hang-up, add, document and camera buttons, and shows the OCR
     * overlay with its confirm and cancel buttons.
     */
    private fun showOcrLayout() {
        requireView().findViewById<RelativeLayout>(R.id.ocrlayout).visibility = View.VISIBLE
        // A clickable layout consumes taps, so touches on the overlay do not reach views beneath
        // it.
        requireView().findViewById<RelativeLayout>(R.id.ocrlayout).setClickable(true)
        requireView().findViewById<LinearLayout>(R.id.reportinfo).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.hangup).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.addcar).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.document).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.camera).visibility = View.GONE

    }
    /**
     * Reverses showOcrLayout by hiding the overlay and restoring the report info and the four
     * buttons. It is called on cancel, after recognition succeeds and from the failure dialog's
     * confirm button.
     */
    private fun showReportLayout() {
        requireView().findViewById<RelativeLayout>(R.id.ocrlayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.reportinfo).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.hangup).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.addcar).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.document).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.camera).visibility = View.VISIBLE

    }

    /**
     * Closes the document list, shows a status label, takes a picture through the activity's
     * camera controller and uploads it with the current picType.
     */
    private fun captureAndSendScreen() {
        if (requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility == View.VISIBLE) {

        }
        // The list is closed before capture either way. uploadShotPic reopens it afterwards when a
        // document type is chosen.
        requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.toast_txt).visibility = View.VISIBLE
        // The label depends on screenshotMode, which the caller sets just before this call.
        requireView().findViewById<TextView>(R.id.toast_txt).setText(if (screenshotMode) "正在截图..." else "正在拍照...")
        (activity as VideoActivity).cameraController!!.takePicture(object: CameraController.CaptureCallback{
            // The bitmap is passed straight to encodeBitmap; this code does not check it for null.
            override fun onCapture(b: Bitmap?) {
                // Posted to the UI thread because uploadShotPic updates views.
                activity!!.runOnUiThread(object: Runnable{
                    override fun run() {
                        val encoded = Base64.encode((activity as VideoActivity)
                            .getSystem(VideoSystem::class.java)
                            .encodeBitmap(b), Base64.DEFAULT)
                        DebugLogger.log(tag, "encode $encoded")
                        uploadShotPic(String(encoded, Charsets.UTF_8))
                    }
                })
            }
        })
    }

    /**
     * Takes the listener from the hosting context and reports the attach.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement VideoFragmentListener, otherwise this cast throws
        // ClassCastException.
        listener = context as VideoFragmentListener
        listener!!.onFragmentAttached()
    }

    /**
     * Drops the recognising dialog reference and tells the listener the fragment has detached.
     */
    override fun onDetach() {
        super.onDetach()
        // After this, recognizeDialog is null, so later OCR callbacks that dereference it with !!
        // would throw.
        if(recognizeDialog !=null){
            recognizeDialog = null
        }
        listener!!.onFragmentDetached()
    }


    /*
        如果有赔付报文
     */
    @Throws(JSONException::class)
    fun showPayDialog(subTypeJson: JSONObject) {
        // getJSONObject and getJSONArray throw JSONException when lossRoport or its array is
        // missing, and that exception propagates to the caller.
        val reportInfoList: JSONArray?
        reportInfoList = subTypeJson.getJSONObject("lossRoport").getJSONArray("lossAssOptionDatas")




        if (reportInfoList == null) {
            return
        }

        // Each array element becomes one ReportPay built from its handleOpinions, amountMoney and
        // carNumber strings. A missing key throws JSONException.
        val reportList = ArrayList<ReportPay>()
        for (i in 0 until reportInfoList.length()) {
            val reportPay = ReportPay()
            reportPay.describe = reportInfoList.getJSONObject(i).getString("handleOpinions")
            reportPay.money = reportInfoList.getJSONObject(i).getString("amountMoney")
            reportPay.carNum = reportInfoList.getJSONObject(i).getString("carNumber")
            reportList.add(reportPay)
        }

        // An empty array opens no dialog and is only logged.
        if(reportList.size == 0){
            Log.d(tag, "showPayDialog: reportList Size is 0")
            return
        }

        (activity as VideoActivity).getSystem(VideoSystem::class.java).showPayDialog(activity as Context,reportList, object:PayDialog.Listener{
            // Both dialog callbacks are empty, so either button only closes the dialog.
            override fun onPositive() {


            }

            override fun onNegative() {

            }

        })
    }

    /**
     * 解析理赔单图片
     */
    @Throws(JSONException::class)
    fun showElectClaimsPic(subTypeJson: JSONObject){
        // Reads the picture URL from the electClaimsPic object. A missing object or url throws
        // JSONException to the caller.
        val url = subTypeJson.getJSONObject("electClaimsPic").getString("url")
        Log.d(tag, "onChatReceive: url" + url)
        // Once the claim picture has arrived, claimPicReceived makes hang up skip its
        // confirmation. The preview is shown in portrait, and landscape is restored when the image
        // is saved or the preview is dismissed.
        claimPicReceived = true
        (activity as VideoActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Both callbacks clear previewDialog and restore landscape. Only a save also downloads the
        // image.
        showPreviewDialog(activity as Context, url, object : PreviewDialog.Callback {
            override fun onImageSaved(url: String) {

                // Clearing the reference lets the next claim picture create a new dialog.
                previewDialog = null
                (activity as VideoActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                // The URL passed back by the dialog is downloaded and saved.
                downloadImage(url)
            }

            override fun onDismissed() {
                previewDialog = null
                (activity as VideoActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        })

    }

    /**
     * Shows the claim picture in a dialog that does not close on outside touch, forcing portrait
     * first.
     */
    fun showPreviewDialog(context: Context, imageUrl: String, callback: PreviewDialog.Callback) {

        // An existing dialog is reused as it is; the new URL and callback only apply when none is
        // held.
        if (previewDialog == null) {
            previewDialog = PreviewDialog(context, imageUrl)
            previewDialog!!.setCanceledOnTouchOutside(false)
            previewDialog!!.setCallback(callback)
            // A back-press cancel also clears the reference, just like save and dismiss, so a
            // stale dialog is not reused.
            previewDialog!!.setOnCancelListener { dialog -> previewDialog = null }
        }
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The held dialog is shown again even when it already existed.
        previewDialog!!.show()
    }

    /**
     * Downloads the claim picture on a new background thread. Success only logs and shows a saved
     * toast, and failure only logs.
     */
    fun downloadImage(url: String) {
        Log.d(tag, "downLoadImageFile: url" + url)
        // The application context from WebRTC's ContextUtils is used instead of the fragment, so
        // the download does not depend on the fragment staying attached.
        val mDownloader = ImageDownloader(ContextUtils.getApplicationContext(), url, object : ImageDownloader.DownloadListener {
            override fun onDownLoadSuccess(path: String) {
                Log.d(tag, "onDownLoadSuccess: file" + path)
                ToastUtils.show("理赔单保存成功！")
            }

            override fun onBitmapLoaded(bitmap: Bitmap) {
                Log.d(tag, "onDownLoadSuccess: file" + bitmap)
            }

            override fun onDownLoadFailed() {
                Log.d(tag, "onDownLoadFailed: file")
            }
        })

        // A plain thread runs the downloader, and it is neither tracked nor cancelled.
        Thread(mDownloader).start()

    }
    // add flowid to the upload message

    fun uploadShotPic(base64Image: String) {
        // Builds the upload JSON from flowId, the activity's plate and picType, adds the image as
        // a PNG data URI and posts it. The result restores the status label and list state.
        requireView().findViewById<TextView>(R.id.toast_txt).setText("正在上传...")
        // The image is uploaded as a data URI, so the server receives a prefix such as
        // data:image/png;base64, followed by the Base64 text.
        val prefix = "data:image/png;base64,"
        val shotPicString = StringBuilder()
        shotPicString.append(prefix).append(base64Image)

        val uploadShotPic = UploadShotPic()
        uploadShotPic.flowId = flowId
        uploadShotPic.carNumber = (activity as VideoActivity).carNumber
        uploadShotPic.picType = picType

        val gson = Gson()
        // This JSON is built before the image is set, so the logged content holds only the
        // metadata.
        val content = gson.toJson(uploadShotPic)
        DebugLogger.log(tag,"mPicType"+content)
        DebugLogger.log("uploadShotPic",""+flowId)
        // The image is added after the log and the object is serialised again, so pic is the full
        // payload.
        uploadShotPic.image = shotPicString.toString()
        val pic = gson.toJson(uploadShotPic)
        (activity as VideoActivity).getSystem(MultitenantApi::class.java).uploadShotPics(pic, object: HttpCallback.RequestCallback{
            // Runs on the HTTP callback's thread, so view changes are posted to the UI thread.
            override fun onSuccess(s: String) {
                DebugLogger.log(tag, "onSuccess: uploadShotPic" + s)
                activity!!.runOnUiThread(object: Runnable{
                    override fun run() {
                        requireView().findViewById<TextView>(R.id.toast_txt).visibility = View.GONE
                        // For CARPICS the list stays closed. For any document type it is reopened
                        // so the next document side can be chosen. For example, after an IDFRONT
                        // upload the list is shown again.
                        if(PicType.CARPICS.type == picType ){
                            requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility = View.GONE
                        }else{
                            requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility = View.VISIBLE
                        }
                        ToastUtils.show("上传成功")
                        // Detaches frameListener from the renderer, whether or not it was
                        // attached.
                        requireView().findViewById<SurfaceViewRenderer>(R.id.localrenderer)
                            .removeFrameListener(frameListener)


                    }
                })
            }

            // Failure restores the same UI state as success and differs only in the toast text.
            override fun onFailure(err: String,code:Int) {

                Log.d(tag, "onFail: uploadShotPic err" + err + "code" + code)
                activity!!.runOnUiThread(object: Runnable{
                    override fun run() {
                        requireView().findViewById<TextView>(R.id.toast_txt).visibility = View.GONE
                        if(PicType.CARPICS.type == picType ){
                            requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility = View.GONE
                        }else{
                            requireView().findViewById<LinearLayout>(R.id.showvideo_list).visibility = View.VISIBLE
                        }
                        ToastUtils.show("上传失败")
                        requireView().findViewById<SurfaceViewRenderer>(R.id.localrenderer)
                            .removeFrameListener(frameListener)

                    }
                })
            }
        })

    }
    /**
     * Sends one frame's raw Base64 text, without the data URI prefix, for plate recognition.
     * Success returns to the report layout and opens plate confirmation with the response. Failure
     * offers retry or manual entry.
     */
    fun uploadOcrPic(base64: String){
        var  ocrUploadInfo: OcrUploadInfo = OcrUploadInfo()
        ocrUploadInfo.appid = "YOUR_OCR_APP_ID"
        ocrUploadInfo.image = base64
        var gson = Gson()
        val ocrUploadInfostr = gson.toJson(ocrUploadInfo);

        (activity as VideoActivity).getSystem(MultitenantApi::class.java).recognizeCarNumber(ocrUploadInfostr,object : HttpCallback.RequestCallback{
            // The response string is used as the plate text as it is, and a null response throws
            // at data!!.
            override fun onSuccess(data: String?) {
                DebugLogger.log(data!!)
                activity!!.runOnUiThread(object : Runnable{
                    override fun run() {
                        recognizeDialog!!.dismiss()
                        showReportLayout()
                        requireView().findViewById<SurfaceViewRenderer>(R.id.localrenderer)
                            .removeFrameListener(frameListener)
                        // The plate dialog opens pre-filled with the recognition result, so the
                        // user can correct it before submitting.
                        showCarNumberConfirm(data)

                    }

                })
            }

            override fun onFailure(err: String?, code: Int) {
                DebugLogger.log(ocrUploadInfostr)
                activity!!.runOnUiThread(object : Runnable{
                    override fun run() {
                        recognizeDialog!!.dismiss()
                        requireView().findViewById<SurfaceViewRenderer>(R.id.localrenderer)
                            .removeFrameListener(frameListener)
                        // The confirm and cancel buttons of this dialog map to manual entry and
                        // retry, handled by onConfirm and onCancel below.
                        DialogHelper.showDialog(activity as Context,
                            resources.getString(R.string.ocr_err),
                            "重试",
                            "手动输入",
                            resources.getColor(R.color.color_007aff),
                            Color.WHITE,
                            object : DialogHelper.DialogListener {
                                // This path returns to the report layout and opens plate entry
                                // with an empty plate. onCancel leaves the OCR layout up so
                                // another frame can be captured.
                                override fun onConfirm() {
                                    showReportLayout()
                                    showCarNumberConfirm("")
                                }

                                override fun onCancel() {

                                }
                            })
                    }

                })
            }
        })
    }

    /**
     * Opens the plate confirmation dialog unless the activity is finishing, and submits the
     * confirmed plate in upper case through the activity.
     */
    fun showCarNumberConfirm(carnumber:String){

        // A dialog shown on a finishing activity would fail to attach to a window, so the call is
        // skipped in that case.
        if (!activity!!.isFinishing) {
            DialogHelper.getInstance().showCarNumberConfirm(activity as Context,carnumber, object: DialogHelper.CarNumberCallback{
                override fun onShown() {

                }
                override fun onMessage(msg: String) {

                }
                // Plates are upper-cased before submission, so a lower-case entry such as ab123 is
                // sent as AB123. The submit result callbacks are empty.
                override fun onConfirm(carNumber: String) {
                    Log.d(tag, "confirm: $carNumber")
                    (activity as VideoActivity).submitCarNumber(carNumber.toUpperCase(),object: VideoActivity.EventListener{
                        override fun onPositive() {
                        }

                        override fun onNegative() {
                        }

                    })
                }
            })
        }

    }

    /**
     * 摄像头相关
     */
    fun registerSensor() {
        // Looks up the accelerometer and registers sensorListener with it, then creates
        // cameraHelper. onDestroyView unregisters the listener.
        sensorManager = activity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorListener = SensorListener()
        sensorManager?.let {
            // With the four-argument overload, the last argument is the maximum report latency
            // passed to the sensor service.
            it.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME, SensorManager.SENSOR_DELAY_UI)
        }
        // A new helper is created on each view creation and used by both tap focus and motion
        // refocus.
        cameraHelper = CameraHelper()
    }

    /**
     * Stops sensor updates with the view, balancing the registration made from onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sensorManager?.let {
            it.unregisterListener(sensorListener)
        }
    }


    /**
     * Number of accelerometer events skipped between sampled movement checks.
     */
    private val threshold = 100
    /**
     * Samples accelerometer readings and starts one camera autofocus when the device has moved
     * enough since the last sample, provided a tap focus has enabled it.
     */
    inner class SensorListener : SensorEventListener{
        override fun onSensorChanged(event: SensorEvent?) {
            val sensor = event!!.sensor
            if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // sensorCount starts at 0 and increases after each event, so the first check runs
                // on the 102nd event. After a reset to 0, later checks come every 101 events.
                if (sensorCount > threshold) {
                    sensorCount = 0
                    // Movement is the sum of absolute per-axis changes since the last sample. For
                    // example, changes of 0.8, 0.5 and 0.3 give 1.6, which is above 1.5 and
                    // triggers a refocus.
                    val absValues = Math.abs(lastX - event.values[0]) + Math.abs(lastY - event.values[1]) + Math.abs(lastZ - event.values[2])
                    // Both conditions are needed. Large movement without a prior completed tap
                    // focus does nothing.
                    if (absValues > 1.5f && autoFocusAllowed) {
                        LogUtils.d(tag, "start autoFocus ")
                        // Cleared before focusing, so further movement cannot start another
                        // refocus until the next tap focus completes.
                        autoFocusAllowed = false
                        cameraHelper?.let {
                                it.autoFocus((activity as VideoActivity).cameraController,object : Camera.AutoFocusCallback{
                                    override fun onAutoFocus(success: Boolean, camera: Camera) {
                                        LogUtils.d(tag,"KExtUtil backtoAutoFocus $success")
                                        camera.cancelAutoFocus()
                                    }
                                })
                        }

                    }

                    // Logs the three per-axis changes for every sampled check, whether or not a
                    // refocus started.
                    Log.d(tag, "absValues: ${Math.abs(lastX - event.values[0])}" +
                            " ${Math.abs(lastY - event.values[1])}"+
                            " ${Math.abs(lastZ - event.values[2])}")
                    // save current values for the next comparison
                    lastX = event.values[0]
                    lastY = event.values[1]
                    lastZ = event.values[2]
                }
                // Counts every accelerometer event, including the sampled ones after their reset.
                sensorCount++
            }
        }

        /**
         * Accuracy changes are ignored, and readings are used whatever their accuracy.
         */
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }

    }


}
