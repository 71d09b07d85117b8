/*
 * Drives VideoActivity through a queued video survey of flow F1 against a test server loaded from
 * a JSON fixture, with a stored user that carries an account, an organization name and a user id.
 * post() stands in for the agent's console, calling the server's API over HTTP. takeOldestRequest
 * moves the queue forward. Every VideoActivity built through open() keeps its controller in
 * videos, so @After destroys them before stopping the server. poll advances the main looper's
 * clock by one second and then waits, which is how queue updates and messages arrive.
 */
package com.calroria.multitenant.ui.videoevidence

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.calroria.multitenant.AppConfig
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.server.ReplacementServer
import com.calroria.multitenant.ui.carinformation.CarInformationActivity
import com.calroria.multitenant.ui.main.MainActivity
import com.calroria.multitenant.utils.PreferenceUtils
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.Locale

/** A video survey of flow F1 (plate 粤B12345, report BA1) with agent01 on the replacement server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoActivityTest {
    private var server: ReplacementServer? = null
    private val videos = ArrayList<ActivityController<VideoActivity>>()

    @After
    fun stop() {
        videos.forEach { it.destroy() } // leaves the conference
        server?.stop()
    }

    private fun open(intent: Intent?) = Robolectric.buildActivity(VideoActivity::class.java, intent).also { videos.add(it) }.setup().get()

    private fun startServer(data: String = "video-survey.json") {
        server = TestServer.start(File("src/test/resources/$data"))
        PreferenceUtils.saveUserInfo("""{"accountId":"A1001","orgName":"顺安汽修厂","kandyUser":"shop01@tenant.local"}""")
    }

    /** Runs the main looper until [cond] holds (at most 5 s). */
    private fun waitFor(cond: () -> Boolean) = com.calroria.multitenant.waitFor(cond) == true

    /** One poll of the queue: the main looper's clock moves on a second. */
    private fun poll(cond: () -> Boolean) {
        // idleFor moves the clock forward and runs every main-looper task due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(waitFor(cond))
    }

    /** A call of the server's API, as the agent's console or another client makes it. */
    private fun post(method: String, body: String): JSONObject {
        val c = URL("http://127.0.0.1:${server!!.port()}/$method").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
        // The reply is decoded as UTF-8 and parsed as one JSON object.
        return JSONObject(c.inputStream.readBytes().toString(Charsets.UTF_8))
    }

    private fun queued(): VideoActivity {
        val intent = Intent().putExtra("flowid", "F1").putExtra("carnumber", "粤B12345").putExtra("reportId", "BA1")
        val a = open(intent)
        // A non-empty requestId means the request has been queued on the server.
        assertTrue(waitFor { a.requestId != "" })
        return a
    }

    /** Polls until the agent's answer has brought up the video screen. */
    private fun joined(a: VideoActivity) {
        poll { a.findViewById<View>(R.id.camera) != null }
    }

    private fun dialogText(): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.confirm_content)?.text?.toString()

    private fun pics() = post("getReportPics", """{"flowId":"F1"}""").getJSONArray("response")

    @Test
    fun queuedAnsweredJoinedPhotoUploaded() {
        startServer()
        // A request placed ahead of this test's own, so the queue position starts at 1.
        post("postServiceRequest", """{"userInfo":{"flowId":"F1"}}""") // someone waits ahead
        val form = Robolectric.buildActivity(CarInformationActivity::class.java, Intent().putExtra("isvideosurvey", true)).setup().get()
        form.findViewById<EditText>(R.id.carNumber).setText("粤B12345")
        form.findViewById<View>(R.id.skip_btn).performClick()
        var next: Intent? = null
        // Keeps the first intent the form starts and uses it to open the video screen.
        assertTrue(waitFor { shadowOf(form).nextStartedActivity?.also { next = it } != null })
        val a = open(next)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        assertTrue(a.findViewById<View>(R.id.amin_bg).animation != null) // spinning
        val num = a.findViewById<TextView>(R.id.num)
        // Worked example: one request ahead shows "1". Taking it shows "0", and taking the next
        // one answers this request.
        poll { num.text.toString() == "1" }
        server!!.takeOldestRequest(null) // the one ahead
        poll { num.text.toString() == "0" }
        server!!.takeOldestRequest(null)
        joined(a)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        assertEquals("粤B12345", a.findViewById<TextView>(R.id.car_number).text.toString())
        // The organization name comes from the stored user info, shown with a leading "/".
        assertEquals("/顺安汽修厂", a.findViewById<TextView>(R.id.jizhiname).text.toString())
        assertTrue(a.findViewById<TextView>(R.id.agentinfo).text.endsWith("/张定损"))
        // a document type chosen from the list goes with the next photo
        a.findViewById<View>(R.id.document).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.showvideo_list).visibility)
        a.findViewById<View>(R.id.IdCard0).performClick()
        a.findViewById<View>(R.id.camera).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "上传成功" })
        // Choosing IdCard0 before taking the photo stores it with picType idFront.
        assertEquals("idFront", pics().getJSONObject(0).getString("picType"))
    }

    @Test
    fun noAgentOnline() {
        startServer("video-no-agent.json")
        val a = open(Intent().putExtra("flowid", "F1"))
        assertTrue(waitFor { dialogText() == a.getString(R.string.no_service_online) })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        // Confirming the no-agent dialog finishes the screen.
        assertTrue(a.isFinishing)
    }

    @Test
    fun serviceReplyWithoutBodyShowsNoService() {
        startServer()
        // a server that answers every call with a success that carries nothing
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex ->
            val body = """{"statusCode":200}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        http.start()
        try {
            // Saves this server's host and port through AppConfig, so the activity's calls go to
            // it instead of the replacement server.
            AppConfig.save(RuntimeEnvironment.getApplication(), "127.0.0.1", http.address.port.toString())
            val a = open(Intent().putExtra("flowid", "F1"))
            assertTrue(waitFor { dialogText() == a.getString(R.string.no_service) })
        } finally {
            http.stop(0)
        }
    }

    @Test
    fun callStateFollowedOnlyWhileTheScreenLives() {
        startServer()
        val a = queued()
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        val telephony = shadowOf(a.getSystemService(TelephonyManager::class.java))
        // The PHONE_STATE broadcast is sent and the looper idled before the call state changes
        // below are made.
        a.sendBroadcast(Intent("android.intent.action.PHONE_STATE"))
        shadowOf(Looper.getMainLooper()).idle()
        audio.isSpeakerphoneOn = false
        // Speakerphone is turned off first, so the assertion shows that the idle call state turned
        // it back on.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE) // a call ended: back to the speaker
        assertTrue(audio.isSpeakerphoneOn)
        // Removing the controller from videos keeps @After from destroying it a second time.
        videos.removeAt(0).destroy()
        // Destroying the screen turns the speaker off.
        assertFalse(audio.isSpeakerphoneOn)
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        // After destroy, an idle call state no longer turns the speaker on.
        assertFalse(audio.isSpeakerphoneOn)
    }

    @Test
    fun serverGoneBeforeThePublishAnswersReleasesTheCamera() {
        startServer()
        val a = queued()
        server!!.takeOldestRequest(null)
        val main = shadowOf(Looper.getMainLooper())
        main.idleFor(Duration.ofSeconds(1)) // the poll that brings the agent's answer
        /** Waits (at most 5 s) for [cond] while the main thread runs no more than [cond] runs itself. */
        fun until(cond: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + 5000
            while (!cond()) if (System.currentTimeMillis() > end) return false else Thread.sleep(5)
            return true
        }
        // one main-thread task at a time, up to the one that starts publishing: the publish's answer waits
        assertTrue(until { if (!main.isIdle) main.runOneTask(); a.cameraController != null })
        a.ac()
        // The camera controller must be cleared even though the publish's answer never came.
        assertTrue(until { a.cameraController == null })
    }

    @Test
    fun cancelledRequest() {
        startServer()
        // the user cancels while queued: asked first, then the request ends on the server
        val a = queued()
        // the back key asks the same; 取消 keeps the request
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // The back key shows the same cancel question as the cancel button.
        assertEquals(a.getString(R.string.cancle_requesr), dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_cancel).performClick()
        // Pressing 取消 keeps the screen open and the request queued.
        assertFalse(a.isFinishing)
        a.findViewById<View>(R.id.cancelsession).performClick()
        assertEquals(a.getString(R.string.cancle_requesr), dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        assertTrue(waitFor { a.isFinishing })
        // errorCode -1 shows the server no longer knows the cancelled request.
        assertEquals(-1, post("getNumberInWaitingQueue", """{"requestId":"${a.requestId}"}""").getJSONObject("error").getInt("errorCode"))
        // a request cancelled on the server is told at the next poll
        val b = queued()
        post("endSession", """{"requestId":"${b.requestId}"}""")
        // The server-side cancel only shows up on the next one-second poll, as this dialog text.
        poll { dialogText() == "当前请求已取消" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        assertTrue(b.isFinishing)
    }

    @Test
    fun agentScreenShotIsUploadedAndClaimPictureSaved() {
        startServer()
        val a = queued()
        server!!.takeOldestRequest(null)
        joined(a)
        owt.a.b.deliverFromRemote("agent", """{"messageType":"screenShot"}""")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "上传成功" })
        // A screenshot requested by the agent is stored with picType carPics.
        assertEquals("carPics", pics().getJSONObject(0).getString("picType"))
        // the agent sends that picture back as the claim form: it shows in portrait and 保存 keeps it
        Thread.sleep(1100) // messages within a second of the last are dropped
        // The stored picture's original_url becomes the claim picture the agent sends back.
        val url = pics().getJSONObject(0).getString("original_url")
        owt.a.b.deliverFromRemote("agent", """{"subType":{"electClaimsPic":{"url":"$url"}}}""")
        // Waits until the preview has a drawable and has been laid out (height above 0), not only
        // until the dialog exists.
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.findViewById<ImageView>(R.id.preview_image)?.let { it.drawable != null && it.height > 0 } == true })
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.preview_save).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "理赔单保存成功！" })
        // Saving the picture returns the screen to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
    }

    @Test
    fun plateSentWithRightCoordinates() {
        startServer()
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted up front, so neither the main screen nor the video screen stops
        // to request them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // the main screen locates the device: a fix at 31.23, 121.47 with its address
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Reads a private field by reflection.
        fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(o)
        val address = Address(Locale.CHINA)
        address.setAddressLine(0, "上海市黄浦区人民大道")
        address.locality = "上海市"
        address.subLocality = "黄浦区"
        // Follows locationService, then locationClient, then geocoder inside the main screen. The
        // shadowed geocoder answers reverse lookups with this address.
        shadowOf(field(field(field(main, "locationService"), "locationClient"), "geocoder") as Geocoder).setFromLocation(listOf(address))
        val fix = Location(LocationManager.GPS_PROVIDER)
        fix.latitude = 31.23
        fix.longitude = 121.47
        fix.time = System.currentTimeMillis()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        // Idling delivers the simulated fix to the main screen before the survey starts.
        shadowOf(Looper.getMainLooper()).idle()

        owt.a.b.SENT.clear()
        val a = queued()
        // agent/take returns the taken request's userInfo, whose coordinates must match the fix
        // given to the main screen.
        val request = post("agent/take", "{}").getJSONObject("response").getJSONObject("userInfo")
        assertEquals("31.23" to "121.47", request.getString("latitude") to request.getString("longitude"))
        joined(a)
        // the frame is not read as a plate: 手动输入 opens the plate dialog
        a.findViewById<View>(R.id.addcar).performClick()
        a.findViewById<View>(R.id.ocrconfirm).performClick()
        assertTrue(waitFor { dialogText() == a.getString(R.string.ocr_err) })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        val plate = ShadowDialog.getLatestDialog()
        // Typed with a lower-case b; the sent plate is expected as 粤B54321, so it is upper-cased
        // on the way.
        plate.findViewById<EditText>(R.id.key_map_edit).setText("粤b54321")
        plate.findViewById<View>(R.id.key_map_confirm).performClick()
        assertTrue(waitFor { owt.a.b.SENT.isNotEmpty() })
        val car = JSONObject(owt.a.b.SENT[0][1]).getJSONObject("subType").getJSONObject("addNewCar")
        assertEquals("粤B54321", car.getString("carNumber"))
        // The same coordinates as the queued request also travel with the added plate.
        assertEquals("31.23" to "121.47", car.getString("latitude") to car.getString("longitude"))
    }
}
