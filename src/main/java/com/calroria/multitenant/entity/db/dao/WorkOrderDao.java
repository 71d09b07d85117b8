/*
 * Declares the Room queries for the workorder table: two inserts that skip a row whose flowId is
 * already present, lookups by flowId and by user, and a delete by flowId.
 */
package com.calroria.multitenant.entity.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.calroria.multitenant.entity.db.entity.WorkOrderEntity;

import java.util.List;

import io.reactivex.Maybe;

/**
 * 工单表的读写。flowId 唯一，重复插入同一工单时保留原来那行（及其排队位置）。
 */
@Dao
public interface WorkOrderDao {

    /**
     * With IGNORE, a duplicate flowId leaves the table unchanged and raises no error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(WorkOrderEntity workOrder);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(WorkOrderEntity... workOrders);

    @Query("SELECT * FROM workorder WHERE flowId = :flowId LIMIT 1")
    Maybe<WorkOrderEntity> findByFlowId(String flowId);

    /**
     * Rows come back in ascending id, which is the order in which they were inserted.
     */
    @Query("SELECT * FROM workorder WHERE userName = :userName ORDER BY id")
    Maybe<List<WorkOrderEntity>> findByUserName(String userName);

    @Query("DELETE FROM workorder WHERE flowId = :flowId")
    void deleteByFlowId(String flowId);
}
