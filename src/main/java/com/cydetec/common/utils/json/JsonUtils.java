/*
 * Wraps two shared Gson instances, a compact one for parsing and serializing and a pretty-printing
 * one for readable output. It also has org.json helpers that convert between flat string maps and
 * JSON text. Gson instances can be used from several threads, so one of each serves all callers.
 */
package com.cydetec.common.utils.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json相关工具类
 */
public class JsonUtils {

    private static final Gson sGson = new Gson();
    /**
     * Output puts nested members on indented separate lines, for logs or display.
     */
    private static final Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

    // Gson序列化 拆分方法
    public static String toPrettyJson(Object src) {
        return prettyGson.toJson(src);
    }

    public static String toPrettyJsonAs(Object src, Class<?> clazz) {
        // Serializes as the given type rather than src's runtime class, so fields declared only in
        // a subclass are left out.
        return prettyGson.toJson(src, clazz);
    }

    public static <T> T fromJson(@Nullable String json, Class<T> classOfT) {
        // A null json string gives null rather than an exception; malformed text throws Gson's
        // JsonSyntaxException.
        return sGson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(@Nullable String json, Type typeOfT) {
        return sGson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(@NonNull Reader json, Class<T> classOfT) {
        return sGson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(@NonNull Reader json, Type typeOfT) {
        return sGson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(@NonNull JsonReader reader, Type typeOfT) {
        return sGson.fromJson(reader, typeOfT);
    }

    public static <T> T fromJson(JsonElement json, Type typeOfT) {
        return sGson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        return sGson.fromJson(json, classOfT);
    }

    @Nullable
    public static Map<String, String> jsonToMap(String json) {
        // Returns null for null or empty text and for text that is not a JSON object. A key whose
        // getString call fails is skipped rather than ending the map. Example: {"a":"x"} gives
        // {a=x}.
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            if (keyIter != null) {
                Map<String, String> valueMap = new HashMap<>();
                while (keyIter.hasNext()) {
                    key = keyIter.next();
                    try {
                        value = jsonObject.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    valueMap.put(key, value);
                }
                return valueMap;
            }
        }
        return null;
    }

    public static String toJson(@Nullable Object src) {
        return sGson.toJson(src);
    }

    public static String toJson(Object src, @NonNull Type typeOfSrc) {
        return sGson.toJson(src, typeOfSrc);
    }

    public static void toJson(@Nullable Object src, Appendable writer) {
        sGson.toJson(src, writer);
    }

    public static void toJson(Object src, Type typeOfSrc, Appendable writer) {
        sGson.toJson(src, typeOfSrc, writer);
    }

    public static void toJson(Object src, Type typeOfSrc, JsonWriter writer) {
        sGson.toJson(src, typeOfSrc, writer);
    }

    @Nullable
    public static String mapToJson(Map<String, String> dataMap) {
        if (dataMap != null) {
            // A null map gives null; an empty map gives "{}".
            JSONObject jsonObject = new JSONObject(dataMap);
            return jsonObject.toString();
        }

        return null;
    }

    public static JsonObject toJsonObject(@NonNull Object json) {
        // Throws IllegalStateException when the serialized tree is not an object, e.g. for a
        // String or a List argument; toJsonArray likewise needs something that serializes to an
        // array.
        return toJsonElement(json).getAsJsonObject();
    }

    public static JsonArray toJsonArray(@NonNull Object json) {
        return toJsonElement(json).getAsJsonArray();
    }

    public static JsonElement toJsonElement(@NonNull Object json) {
        // Serializes to an in-memory tree instead of text.
        return sGson.toJsonTree(json);
    }
}
