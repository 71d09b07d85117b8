/*
 * Runnable that fetches an image through Glide at full size and stores it as a JPEG file. The
 * listener first gets the bitmap, then the saved path; any exception instead ends in
 * onDownLoadFailed.
 */
package com.calroria.multitenant.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import java.io.File
import java.io.FileOutputStream

/**
 * 在工作线程里下载图片（理赔单），保存为 JPEG 文件并回报路径。
 * 用法：`Thread(ImageDownloader(context, url, listener)).start()`；回调在该工作线程上。
 */
class ImageDownloader(private val context: Context, private val url: String,
                      private val listener: DownloadListener) : Runnable {

    interface DownloadListener {
        fun onDownLoadSuccess(path: String)

        fun onBitmapLoaded(bitmap: Bitmap)

        fun onDownLoadFailed()
    }

    override fun run() {
        try {
            // get() blocks until Glide has the image, which is why this must run off the main
            // thread. SIZE_ORIGINAL keeps the source dimensions.
            val bitmap = Glide.with(context).load(url).asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
            // The bitmap is delivered before the file is written, so a later write error calls
            // onDownLoadFailed after onBitmapLoaded has already run.
            listener.onBitmapLoaded(bitmap)
            // When external storage is unavailable, getExternalFilesDir returns null and the
            // internal files dir is used instead.
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
            dir.mkdirs()
            // The file name is the current time in milliseconds, for example 1500000000000.jpg.
            val file = File(dir, "${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            listener.onDownLoadSuccess(file.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onDownLoadFailed()
        }
    }
}
