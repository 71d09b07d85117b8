/*
 * Data sent to delete photos: the picture list, car number and flow id, with type defaulting to
 * "carPics".
 */
package com.calroria.multitenant.entity.bean

data class DeletePhotoBean(
        var Pics: ArrayList<String>,
        var carNumber: String,
        var flowId: String,
        var type: String = "carPics"
)
