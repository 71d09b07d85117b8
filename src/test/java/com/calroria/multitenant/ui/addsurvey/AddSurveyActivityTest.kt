/*
 * Tests AddSurveyActivity under Robolectric against a TestServer loaded with SURVEY_DATA. Each
 * test opens the activity with a plate, a video flag and a hand-input extra, as a caller's intent
 * would. It then clicks R.id.btn_login or a dialog button and checks what happens next: the
 * activity started and its extras, or the dialog text or toast shown instead. A user saved with
 * PreferenceUtils lets the plate lookup reach a capture screen. The second test saves none and
 * expects the failure toast.
 */
package com.calroria.multitenant.ui.addsurvey

import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.waitFor
import com.calroria.multitenant.ui.camera.CameraActivity
import com.calroria.multitenant.ui.carinformation.SURVEY_DATA
import com.calroria.multitenant.ui.carinformation.SURVEY_USER
import com.calroria.multitenant.ui.carinformation.dialogText
import com.calroria.multitenant.ui.ocrcarnumber.OcrCarNumActivity
import com.calroria.multitenant.ui.videoevidence.VideoActivity
import com.calroria.multitenant.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddSurveyActivityTest {
    /**
     * Started when the test instance is built, so each test method gets its own server; stop
     * releases it after the test.
     */
    private val server = TestServer.start(SURVEY_DATA)

    @After
    fun stop() = server.stop()

    /**
     * setup runs create, start and resume with the extras under carnumber, isvideosurvey and
     * handinput; a null plate or handInput is put as a null extra, which is how the second test
     * reaches the branches without a plate.
     */
    private fun open(plate: String?, video: Boolean = true, handInput: String? = null) =
        Robolectric.buildActivity(AddSurveyActivity::class.java, Intent().putExtra("carnumber", plate)
                .putExtra("isvideosurvey", video).putExtra("handinput", handInput)).setup().get()

    @Test
    fun statesOpenCaptureOrShowMessage() {
        // The saved user and both granted permissions are set once, before any activity is opened,
        // and hold for every plate in the loop below.
        PreferenceUtils.saveUserInfo(SURVEY_USER)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Each triple is plate, the flowid expected back for it, and the video flag. True must
        // start VideoActivity and false CameraActivity. For example, 粤A88888 with false expects
        // CameraActivity carrying flowid F2.
        for ((plate, flow, video) in listOf(Triple("粤B12345", "F1", true), Triple("粤A88888", "F2", false), Triple("粤B00003", "F3", true))) {
            val a = open(plate, video)
            assertEquals(plate, a.findViewById<EditText>(R.id.edit_car_number).text.toString())
            a.findViewById<Button>(R.id.btn_login).performClick()
            // The lookup answers asynchronously, so waitFor polls until a started intent appears;
            // the !! fails the test if none arrives.
            val next = waitFor { shadowOf(a).nextStartedActivity }!!
            assertEquals((if (video) VideoActivity::class.java else CameraActivity::class.java).name, next.component!!.className)
            assertEquals(flow, next.getStringExtra("flowid"))
            assertEquals(plate, next.getStringExtra("carnumber"))
            assertTrue(a.isFinishing)
        }
        // These two plates get a dialog instead of a capture screen; the wait keeps polling until
        // the newest dialog shows exactly the expected text, and the activity must stay open.
        for ((plate, message) in listOf("粤B00004" to "该车牌已定损", "粤B00005" to "该车牌已取证")) {
            val a = open(plate)
            a.findViewById<Button>(R.id.btn_login).performClick()
            assertEquals(message, waitFor { dialogText().takeIf { it == message } })
            assertFalse(a.isFinishing)
        }
    }

    @Test
    fun noUserAndNoPlate() {
        // No user was saved in this test, so the click is expected to end in the failure toast
        // rather than a started activity.
        open("粤B12345").findViewById<Button>(R.id.btn_login).performClick()
        assertTrue(ShadowToast.showedToast("发起定损失败"))

        // Cleared so the next assertion sees only dialogs shown by activities opened after this
        // point.
        ShadowDialog.reset()
        // With no plate but an empty hand-input extra, no dialog is expected at all.
        open(null, handInput = "")
        assertEquals(null, ShadowDialog.getLatestDialog())
        // With no plate and no hand-input extra, the activity is expected to show the ocr_err
        // string in its dialog.
        val a = open(null, video = false)
        assertEquals(a.getString(R.string.ocr_err), dialogText())
        // Confirming keeps the user on this screen, so the activity must not be finishing.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm_ok).performClick() // 手动输入
        assertFalse(a.isFinishing)
        // A second activity gives the cancel path a fresh dialog; cancel must start
        // OcrCarNumActivity with isvideosurvey false, matching how b was opened, and finish b.
        val b = open(null, video = false)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm_cancel).performClick() // 重试
        val next = shadowOf(b).nextStartedActivity
        assertEquals(OcrCarNumActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("isvideosurvey", true))
        assertTrue(b.isFinishing)
    }
}
