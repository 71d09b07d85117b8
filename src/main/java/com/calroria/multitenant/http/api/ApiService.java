/*
 * Retrofit service in which every method takes its endpoint through @Url, so one instance serves
 * any path. Call results run when executed; Observable results are RxJava 1 streams that run on
 * subscription. JSONObject bodies and results need a registered converter that writes and parses
 * JSONObject.
 */
package com.calroria.multitenant.http.api;

import android.support.annotation.NonNull;

import com.calroria.multitenant.http.ResponseData;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

@SuppressWarnings("WeakerAccess")
public interface ApiService {

    @GET
    @NonNull
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    @FormUrlEncoded
    @POST
    @NonNull
    Call<JSONObject> postForm(@Url String url, @FieldMap Map<String, String> params);

    @POST
    @NonNull
    Call<JSONObject> uploadMultipart(@Url String url, @Body MultipartBody body);

    /**
     * The quote characters in the part name add a filename to the Content-Disposition header,
     * giving name="file"; filename="head.jpg".
     */
    @Multipart
    @POST
    @NonNull
    Observable<JSONObject> uploadWithImage(@Url String url, @Part("param") JSONObject json, @Part("file\"; filename=\"head.jpg") RequestBody file);

    @GET
    Observable<ResponseBody> getFile(@Url String url);

    @FormUrlEncoded
    @POST
    @NonNull
    Observable<JSONObject> postFormForResult(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    @NonNull
    Observable<JSONObject> postFormSimple(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The authorization argument is sent verbatim as the Authorization header, with no prefix
     * added.
     */
    @POST
    @NonNull
    Observable<JSONObject> postJsonWithAuth(@Header("Authorization") String authorization, @Url String url, @Body JSONObject param);

    @POST
    @NonNull
    Observable<JSONObject> postJson(@Url String url, @Body JSONObject param);

    @POST
    @NonNull
    <T> Observable<ResponseData<T>> postJsonForData(@Url String url, @Body JSONObject param);


}
