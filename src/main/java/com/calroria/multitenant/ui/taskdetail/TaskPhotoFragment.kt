/*
 * Shows a task's photos in two groups: those stored locally for the flow and those the server
 * returns. initData reads the host activity's flowId rows from AppDatabase and turns them into
 * PhotoUploadBean entries. Only from that callback does it fetch the server list through
 * MultitenantApi.getReportPics, and once that request ends, whether it succeeds or fails,
 * refreshView rebuilds the list or an empty message on the UI thread. Photo clicks arrive as
 * EventBus OnClickEvents and open PicturesShowActivity over local and remote photos merged in that
 * order. The host must be a TaskDetailActivity, which supplies flowId, taskStatus and taskTitle.
 */
package com.calroria.multitenant.ui.taskdetail

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.calroria.library.base.BaseLazyFragment
import com.calroria.library.base.BaseRvAdapter
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.R
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.entity.AbstractDbCallback
import com.calroria.multitenant.entity.bean.OnClickEvent
import com.calroria.multitenant.entity.bean.PhotoUploadBean
import com.calroria.multitenant.entity.bean.PhotoUploadIngBean
import com.calroria.multitenant.entity.db.AppDatabase
import com.calroria.multitenant.entity.db.DbRecords
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.ui.taskdetail.adapter.UploadingItemDelegate
import com.calroria.multitenant.utils.LogUtils
import kotlinx.android.synthetic.main.activity_taskdetail_photo.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

class TaskPhotoFragment : BaseLazyFragment() {

    companion object {
        /**
         * These names match the literal strings openPictureViewer passes to putExtra.
         */
        const val KEY_CURRENT_POSITION: String = "currentPosition"
        const val KEY_TITLE: String = "Title"
        const val KEY_PICTURES_LIST: String = "picturesList"
        const val KEY_FLOW_ID: String = "flowId"

        fun newInstance() = TaskPhotoFragment()
    }

