package com.calroria.multitenant.api;

import com.calroria.multitenant.entity.bean.LocationInfo;

/**
 * 描 述: 定位信息
 * <p>
 * Holds the last location fix. SystemBaiduLoc and LocationSystem are the same holder under the
 * names their callers use, and SystemManager gives one instance for all three classes.
 */
public class SystemBaiduLocation {

    /** The last fix, or null while there is none. */
    public LocationInfo mInfo;

    /**
     * Starts a new, empty fix for the location callback to fill in.
     */
    public void reset() {
        mInfo = new LocationInfo();
    }

    public LocationInfo getLocationInfo() {
        return mInfo;
    }
}
