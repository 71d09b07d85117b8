/*
 * Mutable report state entry with code, name, color and isCall, all strings with plain getters and
 * setters.
 */
package com.calroria.multitenant.entity.bean;

/**
 * 报案状态：getReportStateForBusiness 返回的列表项。color 为 "#RRGGBB"，isCall 为 "0" 时不能拨打电话。
 */
public class ReportStateListBean {

    private String code;
    private String name;
    /**
     * Stored as given; no format check happens here.
     */
    private String color;
    /**
     * Kept as a string rather than a boolean; nothing in this class checks its value.
     */
    private String isCall;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIsCall() {
        return isCall;
    }

    public void setIsCall(String isCall) {
        this.isCall = isCall;
    }
}
