/*
 * Writes a byte array to a path and reports success as a Boolean instead of throwing.
 */
package com.calroria.multitenant.utils

import java.io.FileOutputStream
import java.io.IOException

/**
 * 把字节写入文件。
 */
object FileWriter {

    /**
     * @return 写入成功返回 true
     */
    fun write(path: String, bytes: ByteArray): Boolean {
        return try {
            // The existing file is overwritten, and use closes the stream even when write throws.
            FileOutputStream(path).use { it.write(bytes) }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
