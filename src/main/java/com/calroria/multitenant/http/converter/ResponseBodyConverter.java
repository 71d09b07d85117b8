package com.calroria.multitenant.http.converter;

import android.support.annotation.NonNull;

import java.io.IOException;

import com.google.gson.JsonParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 描 述: Response Body管理
 */
@SuppressWarnings("WeakerAccess")
final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(@NonNull final ResponseBody value) throws IOException {
        return parseBody(value);
    }

    /**
     * string() reads the whole body into memory. Text that is not a JSON object fails the call
     * with a JsonParseException, and a non-JSONObject T fails later at the caller's cast.
     */
    public T parseBody(@NonNull final ResponseBody value) throws IOException {
        JSONObject json = null;
        try {
            json = new JSONObject(value.string());
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
        //noinspection unchecked
        return (T) json;
    }
}
