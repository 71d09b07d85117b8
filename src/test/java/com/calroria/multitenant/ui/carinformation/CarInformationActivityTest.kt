/*
 * Tests CarInformationActivity and OcrCarNumActivity under Robolectric against a TestServer with
 * SURVEY_DATA and a saved SURVEY_USER. The data, the user and dialogText are shared with
 * AddSurveyActivityTest. Each test fills the report and plate fields through submit and clicks
 * skip_btn. It then checks the started activity and its extras, or the dialog or toast shown
 * instead. The OCR test writes a JPEG whose comment segment holds the plate text and sets its path
 * as CameraView.PICTURE_PROPERTY before the shutter click. It then passes the OCR screen's result
 * back to the form.
 */
package com.calroria.multitenant.ui.carinformation

import android.content.Intent
import android.graphics.Bitmap
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.waitFor
import com.calroria.multitenant.ui.camera.CameraActivity
import com.calroria.multitenant.ui.ocrcarnumber.OcrCarNumActivity
import com.calroria.multitenant.ui.videoevidence.VideoActivity
import com.calroria.multitenant.utils.PreferenceUtils
import com.otaliastudios.cameraview.CameraView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** Survey data: plates of account A1001 in the states untreated, tbc (agent AG01), offline, checked, evidenced. */
internal val SURVEY_DATA = File("src/test/resources/survey-plates.json")
internal const val SURVEY_USER = """{"accountId":"A1001","address":"深圳"}"""

