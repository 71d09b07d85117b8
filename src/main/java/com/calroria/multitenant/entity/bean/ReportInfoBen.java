/*
 * Mutable request body with car number, account id and place as strings, each with a plain getter
 * and setter; unset fields stay null.
 */
package com.calroria.multitenant.entity.bean;

/**
 * 发起定损：submitBusinessReport 的请求体（车牌号、账号、地点）。
 */
public class ReportInfoBen {

    private String carNumber;
    private String accountId;
    private String place;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
