/*
 * Checks that ThrottledClickListener passes the first tap and drops those that follow the last
 * passed one too soon.
 */
package com.calroria.multitenant.utils

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThrottledClickListenerTest {

    @Test
    fun dropsTapsCloserThanTheInterval() {
        var clicks = 0
        val listener = ThrottledClickListener(object : ClickAction {
            override fun onClick(view: View?) { clicks++ }
        })
        val counts = ArrayList<Int>()
        // idleFor advances the looper clock, putting taps at 0, 0, 999, 1000 and 2000 ms; only the
        // repeated tap at 0 and the one at 999 are dropped.
        for (wait in longArrayOf(0, 0, 999, 1, 1000)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
            listener.onClick(null)
            counts.add(clicks)
        }
        // the first tap counts; the interval runs from the last tap that counted
        assertEquals(listOf(1, 1, 1, 2, 3), counts)
    }
}
