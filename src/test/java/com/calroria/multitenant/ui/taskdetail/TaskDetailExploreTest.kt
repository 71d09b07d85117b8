package com.calroria.multitenant.ui.taskdetail

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.entity.AbstractDbCallback
import com.calroria.multitenant.entity.constant.SPConstant
import com.calroria.multitenant.entity.db.AppDatabase
import com.calroria.multitenant.entity.db.entity.PhotoEntity
import com.calroria.multitenant.entity.db.entity.WorkOrderEntity
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.utils.PrefsUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaskDetailExploreTest {
    private fun waitFor(cond: () -> Boolean) {
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timeout")
    }

    @Test
    fun explore() {
        AppDatabase.instance = null
        val server = TestServer.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            PrefsUtils.putString(app, SPConstant.LOGIN_NAME, "shop01")
            val jpg = File(app.filesDir, "a.jpg"); jpg.writeBytes(byteArrayOf(-1, -40, -1, -39))
            var done = 0
            val api = SystemManager.getInstance().getSystem(MultitenantApi::class.java)
            for (i in 0..1) api.uploadPhoto("F0001", "粤B12345", jpg.path, object : HttpCallback.RequestCallback {
                override fun onSuccess(json: String) { println("up $json"); done++ }
                override fun onFailure(err: String, code: Int) { println("fail $err"); done++ }
            })
            waitFor { done == 2 }
            val db = AppDatabase.getInstance(app)
            val wo = WorkOrderEntity(); wo.userName = "shop01"; wo.flowId = "F0001"
            var ins = false
            db.insertWorkOrder(object : AbstractDbCallback() {
                override fun onWorkOrderChanged() {
                    val ps = (1..3).map { n -> PhotoEntity().apply { userName = "shop01"; flowId = "F0001"; path = jpg.path; status = "1"; source = "camera"; carNumber = "粤B12345"; systemTime = "100$n" } }
                    db.insertPhotos(object : AbstractDbCallback() { override fun onPhotosInserted() { ins = true } }, *ps.toTypedArray())
                }
            }, wo)
            waitFor { ins }
            val intent = Intent(app, TaskDetailActivity::class.java)
                    .putExtra("name", "shop01").putExtra("flowid", "F0001").putExtra("carnumber", "粤B12345")
                    .putExtra("reportId", "BA2024000001").putExtra("agentid", "").putExtra("isCall", true as Boolean?)
                    .putExtra("phone", "13800000001").putExtra("state", "uncomplete")
            val controller = Robolectric.buildActivity(TaskDetailActivity::class.java, intent).setup()
            val a = controller.get()
            println("title=" + a.findViewById<TextView>(R.id.title_text).text)
            val frag = a.pagerAdapter!!.getCurrentFragment() as TaskPhotoFragment
            waitFor { frag.remotePhotos.size == 2 }
            println("local=" + frag.localPhotos.size + " remote=" + frag.remotePhotos.size)
            val rv = frag.view!!.findViewById<RecyclerView>(R.id.recycler_view)
            println("rv children=" + rv.childCount + " adapter count=" + rv.adapter!!.itemCount)
            for (i in 0 until rv.childCount) {
                val row = rv.getChildAt(i)
                val label = row.findViewById<TextView>(R.id.tv)
                val grid = row.findViewById<RecyclerView>(R.id.uploadrv)
                println("row $i label vis=${label.visibility} text=${label.text} grid=${grid.adapter?.itemCount} kids=${grid.childCount}")
            }
            println("commit vis=" + a.findViewById<View>(R.id.commit).visibility + " text=" + (a.findViewById<View>(R.id.commit) as TextView).text + " canCommit=" + a.isCanCommit)
            println("call enabled=" + a.findViewById<View>(R.id.task_call).isEnabled + " video=" + a.findViewById<View>(R.id.task_video).isEnabled)
            // tap second remote photo
            val grid2 = rv.getChildAt(1).findViewById<RecyclerView>(R.id.uploadrv)
            grid2.getChildAt(1).performClick()
            waitFor { shadowOf(a).nextStartedActivityForResult != null || true }
            val started = shadowOf(a).nextStartedActivityForResult
            println("started=" + started?.intent + " pos=" + started?.intent?.getIntExtra("currentPosition", -1))
            // web tab
            a.findViewById<android.support.v4.view.ViewPager>(R.id.viewpager).currentItem = 1
            shadowOf(Looper.getMainLooper()).idle()
            val web = (a.pagerAdapter!!.getItem(1) as TaskWebFragment).view!!.findViewById<android.webkit.WebView>(R.id.webView)
            println("web url=" + shadowOf(web).lastLoadedUrl)
            // message
            a.findViewById<View>(R.id.task_message).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            println("toast=" + ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }
}
