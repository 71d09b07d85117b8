package com.calroria.multitenant

import android.os.Looper
import com.calroria.multitenant.server.ReplacementServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Starts the replacement server on a free port of this machine and points the app's server setting at it. */
object TestServer {
    fun start(data: File = File("stubs/server/sample-data.json")): ReplacementServer {
        val server = ReplacementServer.start(0, data)
        AppConfig.save(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port().toString())
        return server
    }
}

/** Runs the main looper until [value] gives non-null/true (at most 5 s) and returns it. */
fun <T> waitFor(value: () -> T?): T? {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        val v = value()
        if ((v != null && v != false) || System.currentTimeMillis() >= end) return v
        Thread.sleep(20)
    }
}