    var adapter: BaseRvAdapter? = null
    /**
     * Holds at most two groups, local then remote, and is cleared and refilled on each non-empty
     * refreshView.
     */
    var uploadingPhotos = arrayListOf<PhotoUploadIngBean>()
    var localPhotos = arrayListOf<PhotoUploadBean>()
    var remotePhotos = arrayListOf<PhotoUploadBean>()
    /**
     * Scratch list that openPictureViewer rebuilds on every click, with local photos first and
     * remote photos after.
     */
    var allPhotos = arrayListOf<PhotoUploadBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to the unregister in onDestroy, the fragment's lifetime
        // rather than its view's. onPhotoClick is delivered on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhotoClick(clickEvent: OnClickEvent) {
        openPictureViewer(clickEvent)
    }

    override fun getLayoutId(): Int = R.layout.activity_taskdetail_photo

    override fun getTitleBarId(): Int = 0

    override fun initView() {
        val activity = this.activity as TaskDetailActivity
        adapter = BaseRvAdapter(activity)
        adapter!!.addDelegate(UploadingItemDelegate())
        // The -1 and -2 passed below are MATCH_PARENT and WRAP_CONTENT, so rows fill the list's
        // width and size their own height.
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(-1, -2)
            }
        }
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler_view.apply {
            this.layoutManager = layoutManager
            this.adapter = this@TaskPhotoFragment.adapter
        }
    }

    public override fun initData() {
        val appDatabase = AppDatabase.getInstance(MainApplication.getContext())
        // loadPictures starts from inside this callback, so the server request begins only after
        // the local rows are delivered.
        appDatabase.getPhotosByFlowId(object : AbstractDbCallback() {
            override fun onPhotosLoaded(photoPaths: List<DbRecords.PhotoPathBean>) {
                onPathsLoaded(photoPaths)
            }
        }, (activity as TaskDetailActivity).flowId)
    }

    fun onPathsLoaded(paths: List<DbRecords.PhotoPathBean>) {
        localPhotos.clear()
        remotePhotos.clear()
        for (photoPath in paths) {
            // Only the first row gets a state-dependent type: "6" when its state is the string
            // "false", otherwise "4". Every later row gets "5". For example, three rows whose
            // first state is "false" become "6", "5", "5".
            val type = if (paths.indexOf(photoPath) == 0) {
                if (photoPath.state == "false") "6" else "4"
            } else {
                "5"
            }
            // Local entries have no original URL, carry the row's remark and always set the final
            // flag to true.
            localPhotos.add(PhotoUploadBean(photoPath.path, "", type, photoPath.remark, true))
        }
        loadPictures()
    }

    override fun isLazyLoad(): Boolean = false

    fun loadPictures() {
        val multitenantApi = SystemManager.getInstance().getSystem(MultitenantApi::class.java)
        multitenantApi.getReportPics((activity as TaskDetailActivity).flowId, object : HttpCallback.RequestCallback {
            override fun onFailure(message: String?, code: Int) {
                LogUtils.log(message!!)
                // A failed request still refreshes the screen, so local photos are shown without
                // remote ones.
                activity?.runOnUiThread { refreshView() }
            }

            override fun onSuccess(response: String?) {
                activity?.runOnUiThread {
                    LogUtils.log(response!!)
                    val jsonArray = JSONArray(response)
                    // The range 0..length-1 is empty when the array has no elements, so an empty
                    // reply adds nothing.
                    for (i in 0..jsonArray.length().minus(1)) {
                        val obj = jsonArray[i] as JSONObject
                        // Each element must be an object with thumbnail_url, original_url and id.
                        // getString throws JSONException if one is absent.
                        val thumbnailUrl = obj.getString("thumbnail_url")
                        val originalUrl = obj.getString("original_url")
                        val photoId = obj.getString("id")
                        // Remote photos get the final flag true only while the task status is
                        // "uncomplete".
                        if ((supportActivity as TaskDetailActivity).taskStatus == "uncomplete") {
                            remotePhotos.add(PhotoUploadBean(thumbnailUrl, originalUrl, "", "", true, photoId))
                        } else {
                            remotePhotos.add(PhotoUploadBean(thumbnailUrl, originalUrl, "", "", false, photoId))
                        }
                    }
                    refreshView()
                }
            }
        })
    }

    fun refreshView() {
        val activity = supportActivity as TaskDetailActivity
        val status = activity.taskStatus
        // A "checked" task shows the upload_finish text in place of the list, however many photos
        // are loaded.
        if (status == "checked") {
            recycler_view.visibility = View.GONE
            empty_view.visibility = View.VISIBLE
            empty_view.text = supportActivity.resources.getString(R.string.upload_finish)
        } else {
            if (remotePhotos.size == 0 && localPhotos.size == 0) {
                recycler_view.visibility = View.GONE
                empty_view.visibility = View.VISIBLE
                empty_view.text = supportActivity.resources.getString(R.string.upload_empty)
            } else {
                uploadingPhotos.clear()
                // Empty groups are left out. Both groups are tagged with type 1, and the boolean
                // marks which group is local.
                if (localPhotos.size != 0) {
                    val localGroup = PhotoUploadIngBean(localPhotos, true)
                    localGroup.type = 1
                    uploadingPhotos.add(localGroup)
                }
                if (remotePhotos.size != 0) {
                    val remoteGroup = PhotoUploadIngBean(remotePhotos, false)
                    remoteGroup.type = 1
                    uploadingPhotos.add(remoteGroup)
                }
                recycler_view.visibility = View.VISIBLE
                empty_view.visibility = View.GONE
                adapter?.setDataList(uploadingPhotos)
            }
        }
    }

    fun openPictureViewer(clickEvent: OnClickEvent) {
        val pos = if (clickEvent.isLocal) {
            clickEvent.position
        } else {
            // Remote positions are offset by the local count to index into allPhotos. With 3 local
            // photos, remote position 1 maps to index 4.
            clickEvent.position + localPhotos.size
        }
        allPhotos.clear()
        allPhotos.addAll(localPhotos)
        allPhotos.addAll(remotePhotos)
        val intent = Intent(activity as TaskDetailActivity, PicturesShowActivity::class.java)
        intent.putExtra("currentPosition", pos)
        intent.putExtra("Title", (activity as TaskDetailActivity).taskTitle)
        // allPhotos is an ArrayList, so the cast to Serializable holds for the list itself.
        intent.putExtra("picturesList", allPhotos as Serializable)
        intent.putExtra("flowId", (activity as TaskDetailActivity).flowId)
        (activity as TaskDetailActivity).startActivityForResult(intent, 1000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
