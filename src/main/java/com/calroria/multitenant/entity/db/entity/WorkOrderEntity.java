/*
 * Room entity for the workorder table. The unique index on flowId makes the DAO's ignoring inserts
 * keep only the first row, and the index on userName serves the per-user lookup.
 */
package com.calroria.multitenant.entity.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.calroria.multitenant.entity.db.DbRecords;

/**
 * 工单表 workorder：某账号下有本地照片待上传的工单，每个 flowId 只有一行，按 id 即加入顺序排列。
 */
@Entity(tableName = "workorder", indices = {@Index("userName"), @Index(value = "flowId", unique = true)})
public class WorkOrderEntity implements DbRecords.WorkOrder {

    // Assigned by SQLite on insert when left at 0; ascending ids give the order in which work
    // orders were added.
    @PrimaryKey(autoGenerate = true)
    private int id;

    @NonNull
    private String userName = "";

    @NonNull
    private String flowId = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getUserName() {
        return userName;
    }

    public void setUserName(@NonNull String userName) {
        this.userName = userName;
    }

    @Override
    @NonNull
    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(@NonNull String flowId) {
        this.flowId = flowId;
    }
}
