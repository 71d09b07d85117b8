/*
 * Follows a survey photo from the shutter click, through the Room tables and the upload service,
 * to the list rows and bars that show its state. It runs CameraActivity, TaskDetailActivity,
 * MainActivity and UploadPhotoSerivce under Robolectric with a TestServer. signIn stores the
 * login, grants permissions, points CameraView.PICTURE_PROPERTY at a small JPEG for the take to
 * use, and registers this test on EventBus. stop undoes each of these and clears the database
 * instance. Robolectric only records started services, so upload builds the service from the
 * captured intent and runs it by hand. The tests then compare the event log its subscribers
 * filled.
 */
package com.calroria.multitenant.ui.camera

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.waitFor
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.entity.bean.MessageEvent
import com.calroria.multitenant.entity.bean.PhotoUploadBean
import com.calroria.multitenant.entity.bean.UploadStatusEvent
import com.calroria.multitenant.entity.constant.SPConstant
import com.calroria.multitenant.entity.db.AppDatabase
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.service.UploadPhotoSerivce
import com.calroria.multitenant.ui.adapter.PhotoUploadAdapter
import com.calroria.multitenant.ui.main.MainActivity
import com.calroria.multitenant.ui.taskdetail.TaskDetailActivity
import com.calroria.multitenant.utils.PreferenceUtils
import com.calroria.multitenant.utils.PrefsUtils
import com.otaliastudios.cameraview.CameraView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Survey photos taken in CameraActivity and sent by UploadPhotoSerivce to the replacement server
 * (issue 11, with issue 4's upload-service test): signed in as shop01, flow F0002 of the sample data.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A var so the failure test can stop it and start another; stop stops whichever one is
     * current.
     */
    private var server = TestServer.start()
    /**
     * Each event becomes one string, e.g. photo:true:null for a sent photo while no bar is set,
     * and tests compare the whole list.
     */
    private val events = ArrayList<String>()
    /** TaskDetailActivity's bar, read as each photo's event arrives (after the activity's own subscriber). */
    private var bar: ProgressBar? = null

    /**
     * Logs the message with the bar's progress at delivery; the progress part is null until a test
     * assigns bar.
     */
    @Subscribe(priority = -1)
    fun onPhoto(e: MessageEvent) { events.add("photo:${e.message}:${bar?.progress}") }

    /**
     * A run event closes one service run, which upload waits for.
     */
    @Subscribe(priority = -1)
    fun onRun(e: UploadStatusEvent) { events.add("run:${e.message}") }

    @Before
    fun signIn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The login name goes both into the plain prefs and into the login info, and the accountId
        // into the user info, before any activity reads them.
        PrefsUtils.putString(app, SPConstant.LOGIN_NAME, "shop01")
        PreferenceUtils.saveLoginInfo("""{"loginName":"shop01","password":"123456"}""")
        PreferenceUtils.saveUserInfo("""{"accountId":"A1001"}""")
        // A 32x16 JPEG in a temp file; setting its path as CameraView.PICTURE_PROPERTY makes each
        // take in these tests use this file as its picture.
        val jpeg = File.createTempFile("shot", ".jpg")
        jpeg.deleteOnExit()
        jpeg.outputStream().use { Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        System.setProperty(CameraView.PICTURE_PROPERTY, jpeg.path)
        // Registered after the state the subscribers read exists; stop unregisters it before
        // anything else is torn down.
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        server.stop()
        System.clearProperty(CameraView.PICTURE_PROPERTY)
        // The shared database is closed and the field cleared, so this test's closed instance is
        // not left behind for the next one.
        AppDatabase.instance.close()
        AppDatabase.instance = null
    }

    /**
     * Task detail for flow F0002 and plate 粤B6789A with isCall true, the flow every camera test
     * here uses.
     */
    private fun task() = Robolectric.buildActivity(TaskDetailActivity::class.java,
            Intent().putExtra("flowid", "F0002").putExtra("carnumber", "粤B6789A").putExtra("isCall", true)).setup().get()

    /**
     * The row count is taken first, so the wait ends only once the new photo's row is added, e.g.
     * from 1 to 2 on the second take.
     */
    private fun take(camera: CameraActivity) {
        val before = rows(camera.findViewById(R.id.camera_list)).size
        Thread.sleep(2) // a photo is named after its millisecond
        camera.findViewById<View>(R.id.camera_take).performClick()
        waitFor { rows(camera.findViewById(R.id.camera_list)).size > before }
    }

    /** The list's rows as laid out on a 480x800 screen. */
    private fun rows(list: ViewGroup): List<View> {
        // Measuring and laying out at a fixed size makes the list bind the rows that fit, so
        // childCount reflects the adapter's current contents.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** A camera row as seen: its state, and 删除/重试 when those show. */
    private fun state(row: View) = row.findViewById<TextView>(R.id.tv_uploadtype).text.toString() +
            (if (row.findViewById<View>(R.id.tv_delete).isShown && row.findViewById<View>(R.id.tv_retry).isShown) " 删除/重试" else "")

    private fun states(camera: CameraActivity) = rows(camera.findViewById(R.id.camera_list)).map(::state)

    /** The service's run for the start that the app asked for, until its UploadStatusEvent. */
    private fun upload() {
        // Takes the first recorded start intent; clearing the recorded starts and the event log
        // makes the next upload call wait for a new start and see only its own run's events.
        val intent = waitFor { shadowOf(app).nextStartedService }
        shadowOf(app).clearStartedServices()
        events.clear()
        // startCommand delivers the intent with start id 1; events arrive asynchronously, so the
        // wait ends at the first run entry and the service is destroyed after it.
        val service = Robolectric.buildService(UploadPhotoSerivce::class.java, intent).create().startCommand(0, 1)
        waitFor { events.lastOrNull()?.startsWith("run") }
        service.destroy()
    }

    /**
     * Runs raw SQL on the readable database and returns the first column of each row as a string;
     * use closes the cursor.
     */
    private fun table(sql: String) = AppDatabase.instance.openHelper.readableDatabase.query(sql).use {
        generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
    }

    /** The picture types the server lists for the flow. */
    private fun serverPics(): String? {
        // Asks the server through the app's own API client; waitFor blocks until either callback
        // has set pics, and a failure comes back as text starting with error.
        var pics: String? = null
        SystemManager.getInstance().getSystem(MultitenantApi::class.java).getReportPics("F0002", object : HttpCallback.RequestCallback {
            // Joins each object's picType with a comma and space, so one sent car photo reads
            // carPics.
            override fun onSuccess(s: String) { pics = JSONArray(s).let { a -> (0 until a.length()).joinToString { a.getJSONObject(it).getString("picType") } } }
            override fun onFailure(s: String, i: Int) { pics = "error $s" }
        })
        return waitFor { pics }
    }

    @Test
    fun photoTakenGoesUpAndLeavesTheTable() {
        val task = task()
        // The task's upload-photo button is expected to start CameraActivity; that intent builds
        // the camera so it carries the task's extras.
        task.bottomClick(task.findViewById(R.id.uploadphoto))
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(task).nextStartedActivity).setup().get()
        take(camera)
        // Before any upload, the one row waits and a workorder row exists for the flow.
        assertEquals(listOf("等待上传"), states(camera))
        assertEquals(listOf("F0002"), table("SELECT flowId FROM workorder"))

        upload()
        // One successful photo event with no bar set, then a successful run; afterwards both
        // tables are empty and the list has no rows.
        assertEquals(listOf("photo:true:null", "run:true"), events)
        assertEquals("carPics", serverPics())
        assertEquals(emptyList<String>(), table("SELECT photo_path FROM photo") + table("SELECT flowId FROM workorder"))
        assertEquals(emptyList<String>(), states(camera))
    }

    @Test
    fun uploadingRowStepsItsBarWithoutHoldingTheThread() {
        // The adapter is bound directly with one PhotoUploadBean for the test picture; its bar
        // must fill in steps on the main looper rather than in one blocking loop.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, Intent().putExtra("flowid", "F0002")).setup().get()
        val adapter = PhotoUploadAdapter(camera)
        adapter.addAll(listOf(PhotoUploadBean(System.getProperty(CameraView.PICTURE_PROPERTY), "", "2", "1", true)))
        val holder = adapter.onCreateViewHolder(FrameLayout(camera), 0)
        camera.findViewById<ViewGroup>(android.R.id.content).addView(holder.itemView) // shown, as a list row is
        adapter.onBindViewHolder(holder, 0)
        val bar = holder.getView<ProgressBar>(R.id.pb_upload)
        assertEquals(0, bar.progress)
        // Idling the paused main looper runs only the delayed steps due by then: 40 after 80 ms,
        // and 100 after a further 240 ms, 320 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80))
        assertEquals(40, bar.progress)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(240))
        assertEquals(100, bar.progress)
    }

    @Test
    fun failedPhotosAreMarkedThenDeletedOrRetried() {
        // The server is stopped before any take, so the upload fails for both photos.
        server.stop()
        val camera = Robolectric.buildActivity(CameraActivity::class.java,
                Intent().putExtra("flowid", "F0002").putExtra("carnumber", "粤B6789A")).setup().get()
        take(camera)
        // Two takes give two rows whose names come from different milliseconds.
        take(camera)
        upload()
        assertEquals(listOf("photo:false:null", "photo:false:null", "run:false"), events)
        // Both photo rows stay in the table; SQL concatenates status and success, here 0 and
        // false.
        assertEquals(listOf("0/false", "0/false"), table("SELECT photo_status || '/' || photo_success FROM photo"))
        assertEquals(listOf("上传失败 删除/重试", "上传失败 删除/重试"), states(camera))

        // The main list marks the flow 上传失败 while no upload runs.
        server = TestServer.start()
        // A new server lets the main list load; the flow's row is found by plate, and its orange
        // mark is read once it is shown.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mark = waitFor {
            rows(main.findViewById(R.id.recyclerView)).firstOrNull { it.findViewById<TextView>(R.id.carNumber)?.text?.toString() == "粤B6789A" }
                    ?.findViewById<TextView>(R.id.tv_uploadtype_orange)?.takeIf { it.isShown }?.text?.toString()
        }
        assertEquals("上传失败", mark)

        // Deleting the first failed row removes it from the list and from the photo table, leaving
        // one of each.
        rows(camera.findViewById(R.id.camera_list))[0].findViewById<View>(R.id.tv_delete).performClick()
        waitFor { states(camera).size == 1 }
        assertEquals(1, table("SELECT photo_path FROM photo").size)

        // The task's bar follows the retried run to its end.
        val progress = task().findViewById<ProgressBar>(R.id.progressBar)
        // From here onPhoto logs this bar's progress, so photo:true:1 means the bar stood at 1 of
        // 1 when the photo's event arrived.
        bar = progress
        assertEquals(View.VISIBLE to 1, progress.visibility to progress.max)
        // Retry requests a new service start, which upload then runs; on success the bar is hidden
        // and both tables are empty.
        rows(camera.findViewById(R.id.camera_list))[0].findViewById<View>(R.id.tv_retry).performClick()
        upload()
        assertEquals(listOf("photo:true:1", "run:true"), events)
        assertEquals(View.GONE, progress.visibility)
        assertEquals("carPics", serverPics())
        assertEquals(emptyList<String>(), table("SELECT photo_path FROM photo") + table("SELECT flowId FROM workorder"))
    }
}
