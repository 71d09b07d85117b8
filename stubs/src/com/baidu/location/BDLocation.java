// Stand-in for the Baidu location SDK (not served): one location result, made from a fix of the framework's
// android.location and, where found, the framework Geocoder's address.
package com.baidu.location;

import java.util.List;

/**
 * One location result.
 */
public class BDLocation {
    /** A GPS fix. */
    public static final int TypeGpsLocation = 61;
    /** No usable source of location (e.g. all providers off). */
    public static final int TypeCriteriaException = 62;
    /** The network failed. */
    public static final int TypeNetWorkException = 63;
    /** A fix taken without the network. */
    public static final int TypeOffLineLocation = 66;
    /** A network fix. */
    public static final int TypeNetWorkLocation = 161;
    /** The locating server failed. */
    public static final int TypeServerError = 167;

    String time;
    int locType;
    String locTypeDescription;
    double latitude;
    double longitude;
    float radius;
    String countryCode;
    String country;
    String cityCode;
    String city;
    String district;
    String street;
    String addrStr;
    int userIndoorState = -1;
    float direction = -1;
    String locationDescribe;
    List<Poi> poiList;
    float speed;
    int satelliteNumber;
    double altitude;
    boolean hasAltitude;
    int gpsAccuracyStatus;
    int operators;

    /** When the fix was taken, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    /** The kind of result, one of the Type constants. */
    public int getLocType() {
        return locType;
    }

    /** What the kind of result means. */
    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    /** Latitude in degrees. */
    public double getLatitude() {
        return latitude;
    }

    /** Longitude in degrees. */
    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Country code of the address, or null. */
    public String getCountryCode() {
        return countryCode;
    }

    /** Country of the address, or null. */
    public String getCountry() {
        return country;
    }

    /** City code of the address, or null (the Geocoder gives none). */
    public String getCityCode() {
        return cityCode;
    }

    /** City of the address, or null. */
    public String getCity() {
        return city;
    }

    /** District of the address, or null. */
    public String getDistrict() {
        return district;
    }

    /** Street of the address, or null. */
    public String getStreet() {
        return street;
    }

    /** The whole address in one line, or null when none was found. */
    public String getAddrStr() {
        return addrStr;
    }

    /** Indoors (1), outdoors (0) or unknown (-1); always unknown here. */
    public int getUserIndoorState() {
        return userIndoorState;
    }

    /** Direction of travel in degrees, or -1 when unknown. */
    public float getDirection() {
        return direction;
    }

    /** A description of the place (the address's feature name), or null. */
    public String getLocationDescribe() {
        return locationDescribe;
    }

    /** Places of interest nearby (the framework gives none). */
    public List<Poi> getPoiList() {
        return poiList;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    /** Satellites used for the fix, 0 when unknown. */
    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /** Altitude in metres. */
    public double getAltitude() {
        return altitude;
    }

    /** Whether the result carries an altitude. */
    public boolean hasAltitude() {
        return hasAltitude;
    }

    /** GPS quality, 0 when unknown. */
    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    /** The mobile operator, 0 when unknown. */
    public int getOperators() {
        return operators;
    }
}
