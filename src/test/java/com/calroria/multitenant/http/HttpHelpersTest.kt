/*
 * Checks JsonBuilder's put variants and factory methods by comparing serialised output. It then
 * posts through RequestManager to the replacement server and records StartCallback events. The
 * post helper waits until something beyond onStart arrives, so each list holds start plus the
 * first outcome. A success, a server-side rejection and a post after the server has stopped each
 * land in a different callback.
 */
package com.calroria.multitenant.http

import android.os.Looper
import com.calroria.multitenant.TestServer
import com.calroria.multitenant.http.api.StartCallback
import com.calroria.multitenant.http.custom.RequestManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** JsonBuilder's put rules, and RequestManager.post through ApiService and RequestSubscriber. */
@RunWith(RobolectricTestRunner::class)
class HttpHelpersTest {

    @Test
    fun jsonBuilderLeavesOutWhatItsCommentsSay() {
        val json = JsonBuilder.create()
            .put("a", "x").put("gone", "y").put("gone", null)
            .putSilently("s", "v").putSilently("s", null).putSilently("nan", Double.NaN)
            .putInt("zero", 0).putInt("n", 3)
            .putIfNotNull("nil", null).putIfNotNull("b", true)
            .putMap("emptyMap", emptyMap<String, Any>()).putMap("m", mapOf("k" to 1))
            .putCollection("emptyList", emptyList<Any>()).putCollection("l", listOf(1, 2))
        // Expected: put with null removes the earlier value, putSilently ignores null and NaN,
        // putInt drops zero, putIfNotNull drops null, and empty maps and collections are omitted;
        // both sides go through JSONObject.toString, so key order is serialised the same way.
        assertEquals(JSONObject("""{"a":"x","s":"v","n":3,"b":true,"m":{"k":1},"l":[1,2]}""").toString(), json.toString())

        assertEquals("""{"k":"v"}""", JsonBuilder.fromMap(mapOf("k" to "v")).toJsonString())
        assertEquals("""{"k":[1]}""", JsonBuilder.fromString("""{"k":[1]}""").toJsonString())
        // fromString gives an empty object, not an exception, for a JSON array or for unparsable
        // text.
        assertEquals("{}", JsonBuilder.fromString("[1,2]").toJsonString())
        assertEquals("{}", JsonBuilder.fromString("not json").toJsonString())
    }

    /** Posts one body and returns the callback events in order. */
    private fun post(path: String, body: String): List<String> {
        val events = ArrayList<String>()
        RequestManager.getInstance().post(RuntimeEnvironment.getApplication(), object : StartCallback<JSONObject> {
            override fun onStart() { events.add("start") }
            override fun onSuccess(response: String) { events.add("success:$response") }
            override fun onFailure(errorInfo: String) { events.add("failure:$errorInfo") }
            override fun onError(errorInfo: String) { events.add("error:$errorInfo") }
            override fun onNext(t: JSONObject?) { events.add("next") }
        }, path, JSONObject(body))
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            // A size above 1 means start plus one outcome; any later event is not waited for.
            if (events.size > 1) break
            Thread.sleep(20)
        }
        return events
    }

    @Test
    fun postRoutesEachReplyToItsCallback() {
        val server = TestServer.start()
        try {
            assertEquals(listOf("start", """success:{"roomId":"r1","streams":["s1"]}"""),
                post("customer/mixedStream", """{"roomId":"r1","streamId":"s1"}"""))
            // A missing streamId is rejected by the server and reaches onFailure, not onError.
            assertEquals(listOf("start", "failure:缺少 roomId 或 streamId"), post("customer/mixedStream", """{"roomId":"r1"}"""))
        } finally {
            server.stop()
        }
        // With the server stopped, the transport error reaches onError as 网络断开.
        assertEquals(listOf("start", "error:网络断开"), post("customer/mixedStream", """{"roomId":"r1","streamId":"s1"}"""))
    }
}
