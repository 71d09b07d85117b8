/*
 * Exercises TaskDetailActivity against a test server started from task-detail.json, with the
 * AppDatabase singleton cleared before and after each test so each test opens a fresh database.
 * Helpers create photos in two ways: on the server through the API's upload call, or in the local
 * database by inserting a work order and then its photos. A further helper opens the detail with
 * the extras a main-list row passes. The tests cover opening from the main list after sign-in, the
 * photo groups and viewer positions, sending a message, committing, and deleting pictures in the
 * viewer. Every asynchronous result is awaited through a waitFor that names what timed out.
 */
package com.calroria.multitenant.ui.taskdetail

import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.entity.AbstractDbCallback
import com.calroria.multitenant.entity.constant.SPConstant
import com.calroria.multitenant.entity.db.AppDatabase
import com.calroria.multitenant.entity.db.DbRecords
import com.calroria.multitenant.entity.db.entity.PhotoEntity
import com.calroria.multitenant.entity.db.entity.WorkOrderEntity
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.server.ReplacementServer
import com.calroria.multitenant.service.UploadPhotoSerivce
import com.calroria.multitenant.ui.login.LoginActivity
import com.calroria.multitenant.ui.main.MainActivity
import com.calroria.multitenant.utils.PrefsUtils
import com.github.jdsjlzx.recyclerview.LRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.net.URLEncoder

/** A task's detail: its local and server photos, the viewer's deletes, the message and the commit. */
@RunWith(RobolectricTestRunner::class)
class TaskDetailTest {
    private lateinit var server: ReplacementServer
    /**
     * Read on each access instead of stored at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up from SystemManager on each use instead of being cached.
     */
    private val api get() = SystemManager.getInstance().getSystem(MultitenantApi::class.java)

    @Before
    fun start() {
        // Clearing the singleton makes getInstance build a new database for this test instead of
        // reusing the previous test's database.
        AppDatabase.instance = null
        server = TestServer.start(File("src/test/resources/task-detail.json"))
    }

    @After
    fun stop() {
        server.stop()
        AppDatabase.instance = null
    }

    /**
     * The label goes into the failure message, for example "timed out: reply".
     */
    private fun waitFor(what: String, condition: () -> Boolean) = assertTrue("timed out: $what", com.calroria.multitenant.waitFor(condition) == true)

    /** Makes one API call and returns its payload, or "failed". */
    private fun call(request: (HttpCallback.RequestCallback) -> Unit): String {
        // Stays null until one of the callbacks runs. onFailure drops its message and code, so
        // every failure returns just "failed".
        var result: String? = null
        request(object : HttpCallback.RequestCallback {
            override fun onSuccess(json: String) { result = json }
            override fun onFailure(err: String, code: Int) { result = "failed" }
        })
        waitFor("reply") { result != null }
        // The !! cannot throw here, because waitFor has already asserted that result is non-null.
        return result!!
    }

