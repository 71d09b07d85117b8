/*
 * Robolectric test that starts the replacement server and resolves the launcher activity from the
 * package manager rather than naming a class. It checks that the three sign-in views are visible,
 * then renders the window with native graphics into a PNG under target/screenshots. The server is
 * stopped in finally, whether or not the assertions pass.
 */
package com.calroria.multitenant

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The README's start: the app's host starts MainApplication and the launcher activity, with the server set. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun launcherShowsSignIn() {
        val server = TestServer.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(launch.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, launch).setup().get()
            for (id in intArrayOf(R.id.login_name, R.id.login_password, R.id.login_btn)) {
                assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
            }
            val root = activity.window.decorView
            // Relies on setup() having laid out the decor view; createBitmap throws if its width
            // or height is 0.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshots/launcher.png")
            file.parentFile.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: " + file.absolutePath)
        } finally {
            server.stop()
        }
    }
}
