/*
 * Reports custom statistics events through StatService.trackCustomKVEvent. The constants are the
 * event ids, and recordEvent and track forward to trackEvent unchanged.
 */
package com.calroria.multitenant.utils;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * 统计事件，经 StatService 上报。
 */
public class StatisticsUtils {

    public static final String EVENT_REPORT_PIC = "首页-照片上传";
    public static final String EVENT_REPORT_VIDEO = "首页-视频定损";
    public static final String EVENT_UPLOAD_FINISH = "任务详情-提交";
    public static final String callEvent = "首页-拨打电话";

    public static void trackEvent(Context context, String eventId, Properties properties) {
        StatService.trackCustomKVEvent(context, eventId, properties);
    }

    public static void recordEvent(Context context, String eventId, Properties properties) {
        trackEvent(context, eventId, properties);
    }

    public static void track(Context context, String eventId, Properties properties) {
        trackEvent(context, eventId, properties);
    }
}
