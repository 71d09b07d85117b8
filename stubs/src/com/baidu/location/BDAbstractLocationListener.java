// Stand-in for the Baidu location SDK (not served): the listener that receives location results.
package com.baidu.location;

/**
 * Receives the location results of a started {@link LocationClient}, on the main thread.
 */
public abstract class BDAbstractLocationListener {
    /** Receives one location result. */
    public abstract void onReceiveLocation(BDLocation location);
}
