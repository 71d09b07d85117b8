/*
 * Retrofit converter factory that accepts every type. It returns the JSONObject-parsing response
 * converter and the toString-based JSON request converter whatever Type or annotations are asked
 * for. Retrofit uses the first factory that returns a non-null converter, so any factory
 * registered after this one is never consulted.
 */
package com.calroria.multitenant.http.converter;

import android.support.annotation.NonNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 描 述: JSONObject类型的转化工程
 */

public class JsonConverterFactory extends Converter.Factory {
    @NonNull
    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    @NonNull
    public Converter<ResponseBody, ?> responseBodyConverter(
            final Type type, final Annotation[] annotations, final Retrofit retrofit) {
        return new ResponseBodyConverter();
    }

    @Override
    @NonNull
    public Converter<?, RequestBody> requestBodyConverter(
            final Type type,
            final Annotation[] parameterAnnotations,
            final Annotation[] methodAnnotations,
            final Retrofit retrofit) {
        return new RequestBodyConverter<>();
    }
}
