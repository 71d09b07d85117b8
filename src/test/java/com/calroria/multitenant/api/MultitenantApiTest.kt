/*
 * Tests the client that screens obtain from SystemManager, run against the replacement server. One
 * test checks that alias interfaces resolve to the same objects. The other signs in, reads a page
 * and checks failure codes, including one after the server is stopped. The call helper turns the
 * asynchronous callback into one string by idling the main looper, so results posted there are
 * delivered inside the test.
 */
package com.calroria.multitenant.api

import android.os.Looper
import com.calroria.library.base.SystemManager
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.https.HttpCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The client as the screens get it from SystemManager, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class MultitenantApiTest {
    private val systems = SystemManager.getInstance()
    private val api = systems.getSystem(MultitenantApi::class.java)

    /** Runs one call and returns "success:json" or "failure:code:err". */
    private fun call(request: (HttpCallback.RequestCallback) -> Unit): String {
        var result: String? = null
        request(object : HttpCallback.RequestCallback {
            override fun onSuccess(json: String) { result = "success:$json" }
            override fun onFailure(err: String, code: Int) { result = "failure:$code:$err" }
        })
        // Up to 250 rounds with 20 ms sleeps, about 5 s, before the test fails with no callback.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no callback")
    }

    @Test
    fun aliasesGiveOneObject() {
        assertSame(api, systems.getSystem(SystemHttpRequest::class.java))
        val location = systems.getSystem(LocationSystem::class.java)
        assertSame(location, systems.getSystem(SystemBaiduLocation::class.java))
        assertSame(location, systems.getSystem(SystemBaiduLoc::class.java))
    }

    @Test
    fun signInPagesAndFailures() {
        val server = TestServer.start()
        try {
            // The credentials go as a raw JSON string; a wrong password comes back through
            // onFailure with code 401 and the server's message.
            val user = JSONObject(call { api.loginBusinessAccount("""{"loginName":"shop01","password":"123456"}""", it) }.removePrefix("success:"))
            assertEquals("A1001", user.getString("accountId"))
            assertEquals("顺安汽修厂", user.getString("orgName"))
            assertEquals("failure:401:用户名或密码错误", call { api.loginBusinessAccount("""{"loginName":"shop01","password":"x"}""", it) })

            // Page 1 with size 2 of untreated reports holds a single report, F0002, in the sample
            // data.
            val page = JSONArray(call { api.getBusinessReports("A1001", 1, 2, "untreated", it) }.removePrefix("success:"))
            assertEquals(1, page.length())
            assertEquals("F0002", page.getJSONObject(0).getString("flowId"))
        } finally {
            server.stop()
        }
        // Called after stop: with nothing listening, the client reports code 1002 with 网络断开
        // through onFailure.
        assertEquals("failure:1002:网络断开", call { api.getReportStateForBusiness(it) })
    }
}
