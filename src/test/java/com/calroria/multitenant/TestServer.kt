package com.calroria.multitenant

import com.calroria.multitenant.server.ReplacementServer
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Starts the replacement server on a free port of this machine and points the app's server setting at it. */
object TestServer {
    fun start(data: File = File("stubs/server/sample-data.json")): ReplacementServer {
        val server = ReplacementServer.start(0, data)
        AppConfig.save(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port().toString())
        return server
    }
}
