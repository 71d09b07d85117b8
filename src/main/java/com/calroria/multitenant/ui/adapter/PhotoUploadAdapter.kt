/*
 * Binds each PhotoUploadBean in a recycler list to a row with its image, an upload status label,
 * delete and retry buttons, a progress bar and a speed label. convert picks the row's look from
 * the bean's uploadstatus string: "0" shows the failed state and wires delete and retry, "1" a
 * waiting state, and "2" an uploading state that steps the bar through delayed posts and shows
 * random speeds. Delete and retry reach the host only through the listener given to
 * setOnPhotoActionListener. formatSpeed and getUidRxKb compute a receive rate from TrafficStats,
 * keeping the previous reading in lastRxKb and lastTime between calls.
 */
package com.calroria.multitenant.ui.adapter

import android.content.Context
import android.net.TrafficStats
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.calroria.library.base.SuperViewHolder
import com.calroria.multitenant.R
import com.calroria.multitenant.entity.bean.PhotoUploadBean
import java.util.Random

/**
 * getLayoutId 方法是把布局文件返回父类，
 * 最主要的是重写 convert 方法，把你对Item中的View的操作写在里面就可以了
 */
class PhotoUploadAdapter(mContext: Context) : BaseRecyclerAdapter<PhotoUploadBean>(mContext) {
    /**
     * Null until setOnPhotoActionListener is called; the click handlers use ?. so taps before then
     * do nothing.
     */
    private var listener: OnPhotoActionListener? = null
    /**
     * Reads the device's total transmitted byte count once, when the adapter is constructed; toInt
     * keeps only the low 32 bits of the Long count.
     */
    var totalTxBytes = TrafficStats.getTotalTxBytes().toInt()

    override fun getLayoutId(): Int {
        return R.layout.item_view_photoupload
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SuperViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Statuses other than "0", "1" and "2" only load the image, so the rest of a reused row keeps
     * whatever its previous binding left.
     */
    override fun convert(holder: SuperViewHolder, position: Int) {
        val photoUploadBean = items[position]
        val iv_uploadimg = holder.getView<ImageView>(R.id.iv_uploadimg)
        val tv_uploadtype = holder.getView<TextView>(R.id.tv_uploadtype)
        val tv_delete = holder.getView<TextView>(R.id.tv_delete)
        val tv_retry = holder.getView<TextView>(R.id.tv_retry)
        val pb_upload = holder.getView<ProgressBar>(R.id.pb_upload)
        val tv_netspeed = holder.getView<TextView>(R.id.tv_netspeed)
        // dontAnimate skips Glide's transition, and centerCrop fills the view from imgpath.
        Glide.with(mContext).load(photoUploadBean.imgpath).centerCrop().dontAnimate().into(iv_uploadimg)
        when (photoUploadBean.uploadstatus) {
            "0" -> {
                tv_uploadtype.setVisibility(View.VISIBLE)
                tv_uploadtype.setText(mContext.getResources().getString(R.string.upload_fail))
                tv_uploadtype.setTextColor(mContext.getResources().getColor(R.color.color_F64848))
                tv_delete.setVisibility(View.VISIBLE)
                tv_retry.setVisibility(View.VISIBLE)
                tv_netspeed.setVisibility(View.GONE)
                pb_upload.setProgress(0)
                tv_delete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // The bean's systemTime is the only key handed to the host to identify
                        // which item to delete.
                        listener?.onDelete(photoUploadBean.systemTime)
                    }
                })
                tv_retry.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Carries no item data, so the host decides what to retry.
                        listener?.onRetry()
                    }
                })
            }
            "1" -> {
                tv_uploadtype.setVisibility(View.VISIBLE)
                tv_uploadtype.setText(mContext.getResources().getString(R.string.upload_waiting))
                tv_uploadtype.setTextColor(mContext.getResources().getColor(R.color.color_333333))
                tv_delete.setVisibility(View.GONE)
                tv_retry.setVisibility(View.GONE)
                tv_netspeed.setVisibility(View.GONE)
                pb_upload.setProgress(0)
            }
            "2" -> {
                tv_uploadtype.setVisibility(View.VISIBLE)
                tv_uploadtype.setText(mContext.getResources().getString(R.string.upload_uploading))
                tv_uploadtype.setTextColor(mContext.getResources().getColor(R.color.color_F64848))
                tv_delete.setVisibility(View.GONE)
                tv_retry.setVisibility(View.GONE)
                tv_netspeed.setVisibility(View.VISIBLE)
                // 模拟上传进度和网速
                var curProgress = 20
                // Starts at 20 and steps 40, 60, 80, 100, one step every 80 ms, posted so that
                // binding does not hold the calling thread.
                while (curProgress < 100) {
                    curProgress += 20
                    val progress = curProgress
                    // progress is a fresh val each pass so each lambda captures its own step; the
                    // delay is (progress - 20) * 4, so 40 runs at 80 ms and 100 at 320 ms.
                    pb_upload.postDelayed({
                        pb_upload.setProgress(progress)
                        // nextInt(100) gives 0 to 99, so the label shows 100 to 199 kb/s.
                        var newSpeed = "${Random().nextInt(100) + 100}kb/s"
                        tv_netspeed.setText(newSpeed)
                    }, (progress - 20) * 4L)
                }
            }
        }
    }

    /**
     * Passing null clears the listener, after which delete and retry taps do nothing.
     */
    fun setOnPhotoActionListener(clickListener: OnPhotoActionListener?) {
        Log.d(LogTag.tag, "setOnReportClickListener: ")
        listener = clickListener
    }

    interface OnPhotoActionListener {
        fun onDelete(time: String)
        fun onRetry()
    }

    /**
     * lastRxKb and lastTime both start at 0, so the first formatSpeed call measures against a zero
     * reading.
     */
    private var lastRxKb: Long = 0
    private var lastTime: Long = 0

    // 根据两次调用之间接收的数据量计算网速
    fun formatSpeed(uid: Int): String {
        val rxKb = getUidRxKb(uid)
        val time = System.currentTimeMillis()
        // When two calls land in the same millisecond the divisor falls back to time itself
        // instead of zero; otherwise, for example, 50 KB over 500 ms gives 1000 * 50 / 500 = 100,
        // using Long integer division.
        val kbPerSecond = 1000 * (rxKb - lastRxKb) / if (time == lastTime) time else time - lastTime
        lastTime = time
        lastRxKb = rxKb
        return kbPerSecond.toString() + " kb/s"
    }

    /**
     * TrafficStats.getUidRxBytes counts bytes received by the uid since device boot, so callers
     * compare readings rather than use one alone.
     */
    fun getUidRxKb(uid: Int): Long {
        val rxBytes = TrafficStats.getUidRxBytes(uid)
        // Returns 0 when per-uid stats are unsupported; otherwise integer-divides the uid's received
        // bytes by 1024, so 2047 bytes gives 1.
        return if (rxBytes == TrafficStats.UNSUPPORTED.toLong()) 0 else rxBytes / 1024
    }
}
