/*
 * RxJava 1 subscriber that adapts a request stream to the callback interfaces. onStart notifies a
 * StartCallback. Each item is either unpacked as a JSON status envelope for a MessageCallback or
 * passed raw to a plain DataCallback. Stream errors are mapped through ApiErrorFactory to a
 * display message. As a CancelListener it also unsubscribes from the request when cancelled.
 */
package com.calroria.multitenant.http.subscriber;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calroria.multitenant.http.Exception.ApiErrorFactory;
import com.calroria.multitenant.http.Exception.ApiException;
import com.calroria.multitenant.http.api.CancelListener;
import com.calroria.multitenant.http.api.DataCallback;
import com.calroria.multitenant.http.api.MessageCallback;
import com.calroria.multitenant.http.api.SimpleCallback;
import com.calroria.multitenant.http.api.StartCallback;
import com.calroria.multitenant.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class RequestSubscriber<T> extends Subscriber<T>
        implements CancelListener {
    /**
     * Read only in onStart, which RxJava calls at subscribe time, so it must be set before
     * subscribing.
     */
    private boolean showProgress;
    private DataCallback callback;
    private Context context;

    public RequestSubscriber(final DataCallback callback, Context context) {
        this.callback = callback;
        this.context = context;

    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }


    @Override
    public void onStart() {
        // A StartCallback hears onStart on the subscribing thread before any item arrives.
        if (callback instanceof StartCallback) {
            ((StartCallback) callback).onStart();
        } else {
            if (showProgress) {
            }
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(@NonNull final Throwable e) {
        DebugLogger.INSTANCE.log("error: " + e.toString());
        // StartCallback is itself a MessageCallback, so both reach the same onError. A plain
        // DataCallback gets only the log line.
        if (callback instanceof MessageCallback || callback instanceof StartCallback) {
            final ApiException exception = ApiErrorFactory.create(e);
            ((MessageCallback) callback).onError(exception.getDisplayMessage());
        }
    }

    @Override
    public void onNext(@NonNull final T response) {

        if (callback instanceof MessageCallback) {

            // Message-style callbacks require T to be JSONObject; any other item type fails this
            // cast with a ClassCastException.
            JSONObject json = (JSONObject) response;
            DebugLogger.INSTANCE.log("onNext: " + json.toString());


            try {//分析内层STATUS_CODE
                // On 200 the "response" object is passed as text, and on 500 error.errorInfo is
                // passed. Any other code calls nothing back; a missing field goes to onError.
                switch (json.getInt("statusCode")) {
                    // Example: {"statusCode":200,"response":{"id":1}} calls onSuccess with the
                    // text {"id":1}.
                    case 200:
                        JSONObject data = json.getJSONObject("response");//成功返回的数据
                        ((MessageCallback) callback).onSuccess(data.toString());
                        break;
                    // Example: {"statusCode":500,"error":{"errorInfo":"x"}} calls onFailure("x").
                    case 500:
                        String errorInfo = json.getJSONObject("error").getString("errorInfo");
                        ((MessageCallback) callback).onFailure(errorInfo);//服务器提示的错误
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // Routed through this class's own onError rather than the stream, so the callback
                // gets the ERROR_PARSE message and the subscription stays active.
                onError(e);
            }

        } else {
            // The raw DataCallback type lets any T through unchecked.
            callback.onNext(response);
        }

    }

    @Override
    public void onCancel() {
        DebugLogger.INSTANCE.log("onCancelProgress");
        // The guard keeps repeated cancels harmless once the request is unsubscribed.
        if (!isUnsubscribed()) {
            unsubscribe();
        }
        // After a cancel, a SimpleCallback is notified through its onStart hook.
        if (callback instanceof SimpleCallback) {
            ((SimpleCallback) callback).onStart();
        }
    }
}
