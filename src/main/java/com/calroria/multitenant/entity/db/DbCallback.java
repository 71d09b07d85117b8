package com.calroria.multitenant.entity.db;

import java.util.List;

/**
 * AppDatabase 中工单和照片操作的结果，都在主线程回调。只关心其中几个方法时继承 AbstractDbCallback。
 */
public interface DbCallback {

    /** 插入或删除了一个工单 */
    void onWorkOrderChanged();

    /** 插入了一批工单 */
    void onWorkOrdersInserted();

    /** 按 flowId 查到的工单；查不到时不回调 */
    void onWorkOrderLoaded(DbRecords.WorkOrder workOrder);

    /** 某账号下的工单，按加入顺序 */
    void onWorkOrdersLoaded(List<? extends DbRecords.WorkOrder> workOrders);

    /** 插入了照片 */
    void onPhotosInserted();

    /** 查到的照片，可能为空 */
    void onPhotosLoaded(List<? extends DbRecords.PhotoPathBean> photos);

    /** 删除了照片 */
    void onPhotosDeleted();

    /** 更新了照片的上传状态 */
    void onPhotoStatusUpdated();

    /** 写操作失败，err 可能为 null */
    void onFailed(String err);
}
