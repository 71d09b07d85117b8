/*
 * Stores and reads the login session as JSON strings in the default SharedPreferences. Reads
 * decode the strings back into UserBean or UserRequestMoudle with Gson.
 */
package com.calroria.multitenant.utils;

import android.preference.PreferenceManager;

import com.calroria.multitenant.config.MainApplication;
import com.calroria.multitenant.entity.bean.UserBean;
import com.calroria.multitenant.entity.bean.UserRequestMoudle;
import com.google.gson.Gson;

/**
 * 登录会话：登录返回的用户 JSON 与登录请求 JSON。未保存时读取结果为 null。
 */
public class PreferenceUtils {

    private static final String USER_INFO = "userInfo";
    private static final String LOGIN_INFO = "loginInfo";

    public static void saveUserInfo(String json) {
        // PrefsUtils writes into the same default preferences file that read uses. A null json
        // removes the key, so later reads return null.
        PrefsUtils.putString(MainApplication.getContext(), USER_INFO, json);
    }

    public static void saveLoginInfo(String json) {
        PrefsUtils.putString(MainApplication.getContext(), LOGIN_INFO, json);
    }

    public static UserBean getUser() {
        return read(USER_INFO, UserBean.class);
    }

    /**
     * getUserInfo and getUserBean below are aliases of getUser.
     */
    public static UserBean getUserInfo() {
        return getUser();
    }

    public static UserBean getUserBean() {
        return getUser();
    }

    public static UserRequestMoudle getUserRequestData() {
        return read(LOGIN_INFO, UserRequestMoudle.class);
    }

    private static <T> T read(String key, Class<T> cls) {
        String json = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext()).getString(key, null);
        // A missing key gives null without calling Gson.
        return json == null ? null : new Gson().fromJson(json, cls);
    }
}
