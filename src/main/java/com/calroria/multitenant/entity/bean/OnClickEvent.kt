/*
 * Mutable click payload; position defaults to 0 and isLocal defaults to false.
 */
package com.calroria.multitenant.entity.bean

/**
 * 照片格子的点击事件：所在分组中的位置，以及该组是否为本地照片。
 */
class OnClickEvent {
    var position: Int = 0
    var isLocal: Boolean = false
}
