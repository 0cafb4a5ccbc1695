/*
 * Wraps one shared Gson instance, created lazily in a holder class and set to write null fields,
 * for JSON conversion across the SDK. Helpers accept null or empty input and return null or an
 * empty result where the code checks for it. toStringMap instead uses a separate default Gson and
 * turns any conversion failure into an empty map.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

/**
 * 基于GSON提供的Json转换工具类
 */
public class GsonUtils {

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GsonHolder.gson;
    }

    public static String toJson(Object value) {
        return GsonHolder.gson.toJson(value);
    }

    @Nullable
    public static <T> T fromJson(@Nullable String json, Class<T> classOfT) {
        // Null and "" both return null without calling Gson; malformed non-empty text still throws
        // Gson's parse exception to the caller.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonHolder.gson.fromJson(json, classOfT);
    }

    @Nullable
    public static <T extends JsonElement> T copyJsonElement(@Nullable T value) {
        if (value == null) {
            return null;
        }
        // Serialising to text and parsing back builds a new tree of the same runtime type, so
        // changes to the result leave the argument untouched.
        return GsonHolder.gson.fromJson(GsonUtils.toJson(value), (Class<T>) value.getClass());
    }

    /**
     * 检测Json对象是否为空值
     */
    public static boolean isEmptyJson(@Nullable JsonObject json) {
        return null == json || json.entrySet().isEmpty();
    }

    /**
     * 合并两个 Json 对象，两者都非空时返回新对象，同名键以 target 中的值为准
     *
     * @param src    先写入的对象
     * @param target 后写入的对象
     * @return JsonObject
     */
    @Nullable
    public static JsonObject mergeJsonObjects(@Nullable JsonObject src, @Nullable JsonObject target) {
        // With one side null the other argument itself is returned, not a new object. Example: src
        // {"a":1,"b":2} and target {"b":3} give {"a":1,"b":3}, since target entries are added last
        // and replace same-named keys.
        if (src == null) {
            return target;
        }
        if (target == null) {
            return src;
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : src.entrySet()) {
            result.add(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, JsonElement> entry : target.entrySet()) {
            result.add(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public static <T> T deserialize(JsonElement elem, Class<T> clazz) {
        return GsonHolder.gson.fromJson(elem, clazz);
    }

    public static <T> T deserializeType(JsonElement elem, Type clazz) {
        return GsonHolder.gson.fromJson(elem, clazz);
    }

    public static Map<String, String> toStringMap(JsonObject jsonObject) {
        if (null == jsonObject) {
            return Collections.emptyMap();
        }

        try {
            // A default Gson is used here, not the shared one; a value that cannot be read as a
            // string makes this fail and an empty map is returned.
            Gson gson = new Gson();
            Type typeMap = new TypeToken<Map<String, String>>() {
            }.getType();
            return gson.fromJson(jsonObject, typeMap);
        } catch (Throwable e) {
            e.printStackTrace();
            return Collections.emptyMap();
        }
    }

    private static class GsonHolder {
        /**
         * The holder class is initialised only when gson is first read, which builds the instance
         * lazily and once under the JVM's class-initialisation guarantee.
         */
        static Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
    }
}
