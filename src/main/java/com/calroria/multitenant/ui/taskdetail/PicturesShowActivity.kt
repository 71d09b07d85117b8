/*
 * Shows the photos passed in through the intent as a swipeable pager and lets the user delete the
 * photo on the current page. initViews reads the list, start position and flowId, then hands that
 * same ArrayList to MyPagerAdapter, so removals made in notifyPhotoDeleted show up after
 * notifyDataSetChanged. A photo with an originalImg is deleted through the server API; any other
 * photo is deleted from the local database by its systemTime. Both routes end in
 * notifyPhotoDeleted, and leaving the screen runs finishWithResult.
 */
package com.calroria.multitenant.ui.taskdetail

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.R
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.base.BaseActivity
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.entity.AbstractDbCallback
import com.calroria.multitenant.entity.bean.DeletePhotoBean
import com.calroria.multitenant.entity.bean.PhotoUploadBean
import com.calroria.multitenant.entity.db.AppDatabase
import com.calroria.multitenant.entity.db.DbRecords
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.service.UploadPhotoSerivce
import com.calroria.multitenant.utils.LogUtils
import com.calroria.multitenant.utils.ToastUtils
import com.calroria.multitenant.widget.DialogHelper

class PicturesShowActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_pictures_show
    }

    /**
     * Shown as the toolbar title and also sent in the server delete request body.
     */
    var taskTitle = ""
    /**
     * The adapter holds this same list object, so it must be changed in place, not reassigned, or
     * the pager will not see the changes.
     */
    var photos: ArrayList<PhotoUploadBean>? = null
    var pagerAdapter: MyPagerAdapter? = null
    /**
     * Key for the local database lookups and the server delete request; it stays empty until
     * initViews runs.
     */
    var flowId = ""

    override fun initData() {
        // The !! throws if the intent carries no extras.
        taskTitle = intent.extras!!.getString("Title")
        setToolbarTitle(taskTitle)
        setBackEnabled(true)
        findViewById<ImageView>(R.id.btn_delete).setOnClickListener { LogUtils.log("删除照片") }
    }

    override fun onBackClick() {
        finishWithResult()
    }

    /**
     * Loads the locally stored photos for flowId. If none remain, it also deletes the work order
     * for that flowId without waiting for that call's callback. The result code and finish run
     * inside the lookup callback in either case.
     */
    private fun finishWithResult() {
        AppDatabase.getInstance(MainApplication.getInstance()).getPhotosByFlowId(object : AbstractDbCallback() {
            override fun onPhotosLoaded(paths: List<DbRecords.PhotoPathBean>) {
                if (paths.isEmpty()) {
                    AppDatabase.getInstance(applicationContext).deleteWorkOrderByFlowId(object : AbstractDbCallback() {}, flowId)
                }
                setResult(RESULT_DELETE_CODE, Intent())
                finish()
            }
        }, flowId)
    }

    private fun showDeleteDialog() {
        DialogHelper.getInstance().showConfirmDialog(this, "", resources.getString(R.string.delete_content), resources.getString(R.string.delete_commit), resources.getString(R.string.delete_cancel), ContextCompat.getColor(this, R.color.color_F64848), ContextCompat.getColor(this, R.color.color_333333), object : DialogHelper.ConfirmDialogCallback {
            override fun onConfirm() {
                // The target is chosen by the pager's page when the user confirms, so page indices
                // must match positions in photos.
                val photoUploadBean = photos?.get(findViewById<ViewPager>(R.id.viewpager).currentItem)

                // If originalImg is non-empty, only the photo's id is sent, wrapped with taskTitle
                // and flowId as JSON. If it is empty, the else branch removes the photo locally by
                // systemTime.
                if (!TextUtils.isEmpty(photoUploadBean?.originalImg)) {
                    val list = arrayListOf(photoUploadBean!!.id)
                    SystemManager.getInstance().getSystem(MultitenantApi::class.java)
                            .removeReportPics(Gson().toJson(DeletePhotoBean(list, taskTitle, flowId)), object : HttpCallback.RequestCallback {
                                override fun onSuccess(response: String?) {
                                    // Switches to the UI thread before notifyPhotoDeleted changes
                                    // views and the list.
                                    runOnUiThread { notifyPhotoDeleted() }
                                }

                                override fun onError(message: String?, code: Int) {
                                    runOnUiThread { ToastUtils.show("删除失败!!!") }
                                }
                            })
                } else {
                    AppDatabase.getInstance(applicationContext).deletePhotoBySystemTime(object : AbstractDbCallback() {
                        override fun onPhotosDeleted() {
                            notifyPhotoDeleted()
                        }
                    }, photos!![findViewById<ViewPager>(R.id.viewpager).currentItem].systemTime)
                }
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Deleting the only remaining photo (page 0, size 1) closes the screen through
     * finishWithResult instead of leaving an empty pager. Otherwise the photo is removed from the
     * shared list and the adapter is told to rebuild. The button visibility is then worked out
     * from the current page as read again after the rebuild. For example, deleting B from [A, B,
     * C] on page 1 makes the check look at C, which now sits at index 1.
     */
    private fun notifyPhotoDeleted() {
        ToastUtils.show("删除成功")
        if (findViewById<ViewPager>(R.id.viewpager).currentItem == 0 && photos?.size == 1) {
            finishWithResult()
        } else {
            photos!!.removeAt(findViewById<ViewPager>(R.id.viewpager).currentItem)
            LogUtils.log("${findViewById<ViewPager>(R.id.viewpager).currentItem}")
            pagerAdapter?.notifyDataSetChanged()
            findViewById<ImageView>(R.id.btn_delete).visibility = if (photos!![findViewById<ViewPager>(R.id.viewpager).currentItem].isDeletable()) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun initViews() {
        // The start page must be a valid index into picturesList, because it is used directly as
        // photos[position] below.
        val position = intent.extras.getInt("currentPosition")
        photos = intent.extras.getSerializable("picturesList") as ArrayList<PhotoUploadBean>
        flowId = intent.extras.getString("flowId")
        // The adapter receives the same list instance held in photos.
        pagerAdapter = MyPagerAdapter(photos!!, this)
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewpager).currentItem = position

        // On the first page, the delete button also requires that no upload is running. Page
        // changes at onPageSelected check only isDeletable.
        findViewById<ImageView>(R.id.btn_delete).visibility = if (photos!![position].isDeletable() && !UploadPhotoSerivce.isUploading()) View.VISIBLE else View.INVISIBLE

        findViewById<ImageView>(R.id.btn_delete).setOnClickListener { showDeleteDialog() }

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                LogUtils.log("${findViewById<ViewPager>(R.id.viewpager).currentItem}")
                // Uses the page index passed to the callback to check whether that photo can be
                // deleted.
                findViewById<ImageView>(R.id.btn_delete).visibility = if (photos!![position].isDeletable()) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    companion object {
        /**
         * Sent by finishWithResult together with an empty Intent.
         */
        const val RESULT_DELETE_CODE = 1000
    }

    /**
     * Creates one ImageView per page and keeps no views of its own. The secondary constructor is
     * the one used here, and it fills both fields.
     */
    class MyPagerAdapter() : PagerAdapter() {
        private var list: ArrayList<PhotoUploadBean>? = null
        private var activity: AppCompatActivity? = null

        constructor(list: ArrayList<PhotoUploadBean>, activity: AppCompatActivity) : this() {
            this.list = list
            this.activity = activity
        }

        /**
         * Loads originalImg when it is set, otherwise imgpath. The same drawable serves as
         * placeholder, error and null-source image. The ImageView is both added to the container
         * and returned as the page key, which isViewFromObject matches by identity.
         */
        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            val photoUploadBean = list?.get(position)
            val imageView = ImageView(activity)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(activity).load(if (!TextUtils.isEmpty(photoUploadBean?.originalImg)) photoUploadBean!!.originalImg else photoUploadBean!!.imgpath).placeholder(R.drawable.error_showpicture).error(R.drawable.error_showpicture).fallback(R.drawable.error_showpicture).dontAnimate().into(imageView)
            container?.addView(imageView)
            return imageView
        }

        override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
            return view === `object`
        }

        // Makes the pager rebuild its pages after notifyDataSetChanged
        override fun getItemPosition(`object`: Any?): Int {
            return POSITION_NONE
        }

        override fun getCount(): Int {
            // The page count follows the shared list, so it drops as soon as a photo is removed
            // from it.
            return list!!.size
        }

        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
            // The object is the ImageView that instantiateItem returned, so removing it detaches
            // that page.
            container!!.removeView(`object` as View)
        }
    }
}
