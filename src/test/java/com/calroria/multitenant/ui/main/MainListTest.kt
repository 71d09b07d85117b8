/*
 * Tests sign-in, the server setting and MainActivity's survey list against a ReplacementServer
 * started from main-list.json before each test. signIn logs in as u1 and returns the intent the
 * login screen starts. openMain builds MainActivity from that intent and waits until the first
 * page has rows. The list is never drawn by a frame, so layout measures and places it at 480x800
 * to bind rows before their texts or visibilities are read. Other tests change the server's data
 * or stop it mid-test, call the permission callback directly, bind SurveyAdapter by hand, or
 * insert local work orders and photos to check the list's marks.
 */
package com.calroria.multitenant.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.baidu.location.LocationClient
import com.calroria.multitenant.AppConfig
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.entity.AbstractDbCallback
import com.calroria.multitenant.entity.bean.SurVeyBean
import com.calroria.multitenant.entity.db.AppDatabase
import com.calroria.multitenant.entity.db.entity.PhotoEntity
import com.calroria.multitenant.entity.db.entity.WorkOrderEntity
import com.calroria.multitenant.server.ReplacementServer
import com.calroria.multitenant.service.LocationManager
import com.calroria.multitenant.ui.adapter.SurveyAdapter
import com.calroria.multitenant.ui.login.LoginActivity
import com.calroria.multitenant.ui.setting.SettingActivity
import com.github.jdsjlzx.recyclerview.LRecyclerView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Sign-in, the server setting and the main list (tabs per report state, pages of surveys, marks) against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class MainListTest {
    /**
     * A lateinit var so noReportStatesNoTabs can stop it and start one on other data; stopServer
     * stops whichever is current.
     */
    private lateinit var server: ReplacementServer

    @Before
    fun startServer() {
        server = TestServer.start(File("src/test/resources/main-list.json"))
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Wraps the shared waitFor: only a true result counts as done, and a timeout fails with the
     * given label.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = assertTrue("timed out: $what", com.calroria.multitenant.waitFor(condition) == true)

    private fun click(login: LoginActivity, name: String, password: String) {
        login.findViewById<EditText>(R.id.login_name).setText(name)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<View>(R.id.login_btn).performClick()
    }

    /** Signs in as u1 on the launcher screen; returns the intent it starts. */
    private fun signIn(): Intent {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        click(login, "u1", "pw1")
        var next: Intent? = null
        waitFor("sign-in") { next = shadowOf(login).nextStartedActivity; next != null }
        return next!!
    }

    private fun list(main: MainActivity) = main.findViewById<LRecyclerView>(R.id.recyclerView)

    /**
     * Subtracts the header and footer rows that LRecyclerView's wrapping adapter adds, so 12 items
     * mean 10 surveys.
     */
    private fun rows(main: MainActivity) = list(main).adapter!!.itemCount - 2

    /** Lays the list out on a 480 x 800 screen, as a frame would; the list sees what now shows. */
    private fun layout(list: LRecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
    }

    /** The row view of the survey at index (after the list's header row). */
    private fun row(main: MainActivity, index: Int): View {
        layout(list(main))
        // Position index+1 skips the header; the holder exists only if layout bound that position,
        // otherwise the !! fails.
        return list(main).findViewHolderForAdapterPosition(index + 1)!!.itemView
    }

    /**
     * Recursive: a visible TextView shows the text when it matches exactly, and a visible
     * ViewGroup shows it when any child does, so a hidden parent hides its whole subtree.
     */
    private fun shows(v: View, text: String): Boolean = v.visibility == View.VISIBLE &&
            if (v is TextView) v.text.toString() == text else v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), text) }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun openMain(intent: Intent = signIn()): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor("first page") { list(main).adapter != null && rows(main) > 0 }
        return main
    }

    @Test
    fun signInThenTabsAndFirstPage() {
        val app = RuntimeEnvironment.getApplication()
        // The real port is kept, another saved, and the setting screen then saves the real one
        // back, so the sign-in below works only if that save took effect.
        val port = AppConfig.port
        AppConfig.save(app, "127.0.0.1", "1")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<EditText>(R.id.setting_port).setText(port)
        setting.findViewById<View>(R.id.setting_save).performClick()
        assertTrue(setting.isFinishing)
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "保存成功" }
        ShadowToast.reset()

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // An empty password must be stopped before any request: after idling the main looper there
        // is neither dialog nor toast.
        click(login, "u1", "")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(ShadowToast.getLatestToast())
        // A wrong password brings the server's message as a toast, and the login screen stays
        // without starting anything.
        click(login, "u1", "wrong")
        waitFor("the server's message") { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        click(login, "u1", "pw1")
        var next: Intent? = null
        waitFor("main screen") { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(login.isFinishing)

        val main = openMain(next!!)
        assertEquals("远程定损", main.findViewById<TextView>(R.id.title_text).text)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.title_search).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.title_setting).visibility)
        val tabs = main.findViewById<TabLayout>(R.id.tablayout)
        assertEquals(listOf("未处理", "审核中", "已定损"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(0, tabs.selectedTabPosition)
        // The first page holds 10 surveys; row 0's texts, status colour and visible call icon come
        // from the first record, and row 1 shows 暂无 for a missing name and empty money.
        assertEquals(10, rows(main))
        val first = row(main, 0)
        assertEquals(listOf("粤B10001", "2024-05-06 09:01", "李明", "3200.00元", "未处理"),
                listOf(R.id.carNumber, R.id.create_time, R.id.name, R.id.tv_money, R.id.btn_status).map { text(first, it) })
        assertEquals(0xFFF64848.toInt(), first.findViewById<TextView>(R.id.btn_status).currentTextColor)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.iv_call).visibility)
        assertEquals(listOf("暂无", ""), listOf(R.id.name, R.id.tv_money).map { text(row(main, 1), it) })
    }

    @Test
    fun pagesUntilNoMoreTabsEmptyAndError() {
        val main = openMain()
        val list = list(main)
        // the end of page 1 loads page 2 (10 more); the end of page 2 finds page 3 empty: no more
        list.scrollToPosition(11)
        layout(list)
        waitFor("page 2") { rows(main) == 20 }
        // Each poll scrolls to the footer and lays out again, so the load-more footer is rebound
        // until it shows 没有更多了; the count then stays 20.
        waitFor("no more") { list.scrollToPosition(21); layout(list); shows(list, "没有更多了") }
        assertEquals(20, rows(main))
        // pulling down at the top reloads page 1 alone
        list.scrollToPosition(0)
        layout(list)
        // A down, a move 390 px lower and an up, all with one timestamp, make the pull-down that
        // refreshes; only page 1's 10 rows remain.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        waitFor("page 1 again") { rows(main) == 10 }

        val tabs = main.findViewById<TabLayout>(R.id.tablayout)
        // Selecting a tab reloads the list for that state: one survey in the second tab, none in
        // the third, where empty_view shows.
        tabs.getTabAt(1)!!.select()
        waitFor("审核中") { rows(main) == 1 }
        assertEquals("粤A20021", text(row(main, 0), R.id.carNumber))
        tabs.getTabAt(2)!!.select()
        waitFor("已定损 is empty") { rows(main) == 0 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_view).visibility)

        tabs.getTabAt(0)!!.select()
        waitFor("未处理") { rows(main) == 10 }
        assertEquals(View.GONE, main.findViewById<View>(R.id.empty_view).visibility)
        // With the server stopped, switching tabs makes the request fail: the request_fail toast,
        // no rows, and the empty view again.
        server.stop()
        tabs.getTabAt(1)!!.select()
        waitFor("request_fail") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.request_fail) }
        assertEquals(0, rows(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_view).visibility)
    }

    @Test
    fun noReportStatesNoTabs() {
        server.stop()
        val data = File.createTempFile("no-states", ".json").apply { deleteOnExit() }
        // The data file is copied with its reportStates array emptied by a regex, then served by a
        // new server.
        data.writeText(File("src/test/resources/main-list.json").readText().replace(Regex("\"reportStates\":\\[[^\\]]*\\]"), "\"reportStates\":[]"))
        server = TestServer.start(data)
        // The list held before signing in is kept so the wait can detect, by identity, when the
        // app stores a new one; only then is the tab count checked.
        val before = MainApplication.mInstance.getReportStateList()
        val main = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup().get()
        waitFor("report states") { MainApplication.mInstance.getReportStateList() !== before }
        assertEquals(0, main.findViewById<TabLayout>(R.id.tablayout).tabCount)
    }

    @Test
    fun locationStartsWhenLocationAloneIsGranted() {
        val main = openMain() // nothing granted yet: the permissions are asked for
        // The LocationClient is reached by reflection through MainActivity's private
        // locationService field and then its locationClient field.
        val client = LocationManager::class.java.getDeclaredField("locationClient").apply { isAccessible = true }
                .get(MainActivity::class.java.getDeclaredField("locationService").apply { isAccessible = true }.get(main)) as LocationClient
        assertFalse(client.isStarted)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The callback is called directly with request code 100, one denied and one granted
        // permission; location alone being granted must start the client.
        main.onRequestPermissionsResult(100, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION),
                intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertTrue(client.isStarted)
    }

    @Test
    fun rowOfAnotherTypeHidesTheCallIconOfItsHolder() {
        val main = openMain()
        // One holder bound twice: type 3 shows iv_call, and rebinding the same holder with type 1
        // must hide it rather than keep the earlier VISIBLE.
        val adapter = SurveyAdapter(main)
        adapter.addAll(listOf("3", "1").map { SurVeyBean().apply { type = it; surveyPhone = "13800000001"; state = "s1" } })
        val holder = adapter.onCreateViewHolder(FrameLayout(main), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.getView<View>(R.id.iv_call).visibility)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.getView<View>(R.id.iv_call).visibility)
    }

    @Test
    fun localWorkOrdersMarkTheirSurveys() {
        val intent = signIn()
        fun order(user: String, flowId: String) = WorkOrderEntity().apply { userName = user; this.flowId = flowId }
        fun photo(user: String, flowId: String, success: String) = PhotoEntity().apply {
            userName = user; this.flowId = flowId; path = "/p/$flowId.jpg"; systemTime = "t$flowId"; this.success = success
        }
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        var done = 0
        // Counts the two insert callbacks, one for work orders and one for photos.
        val counter = object : AbstractDbCallback() {
            override fun onWorkOrdersInserted() { done++ }
            override fun onPhotosInserted() { done++ }
        }
        // u1's first order F02 is marked 4, F03 and F04 5, F04 6 as its latest photo failed; u2's order on F05 is not u1's
        db.insertWorkOrders(counter, order("u1", "F02"), order("u1", "F03"), order("u2", "F05"), order("u1", "F04"))
        db.insertPhotos(counter, photo("u1", "F03", ""), photo("u1", "F04", "false"), photo("u2", "F05", "false"))
        // Both inserts report back asynchronously, so the main list opens only once the rows are
        // stored.
        waitFor("rows stored") { done == 2 }

        val main = openMain(intent)
        // Survey rows 1 to 4 are read. Green shows on the first only. Orange shows on the second
        // and third, with 待上传 and 上传失败, and neither mark shows on the fourth.
        val green = (1..4).map { row(main, it).findViewById<View>(R.id.tv_uploadtype_green).visibility }
        val orange = (1..4).map { row(main, it).findViewById<TextView>(R.id.tv_uploadtype_orange) }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), green)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), orange.map { it.visibility })
        assertEquals(listOf("待上传", "上传失败"), orange.subList(1, 3).map { it.text.toString() })
    }
}
