/*
 * Typed access to the app's default SharedPreferences. put picks the typed setter from the runtime
 * class of the value. get picks the typed getter from the runtime class of the default value.
 * Values written with apply are visible to reads at once, while the disk write happens in the
 * background.
 */
package com.calroria.multitenant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 读写（应用默认的 preferences 文件），按值的类型存取。
 */
public class PrefsUtils {

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 按 value 的类型（String、Integer、Boolean、Long、Float）保存。
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Order of checks is Integer, Boolean, Long, Float; anything else is stored as text. For
        // example, a Double 1.5 is stored as "1.5", and a null value as "null".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * 按 defaultValue 的类型读取；没有保存过时返回 defaultValue。
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default's type chooses the getter. For example, get(ctx, "count", 0) returns an
        // Integer, and a key stored under another type makes SharedPreferences throw
        // ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default ends here; with a null default, an unset key returns null.
        return sp.getString(key, (String) defaultValue);
    }

    public static Object getPref(Context context, String key, Object defaultValue) {
        // Same as get.
        return get(context, key, defaultValue);
    }
}
