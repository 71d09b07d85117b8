/*
 * Captures a photo with the camera view, saves it as a JPEG and sends it for plate recognition,
 * returning the answer to the calling screen. A tap on the capture button shows the loading view
 * and calls cameraView.i(). The listener registered in setupCameraListener then receives the bytes
 * in onPictureTaken. Non-empty bytes go to savePhotoFile, which writes them to disk and, only if
 * the write succeeds, passes them to recognizeCarNumber.
 */
package com.calroria.multitenant.ui.ocrcarnumber

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Button
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.Gesture
import com.otaliastudios.cameraview.GestureAction
import com.otaliastudios.cameraview.Size
import com.calroria.multitenant.R
import com.calroria.multitenant.api.Base64Encoder
import com.calroria.multitenant.api.MultitenantApi
import com.calroria.multitenant.base.BaseHiddenTitleActivity
import com.calroria.multitenant.https.HttpCallback
import com.calroria.multitenant.utils.FileUtils
import com.calroria.multitenant.utils.FileWriter
import com.calroria.multitenant.utils.ToastUtils
import com.calroria.multitenant.widget.LoadingView
import kotlinx.android.synthetic.main.activity_ocr_car_num.*
import java.io.File

class OcrCarNumActivity : BaseHiddenTitleActivity() {

    private val isVideoSurvey: Boolean by lazy {
        intent.getBooleanExtra("isvideosurvey", true)
    }

    private val mLoadingView: LoadingView by lazy {
        // Built on first use, so the instance shown by the button handler is the same one later
        // dismissed by the empty-capture, failed-write, success or error path.
        LoadingView(this, "正在识别中....", 0)
    }

    override fun getLayoutId(): Int = R.layout.activity_ocr_car_num

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        cameraView.mapGesture(Gesture.SCROLL_VERTICAL, GestureAction.FOCUS_WITH_MARKER)

        // Quality 50 keeps the byte array small before Base64 encoding, which grows it by about a
        // third: a 300 KB JPEG becomes roughly 400 KB of request text.
        cameraView.setCropOutput(true)
        cameraView.setJpegQuality(50)

        findViewById<Button>(R.id.takepiture).setOnClickListener {
            pictureSize = cameraView.getPictureSize()
            mLoadingView.show()
            cameraView.i()
        }
        setupCameraListener()
    }

    override fun onBackClick() {
        super.onBackClick()
        finish()
    }

    override fun initViews() {
        setFullScreen(true)
    }


    private var pictureSize: Size? = null


    override fun onLoadFinished() {

    }

    //用于设置相机相关的监听
    private fun setupCameraListener() {
        cameraView.a(object : CameraListener() {

            override fun onCameraOpened(options: CameraOptions?) {
                super.onCameraOpened(options)
            }

            override fun onPictureTaken(jpeg: ByteArray?) {
                super.onPictureTaken(jpeg)
                pictureSize = cameraView.getPictureSize()
                if (jpeg != null && jpeg.isNotEmpty()) {
                    savePhotoFile(jpeg)
                } else {
                    // Reached when the listener gets null or zero bytes; the loading view is
                    // closed so the user can tap again.
                    cameraView.c()
                    mLoadingView.dismiss()
                    ToastUtils.showShort("拍摄失败")
                }
                pictureSize = null
            }

            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)
                Log.e("onCameraError", exception.toString())
            }

            override fun onOrientationChanged(orientation: Int) {
                Log.d("onOrientationChanged", orientation.toString())
            }
        })
    }

    private fun savePhotoFile(jpeg: ByteArray) {
        // Uses an OcrPhoto folder under external storage when it is mounted, otherwise under the
        // app's private files directory.
        val rootDirPath = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            //如果外部储存可用
            val externalStorageDirectory = Environment.getExternalStorageDirectory()//获取跟目录
            externalStorageDirectory.absolutePath + File.separator + "OcrPhoto"

        } else {   //直接存在/data/data里，非root手机是看不到的
            filesDir.absolutePath + File.separator + "OcrPhoto"
        }
        val photoDir = File(rootDirPath)
        if (!photoDir.exists()) {
            photoDir.mkdir()
        }
        // Named by the current time in milliseconds, so successive captures get their own files in
        // the folder.
        val output = File(photoDir, "${System.currentTimeMillis()}.jpg")
        Log.d(FileUtils.TAG, "takePhoto: ${output.absolutePath}")
        val photoPath = output.absolutePath
        // FileWriter.write reports success as a Boolean; recognition runs only on true, and it
        // sends the in-memory bytes, not the saved file.
        if (FileWriter.write(photoPath, jpeg)) {
            recognizeCarNumber(jpeg)
        } else {
            mLoadingView.dismiss()
            ToastUtils.show("SDCard写入失败，内存可能不足")
        }
    }


    fun recognizeCarNumber(jpeg: ByteArray?) {
        val base64Op = getSystem(Base64Encoder::class.java)
        val base64String = base64Op.encode(jpeg)
        var api = getSystem(MultitenantApi::class.java)
        // The Base64 text is sent inside a data URI string; both callbacks switch to the UI thread
        // before touching views or finishing.
        api.recognizeCarNumber("data:image/png;base64,$base64String", object : HttpCallback.RequestCallback {
            override fun onSuccess(json: String) {
                runOnUiThread {
                    mLoadingView.dismiss()
                    val intent = Intent()
                    // The raw JSON response is returned unparsed under "carnumber" with result
                    // code 1003.
                    intent.putExtra("carnumber", json)
                    setResult(1003, intent)
                    finish()
                }
            }

            override fun onError(err: String, code: Int) {
                runOnUiThread {
                    ToastUtils.show(err)
                    mLoadingView.dismiss()
                    // No setResult is made here, so the caller receives the default canceled
                    // result.
                    finish()
                }
            }

        })
    }


    override fun onStart() {
        super.onStart()
        // cameraView.c() also runs after an empty capture in onPictureTaken.
        cameraView.c()
    }

    override fun onStop() {
        super.onStop()
        cameraView.d()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraView.e()
    }
}
