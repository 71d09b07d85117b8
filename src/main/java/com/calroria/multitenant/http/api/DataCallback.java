/*
 * Single-method callback; RequestSubscriber passes raw items to onNext.
 */
package com.calroria.multitenant.http.api;

public interface DataCallback<T> {
    void onNext(final T response);
}
