/*
 * Mutable login request holding a login name and a password as strings with plain getters and
 * setters.
 */
package com.calroria.multitenant.entity.bean;

/**
 * 登录请求：登录名和密码，其 JSON 即 loginBusinessAccount 的请求体。
 */
public class UserRequestMoudle {

    private String loginName;
    private String password;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
