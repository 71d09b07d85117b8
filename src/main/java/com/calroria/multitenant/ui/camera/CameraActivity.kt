package com.calroria.multitenant.ui.camera

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.calroria.multitenant.R
import com.calroria.multitenant.base.BaseHiddenTitleActivity
import com.calroria.multitenant.entity.AbstractDbCallback
import com.calroria.multitenant.entity.bean.MessageEvent
import com.calroria.multitenant.entity.bean.PhotoUploadBean
import com.calroria.multitenant.entity.constant.SPConstant
import com.calroria.multitenant.entity.db.AppDatabase
import com.calroria.multitenant.entity.db.DbRecords
import com.calroria.multitenant.entity.db.entity.PhotoEntity
import com.calroria.multitenant.entity.db.entity.WorkOrderEntity
import com.calroria.multitenant.service.UploadPhotoSerivce
import com.calroria.multitenant.ui.adapter.PhotoUploadAdapter
import com.calroria.multitenant.utils.FileWriter
import com.calroria.multitenant.utils.PrefsUtils
import com.calroria.multitenant.utils.ToastUtils
import com.otaliastudios.cameraview.CameraListener
import kotlinx.android.synthetic.main.activity_camera.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 自主拍照: the photos of a survey, taken with the camera view. Each photo is kept in the flow's
 * folder under the app's files, recorded with its work order in the local database and uploaded by
 * UploadPhotoSerivce. The list shows the flow's photos still waiting in the database.
 */
class CameraActivity : BaseHiddenTitleActivity(), CameraCallback {

    private val flowId by lazy { intent.getStringExtra("flowid") ?: "" }
    private val carNumber by lazy { intent.getStringExtra("carnumber") ?: "" }
    private val userName by lazy { PrefsUtils.get(this, SPConstant.LOGIN_NAME, "") as String }
    private val database by lazy { AppDatabase.getInstance(this) }
    private val adapter by lazy { PhotoUploadAdapter(this) }

    override fun getLayoutId(): Int = R.layout.activity_camera

    override fun initViews() {
        camera_list.layoutManager = LinearLayoutManager(this)
        camera_list.adapter = adapter
        adapter.setOnPhotoActionListener(object : PhotoUploadAdapter.OnPhotoActionListener {
            override fun onDelete(time: String) {
                database.deletePhotoBySystemTime(object : AbstractDbCallback() {
                    override fun onPhotosDeleted() {
                        loadPhotos()
                    }
                }, time)
            }

            override fun onRetry() {
                UploadPhotoSerivce.retry(this@CameraActivity)
            }
        })
        camera_view.a(object : CameraListener() {
            override fun onPictureTaken(jpeg: ByteArray?) {
                savePhoto(jpeg)
            }
        })
        camera_take.setOnClickListener { camera_view.i() }
        camera_finish.setOnClickListener { finish() }
    }

    /**
     * The file is named after the time of the shot, which is also the photo's systemTime.
     */
    private fun savePhoto(jpeg: ByteArray?) {
        if (jpeg == null || jpeg.isEmpty()) {
            onResult("", "拍摄失败", "false")
            return
        }
        val dir = File(filesDir, flowId)
        dir.mkdirs()
        val path = File(dir, "${System.currentTimeMillis()}.jpg").absolutePath
        if (FileWriter.write(path, jpeg)) {
            onResult(path, "拍摄成功", "true")
        } else {
            onResult(path, "照片保存失败", "false")
        }
    }

    /**
     * A photo that was kept is recorded under its work order and the upload is started.
     */
    override fun onResult(imagePath: String, message: String, isSucceed: String) {
        if (isSucceed != "true") {
            ToastUtils.show(message)
            return
        }
        val workOrder = WorkOrderEntity()
        workOrder.userName = userName
        workOrder.flowId = flowId
        val photo = PhotoEntity()
        photo.userName = userName
        photo.flowId = flowId
        photo.path = imagePath
        photo.status = "1"
        photo.source = "camera"
        photo.carNumber = carNumber
        photo.systemTime = File(imagePath).nameWithoutExtension
        // A work order already recorded for the flow is kept as it is.
        database.insertWorkOrder(object : AbstractDbCallback() {
            override fun onWorkOrderChanged() {
                database.insertPhotos(object : AbstractDbCallback() {
                    override fun onPhotosInserted() {
                        loadPhotos()
                        startService(Intent(this@CameraActivity, UploadPhotoSerivce::class.java))
                    }
                }, photo)
            }
        }, workOrder)
    }

    /**
     * Shows the flow's photos with their upload state; a flow left without photos loses its work
     * order.
     */
    private fun loadPhotos() {
        database.getPhotosByFlowId(object : AbstractDbCallback() {
            override fun onPhotosLoaded(paths: List<DbRecords.PhotoPathBean>) {
                if (paths.isEmpty()) {
                    database.deleteWorkOrderByFlowId(AbstractDbCallback(), flowId)
                }
                adapter.replaceItems(paths.map {
                    val photo = it as PhotoEntity
                    PhotoUploadBean(photo.path, "", photo.status, photo.systemTime, true)
                })
            }
        }, flowId)
    }

    /**
     * Each photo the service is done with changes the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        loadPhotos()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        camera_view.c()
        loadPhotos()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        camera_view.d()
    }

    override fun onDestroy() {
        super.onDestroy()
        camera_view.e()
    }
}