    /**
     * Writes the same four bytes to car.jpg in filesDir. Every call overwrites and returns that
     * one file.
     */
    private fun jpeg() = File(app.filesDir, "car.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }

    /** Photos already on the server for F1, sent as the upload service sends them. */
    private fun serverPhotos(count: Int) = repeat(count) { call { api.uploadPhoto("F1", "粤B12345", jpeg().path, it) } }

    /** Photos of F1 taken here and not yet sent, stored as CameraActivity stores them. */
    private fun localPhotos(vararg times: String) {
        // The user name is read from preferences at call time, with "" as the default. The photos
        // are stored under whatever name is saved at that moment.
        val user = PrefsUtils.get(app, SPConstant.LOGIN_NAME, "") as String
        val db = AppDatabase.getInstance(app)
        var stored = false
        // The photos are inserted only inside the work order's onWorkOrderChanged callback, so
        // they are written after the order exists.
        db.insertWorkOrder(object : AbstractDbCallback() {
            override fun onWorkOrderChanged() = db.insertPhotos(object : AbstractDbCallback() {
                override fun onPhotosInserted() { stored = true }
            }, *times.map {
                // One PhotoEntity is made per time string, all pointing at the same file with
                // status "1". Each time string becomes that photo's systemTime.
                PhotoEntity().apply { userName = user; flowId = "F1"; path = jpeg().path; status = "1"; carNumber = "粤B12345"; systemTime = it }
            }.toTypedArray())
        }, WorkOrderEntity().apply { userName = user; flowId = "F1" })
        waitFor("photos stored") { stored }
    }

    /** The detail as the main list's row of an uncomplete task opens it. */
    private fun openDetail(flowId: String = "F1"): TaskDetailActivity {
        // The login name is saved before the activity is built, so the detail starts with shop01
        // as the user.
        PrefsUtils.putString(app, SPConstant.LOGIN_NAME, "shop01")
        return Robolectric.buildActivity(TaskDetailActivity::class.java, Intent(app, TaskDetailActivity::class.java)
                .putExtra("flowid", flowId).putExtra("carnumber", "粤B12345").putExtra("reportId", "R1")
                .putExtra("isCall", true).putExtra("phone", "13800000001").putExtra("state", "uncomplete")).setup().get()
    }

    /** The photo tab's two groups, local first. */
    private fun photoGroups(detail: TaskDetailActivity): List<View> {
        val list = detail.findViewById<RecyclerView>(R.id.recycler_view)
        // There are exactly two group views: local photos first, then server photos.
        waitFor("local and server photos") { list.childCount == 2 }
        return (0..1).map { list.getChildAt(it) }
    }

    /** Taps picture i of a group; returns the viewer intent the detail starts. */
    private fun tap(detail: TaskDetailActivity, group: View, i: Int): Intent {
        group.findViewById<RecyclerView>(R.id.uploadrv).getChildAt(i).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The viewer is started for a result, so its intent is read from
        // nextStartedActivityForResult.
        return shadowOf(detail).nextStartedActivityForResult.intent
    }

    @Test
    fun mainListRowOpensDetailWithLocalThenServerPhotos() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_name).setText("shop01")
        login.findViewById<EditText>(R.id.login_password).setText("123456")
        login.findViewById<View>(R.id.login_btn).performClick()
        var next: Intent? = null
        // Each pass polls the started intent and keeps the first non-null one. MainActivity is
        // then built from it with the extras that sign-in passed.
        waitFor("sign-in") { next = shadowOf(login).nextStartedActivity; next != null }
        serverPhotos(2)
        // Two server photos plus two local photos give both groups a count of 2 (asserted below)
        // and four pictures in all.
        localPhotos("1001", "1002")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val list = main.findViewById<LRecyclerView>(R.id.recyclerView)
        // The header and footer take two items, so more than 2 means at least one task row has
        // loaded.
        waitFor("the task list") { (list.adapter?.itemCount ?: 0) > 2 }
        // Measuring and laying out the list at 480 by 800 creates its child views, so a view
        // holder exists at adapter position 1, the first task row after the header.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val detail = Robolectric.buildActivity(TaskDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("粤B12345 任务详情", detail.findViewById<TextView>(R.id.title_text).text.toString())
        val groups = photoGroups(detail)
        // The tv view is visible only in the local group.
        assertEquals(listOf(View.VISIBLE, View.GONE), groups.map { it.findViewById<View>(R.id.tv).visibility })
        assertEquals(listOf(2, 2), groups.map { it.findViewById<RecyclerView>(R.id.uploadrv).adapter!!.itemCount })
        // the second server picture is the fourth of all, after the two local ones
        val viewer = tap(detail, groups[1], 1)
        // Worked example: server picture index 1 comes after the 2 local pictures, so it is
        // position 2 + 1 = 3 of 4.
        assertEquals(3, viewer.getIntExtra("currentPosition", -1))
        assertEquals(4, (viewer.getSerializableExtra("picturesList") as List<*>).size)
        val web = (detail.pagerAdapter!!.getItem(1) as TaskWebFragment).view!!.findViewById<WebView>(R.id.webView)
        // The web page URL ends with "/", then the URL-encoded server base, then "/F1".
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/" + URLEncoder.encode("https://127.0.0.1:${server.port()}", "UTF-8") + "/F1"))
    }

    @Test
    fun messageIsStoredOnTheServerOrItsFailureShown() {
        val detail = openDetail()
        fun send(text: String) {
            detail.findViewById<View>(R.id.task_message).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The message dialog is the DialogFragment tagged "1". Idling the looper first lets
            // the click's fragment transaction run.
            val dialog = (detail.supportFragmentManager.findFragmentByTag("1") as DialogFragment).dialog!!
            dialog.findViewById<EditText>(R.id.key_map_edit).setText(text)
            dialog.findViewById<View>(R.id.key_map_confirm).performClick()
        }
        send("请尽快定损")
        waitFor("发送成功!") { ShadowToast.getTextOfLatestToast() == "发送成功!" }
        // After a successful send, the fragment has been removed.
        assertNull(detail.supportFragmentManager.findFragmentByTag("1"))
        // Reads the server's private messages field by reflection to see what was stored.
        val messages = ReplacementServer::class.java.getDeclaredField("messages").apply { isAccessible = true }.get(server)
        assertTrue(messages.toString().contains("请尽快定损"))
        // With the server stopped, the second send cannot succeed and should show the failure
        // toast.
        server.stop()
        send("再说一句")
        waitFor("发送失败!") { ShadowToast.getTextOfLatestToast() == "发送失败!" }
    }

    @Test
    fun commitRetriesPendingPhotosAndFinishesOrFails() {
        // a flow the server does not know: the finish fails and the button stays
        val lost = openDetail("F9")
        lost.findViewById<View>(R.id.commit).performClick()
        waitFor("commit_fail") { ShadowToast.getTextOfLatestToast() == lost.getString(R.string.commit_fail) }
        assertEquals(View.VISIBLE, lost.findViewById<View>(R.id.commit).visibility)
        // Nothing was started as a service for F9.
        assertNull(shadowOf(app).nextStartedService)

        localPhotos("1001")
        val detail = openDetail()
        // isCanCommit becomes true once the pending local photo has been loaded.
        waitFor("the pending photo") { detail.isCanCommit }
        detail.findViewById<View>(R.id.commit).performClick()
        // The commit starts UploadPhotoSerivce for the pending photo.
        assertEquals(UploadPhotoSerivce::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        waitFor("commit_success") { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.commit_success) }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.commit).visibility)
        // After the commit, F1 appears among the account's reports in the "evidenced" state.
        assertTrue(call { api.getBusinessReports("A1", 10, 1, "evidenced", it) }.contains("\"F1\""))
    }

    @Test
    fun viewerDeletesServerThenLocalPictureAndClosesAfterTheLast() {
        serverPhotos(1)
        localPhotos("1001")
        val detail = openDetail()
        // Server picture 0 follows the one local picture, so the viewer opens at position 1, as
        // asserted next.
        val viewer = Robolectric.buildActivity(PicturesShowActivity::class.java, tap(detail, photoGroups(detail)[1], 0)).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.viewpager)
        val delete = viewer.findViewById<View>(R.id.btn_delete)
        fun confirmDelete() {
            // Resetting the toasts makes the wait see this delete's toast, not the one left from
            // the previous delete.
            ShadowToast.reset()
            delete.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
            waitFor("删除成功") { ShadowToast.getTextOfLatestToast() == "删除成功" }
        }
        assertEquals(1, pager.currentItem)
        confirmDelete()
        // The server now returns an empty list for F1.
        assertEquals("[]", call { api.getReportPics("F1", it) })
        // One picture is left, the pager is at index 0, and the delete button is still shown.
        assertEquals(listOf(1, 0, View.VISIBLE), listOf(pager.adapter!!.count, pager.currentItem, delete.visibility))

        confirmDelete()
        waitFor("viewer closed") { viewer.isFinishing }
        // Deleting the last picture finishes the viewer with RESULT_DELETE_CODE.
        assertEquals(PicturesShowActivity.RESULT_DELETE_CODE, shadowOf(viewer).resultCode)
        // the flow has no local photo left, nor its work order
        waitFor("work order removed") {
            var orders: List<DbRecords.WorkOrder>? = null
            AppDatabase.getInstance(app).getWorkOrdersByUserName(object : AbstractDbCallback() {
                override fun onWorkOrdersLoaded(workOrders: List<DbRecords.WorkOrder>) { orders = workOrders }
            }, "shop01")
            waitFor("orders") { orders != null }
            orders!!.isEmpty()
        }
    }
}
