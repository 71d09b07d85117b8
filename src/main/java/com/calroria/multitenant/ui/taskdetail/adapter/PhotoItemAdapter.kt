/*
 * Renders list items of type 1 as a row holding a nested photo grid in four columns, with a label
 * shown only for local photos. It implements IDelegateAdapter, so a host adapter asks
 * isForViewType to choose this delegate and then calls the create and bind methods.
 */
package com.calroria.multitenant.ui.taskdetail.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calroria.library.base.BaseRvBean
import com.calroria.library.base.IDelegateAdapter
import com.calroria.library.base.SuperViewHolder
import com.calroria.multitenant.R
import com.calroria.multitenant.entity.bean.PhotoUploadIngBean

class PhotoItemAdapter : IDelegateAdapter {

    override fun isForViewType(item: BaseRvBean?): Boolean {
        // A null item is never claimed, and only items of type 1 are.
        return item != null && item.type == 1
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SuperViewHolder {

        // Inflating with a null root means the layout_ attributes of the item's root view are not
        // applied; the annotation silences the lint warning for that.
        return PhotoViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_view_uploading, null))

    }

    /**
     * The casts assume that only PhotoViewHolder and PhotoUploadIngBean reach here. Each bind
     * builds a new PhotoGridAdapter and GridLayoutManager for the nested list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, item: BaseRvBean?) {

        holder as PhotoViewHolder
        item as PhotoUploadIngBean
        PhotoGridAdapter(holder.itemView.context).run photoAdapter@{

            val lm = GridLayoutManager(holder.itemView.context,4)
            holder.recyclerView.run {
                layoutManager = lm
                adapter = this@photoAdapter
            }

            holder.label.visibility = if(item.isLocalPhotos) View.VISIBLE else View.GONE
            // The nested grid's data is replaced with the item's imgList after the adapter is
            // attached.
            replaceItems(item.imgList)
        }

    }

    /**
     * The label and nested list are looked up once, when the holder is created.
     */
    class PhotoViewHolder(itemView: View) : SuperViewHolder(itemView) {

        val label = getView(R.id.tv) as TextView
        val recyclerView = getView(R.id.uploadrv) as RecyclerView
    }
}
