/*
 * Drives a minimal BaseRecyclerAdapter subclass through addAll, removeItem, replaceItems and
 * clear. After each step it checks the items joined into one string together with the observer
 * notifications that step produced. A layout id of 0 and an empty convert are enough because the
 * adapter never creates views here.
 */
package com.calroria.multitenant.ui.adapter

import android.support.v7.widget.RecyclerView
import com.calroria.library.base.SuperViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** add, replace, remove and clear: the items and the notification each one documents. */
@RunWith(RobolectricTestRunner::class)
class BaseRecyclerAdapterTest {

    @Test
    fun eachChangeNotifiesAsDocumented() {
        val adapter = object : BaseRecyclerAdapter<String>(RuntimeEnvironment.getApplication()) {
            override fun getLayoutId() = 0
            override fun convert(holder: SuperViewHolder, position: Int) {}
        }
        val events = ArrayList<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { events.add("all") }
            override fun onItemRangeInserted(start: Int, count: Int) { events.add("inserted $start+$count") }
            override fun onItemRangeRemoved(start: Int, count: Int) { events.add("removed $start+$count") }
            override fun onItemRangeChanged(start: Int, count: Int) { events.add("changed $start+$count") }
        })
        // Each step resets events first, so "acd [removed 3+1]" reads as the items and then only
        // that action's notifications.
        fun step(action: () -> Unit): String {
            events.clear()
            action()
            return adapter.items.joinToString("") + " " + events
        }

        assertEquals("ab [inserted 0+2]", step { adapter.addAll(listOf("a", "b")) })
        // Appended ranges start at the old size: 2 items plus 3 more gives inserted 2+3.
        assertEquals("abcde [inserted 2+3]", step { adapter.addAll(listOf("c", "d", "e")) })
        // Empty and null lists are both ignored, with no notification at all.
        assertEquals("abcde []", step { adapter.addAll(emptyList()); adapter.addAll(null) })
        // rows below a removed one are rebound; removing the last row needs no rebinding
        assertEquals("acde [removed 1+1, changed 1+3]", step { adapter.removeItem(1) })
        assertEquals("acd [removed 3+1]", step { adapter.removeItem(3) })
        // replaceItems and clear notify the whole data set rather than a range.
        assertEquals("xy [all]", step { adapter.replaceItems(listOf("x", "y")) })
        assertEquals(" [all]", step { adapter.clear() })
        assertEquals(0, adapter.itemCount)
    }
}
