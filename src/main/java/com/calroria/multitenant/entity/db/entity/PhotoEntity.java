/*
 * Room entity for the photo table and the PhotoPathBean view of each row that the upload service
 * and the camera screen read. Every text field defaults to "", so each NOT NULL column always has
 * a value. Most columns carry a photo_ prefix, and raw queries must use those names, not the field
 * names. The flowId and systemTime columns are indexed because photos are looked up by work order
 * and deleted by time.
 */
package com.calroria.multitenant.entity.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.calroria.multitenant.entity.db.DbRecords;

/**
 * 照片表 photo：拍摄后尚未上传成功的照片，上传成功即删除。
 * status 为上传进度码："1" 等待上传、"2" 上传中、"0" 上传失败；
 * success 为 "false" 时表示上一次上传失败，"" 表示还未失败过。
 * systemTime 是每张照片唯一的拍摄时间，用来删除单张照片。
 */
@Entity(tableName = "photo", indices = {@Index("photo_flowId"), @Index("photo_systemTime")})
public class PhotoEntity implements DbRecords.PhotoPathBean {

    // Stays 0 until insert, when SQLite assigns it; the upload service uses it to skip photos it
    // has already tried in a pass.
    @PrimaryKey(autoGenerate = true)
    private int id;

    @NonNull
    private String userName = "";

    // Ties the photo to its workorder row by value; no foreign key is declared.
    @NonNull
    @ColumnInfo(name = "photo_flowId")
    private String flowId = "";

    @NonNull
    @ColumnInfo(name = "photo_path")
    private String path = "";

    @NonNull
    @ColumnInfo(name = "photo_status")
    private String status = "";

    @NonNull
    @ColumnInfo(name = "photo_source")
    private String source = "";

    // Sent in the upload request together with the path and flowId.
    @NonNull
    @ColumnInfo(name = "photo_carnumber")
    private String carNumber = "";

    @NonNull
    @ColumnInfo(name = "photo_success")
    private String success = "";

    // Stored as text and not unique in the schema; the camera screen fills it with the millisecond
    // timestamp taken from the file name.
    @NonNull
    @ColumnInfo(name = "photo_systemTime")
    private String systemTime = "";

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

    @Override
    @NonNull
    public String getPath() {
        return path;
    }

    public void setPath(@NonNull String path) {
        this.path = path;
    }

    @NonNull
    public String getStatus() {
        return status;
    }

    public void setStatus(@NonNull String status) {
        this.status = status;
    }

    @NonNull
    public String getSource() {
        return source;
    }

    public void setSource(@NonNull String source) {
        this.source = source;
    }

    @NonNull
    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(@NonNull String carNumber) {
        this.carNumber = carNumber;
    }

    @NonNull
    public String getSuccess() {
        return success;
    }

    public void setSuccess(@NonNull String success) {
        this.success = success;
    }

    @NonNull
    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(@NonNull String systemTime) {
        this.systemTime = systemTime;
    }

    /**
     * 上传结果，同 success。
     */
    @Override
    @NonNull
    public String getState() {
        return success;
    }

    /**
     * 上传结果，同 success。
     */
    @Override
    @NonNull
    public String getUploadStatus() {
        return success;
    }

    /**
     * 照片的拍摄时间，同 systemTime。
     */
    @Override
    @NonNull
    public String getRemark() {
        return systemTime;
    }
}
