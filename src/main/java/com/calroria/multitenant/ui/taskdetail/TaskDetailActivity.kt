/*
 * Shows the detail screen for one task. It reads the flow id, plate, report id, phone and state
 * from the launching intent and hosts the tab fragments in a view pager. initViews creates a
 * TaskDetailPresenter, which then drives the screen through the view methods here: loading
 * dialogs, survey buttons, the commit button, the leave-message dialog and the camera or video
 * screens. loadLocalPhotos reports the photos not yet uploaded, and that count sets the progress
 * bar maximum. EventBus events from the upload service then advance the bar one photo at a time
 * and reset it when a run completes. Every back press goes through handleBack, which can offer to
 * commit an unfinished survey before returning to MainActivity.
 */
package com.calroria.multitenant.ui.taskdetail

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.calroria.multitenant.R
import com.calroria.multitenant.base.BaseHiddenTitleActivity
import com.calroria.multitenant.entity.bean.MessageEvent
import com.calroria.multitenant.entity.bean.UploadStatusEvent
import com.calroria.multitenant.entity.db.DbRecords
import com.calroria.multitenant.service.UploadPhotoSerivce
import com.calroria.multitenant.ui.camera.CameraActivity
import com.calroria.multitenant.ui.main.MainActivity
import com.calroria.multitenant.ui.taskdetail.adapter.TaskDetailViewPagerAdapter
import com.calroria.multitenant.ui.videoevidence.LineUpPresenter
import com.calroria.multitenant.ui.videoevidence.VideoActivity
import com.calroria.multitenant.utils.LogUtils
import com.calroria.multitenant.utils.ToastUtils
import com.calroria.multitenant.widget.DialogHelper
import com.calroria.multitenant.widget.KeyMapDialog
import com.calroria.multitenant.widget.LoadingDialog
import kotlinx.android.synthetic.main.activity_task_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 任务详情
 */
class TaskDetailActivity : BaseHiddenTitleActivity(), TabLayout.OnTabSelectedListener, TaskDetailContract.TaskDetailView {

    /**
     * Null until setupViewPager runs at the end of initViews. reloadWebPage, onResume and
     * onUploadStatus check it, so before then they do nothing.
     */
    var pagerAdapter: TaskDetailViewPagerAdapter? = null
    /**
     * readStateFromIntent sets this to "" when the extra is missing, but onNewIntent leaves it
     * null. Both values count as not "uncomplete" in showPhotoPaths and handleBack.
     */
    var state: String? = null
    /**
     * Set to true when handleBack shows the commit confirm dialog.
     */
    private var exitConfirmShown = false
    var mPresenter: TaskDetailContract.TaskDetailPresenter? = null
    private var keyMapDialog: KeyMapDialog? = null
    /**
     * Photos uploaded in the current run. onMessageEvent increments it, and onUploadStatus resets
     * it to 0 when a run completes.
     */
    var uploadProgress = 0

    private var loadingDialog: LoadingDialog? = null
    private var lossLoadingDialog: LoadingDialog? = null

    /**
     * These lazy values are read from the intent in place at first access. A later setIntent in
     * onNewIntent does not refresh values already read.
     */
    val flowidExtra by lazy { intent.getStringExtra("flowid") }
    val reportIdExtra by lazy { intent.getStringExtra("reportId") }
    val carNumberExtra by lazy { intent.getStringExtra("carnumber") }
    private val agentIdExtra: String? by lazy { intent.getStringExtra("agentid") }
    private val taskName: String? by lazy { intent.getStringExtra("name") }
    private val phoneExtra: String? by lazy { intent.getStringExtra("phone") }
    private val isCallExtra: Boolean by lazy { intent.getBooleanExtra("isCall", false) }
    val estimationStatus by lazy { intent.getStringExtra("estimationstatus") }
    val dateTime by lazy { intent.getStringExtra("datetime") }

