/*
 * Wraps one Baidu LocationClient for the app. The constructor creates the client and applies the
 * cached high-accuracy default option. Callers register listeners and then drive the client with
 * startLocation and stopLocation. setLocationOption stops a running client before swapping its
 * option, so the caller must start it again afterwards. Start, stop and construction run under one
 * per-instance lock, while the option and listener methods do not take it.
 */
package com.calroria.multitenant.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {
    private LocationClient locationClient = null;
    private LocationClientOption defaultOption;//默认的定位参数
    private LocationClientOption locationOption;//手动设置的定位参数
    /**
     * Guards construction and the start/stop checks, so an isStarted test and the following start
     * or stop happen together.
     */
    private Object lock = new Object();

    public LocationManager(Context context) {
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                // The default option is built once and cached in defaultOption; later
                // setLocationOption calls change the client but leave that cached default as it
                // was.
                locationClient.setLocOption(getDefaultOption());
            }
        }
    }

    /**
     * 注册定位监听
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        // False only for a null listener; any non-null listener reports true without checking what
        // the SDK did with it.
        boolean isSuccess = false;
        if (listener != null) {
            locationClient.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            locationClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * 设置定位参数
     */
    public boolean setLocationOption(LocationClientOption option) {
        boolean isSuccess = false;
        if (option != null) {
            // A running client is stopped before the new option is applied and is not restarted
            // here, so updates stop until startLocation is called again.
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            locationOption = option;
            locationClient.setLocOption(option);
            isSuccess = true;
        }
        return isSuccess;
    }

    public LocationClientOption getDefaultOption() {
        // Lazily built on first call and the same instance is returned afterwards, so a caller
        // that edits the returned object changes the cached default.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
            defaultOption.setCoorType("bd09ll");//设置返回的定位结果坐标系
            defaultOption.setScanSpan(3000);//设置发起定位请求的间隔
            defaultOption.setIsNeedAddress(true);//设置需要地址信息
            defaultOption.setIsNeedLocationDescribe(true);//设置需要地址描述
            defaultOption.setNeedDeviceDirect(false);//设置不需要设备方向结果
            defaultOption.setLocationNotify(false);//设置gps有效时不按固定频率输出GPS结果
            defaultOption.setIgnoreKillProcess(true);//设置stop的时候不杀死定位进程
            defaultOption.setIsNeedLocationDescribe(true);//设置需要位置语义化结果
            defaultOption.setIsNeedLocationPoiList(true);//设置需要POI结果
            defaultOption.SetIgnoreCacheException(false);//设置不忽略缓存异常
            defaultOption.setOpenGps(true);//设置开启Gps定位
            defaultOption.setIsNeedAltitude(false);//设置定位时不需要海拔信息
        }
        return defaultOption;
    }

    /**
     * 默认的定位参数，同 getDefaultOption。
     */
    public LocationClientOption getDefaultLocationClientOption() {
        return getDefaultOption();
    }


    public LocationClientOption getLocationOption() {
        // Returns the last option passed to setLocationOption; if none was set, it creates an
        // empty option that is stored but never applied to the client.
        if (locationOption == null) {
            locationOption = new LocationClientOption();
        }
        return locationOption;
    }

    public void startLocation() {
        synchronized (lock) {
            // Only starts an idle client, so repeated startLocation calls are no-ops; stopLocation
            // mirrors this for a running client.
            if (locationClient != null && !locationClient.isStarted()) {
                locationClient.start();
            }
        }
    }

    public void stopLocation() {
        synchronized (lock) {
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stop();
            }
        }

    }


    public boolean isStarted() {
        return locationClient.isStarted();
    }

    public boolean checkHotSpotState() {
        return locationClient.requestHotSpotState();
    }

}
