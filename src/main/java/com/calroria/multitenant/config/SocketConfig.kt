/*
 * Singleton created on first access that holds a socket.io Socket and its options; the socket is
 * read through getSocket.
 */
package com.calroria.multitenant.config

import io.socket.client.IO
import io.socket.client.Socket

class SocketConfig private constructor() {
    private var socket: Socket? = null
    private var options: IO.Options? = null
    fun getSocket() = socket

    companion object {
        val instance: SocketConfig by lazy { SocketConfig() }
    }
}
