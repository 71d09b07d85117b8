package com.calroria.multitenant.http.api;

/**
 * 描 述: Cancel的回调接口
 */

public interface CancelListener {
    /**
     * RequestSubscriber implements this and unsubscribes when it is called.
     */
    void onCancel();
}
