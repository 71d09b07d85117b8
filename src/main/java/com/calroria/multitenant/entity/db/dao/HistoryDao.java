/*
 * Room DAO for the history table: a Maybe read of every row and a bulk insert.
 */
package com.calroria.multitenant.entity.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.calroria.multitenant.entity.db.entity.HistoryReportEntity;

import java.util.List;

import io.reactivex.Maybe;

/**
 * 历史报告表的读写。内容相同的报告只保留最新的一条。
 */
@Dao
public interface HistoryDao {

    /** 全部历史报告，最新的在前 */
    @Query("SELECT * FROM historyreport ORDER BY systemTime DESC")
    Maybe<List<HistoryReportEntity>> getAll();

    /**
     * A conflicting row is deleted and the new one inserted, so the stored row takes the new
     * values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(HistoryReportEntity... reports);
}
