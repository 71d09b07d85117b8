package com.calroria.multitenant.http.api;

/**
 * 描 述: 加载UI控制接口
 */

public interface StartCallback<T> extends MessageCallback<T> {
    /**
     * RequestSubscriber calls this when the subscription starts, before any result arrives.
     */
    void onStart();
}
