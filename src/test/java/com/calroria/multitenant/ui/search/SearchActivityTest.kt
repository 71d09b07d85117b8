package com.calroria.multitenant.ui.search

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.calroria.multitenant.R
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.ui.main.MainActivity
import com.calroria.multitenant.ui.taskdetail.TaskDetailActivity
import com.calroria.multitenant.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun signIn() {
        PreferenceUtils.saveUserInfo("""{"accountId":"A1001"}""")
        PreferenceUtils.saveLoginInfo("""{"loginName":"shop01","password":"123456"}""")
    }

    @Test
    fun keywordListsItsSurveys() {
        val server = TestServer.start(File("src/test/resources/search-data.json"))
        try {
            signIn()
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitFor { false }
            main.findViewById<View>(R.id.title_search).performClick()
            val intent = shadowOf(main).nextStartedActivity
            println("started: " + intent)
            val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
            val searchView = activity.findViewById<SearchView>(R.id.searchView)
            println("focus: " + searchView.hasFocus() + " " + activity.currentFocus)
            val content = activity.findViewById<TextView>(R.id.content)
            println("content: " + content.text)
            searchView.setQuery("b1", true)
            val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
            waitFor { list.visibility == View.VISIBLE }
            println("items: " + list.adapter!!.itemCount + " children " + list.childCount)
            for (i in 0 until list.childCount) {
                val row = list.getChildAt(i)
                val plate = row.findViewById<TextView?>(R.id.carNumber)
                println("row $i: " + plate?.text + " " + row.findViewById<TextView?>(R.id.btn_status)?.text + " call " + row.findViewById<View?>(R.id.iv_call)?.visibility)
            }
            val row = list.getChildAt(1)
            row.findViewById<View>(R.id.iv_call).performClick()
            println("perm: " + shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList())
            row.performClick()
            val detail = shadowOf(activity).nextStartedActivity
            println("detail: " + detail + " " + detail?.extras)
            searchView.setQuery("", false)
            println("content: " + content.text + " " + list.visibility)
            activity.findViewById<View>(R.id.finish).performClick()
            println("finishing " + activity.isFinishing)
        } finally {
            server.stop()
        }
    }
}
