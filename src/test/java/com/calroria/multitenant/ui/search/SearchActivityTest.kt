/*
 * Drives the search screen under Robolectric against a test server loaded from search-data.json,
 * after storing a signed-in user in preferences before each test. The first test opens search from
 * the main screen's icon and checks the first page of results, one row's status, its call button
 * and its detail launch. It then runs a second query and clears the box. The second test checks
 * the no-match text, then stops the server so the next query shows the network-error text. Each
 * test stops its server in a finally block, so a failed assertion does not leave it running.
 */
package com.calroria.multitenant.ui.search

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.ui.main.MainActivity
import com.calroria.multitenant.ui.taskdetail.TaskDetailActivity
import com.calroria.multitenant.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Search by plate, from the main screen's search icon, against the replacement server (search-data.json). */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    /**
     * The shared helper's result is compared with == true, so a timeout and a null result both
     * fail the assertion here.
     */
    private fun waitFor(cond: () -> Boolean) = assertTrue(com.calroria.multitenant.waitFor(cond) == true)

    /** The rows of the list, without the list's refresh header and load-more footer. */
    private fun rows(list: RecyclerView) = list.adapter!!.itemCount - 2

    /**
     * Child index row + 1 skips the header view, so row 0 is child 1. This only holds while the
     * list shows from its top without scrolling.
     */
    private fun plate(list: RecyclerView, row: Int) = list.getChildAt(row + 1).findViewById<TextView>(R.id.carNumber).text.toString()

    @Before
    fun signIn() {
        // The account id A1001 decides which plates the fixture's search returns, and the counts
        // asserted below depend on it.
        PreferenceUtils.saveUserInfo("""{"accountId":"A1001"}""")
        PreferenceUtils.saveLoginInfo("""{"loginName":"shop01","password":"123456"}""")
    }

    @Test
    fun keywordListsTheAccountsSurveys() {
        val server = TestServer.start(File("src/test/resources/search-data.json"))
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The search icon is clicked only after the application-wide report state list has
            // content.
            waitFor { MainApplication.mInstance.reportStateList.isNotEmpty() }
            main.findViewById<View>(R.id.title_search).performClick()
            // The search screen is built from the intent that the click recorded, so it gets the
            // same extras the main screen put on it.
            val activity = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val searchView = activity.findViewById<SearchView>(R.id.searchView)
            val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
            val content = activity.findViewById<TextView>(R.id.content)
            // The query box must already have focus when the screen opens, before anything is
            // typed.
            assertTrue(searchView.hasFocus())

            // 11 of A1001's plates and one of A1002's hold "B1": page 1 holds 10 of the account's
            searchView.setQuery("b1", true)
            waitFor { list.visibility == View.VISIBLE }
            assertEquals(10, rows(list))
            assertEquals("粤B10000", plate(list, 0))
            // Child 1 is the first result row, the same row that plate(list, 0) reads.
            val row = list.getChildAt(1)
            assertEquals("未处理", row.findViewById<TextView>(R.id.btn_status).text.toString())
            row.findViewById<View>(R.id.iv_call).performClick()
            // Only CALL_PHONE is requested. The shadow records the request instead of showing a
            // system dialog.
            assertEquals(listOf(Manifest.permission.CALL_PHONE),
                    shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
            row.performClick()
            val detail = shadowOf(activity).nextStartedActivity
            assertEquals(TaskDetailActivity::class.java.name, detail.component!!.className)
            // The row's flow id travels to the detail screen as the "flowid" extra.
            assertEquals("F00", detail.getStringExtra("flowid"))

            // a new search replaces the rows
            searchView.setQuery("a88", true)
            // Waiting for exactly one row also proves the earlier ten were replaced, not appended.
            waitFor { rows(list) == 1 }
            assertEquals("粤A88888", plate(list, 0))

            // Clearing the box without submitting (false) is enough to bring back the default text
            // and hide the list.
            searchView.setQuery("", false)
            assertEquals(activity.getString(R.string.search_default), content.text.toString())
            assertEquals(View.GONE, list.visibility)
            activity.findViewById<View>(R.id.finish).performClick()
            assertTrue(activity.isFinishing)
        } finally {
            server.stop()
        }
    }

    @Test
    fun noMatchThenNetworkError() {
        val server = TestServer.start(File("src/test/resources/search-data.json"))
        // This screen is built with no intent from the main screen, so it starts without the
        // extras the first test passes.
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val searchView = activity.findViewById<SearchView>(R.id.searchView)
        val content = activity.findViewById<TextView>(R.id.content)
        try {
            searchView.setQuery("z9", true)
            waitFor { content.text == activity.getString(R.string.search_nodata) }
        } finally {
            server.stop()
        }
        // The server is already stopped, so this query's request fails. The error text replaces
        // the no-data text, and the list stays hidden.
        searchView.setQuery("b1", true)
        waitFor { content.text == activity.getString(R.string.network_err) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recyclerview).visibility)
    }
}
