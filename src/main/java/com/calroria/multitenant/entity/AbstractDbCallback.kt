/*
 * Gives each DbCallback method overridden here an empty body. An instance can be passed as a
 * callback that does nothing. A subclass can override only the events it needs, such as loaded
 * work orders, photo changes or failures.
 */
package com.calroria.multitenant.entity

import com.calroria.multitenant.entity.db.DbCallback
import com.calroria.multitenant.entity.db.DbRecords.PhotoPathBean
import com.calroria.multitenant.entity.db.DbRecords.WorkOrder

//如果DbCallback有很多接口，但只需要其中的一两 个，那么就需要使实现的类全部实现各个接口，这会很麻烦
//实现了DbCallback接口，并实例化送，就可直接使用【就相当于父类】，也可继承，单独实现那几个
//即繁杂的不适合写在主类中【子类】里面
open class AbstractDbCallback:DbCallback {
    override fun onWorkOrderChanged() {
    }

    override fun onWorkOrdersInserted() {
    }

    override fun onPhotosInserted() {
    }

    override fun onPhotosDeleted() {
    }

    override fun onPhotoStatusUpdated() {
    }

    override fun onFailed(err: String?) {
    }

    override fun onWorkOrderLoaded(workOrder: WorkOrder) {
    }

    override fun onWorkOrdersLoaded(workOrders: List<WorkOrder>) {
    }

    override fun onPhotosLoaded(paths: List<PhotoPathBean>) {
    }


}
