/*
 * Application subclass that publishes itself through two static fields, loads AppConfig, and then
 * registers shared systems with SystemManager before any activity starts. Each registration maps a
 * class key to an instance, so one SystemHttpRequest answers two keys and one LocationSystem
 * answers three. It also holds the report state list that other code reads and replaces through
 * the getter and setter.
 */
package com.calroria.multitenant.config;

import android.app.Application;
import android.content.Context;

import com.calroria.library.base.SystemManager;
import com.calroria.multitenant.AppConfig;
import com.calroria.multitenant.api.LocationSystem;
import com.calroria.multitenant.api.MultitenantApi;
import com.calroria.multitenant.api.SystemBaiduLoc;
import com.calroria.multitenant.api.SystemBaiduLocation;
import com.calroria.multitenant.api.SystemHttpRequest;
import com.calroria.multitenant.entity.bean.ReportStateListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用对象。启动时读出服务器地址，并向 SystemManager 登记各系统：接口与实现、三个定位名字各自指向同一个对象；
 * 其余系统（Base64Encoder、VideoSystem）在第一次取用时创建。还保存首页的查勘状态列表。
 */
public class MainApplication extends Application {

    public static MainApplication mInstance;
    public static MainApplication instance;

    private List<ReportStateListBean> reportStateList = new ArrayList<>();

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Returns the application itself, which is null until onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        instance = this;
        AppConfig.load(this);

        SystemManager manager = SystemManager.getInstance();
        SystemHttpRequest http = new SystemHttpRequest();
        manager.register(MultitenantApi.class, http);
        manager.register(SystemHttpRequest.class, http);
        LocationSystem location = new LocationSystem();
        manager.register(SystemBaiduLocation.class, location);
        manager.register(SystemBaiduLoc.class, location);
        manager.register(LocationSystem.class, location);
    }

    public List<ReportStateListBean> getReportStateList() {
        return reportStateList;
    }

    /**
     * Stores the given list itself, so later changes the caller makes show through
     * getReportStateList.
     */
    public void setReportStateList(ArrayList<ReportStateListBean> list) {
        reportStateList = list;
    }
}
