package com.calroria.multitenant.ui.main

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.api.SystemBaiduLocation
import com.calroria.multitenant.ui.adapter.SurveyAdapter
import com.calroria.multitenant.ui.login.LoginActivity
import com.github.jdsjlzx.recyclerview.LRecyclerView
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScratchMainTest {
    private fun waitFor(cond: () -> Boolean): Boolean {
        for (i in 0..250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun explore() {
        val server = TestServer.start(File("src/test/resources/main-list.json"))
        try {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<View>(R.id.login_btn).performClick()
            waitFor { false.also { } || true }
            println("empty: toast=" + ShadowToast.getTextOfLatestToast() + " next=" + shadowOf(login).nextStartedActivity)
            login.findViewById<EditText>(R.id.login_name).setText("u1")
            login.findViewById<EditText>(R.id.login_password).setText("bad")
            login.findViewById<View>(R.id.login_btn).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            println("wrong: toast=" + ShadowToast.getTextOfLatestToast() + " finishing=" + login.isFinishing)
            login.findViewById<EditText>(R.id.login_password).setText("pw1")
            login.findViewById<View>(R.id.login_btn).performClick()
            var next: android.content.Intent? = null
            waitFor { next = shadowOf(login).nextStartedActivity; next != null }
            println("right: next=" + next + " finishing=" + login.isFinishing)
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            val tabs = main.findViewById<TabLayout>(R.id.tablayout)
            val list = main.findViewById<LRecyclerView>(R.id.recyclerView)
            fun rows() = (list.adapter?.itemCount ?: 1) - 2
            waitFor { rows() > 0 }
            println("title=" + main.findViewById<TextView>(R.id.title_text).text + " search=" + main.findViewById<View>(R.id.title_search).visibility + " set=" + main.findViewById<View>(R.id.title_setting).visibility)
            println("tabs=" + (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text } + " sel=" + tabs.selectedTabPosition + " rows=" + rows())
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
            for (i in 0 until list.childCount) {
                val v = list.getChildAt(i)
                val c = v.findViewById<TextView>(R.id.carNumber) ?: continue
                println("row " + c.text + " | " + v.findViewById<TextView>(R.id.create_time).text + " | " + v.findViewById<TextView>(R.id.name).text + " | " +
                        v.findViewById<TextView>(R.id.tv_money).text + " | " + v.findViewById<TextView>(R.id.btn_status).text + " " +
                        Integer.toHexString(v.findViewById<TextView>(R.id.btn_status).currentTextColor) + " call=" + v.findViewById<View>(R.id.iv_call).visibility)
            }
            // paging
            for (k in 0..3) {
                list.scrollToPosition(rows())
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 480, 800)
                val before = rows()
                waitFor { rows() != before }
                println("after scroll " + k + ": rows=" + rows())
            }
            // tabs
            tabs.getTabAt(1)!!.select()
            waitFor { rows() == 1 }
            println("tab1 rows=" + rows())
            tabs.getTabAt(2)!!.select()
            waitFor { rows() == 0 }
            println("tab2 rows=" + rows() + " empty=" + main.findViewById<View>(R.id.empty_view).visibility)
            // location
            val lm = app.getSystemService(LocationManager::class.java)
            val loc = Location(LocationManager.GPS_PROVIDER)
            loc.latitude = 22.5; loc.longitude = 113.9; loc.time = System.currentTimeMillis()
            val addr = android.location.Address(java.util.Locale.CHINA)
            addr.setAddressLine(0, "深圳市南山区科技园"); addr.locality = "深圳市"; addr.subLocality = "南山区"
            shadowOf(android.location.Geocoder(app)).setFromLocation(listOf(addr))
            shadowOf(lm).simulateLocation(loc)
            waitFor { SystemManager.getInstance().getSystem(SystemBaiduLocation::class.java).mInfo != null }
            val info = SystemManager.getInstance().getSystem(SystemBaiduLocation::class.java).mInfo
            println("loc=" + info?.address + " " + info?.city + " " + info?.province + " lat=" + info?.latitue + " lon=" + info?.altitude)
            // buttons
            main.findViewById<View>(R.id.report_pic).performClick()
            println("pic: " + shadowOf(main).nextStartedActivity?.let { it.component!!.className + " " + it.getBooleanExtra("isvideosurvey", true) })
            main.findViewById<View>(R.id.report_video).performClick()
            println("video: " + shadowOf(main).nextStartedActivity?.let { it.component!!.className + " " + it.getBooleanExtra("isvideosurvey", false) })
            main.findViewById<View>(R.id.title_search).performClick()
            println("search: " + shadowOf(main).nextStartedActivity?.component)
            main.findViewById<View>(R.id.title_setting).performClick()
            println("setting: " + shadowOf(main).nextStartedActivity?.component)
            // back
            main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            waitFor { true }
            println("back1: toast=" + ShadowToast.getTextOfLatestToast() + " fin=" + main.isFinishing)
            main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            println("back2: fin=" + main.isFinishing)
        } finally {
            server.stop()
        }
    }
}
