/*
 * Stores and reads simple values and serialized objects in one private SharedPreferences file. put
 * picks the typed setter from the value's runtime class, and get picks the typed getter from the
 * default's class, so a key must be read with a default of the type it was written with. Writes
 * use apply, which saves to disk in the background.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.Serializable;

/**
 * 偏好设置读写：所有键存于同一个 SharedPreferences 文件
 */
public class PrefsUtils {
    private static final String FILE_NAME = "app_prefs";

    /**
     * The application context makes every caller reach the same file, whatever Context it passes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString text, so a Double 1.5 becomes "1.5"; a null
            // value becomes putString with null, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null or String default reads a string value.
        return sp.getString(key, (String) defaultValue);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * 读取序列化保存的对象，没有或无法读取时返回 null
     */
    public static Object getPrefObject(Context context, String key) {
        String text = prefs(context).getString(key, "");
        // An empty string means nothing is stored, since getString returns the "" default for a
        // missing key.
        if (text.length() == 0) {
            return null;
        }
        try {
            return JsonUtils.deserialize(text);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setPrefObject(Context context, String key, Object object) {
        try {
            // The object must be Serializable; on an IOException nothing is written and the old
            // value stays.
            prefs(context).edit().putString(key, JsonUtils.serialize((Serializable) object)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
