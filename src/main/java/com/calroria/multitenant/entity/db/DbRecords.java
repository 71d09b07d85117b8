/*
 * Namespace class holding two read-only record interfaces; the private constructor keeps it from
 * being instantiated.
 */
package com.calroria.multitenant.entity.db;

/**
 * 数据库记录对外的只读视图，DbCallback 以这些类型交出查询结果。
 */
public final class DbRecords {

    private DbRecords() {
    }

    /**
     * 一个有本地照片待上传的工单。
     */
    public interface WorkOrder {
        String getFlowId();
    }

    /**
     * 一张本地照片。state 与 uploadStatus 都是上传结果（"false" 为上传失败），remark 是拍摄时间。
     */
    public interface PhotoPathBean {
        String getPath();

        String getState();

        String getRemark();

        String getUploadStatus();

        String getFlowId();
    }
}
