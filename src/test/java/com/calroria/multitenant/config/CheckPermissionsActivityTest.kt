/*
 * Robolectric tests of CheckPermissionsActivity's permission flow over five permissions. The first
 * test checks that each fresh activity requests only those not yet granted, and nothing when all
 * are granted. The second drives a partial denial through pause, result and resume to show that
 * the request is not repeated. It then checks that the dialog's positive button opens the app's
 * settings page without finishing, that returning from settings asks nothing new, and that the
 * negative button finishes the activity.
 */
package com.calroria.multitenant.config

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The permission screen: asks on resume for what is not granted; a denial shows its dialog once. */
@RunWith(RobolectricTestRunner::class)
class CheckPermissionsActivityTest {
    /**
     * Order matters: the requests are compared as lists, so the activity must ask in exactly this
     * order.
     */
    private val all = listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)

    @Test
    fun asksOnResumeForWhatIsNotGranted() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        val first = Robolectric.buildActivity(CheckPermissionsActivity::class.java).setup().get()
        // Granting COARSE_LOCATION and READ_PHONE_STATE leaves FINE_LOCATION,
        // WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE, still in that order.
        assertEquals(all - listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE),
                shadowOf(first).lastRequestedPermission.requestedPermissions.toList())

        app.grantPermissions(*all.toTypedArray())
        val second = Robolectric.buildActivity(CheckPermissionsActivity::class.java).setup().get()
        // With everything granted, the fresh activity sends no request, so lastRequestedPermission
        // stays null.
        assertNull(shadowOf(second).lastRequestedPermission)
    }

    @Test
    fun denialShowsDialogAndDoesNotAskAgain() {
        val controller = Robolectric.buildActivity(CheckPermissionsActivity::class.java).setup()
        val activity = controller.get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(all, request.requestedPermissions.toList())
        // the system's dialog pauses the screen, answers, and the screen resumes
        controller.pause()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(all.size) { if (it == 0) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The same request object proves the resume after the denial did not ask again.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        // Cleared so that nextStartedActivity below returns only what the dialog's button starts.
        shadowOf(activity).clearNextStartedActivities()

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this package through a package: URI.
        assertEquals(Uri.parse("package:" + activity.packageName), settings.data)
        assertFalse(activity.isFinishing)

        // back from the settings page: still no new request
        controller.pause().resume()
        assertSame(request, shadowOf(activity).lastRequestedPermission)

        // the dialog's 取消 closes the screen
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(all.size) { PackageManager.PERMISSION_DENIED })
        // A full denial shows the dialog again, and its negative button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
