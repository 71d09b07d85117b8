/*
 * Serializes a request value by calling toString and sending the text as application/json in
 * UTF-8. A JSONObject therefore goes out as its JSON text, and any other type goes out as whatever
 * its toString returns.
 */
package com.calroria.multitenant.http.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * 描 述: Request Body转化管理
 */
@SuppressWarnings("WeakerAccess")
final class RequestBodyConverter<T> implements Converter<T, RequestBody> {

    @Nullable
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(@NonNull final T value) throws IOException {
        return toRequestBody(value);
    }

    /**
     * The value must be non-null, since toString is called on it directly.
     */
    public RequestBody toRequestBody(@NonNull final T data) throws IOException {
        return RequestBody.create(JSON_MEDIA_TYPE, data.toString());
    }
}
