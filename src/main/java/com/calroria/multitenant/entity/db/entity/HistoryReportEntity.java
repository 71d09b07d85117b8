/*
 * Room entity for the historyreport table: an auto-numbered id, a report text that a unique index
 * allows only once, and its time stored as text with its own index.
 */
package com.calroria.multitenant.entity.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * 历史报告表 historyreport：每条报告内容（historydiscipline）唯一，附记录时间。
 */
@Entity(tableName = "historyreport", indices = {@Index("systemTime"), @Index(value = "historydiscipline", unique = true)})
public class HistoryReportEntity {

    // Left at 0, the id is assigned by SQLite when the row is inserted.
    @PrimaryKey(autoGenerate = true)
    private int id;

    // The default "" keeps this NOT NULL column filled when nothing is set.
    @NonNull
    private String historydiscipline = "";

    @NonNull
    private String systemTime = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getHistorydiscipline() {
        return historydiscipline;
    }

    public void setHistorydiscipline(@NonNull String historydiscipline) {
        this.historydiscipline = historydiscipline;
    }

    @NonNull
    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(@NonNull String systemTime) {
        this.systemTime = systemTime;
    }
}
