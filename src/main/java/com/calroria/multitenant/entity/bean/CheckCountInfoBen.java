/*
 * Holds a token, full name and login name behind getters only; nothing in this class sets them.
 */
package com.calroria.multitenant.entity.bean;

/**
 * 排队查询的 message：坐席接起后带上坐席的 token、姓名和登录名。
 */
public class CheckCountInfoBen {

    private String token;
    private String fullName;
    private String loginName;

    public String gettoken() {
        return token;
    }

    public String getfullName() {
        return fullName;
    }

    public String getloginName() {
        return loginName;
    }
}
