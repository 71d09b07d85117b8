// Stand-in for the Baidu location SDK (not served): the location client. It takes its fixes from the
// framework's android.location (LocationManager, and Geocoder for the address) and hands each one, while
// started, to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Locates the device while started.
 */
public class LocationClient {
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LocationListener fixListener = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** A client that locates for {@code context}'s application. */
    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(app, Locale.CHINA);
    }

    /** The settings used from the next {@link #start}. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Adds a listener for location results. */
    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /** Removes a listener. */
    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /** Whether the client is locating. */
    public boolean isStarted() {
        return started;
    }

    /**
     * Starts locating: listens, on the main thread, to the enabled network provider and (when the
     * option opens GPS) GPS provider, and first hands on the newest fix the device already has.
     * Needs the location permission.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        Location last = null;
        for (String provider : providers()) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider, option.scanSpan, 0f, fixListener,
                    Looper.getMainLooper());
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            final Location fix = last;
            mainHandler.post(() -> deliver(fix));
        }
    }

    /** Stops locating; no more results are handed on. */
    public void stop() {
        started = false;
        locationManager.removeUpdates(fixListener);
    }

    /**
     * Would ask the service whether the Wi-Fi in use is a phone's hotspot; the stand-in has no such
     * service, so no request is sent and false is returned.
     */
    public boolean requestHotSpotState() {
        return false;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    /** Turns a framework fix into a result and hands it to every listener. */
    private void deliver(Location fix) {
        if (!started) {
            return;
        }
        BDLocation result = toResult(fix);
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(result);
        }
    }

    private BDLocation toResult(Location fix) {
        BDLocation result = new BDLocation();
        boolean gps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
        result.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.locTypeDescription = gps ? "GPS定位结果" : "网络定位结果";
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.radius = fix.getAccuracy();
        result.speed = fix.getSpeed() * 3.6f;
        if (fix.hasBearing()) {
            result.direction = fix.getBearing();
        }
        result.hasAltitude = option.isNeedAltitude && fix.hasAltitude();
        result.altitude = fix.getAltitude();
        if (fix.getExtras() != null) {
            result.satelliteNumber = fix.getExtras().getInt("satellites");
        }
        result.poiList = new ArrayList<>();
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    result.countryCode = address.getCountryCode();
                    result.country = address.getCountryName();
                    result.city = address.getLocality();
                    result.district = address.getSubLocality();
                    result.street = address.getThoroughfare();
                    result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    if (option.isNeedLocationDescribe) {
                        result.locationDescribe = address.getFeatureName();
                    }
                }
            } catch (IOException e) {
                // no address: the result goes on without one
            }
        }
        return result;
    }
}
