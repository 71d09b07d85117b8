/*
 * Loads an image URL into an ImageView through Glide.
 */
package com.calroria.multitenant.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * 用 Glide 把网络图片加载到 ImageView。
 */
object ImageLoader {

    fun load(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
