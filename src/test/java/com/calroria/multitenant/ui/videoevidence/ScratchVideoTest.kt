package com.calroria.multitenant.ui.videoevidence

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.utils.PreferenceUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScratchVideoTest {
    private fun waitFor(cond: () -> Boolean): Boolean {
        for (i in 0..150) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(20)
        }
        return false
    }
    private fun post(port: Int, m: String, body: String): String {
        val c = URL("http://127.0.0.1:$port/$m").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.readBytes().toString(Charsets.UTF_8)
    }
    private fun field(a: Any, n: String): Any? { val f = VideoActivity::class.java.getDeclaredField(n); f.isAccessible = true; return f.get(a) }
    private fun dlg(): String = ShadowDialog.getLatestDialog()?.let { d -> listOf(R.id.confirm_title, R.id.confirm_content).mapNotNull { d.findViewById<TextView>(it)?.text }.joinToString("|") + " showing=" + d.isShowing } ?: "none"

    private fun start(data: String): Pair<com.calroria.multitenant.server.ReplacementServer, VideoActivity> {
        val server = TestServer.start(File(data))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        PreferenceUtils.saveUserInfo("""{"accountId":"A1001","orgName":"顺安汽修厂","kandyUser":"shop01@tenant.local"}""")
        val intent = Intent(app, VideoActivity::class.java).putExtra("flowid", "F1").putExtra("carnumber", "粤B12345").putExtra("reportId", "BA1")
        val a = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        waitFor { a.requestId != "" }
        return server to a
    }

    @Test
    fun coords() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val server0 = TestServer.start(File("src/test/resources/video-survey.json"))
        PreferenceUtils.saveUserInfo("""{"accountId":"A1001","orgName":"顺安汽修厂","kandyUser":"shop01@tenant.local"}""")
        val main = Robolectric.buildActivity(com.calroria.multitenant.ui.main.MainActivity::class.java).setup().get()
        val lm = app.getSystemService(android.location.LocationManager::class.java)
        val loc = android.location.Location(android.location.LocationManager.GPS_PROVIDER)
        loc.latitude = 31.23; loc.longitude = 121.47; loc.time = System.currentTimeMillis()
        val addr = android.location.Address(java.util.Locale.CHINA)
        addr.setAddressLine(0, "上海市黄浦区人民大道"); addr.locality = "上海市"; addr.subLocality = "黄浦区"
        fun priv(o: Any, n: String): Any { val f = o.javaClass.getDeclaredField(n); f.isAccessible = true; return f.get(o) }
        shadowOf(priv(priv(priv(main, "locationService"), "locationClient"), "geocoder") as android.location.Geocoder).setFromLocation(listOf(addr))
        shadowOf(lm).simulateLocation(loc)
        shadowOf(Looper.getMainLooper()).idle()
        println("mInfo=" + com.calroria.library.base.SystemManager.getInstance().getSystem(com.calroria.multitenant.api.SystemBaiduLocation::class.java).mInfo?.let { it.latitue + "," + it.altitude + " " + it.address })
        server0.stop()
        owt.a.b.SENT.clear()
        val (server, a) = start("src/test/resources/video-survey.json")
        try {
            println("take=" + post(server.port(), "agent/take", "{}"))
            for (i in 0..5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); waitFor { a.state == 1 } }
            waitFor { a.findViewById<View>(R.id.addcar) != null }
            println("loc=" + a.findViewById<TextView>(R.id.locationinfo)?.text)
            val f = a.supportFragmentManager.fragments.first { it is VideoFragment } as VideoFragment
            val out = java.io.ByteArrayOutputStream()
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out)
            val jpeg = out.toByteArray(); val com = "粤B77777".toByteArray()
            val all = jpeg.copyOfRange(0, 2) + byteArrayOf(0xFF.toByte(), 0xFE.toByte(), 0, (com.size + 2).toByte()) + com + jpeg.copyOfRange(2, jpeg.size)
            f.uploadOcrPic(android.util.Base64.encodeToString(all, android.util.Base64.DEFAULT))
            waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.key_map_edit) != null }
            val d = ShadowDialog.getLatestDialog()
            println("ocr ok edit=" + d?.findViewById<EditText>(R.id.key_map_edit)?.text)
            d?.findViewById<View>(R.id.key_map_confirm)?.performClick()
            waitFor { owt.a.b.SENT.isNotEmpty() }
            println("sent=" + owt.a.b.SENT.map { it.toList() })
        } finally { server.stop() }
        val (server2, b) = start("src/test/resources/video-survey.json")
        try {
            ShadowDialog.reset()
            println("end=" + post(server2.port(), "endSession", """{"requestId":"${b.requestId}"}"""))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            waitFor { ShadowDialog.getLatestDialog() != null }
            println("cancelled dlg=" + dlg())
            ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirm_ok)?.performClick()
            println("fin=" + b.isFinishing)
        } finally { server2.stop() }
    }
}
