// Stand-in for the Baidu location SDK (not served): the settings of a location client.
package com.baidu.location;

/**
 * How a {@link LocationClient} locates: the interval, whether GPS is used and what a result holds.
 * Settings the stand-in cannot act on are kept only.
 */
public class LocationClientOption {

    /** Which sources are used. */
    public enum LocationMode {
        /** GPS and network together. */
        Hight_Accuracy
    }

    LocationMode locationMode;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;
    boolean needDeviceDirect;
    boolean locationNotify;
    boolean ignoreKillProcess;
    boolean isNeedLocationPoiList;
    boolean ignoreCacheException;
    boolean openGps;
    boolean isNeedAltitude;

    /** Which sources are used. */
    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** The coordinate system of results, e.g. "bd09ll" (the stand-in gives the device's coordinates). */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between results. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether results carry the address (looked up with the framework's Geocoder). */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Whether results carry a description of the place. */
    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    /** Whether results carry the device's direction. */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    /** Whether GPS results are given as they come rather than at the interval. */
    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    /** Whether the locating service keeps running after stop. */
    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    /** Whether results carry nearby places. */
    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    /** Whether errors of the result cache are ignored. */
    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    /** Whether GPS is used. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Whether results carry the altitude. */
    public void setIsNeedAltitude(boolean isNeedAltitude) {
        this.isNeedAltitude = isNeedAltitude;
    }
}
