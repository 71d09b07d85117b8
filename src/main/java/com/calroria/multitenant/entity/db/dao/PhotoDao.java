/*
 * Room DAO for the photo table: a bulk insert that overwrites, four Maybe reads by flow id, system
 * time, user name or all rows, two deletes, and a status update for every photo of a flow.
 */
package com.calroria.multitenant.entity.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.calroria.multitenant.entity.db.entity.PhotoEntity;

import java.util.List;

import io.reactivex.Maybe;

/**
 * 照片表的读写。
 */
@Dao
public interface PhotoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(PhotoEntity... photos);

    /** 工单下的照片，最新拍的在前 */
    @Query("SELECT * FROM photo WHERE photo_flowId = :flowId ORDER BY id DESC")
    Maybe<List<PhotoEntity>> findByFlowId(String flowId);

    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM photo WHERE photo_systemTime = :systemTime")
    Maybe<List<PhotoEntity>> findBySystemTime(String systemTime);

    /** 用户的照片，最新拍的在前 */
    @Query("SELECT * FROM photo WHERE userName = :userName ORDER BY id DESC")
    Maybe<List<PhotoEntity>> findByUserName(String userName);

    /** 全部照片，按拍摄顺序 */
    @Query("SELECT * FROM photo ORDER BY id")
    Maybe<List<PhotoEntity>> getAll();

    /**
     * Removes all photos of the flow in one statement; an unknown flowId deletes nothing.
     */
    @Query("DELETE FROM photo WHERE photo_flowId = :flowId")
    void deleteByFlowId(String flowId);

    /**
     * Removes every row with this systemTime, which may be more than one photo.
     */
    @Query("DELETE FROM photo WHERE photo_systemTime = :systemTime")
    void deleteBySystemTime(String systemTime);

    /**
     * 设置工单下所有照片的上传进度码；进度码为 0（上传失败）时 photo_success 记为 "false"，否则清空。
     */
    @Query("UPDATE photo SET photo_status = :status, photo_success = CASE :status WHEN 0 THEN 'false' ELSE '' END WHERE photo_flowId = :flowId")
    void updateStatus(int status, String flowId);
}