    /**
     * What the tab fragments read: the flow id, the task's report state and the title, which is the
     * plate (PicturesShowActivity shows it and sends it as the deleted photos' carNumber).
     */
    val flowId get() = flowidExtra
    val taskStatus get() = state
    val taskTitle get() = carNumber

    var taskInfo = ""
    /**
     * reportId and carNumber start empty and are replaced in initViews only when the matching
     * extra exists, so they are never null.
     */
    var reportId = ""
    var carNumber = ""
    /**
     * Filled in by the presenter through saveEvalId.
     */
    var evalId = ""
    /**
     * Kept so that onRequestPermissionsResult can dial the number once the CALL_PHONE grant
     * arrives.
     */
    private var pendingPhone = "" // 延时拨号的号码

    //是否允许提交
    var isCanCommit: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_task_detail

    override fun saveEvalId(evalId: String) {
        this.evalId = evalId
    }

    /**
     * runOnUiThread lets the presenter call this, and the methods below that use it, from any
     * thread.
     */
    override fun showCommitSuccess() {
        runOnUiThread {
            commit.visibility = View.GONE
            ToastUtils.show(resources.getString(R.string.commit_success))
        }
    }

    override fun showCommitFailed() {
        runOnUiThread {
            ToastUtils.show(resources.getString(R.string.commit_fail))
        }
    }

    override fun showError(error: String) {

    }

