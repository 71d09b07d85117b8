/*
 * Callback interface that receives an image path, a message and a success flag passed as a string.
 */
package com.calroria.multitenant.ui.camera

interface CameraCallback {

    fun onResult(imagePath: String, message: String, isSucceed : String)
}
