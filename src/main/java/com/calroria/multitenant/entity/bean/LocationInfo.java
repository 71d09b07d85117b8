/*
 * Mutable holder for one location: an address, two coordinate strings, a city and a province, each
 * with a plain getter and setter. Nothing is validated or converted, so nulls and any text pass
 * through unchanged.
 */
package com.calroria.multitenant.entity.bean;

/**
 * 最近一次定位结果：地址、经纬度、城市和区县。
 */
public class LocationInfo {

    private String address;
    /**
     * Coordinates are kept as text, so no numeric range is checked.
     */
    private String latitue;
    private String longitude;
    private String city;
    private String province;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitue() {
        return latitue;
    }

    public void setLatitue(String latitue) {
        this.latitue = latitue;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
