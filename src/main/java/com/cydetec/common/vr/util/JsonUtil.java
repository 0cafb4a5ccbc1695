/*
 * Gives null-tolerant JSON helpers over one shared Gson. toJsonSafe and fromJsonSafe catch every
 * Throwable and fall back to "{}" or null. listFromJson parses a JSON array element by element,
 * and isEmpty treats blank text and "{}" alike.
 */
package com.cydetec.common.vr.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonUtil {
    private static final String TAG = "JsonUtil";

    private static final Gson gson = new GsonBuilder().create();

    public static String toJsonSafe(Object obj) {
        // Null input and any serialization failure both yield "{}", so callers never get null.
        if (obj == null) {
            return "{}";
        }
        String result = null;
        try {
            result = gson.toJson(obj);
        } catch (Throwable e) {
            e.printStackTrace();
            result = "{}";
        }
        return result;
    }

    /**
     * Returns null for empty json, a null clazz, a parse failure or a JSON null, and the caller
     * cannot tell these cases apart.
     */
    public static <T> T fromJsonSafe(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        if (clazz == null) {
            return null;
        }

        T result = null;
        try {
            result = gson.fromJson(json, clazz);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> ArrayList<T> listFromJson(String jsonStr, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        final Type elementType;
        // Only true primitive classes such as int.class take this branch. Integer.class or
        // String.class go to the object branch, whose elements must be JSON objects.
        if (clazz.isPrimitive()) {
            elementType = new TypeToken<ArrayList<JsonPrimitive>>() {}.getType();
            ArrayList<JsonPrimitive> elements = gson.fromJson(jsonStr, elementType);
            // Null or empty jsonStr makes Gson return null, which gives an empty list; parse
            // errors are not caught here.
            if (elements == null) {
                return list;
            }
            for (JsonPrimitive jsonObject : elements) {
                T item = gson.fromJson(jsonObject, clazz);
                list.add(item);
            }
        } else {
            elementType = new TypeToken<ArrayList<JsonObject>>() {}.getType();
            ArrayList<JsonObject> elements = gson.fromJson(jsonStr, elementType);
            if (elements == null) {
                return list;
            }
            for (JsonObject jsonObject : elements) {
                T item = gson.fromJson(jsonObject, clazz);
                list.add(item);
            }
        }
        return list;
    }

    public static boolean isEmpty(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return true;
        }
        // Only the exact text {} counts, so " {}" or "[]" are not empty.
        return TextUtils.equals(jsonStr, "{}");
    }
}
