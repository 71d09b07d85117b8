/*
 * Shows a grid of photos, loading each PhotoUploadBean's imgpath with Glide into a cell. A tap in
 * the grid is not handled locally; it is turned into an OnClickEvent posted on the default
 * EventBus.
 */
package com.calroria.multitenant.ui.taskdetail.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.calroria.library.base.SuperViewHolder
import com.calroria.multitenant.R
import com.calroria.multitenant.entity.bean.OnClickEvent
import com.calroria.multitenant.entity.bean.PhotoUploadBean
import com.calroria.multitenant.ui.adapter.BaseRecyclerAdapter
import com.calroria.multitenant.utils.ClickCallback
import com.calroria.multitenant.utils.ClickListenerAdapter
import org.greenrobot.eventbus.EventBus

class PhotoGridAdapter(mContext: Context):BaseRecyclerAdapter<PhotoUploadBean>(mContext) {

   override fun getLayoutId(): Int {
           return R.layout.item_view_photo
        }

    /**
     * The bean is read by position from items, so position must be a valid index into the current
     * list.
     */
    override fun convert(holder: SuperViewHolder, position: Int) {
        val bean = items[position]

        val imageView = holder.getView(R.id.imgView) as ImageView

        // The placeholder, error and fallback images are one drawable, so a loading image, a
        // failed load and a null path all look the same; dontAnimate drops the transition.
        Glide.with(mContext)
                .load(bean.imgpath)
                .placeholder(R.drawable.error_showpicture)
                .error(R.drawable.error_showpicture)
                .fallback(R.drawable.error_showpicture)
                .centerCrop()
                .dontAnimate()
                .into(imageView)

        // Each bind sets a new listener, so the position and bean captured in the closure are the
        // ones from the latest bind of this view.
        imageView.setOnClickListener (ClickListenerAdapter(object : ClickCallback {
            override fun onClick(v: View?) {

                // The click is not handled here. It posts the bound position and whether the photo
                // is a local one (no server original) on the default EventBus for subscribers.
                val clickEvent = OnClickEvent()
                clickEvent.position = position
                clickEvent.isLocal = bean.originalImg.isNullOrEmpty()
                EventBus.getDefault().post(clickEvent)
            }
        }))
    }
}
