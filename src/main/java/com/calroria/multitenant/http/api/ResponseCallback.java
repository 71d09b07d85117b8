package com.calroria.multitenant.http.api;

/**
 * 描 述: 请求回调
 */

public interface ResponseCallback<Response> {
    /**
     * Response here is a plain type parameter, not an OkHttp or Retrofit class.
     */
    void onResponse(final Response response);
}
