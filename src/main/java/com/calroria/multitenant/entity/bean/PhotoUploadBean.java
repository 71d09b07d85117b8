/*
 * Photo list item that is read-only after construction: values are set only by the two
 * constructors and read through getters. The class is Serializable, so it can travel inside an
 * Intent or Bundle. The five-argument form leaves id null; the six-argument form chains to it and
 * then sets id.
 */
package com.calroria.multitenant.entity.bean;

import java.io.Serializable;

/**
 * 照片列表项。本地照片取自数据库（imgpath 为文件路径，systemTime 为其拍摄时间），服务器照片取自
 * getReportPics（imgpath 为缩略图，originalImg 为原图，id 为删除用的编号）。
 * uploadstatus："0" 上传失败、"1" 等待上传、"2" 上传中；任务照片页另用 "4"/"5"/"6"。
 */
public class PhotoUploadBean implements Serializable {

    private String imgpath;
    private String originalImg;
    /**
     * Status is a string code, so comparisons must use string equality, for example "1" rather
     * than 1.
     */
    private String uploadstatus;
    private String systemTime;
    private boolean isDeletable;
    private String id;

    public PhotoUploadBean(String imgpath, String originalImg, String uploadstatus, String systemTime, boolean isDeletable) {
        this.imgpath = imgpath;
        this.originalImg = originalImg;
        this.uploadstatus = uploadstatus;
        this.systemTime = systemTime;
        this.isDeletable = isDeletable;
    }

    public PhotoUploadBean(String imgpath, String originalImg, String uploadstatus, String systemTime, boolean isDeletable, String id) {
        this(imgpath, originalImg, uploadstatus, systemTime, isDeletable);
        this.id = id;
    }

    public String getImgpath() {
        return imgpath;
    }

    public String getOriginalImg() {
        return originalImg;
    }

    public String getUploadstatus() {
        return uploadstatus;
    }

    public String getSystemTime() {
        return systemTime;
    }

    /**
     * 是否可删除：本地照片，或任务未完成时的服务器照片。
     */
    public boolean isDeletable() {
        return isDeletable;
    }

    public String getId() {
        return id;
    }
}
