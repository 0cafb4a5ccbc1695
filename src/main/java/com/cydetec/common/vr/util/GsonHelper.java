/*
 * Wraps two shared Gson instances, one compact and one pretty-printing, behind static serialize
 * and parse helpers. It also adds two org.json conversions between JSON text and a
 * String-to-String map. Gson instances are thread-safe, so every caller shares them without
 * locking. The Gson helpers pass failures straight through, so malformed input raises Gson's
 * exceptions. parseStringMap and mapToJson return null for unusable input instead.
 */
package com.cydetec.common.vr.util;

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

public class GsonHelper {

    /**
     * Backs every fromJson and compact toJson overload. It has default settings, so null fields
     * are left out of the output.
     */
    private static final Gson sSimpleGson = new Gson();
    /**
     * Used only by the two toPrettyJson methods, whose output is indented over several lines.
     */
    private static final Gson sPrettyGson = new GsonBuilder().setPrettyPrinting().create();

    public static String toPrettyJson(Object object) {
        return sPrettyGson.toJson(object);
    }

    /**
     * Serializes with the given class instead of the runtime class, so fields declared only in a
     * subclass of as are left out.
     */
    public static String toPrettyJsonAs(Object object, Class<?> as) {
        return sPrettyGson.toJson(object, as);
    }

    /**
     * A null or empty json string gives null, not an exception; malformed text throws
     * JsonSyntaxException.
     */
    public static <T> T fromJson(@Nullable String json, Class<T> classOfT) {
        return sSimpleGson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(@Nullable String json, Type typeOfT) {
        return sSimpleGson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(@NonNull Reader json, Class<T> classOfT) {
        return sSimpleGson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(@NonNull Reader json, Type typeOfT) {
        return sSimpleGson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(@NonNull JsonReader json, Type typeOfT) {
        return sSimpleGson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JsonElement json, Type typeOfT) {
        return sSimpleGson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        return sSimpleGson.fromJson(json, classOfT);
    }

    /**
     * Returns null for null or empty source, for invalid JSON, or when the top-level value is not
     * an object. Otherwise it returns a HashMap with one entry per key, e.g. {"a":"x","b":"y"}
     * gives a→x and b→y, in no fixed order.
     */
    @Nullable
    public static Map<String, String> parseStringMap(String source) {
        if (!TextUtils.isEmpty(source)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(source);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            Iterator<String> keys = jsonObject.keys();
            if (keys != null) {
                Map<String, String> map = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value;
                    try {
                        // A key whose value getString cannot read is logged and skipped, so the
                        // map can hold fewer entries than the object.
                        value = jsonObject.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    map.put(key, value);
                }
                return map;
            }
        }
        return null;
    }


    /**
     * A null src serializes to the text null.
     */
    public static String toJson(@Nullable Object src) {
        return sSimpleGson.toJson(src);
    }

    public static String toJson(Object src, @NonNull Type typeOfSrc) {
        return sSimpleGson.toJson(src, typeOfSrc);
    }

    public static void toJson(@Nullable Object src, Appendable writer) {
        sSimpleGson.toJson(src, writer);
    }

    public static void toJson(Object src, Type typeOfSrc, Appendable writer) {
        sSimpleGson.toJson(src, typeOfSrc, writer);
    }

    public static void toJson(Object src, Type typeOfSrc, JsonWriter writer) {
        sSimpleGson.toJson(src, typeOfSrc, writer);
    }

    /**
     * Returns null only for a null map; an empty map gives {}.
     */
    @Nullable
    public static String mapToJson(Map<String, String> map) {
        if (map != null) {
            return new JSONObject(map).toString();
        }
        return null;
    }


    /**
     * Throws IllegalStateException when src serializes to something other than an object, for
     * example a List, which becomes an array.
     */
    public static JsonObject toJsonObject(@NonNull Object src) {
        return toJsonElement(src).getAsJsonObject();
    }

    /**
     * Likewise requires src to serialize to a JSON array, such as a collection or a Java array.
     */
    public static JsonArray toJsonArray(@NonNull Object src) {
        return toJsonElement(src).getAsJsonArray();
    }

    public static JsonElement toJsonElement(@NonNull Object src) {
        return sSimpleGson.toJsonTree(src);
    }

}
