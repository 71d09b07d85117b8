/*
 * Supplies empty onStart, onError and onNext, leaving onSuccess and onFailure abstract.
 */
package com.calroria.multitenant.http.api;

/**
 * 描 述: 一个简单的回调
 */

public abstract class SimpleCallback<T> implements MessageCallback<T> {
    public void onStart() {

    }

    @Override
    public void onError(String errorInfo) {

    }

    @Override
    public  void onNext(T response) {
    }
}
