package com.calroria.multitenant.http.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calroria.multitenant.AppConfig;
import com.calroria.multitenant.http.api.ApiService;
import com.calroria.multitenant.http.api.MessageCallback;
import com.calroria.multitenant.http.converter.JsonConverterFactory;
import com.calroria.multitenant.http.subscriber.RequestSubscriber;

import org.json.JSONObject;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 描 述: 网络请求管理
 * <p>
 * Holds the one OkHttp client and the ApiService for the server whose address the settings hold
 * (AppConfig). The ApiService is built again whenever that address has changed, so the next
 * request goes to a newly saved server.
 */
public class RequestManager {

    private static RequestManager instance;

    /** Runs Rx results on the main thread. */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    private final OkHttpClient client = new OkHttpClient();
    private String baseUrl;
    private ApiService apiService;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * The ApiService for http://host:port/ as AppConfig holds them now.
     */
    public synchronized ApiService getApiService() {
        String url = "http://" + AppConfig.host + ":" + AppConfig.port + "/";
        if (!url.equals(baseUrl)) {
            apiService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(JsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            baseUrl = url;
        }
        return apiService;
    }

    /**
     * Posts the JSON body to path (relative to the server) and hands the reply to a
     * RequestSubscriber on the main thread.
     */
    public Subscription post(Context context, MessageCallback<JSONObject> callback, final String path, final JSONObject body) {
        return Observable.defer(() -> getApiService().postJson(path, body))
                .subscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD)
                .subscribe(new RequestSubscriber<JSONObject>(callback, context));
    }
}
