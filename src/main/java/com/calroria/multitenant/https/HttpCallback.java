package com.calroria.multitenant.https;

/**
 * 描 述: MultitenantApi的回调
 * <p>
 * Callbacks run on the main thread and never receive null: an absent text arrives as "".
 */
public class HttpCallback {

    /**
     * Result of one request. onSuccess gets the reply's payload as text. onFailure gets the
     * server's message and error code, or ApiErrorFactory's message and code (1000, 1001, 1002)
     * when the request itself failed; by default it hands both on to onError.
     */
    public interface RequestCallback {
        void onSuccess(String json);

        default void onFailure(String err, int code) {
            onError(err, code);
        }

        default void onError(String err, int code) {
        }
    }

    /**
     * Result of a request whose reply also carries a message: json is the payload as text and
     * message the reply's message as text ("" when there is none).
     */
    public abstract static class ResponseListener {
        public abstract void onSuccess(String json, String message);

        public abstract void onFailure(String err, int code);
    }
}
