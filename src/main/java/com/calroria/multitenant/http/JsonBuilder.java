/*
 * Wraps one mutable JSONObject behind chainable put methods so a request body can be built in a
 * single expression. The factories seed that object from a map or a string. Each put variant
 * differs only in which values it skips and how it reacts to a JSONException. getJson and toString
 * expose the result, and getJson returns the live object, so later puts change a JSONObject that
 * has already been handed out.
 */
package com.calroria.multitenant.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描 述: 简化JSONObject创建流程
 */
public class JsonBuilder {
    /**
     * Never null: it starts as an empty object, and each factory replaces it only with another
     * non-null JSONObject.
     */
    @NonNull
    private JSONObject json = new JSONObject();

    private JsonBuilder() {
    }

    @NonNull
    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    @NonNull
    public static JsonBuilder fromMap(@Nullable Map<String, ?> map) {
        JsonBuilder builder = JsonBuilder.create();

        if (map != null) {
            final JSONObject json = new JSONObject();
            // Unlike the instance put methods, a failing entry here aborts the whole build with a
            // RuntimeException instead of being skipped.
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            // The filled object replaces the builder's one only after every entry succeeded. A
            // null map leaves the builder empty.
            builder.json = json;
        }

        return builder;
    }

    @NonNull
    public static JsonBuilder fromString(String jsonString) {
        JsonBuilder builder = JsonBuilder.create();

        try {
            // Unparseable text yields an empty builder instead of an error, so callers cannot tell
            // bad input from "{}".
            builder.json = new JSONObject(jsonString);
        } catch (JSONException e) {
            builder.json = new JSONObject();
        }

        return builder;
    }

    public int size() {
        return this.json.length();
    }

    @NonNull
    public JsonBuilder put(final String key, final Object value) {
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    @NonNull
    public JsonBuilder putSilently(final String key, @Nullable final Object value) {
        if (value == null) {
            return this;
        }
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            //失败了什么也不干，让其失败。。。
        }

        return this;
    }

    @NonNull
    public JsonBuilder putInt(final String key, final int value) {
        // Zero counts as absent: putInt("k", 0) leaves "k" out of the object, while putInt("k", 3)
        // adds "k":3.
        if (value == 0) {
            return this;
        }
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    @NonNull
    public JsonBuilder putIfNotNull(final String key, @Nullable final Object value) {
        if (value == null) {
            return this;
        }
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    @NonNull
    public JsonBuilder putMap(final String key, @Nullable final Map<?, ?> value) {
        // Null and empty maps are skipped, so the key never appears as {}. new JSONObject(map)
        // copies the entries into a nested object.
        if (value == null || value.isEmpty()) {
            return this;
        }

        try {
            this.json.put(key, new JSONObject(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    @NonNull
    public JsonBuilder putCollection(final String key, @Nullable final Collection<?> value) {
        // Likewise, null and empty collections leave the key out instead of writing [].
        if (value == null || value.isEmpty()) {
            return this;
        }

        try {
            this.json.put(key, new JSONArray(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    @Nullable
    public String toJsonString() {
        return json != null ? json.toString() : null;
    }

    private void runSafely(@NonNull final JsonAction action) {
        try {
            action.run();
        } catch (JSONException e) {
            throw new RuntimeException();
        }
    }

    @NonNull
    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private interface JsonAction {
        void run() throws JSONException;
    }
}
