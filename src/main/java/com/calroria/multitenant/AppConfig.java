package com.calroria.multitenant;

import android.content.Context;

import com.calroria.multitenant.entity.constant.SPConstant;
import com.calroria.multitenant.utils.PrefsUtils;

/**
 * 服务器地址：设置里保存的 host（SPConstant.IP）与端口（SPConstant.PORT）。
 * 启动时 {@link #load} 读出，设置页 {@link #save} 保存并立即生效；未设置时指向本机。
 */
public class AppConfig {

    public static String host = "127.0.0.1";
    public static String port = "8090";

    /**
     * 从设置读出服务器地址。
     */
    public static void load(Context context) {
        host = (String) PrefsUtils.get(context, SPConstant.IP, "127.0.0.1");
        port = (String) PrefsUtils.get(context, SPConstant.PORT, "8090");
    }

    /**
     * 保存服务器地址，之后的请求都发往这里。
     */
    public static void save(Context context, String newHost, String newPort) {
        PrefsUtils.putString(context, SPConstant.IP, newHost);
        PrefsUtils.putString(context, SPConstant.PORT, newPort);
        host = newHost;
        port = newPort;
    }
}