    /**
     * Both loading dialogs are created in initViews, so a call before then finds null and does
     * nothing. The isShowing checks keep show and dismiss from repeating.
     */
    override fun hideAssessmentLoading() {
        runOnUiThread {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun showAssessmentLoading() {
        runOnUiThread {
            if (loadingDialog != null && !loadingDialog!!.isShowing) {
                loadingDialog!!.show()
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Hides any soft keyboard left open by the previous tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        hideKeyboard()
    }

    /**
     * The new intent replaces the old one and state is re-read from its extras. The page is
     * reloaded only when the current tab is a TaskWebFragment.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils.log("onNewIntent")
        setIntent(intent)
        state = intent?.extras?.getString("state")
        reloadWebPage()
    }

    /**
     * The steps run in order: dialogs and fields first, then the presenter, title and call button,
     * and the view pager last.
     */
    override fun initViews() {
        loadingDialog = LoadingDialog(this, resources.getString(R.string.loading_dingsun_info), 0)
        lossLoadingDialog = LoadingDialog(this, resources.getString(R.string.loading_loss_info), 0)
        carNumberExtra?.let {
            carNumber = it
        }
        reportIdExtra?.let {
            reportId = it
        }
        // The result is discarded. mPresenter is only filled through setPresenter, and the `!!`
        // below depends on that having happened during this construction.
        TaskDetailPresenter(this, this)
        setTitle(true)
        val title = carNumberExtra + " " + resources.getString(R.string.title_taskdetail)
        setTitle(title)
        // With no phone the call button is disabled, so callPhone's own empty check only matters
        // for other callers.
        if (phoneExtra == null || phoneExtra?.isEmpty() == true) {
            task_call.setBackgroundResource(R.drawable.icon_task_call)
            task_call.isEnabled = false
        } else {
            task_call.setBackgroundResource(R.drawable.icon_task_call_colours)
            task_call.isEnabled = true
        }
        LogUtils.log("isCall", isCallExtra.toString())
        mPresenter!!.updateSurveyButtons()
        mPresenter?.loadLocalPhotos(flowidExtra)
        setupViewPager()
    }

    /**
     * Example: state "complete", no upload running and 3 pending paths gives a visible button with
     * the upload text and isCanCommit true; 0 paths hides it. While an upload runs, the first
     * branch changes nothing. When state is "uncomplete", the button always shows the submit text.
     */
    override fun showPhotoPaths(paths: List<DbRecords.PhotoPathBean>) {
        updateProgressBar(paths.size)
        //paths  本地没有上传成功的图片
        val size = paths.size

        if (state != "uncomplete" && LineUpPresenter.status != "uncomplete") {//正常情况时   已经提交查勘报告
            if (!UploadPhotoSerivce.isRunning()) {//没有上传照片服务在进行时
                if (size != 0) {//有未上传成功的信息   要显示btnCommit  重新上传
                    commit.visibility = View.VISIBLE
                    commit.text = resources.getString(R.string.upload)
                    commit.isClickable = true
                    isCanCommit = true
                } else {//全部完成时隐藏btnCommit
                    commit.visibility = View.GONE
                    isCanCommit = false
                }
            }
        } else {//提交查勘 中的情况只会保留一个btn
            commit.visibility = View.VISIBLE
            commit.text = resources.getString(R.string.submit)
            commit.isClickable = true
            if (!UploadPhotoSerivce.isRunning()) {
                isCanCommit = size != 0//未上传成功的信息大于0所以isCanCommit是true确实需要提交
            }
        }
    }

    /**
     * Only the maximum is set here; the progress value comes from the upload events. Example: 4
     * pending photos set max to 4, and each successful MessageEvent adds 1 to progress.
     */
    fun updateProgressBar(count: Int) {
        LogUtils.log("progresscount$count")
        if (count == 0) {
            progressBar.visibility = View.GONE
        } else {
            progressBar.visibility = View.VISIBLE
            progressBar.max = count
        }
    }

    override fun showTimeoutDialog() {

        runOnUiThread {
            // The dialog is skipped while finishing, since a window cannot be shown for a
            // finishing activity. Confirm calls startVideoSurvey.
            if (!isFinishing) {
                DialogHelper.getInstance().showTimeoutDialog(this@TaskDetailActivity, "请求超时，请检查网络重新登录", object : DialogHelper.DialogListener {
                    override fun onConfirm() {
                        mPresenter!!.startVideoSurvey()
                    }

                    override fun onCancel() {}
                })
            }
        }
    }

    /**
     * Does nothing unless the current tab is a TaskWebFragment.
     */
    override fun reloadWebPage() {
        if (pagerAdapter != null && pagerAdapter!!.getCurrentFragment() is TaskWebFragment) {
            (pagerAdapter!!.getCurrentFragment() as TaskWebFragment).reloadPage()
        }
    }

    /**
     * The background and the enabled flag change together, so a button's look matches whether it
     * responds.
     */
    override fun enableSurveyButtons() {
        task_video.setBackgroundResource(R.drawable.icon_task_video_colours)
        uploadphoto.setBackgroundResource(R.drawable.icon_uploadphoto_colours)
        task_video.isEnabled = true
        uploadphoto.isEnabled = true
    }

    override fun disableSurveyButtons() {
        task_video.setBackgroundResource(R.drawable.icon_task_video)
        uploadphoto.setBackgroundResource(R.drawable.icon_uploadphoto)
        task_video.isEnabled = false
        uploadphoto.isEnabled = false
    }

    override fun hasCapturePermissions(): Boolean {
        return isActive()
    }

    /**
     * Kotlin's checkNotNull throws IllegalStateException if the presenter is null.
     */
    override fun setPresenter(presenter: TaskDetailContract.TaskDetailPresenter?) {
        this.mPresenter = checkNotNull(presenter)
    }

    override fun onPresenterReleased() {
    }

    override fun onPresenterCleared() {
    }

    /**
     * Setting offscreenPageLimit to the page count keeps every tab fragment alive, so fragments
     * stay in memory while the user switches tabs. setupWithViewPager builds the tabs from the
     * adapter.
     */
    private fun setupViewPager() {
        pagerAdapter = TaskDetailViewPagerAdapter(this@TaskDetailActivity)
        viewpager.adapter = pagerAdapter
        viewpager.offscreenPageLimit = pagerAdapter!!.count
        tablayout.addOnTabSelectedListener(this)
        tablayout.setupWithViewPager(viewpager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A no-op listener for message dialogs whose buttons need no follow-up.
     */
    private class EmptyDialogCallback : DialogHelper.DialogListener {
        override fun onConfirm() {

        }

        override fun onCancel() {

        }

    }

    /**
     * Dismissing the dialog triggers nothing, because the listener is EmptyDialogCallback.
     */
    fun showMessageDialog(message: String) {
        DialogHelper.getInstance().showMessageDialog(this@TaskDetailActivity, message, EmptyDialogCallback())
    }

    /**
     * A missing extra becomes "", not null.
     */
    override fun readStateFromIntent() {
        state = intent.getStringExtra("state") ?: ""
    }


    override fun onBackRequested() {
        this.handleBack()
    }

    /**
     * Only the ACTION_DOWN of back is handled. Returning true keeps the default back handling from
     * finishing the activity, and handleBack ends in goToMain on every path.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            handleBack()
            true

        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    fun handleBack() {
        // The confirm dialog appears only for an "uncomplete" task not yet committed here; every
        // other case goes straight to main. Both buttons leave, and confirm also commits the
        // survey.
        if (state == "uncomplete") {
            if (!mPresenter!!.hasCommitted()) {
                exitConfirmShown = true
                DialogHelper.getInstance().showConfirmDialog(
                    this@TaskDetailActivity,
                    "",
                    resources.getString(R.string.commit_content),
                    resources.getString(R.string.commit),
                    resources.getString(R.string.commit_later),
                    ContextCompat.getColor(this, R.color.color_007aff),
                    ContextCompat.getColor(this, R.color.color_333333),
                    object : DialogHelper.ConfirmDialogCallback {
                        override fun onConfirm() {
                            mPresenter?.commitSurvey(flowidExtra)
                            goToMain()
                        }

                        override fun onCancel() {
                            goToMain()
                        }
                    })
                return
            }
        }
        goToMain()
    }

    /**
     * CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and removes the activities
     * above it. This screen then finishes itself.
     */
    fun goToMain() {
        val intent = Intent(this@TaskDetailActivity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    fun bottomClick(view: View) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        when (view.id) {
            R.id.task_message -> {
                LogUtils.log("点击留言按钮------ $flowidExtra")
                showLeaveMessageDialog()
            }
            R.id.task_call -> {
                LogUtils.log("点击电话按钮------ $flowidExtra")
                callPhone(phoneExtra)
            }
            R.id.commit -> {

                LogUtils.log("点击提交按钮------ $flowidExtra")
                LogUtils.log("mIsLocalFail$isCanCommit")
                // A retry runs only when showPhotoPaths last saw pending photos while no upload
                // was running.
                if (isCanCommit) {//有未上传成功的图片 执行重新上传
                    UploadPhotoSerivce.retry(this)
                }
                // commitSurvey runs on every press, whether or not a retry started.
                mPresenter?.commitSurvey(flowidExtra)
            }

            R.id.task_video -> {
                LogUtils.log("点击视频定损按钮------ $flowidExtra")
                // startSurvey(true) is the video path and startSurvey(false) the photo path,
                // matching the isVideo flag of openSurveyScreen.
                mPresenter!!.startSurvey(true)
            }
            R.id.uploadphoto -> {
                LogUtils.log("点击照片上传按钮------ $flowidExtra")
                mPresenter!!.startSurvey(false)
            }
        }
    }

    override fun showLeaveMessageDialog() {

        // The dialog passes the entered text to leaveMessage. It is kept in a field so
        // hideLeaveMessageDialog can hide it; that `!!` requires this method to have run first.
        keyMapDialog = KeyMapDialog("给定损员捎句话") {
            mPresenter!!.leaveMessage(flowidExtra, it)
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // The dialog is shown through a fragment transaction with a fade transition under the tag
        // "1".
        keyMapDialog!!.show(transaction, "1")
    }

    override fun hideLeaveMessageDialog() {
        keyMapDialog!!.hideDialog()
    }

    override fun openSurveyScreen(isVideo: Boolean) {
        var nextClass: Class<*>
        // isVideo false opens CameraActivity, true opens VideoActivity; both receive the same
        // extras.
        if (!isVideo) {//自主拍照
            LogUtils.log("跳转到自主拍照页面------ $flowidExtra")
            nextClass = CameraActivity::class.java
        } else {//视频定损
            LogUtils.log("跳转到视频定损页面------ $flowidExtra")
            nextClass = VideoActivity::class.java
        }
        val intent = Intent(this@TaskDetailActivity, nextClass)
        intent.putExtra("name", taskName)
        intent.putExtra("flowid", flowidExtra)
        intent.putExtra("carnumber", carNumberExtra)
        intent.putExtra("reportId", reportIdExtra)
        // agentid is added only when it is non-empty, so the next screen sees no extra rather than
        // an empty one.
        if (!TextUtils.isEmpty(agentIdExtra)) {
            intent.putExtra("agentid", agentIdExtra)
        }
        startActivity(intent)
    }

    /**
     * The number is stored before the permission check so the result callback can dial it. On API
     * 23 and later, CALL_PHONE is a runtime permission, requested with code 200.
     */
    fun callPhone(phone: String?) {
        if (phone == null || phone.isEmpty()) {
            ToastUtils.show("暂无号码")
            return
        }
        pendingPhone = phone
        if (Build.VERSION.SDK_INT >= 23) {
            // 先检查是否有拨打电话的权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 200)
            } else {
                //有权限
               startCall(phone)
            }
        } else {
            startCall(phone)
        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer. Lint's permission check
     * is suppressed because callPhone and onRequestPermissionsResult do the checking.
     */
    @SuppressLint("MissingPermission")
    private fun startCall(phone: String) {
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
    }

    /**
     * An empty grantResults array, as when the request is cancelled, is treated as a denial. Any
     * other request code also shows the same toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            200 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 用户同意授权
                    startCall(pendingPhone)
                } else {
                    ToastUtils.show("您的呼叫权限没有开启")
                }
            }
            else -> {
                ToastUtils.show("您的呼叫权限没有开启")
            }
        }
    }


    /**
     * When returning to the photo tab, for example from CameraActivity, the fragment reloads its
     * data. Pending photos are also reloaded, which resets the progress bar maximum and the commit
     * button.
     */
    override fun onResume() {
        super.onResume()
        if (pagerAdapter != null && pagerAdapter!!.getCurrentFragment() is TaskPhotoFragment) {
            (pagerAdapter!!.getCurrentFragment() as TaskPhotoFragment).initData()
            mPresenter?.loadLocalPhotos(flowidExtra)
        }
    }

    /**
     * With no focused view, currentFocus is null and the resulting NullPointerException is
     * swallowed, so nothing is hidden.
     */
    fun hideKeyboard() {
        try {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: NullPointerException) {
        }
    }

    /**
     * Registration here is paired with unregistration in onDestroy. Both subscriber methods run on
     * the main thread, so they can touch views directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A true message ends a run. It refreshes the photo tab if current and clears the counter and
     * the bar; false leaves the bar as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadStatus(uploadStatusEvent: UploadStatusEvent) {
        LogUtils.log("全部照片上传完成")
        if (uploadStatusEvent.message) {
            if (pagerAdapter != null && pagerAdapter!!.getCurrentFragment() is TaskPhotoFragment) {
                (pagerAdapter!!.getCurrentFragment() as TaskPhotoFragment).initData()
            }
            uploadProgress = 0
            progressBar.progress = 0
            progressBar.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        // Example: with max 3, three successes bring progress to 3. A failure only logs and never
        // advances the bar.
        if (messageEvent.message) {
            LogUtils.log("上传成功一张图片")
            // Each uploaded photo moves the bar one step; a successful run's end resets both.
            progressBar.progress = ++uploadProgress
        } else {
            LogUtils.log("上传失败")
        }
    }

    companion object {
        /**
         * Readable from anywhere, but writable only inside this class.
         */
        var pageLimitValue = 5
            private set
    }

}
