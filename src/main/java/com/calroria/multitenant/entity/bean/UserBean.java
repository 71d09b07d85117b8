/*
 * Mutable user record of five strings with plain getters and setters; unset fields stay null.
 */
package com.calroria.multitenant.entity.bean;

/**
 * 登录用户：loginBusinessAccount 返回的用户信息。
 */
public class UserBean {

    private String accountId;
    private String address;
    private String orgName;
    /**
     * Stored as plain text; this class neither builds nor checks the watermark.
     */
    private String watermark;
    private String kandyUser;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public String getKandyUser() {
        return kandyUser;
    }

    public void setKandyUser(String kandyUser) {
        this.kandyUser = kandyUser;
    }
}
