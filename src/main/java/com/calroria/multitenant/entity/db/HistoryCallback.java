package com.calroria.multitenant.entity.db;

import com.calroria.multitenant.entity.db.entity.HistoryReportEntity;

import java.util.List;

/**
 * AppDatabase 中历史报告操作的结果，在主线程回调。
 */
public interface HistoryCallback {

    /** 全部历史报告，按时间倒序 */
    void onHistoryReportsLoaded(List<HistoryReportEntity> reports);

    /** 插入了历史报告 */
    void onHistoryReportsInserted();

    /** 插入失败，err 可能为 null */
    void onFailed(String err);
}
