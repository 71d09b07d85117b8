/*
 * Adds text outcomes: payload success, server-reported failure and client-side error.
 */
package com.calroria.multitenant.http.api;

/**
 * 描 述: 带Message的成功失败回调
 */

public interface MessageCallback<T> extends DataCallback<T> {
    /**
     * SUCCESS
     */
    void onSuccess(String response);

    /**
     * 服务器返回的错误信息
     */
    void onFailure(String errorInfo);

    void onError(String errorInfo);
}