/** The content text of the newest dialog (ConfirmDialog). */
internal fun dialogText(id: Int = R.id.confirm_content): String? =
    ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarInformationActivityTest {
    private val server = TestServer.start(SURVEY_DATA)

    @Before
    fun signIn() = PreferenceUtils.saveUserInfo(SURVEY_USER)

    @After
    fun stop() {
        server.stop()
        // The OCR test sets the picture property; clearing it keeps a path from carrying into
        // later tests.
        System.clearProperty(CameraView.PICTURE_PROPERTY)
    }

    private fun form(video: Boolean = true) = Robolectric.buildActivity(CarInformationActivity::class.java,
            Intent().putExtra("isvideosurvey", video)).setup().get()

    // The report number is set before the plate, and the empty default leaves the report field
    // blank.
    private fun submit(a: CarInformationActivity, plate: String, report: String = "") {
        a.findViewById<EditText>(R.id.reportNumber).setText(report)
        a.findViewById<EditText>(R.id.carNumber).setText(plate)
        a.findViewById<Button>(R.id.skip_btn).performClick()
    }

    @Test
    fun plateOpensVideoCapture() {
        val a = form()
        val skip = a.findViewById<Button>(R.id.skip_btn)
        // skip_btn must be clickable only while message_et holds text: it turns on with 左前门 and
        // off again when cleared.
        assertFalse(skip.isClickable)
        a.findViewById<EditText>(R.id.message_et).setText("左前门")
        assertTrue(skip.isClickable)
        a.findViewById<EditText>(R.id.message_et).setText("")
        assertFalse(skip.isClickable)
        // The lower-case plate must reach VideoActivity upper-cased, with flow F1 and report BA1
        // from the server and no agentid extra.
        submit(a, "粤b12345")
        val next = waitFor { shadowOf(a).nextStartedActivity }!!
        assertEquals(VideoActivity::class.java.name, next.component!!.className)
        assertEquals("F1", next.getStringExtra("flowid"))
        assertEquals("粤B12345", next.getStringExtra("carnumber"))
        assertEquals("BA1", next.getStringExtra("reportId"))
        assertFalse(next.hasExtra("agentid"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun replyDialogConfirmOpensPhotoCapture() {
        val a = form(video = false)
        submit(a, "粤A88888", "BA2")
        // This plate first gets a confirm dialog naming it, with nothing started; only the confirm
        // button starts CameraActivity, carrying agent AG01 and flow F2.
        waitFor { dialogText(R.id.confirm_title) == "定损已在进行中" }
        assertTrue(dialogText()!!.contains("粤A88888"))
        assertNull(shadowOf(a).nextStartedActivity)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm_ok).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, next.component!!.className)
        assertEquals("AG01", next.getStringExtra("agentid"))
        assertEquals("F2", next.getStringExtra("flowid"))
    }

    @Test
    fun errorCodes() {
        val a = form()
        // An empty plate is rejected in a dialog at once, without waiting for the server.
        submit(a, "", "BA1")
        assertEquals(a.getString(R.string.estimate_carnumber_no_empty), dialogText())
        // ShadowToast is reset before each case, so the wait sees only that submit's toast: an
        // unknown report number, then a malformed plate.
        for ((plate, report, toast) in listOf(Triple("粤B12345", "BA9", "该报案单号不存在"), Triple("ABC", "", "车牌号不正确!"))) {
            ShadowToast.reset()
            submit(a, plate, report)
            assertEquals(toast, waitFor { ShadowToast.getTextOfLatestToast() })
        }
        submit(a, "粤C99999")
        assertEquals("无报案信息", waitFor { dialogText(R.id.confirm_title).takeIf { it == "无报案信息" } })
        // With the server stopped the request fails, a toast is shown and no activity is started.
        server.stop()
        ShadowToast.reset()
        submit(a, "粤B12345")
        assertEquals("网络断开", waitFor { ShadowToast.getTextOfLatestToast() })
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /** A JPEG whose COM segment holds [comment] (none when null). */
    private fun picture(comment: String?): String {
        // A JPEG is encoded first, then a COM segment is spliced in directly after its first two
        // bytes, the start-of-image marker.
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out)
        val jpeg = out.toByteArray()
        val com = comment?.toByteArray() ?: ByteArray(0)
        val seg = if (comment == null) ByteArray(0)
        else byteArrayOf(0xFF.toByte(), 0xFE.toByte(), ((com.size + 2) shr 8).toByte(), (com.size + 2).toByte()) + com
        val file = File.createTempFile("plate", ".jpg")
        file.deleteOnExit()
        file.writeBytes(jpeg.copyOfRange(0, 2) + seg + jpeg.copyOfRange(2, jpeg.size))
        return file.path
    }

    private fun capture(intent: Intent, comment: String?): OcrCarNumActivity {
        // Null clears the property so the take yields no picture; an empty string still writes a
        // JPEG but without a comment; other text goes into the comment segment.
        if (comment == null) System.clearProperty(CameraView.PICTURE_PROPERTY)
        else System.setProperty(CameraView.PICTURE_PROPERTY, picture(comment.ifEmpty { null }))
        val ocr = Robolectric.buildActivity(OcrCarNumActivity::class.java, intent).setup().get()
        ShadowToast.reset()
        ocr.findViewById<Button>(R.id.takepiture).performClick()
        // The toast was reset just before the click, so the wait ends when the OCR screen finishes
        // or shows a new toast.
        waitFor { ocr.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        return ocr
    }

    @Test
    fun ocrPlateComesBack() {
        val a = form()
        a.findViewById<Button>(R.id.ocr_ib).performClick()
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(OcrCarNumActivity::class.java.name, request.intent.component!!.className)
        val ocr = capture(request.intent, "粤B12345")
        // The test passes the OCR screen's result code 1003 and result intent to the form as its
        // activity result, which fills carNumber and enables skip_btn.
        assertEquals(1003, shadowOf(ocr).resultCode)
        shadowOf(a).receiveResult(request.intent, shadowOf(ocr).resultCode, shadowOf(ocr).resultIntent)
        assertEquals("粤B12345", a.findViewById<EditText>(R.id.carNumber).text.toString())
        assertTrue(a.findViewById<Button>(R.id.skip_btn).isClickable)

        // A picture without a comment finishes the screen with 未能识别车牌; no picture keeps it open
        // with 拍摄失败 and its progress dialog closed.
        val unreadable = capture(request.intent, "")
        assertTrue(unreadable.isFinishing)
        assertEquals("未能识别车牌", ShadowToast.getTextOfLatestToast())
        val empty = capture(request.intent, null)
        assertFalse(empty.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // 正在识别中 closed: the user can take again
        assertEquals("拍摄失败", ShadowToast.getTextOfLatestToast())
    }
}
