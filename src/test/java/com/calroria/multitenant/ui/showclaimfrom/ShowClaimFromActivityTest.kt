/*
 * Opens AddSurveyActivity with a plate extra and calls showCheckedDialog twice with the same URL,
 * pressing the negative button the first time and the positive button the second. After each press
 * the main looper is idled, so the dismissal and any launch queued by the click run before the
 * assertions. On the second round the recorded intent is turned into a ShowClaimFromActivity, and
 * its web view's last loaded URL is read back.
 */
package com.calroria.multitenant.ui.showclaimfrom

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.calroria.multitenant.R
import com.calroria.multitenant.ui.addsurvey.AddSurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** AddSurveyActivity's 已定损 dialog: cancel only closes it, confirming shows the claim form at its URL. */
@RunWith(RobolectricTestRunner::class)
class ShowClaimFromActivityTest {
    @Test
    fun confirmedCheckedDialogShowsClaimForm() {
        val url = "https://claims.example/form?flowId=F0004"
        val start = Intent(RuntimeEnvironment.getApplication(), AddSurveyActivity::class.java).putExtra("carnumber", "粤B54321")
        val activity = Robolectric.buildActivity(AddSurveyActivity::class.java, start).setup().get()

        activity.showCheckedDialog(url)
        // Each showCheckedDialog call builds a new dialog, so the variable is reassigned to the
        // latest one that the shadow holds.
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.report_checked), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // Cancelling starts nothing and leaves the survey screen open.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)

        activity.showCheckedDialog(url)
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ShowClaimFromActivity::class.java.name, intent.component!!.className)
        val claim = Robolectric.buildActivity(ShowClaimFromActivity::class.java, intent).setup().get()
        // The loaded URL must equal the one passed in, query string included, so the claim screen
        // loads it without changing it.
        assertEquals(url, shadowOf(claim.findViewById<WebView>(R.id.claim_web)).lastLoadedUrl)
    }
}
