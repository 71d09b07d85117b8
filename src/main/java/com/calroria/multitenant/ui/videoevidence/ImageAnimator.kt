/*
 * Pops an ImageView up at a point at 1.36 times its size and fully opaque, then after 300 ms
 * shrinks it back while fading it out over 300 ms.
 */
package com.calroria.multitenant.ui.videoevidence

import android.graphics.Point
import android.widget.ImageView

fun ImageView.flyToPoint(point: Point) {
    clearAnimation()
    // The half-size offset centres the view on the point. For example, width 100 at x 400 gives
    // translationX 350.
    val startX: Float = (point.x - width / 2).toFloat()
    val startY: Float = (point.y - height / 2).toFloat()
    translationX = startX
    translationY = startY
    scaleX = 1.36f
    scaleY = 1.36f
    alpha=1f
    // 动画效果
    animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(0f)
            .setDuration(300)
            .setStartDelay(300)
            .setListener(null)
            .start()
}

/**
 * Lets Kotlin callers write ImageAnimator.flyToPoint(view, point).
 */
object ImageAnimator {
    fun flyToPoint(view: ImageView, point: Point) = view.flyToPoint(point)
}
