/*
 * Turns any Throwable into an ApiException with one of the numeric codes below and a fixed
 * user-facing message. JSON and parse failures get ERROR_PARSE, connection, unknown-host and
 * timeout failures get ERROR_NETWORK, and anything else gets ERROR_UNKNOWN. A null argument also
 * falls through to ERROR_UNKNOWN, because instanceof is false for null.
 */
package com.calroria.multitenant.http.Exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * 描 述: 把Throwable转换成ApiException
 */
public class ApiErrorFactory {

    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_PARSE = 1001;
    public static final int ERROR_NETWORK = 1002;

    public static final int ERROR_SERVER = 1003;


    public static ApiException create(Throwable e) {
        if ((e instanceof JsonParseException) ||
                (e instanceof JSONException) ||
                (e instanceof ParseException)) {
            return new ApiException(ERROR_PARSE, "解析错误");
        } else if (e instanceof ConnectException) {
            return new ApiException(ERROR_NETWORK, "网络断开");
        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            return new ApiException(ERROR_NETWORK, "网络异常");
        }
        return new ApiException(ERROR_UNKNOWN, "未知错误");
    }
}
