package com.calroria.multitenant.entity.constant;

/**
 * 进程内共享的页面状态。
 */
public class Constant {

    /**
     * 视频定损页所处的状态，取 PageStatus 的名字；初始为空，即尚未排队。
     */
    public static String pageStatus = "";
}
