package com.cydetec.slowway.payload;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cydetec.slowway.BaseUploadConfig;
import com.cydetec.slowway.UploadConfig;

import java.util.Map;

/**
 * Builds the JSON array text that is posted: each event object also carries the config's app key,
 * device id and (for BaseUploadConfig) extra params, where the event has no value of its own under
 * that name. An empty batch gives "" so nothing is sent.
 */
public class PayloadBuilder {

    public static String build(Context context, UploadConfig config, JsonArray array) {
        if (config == null || array == null || array.size() == 0) {
            return "";
        }
        JsonArray payload = new JsonArray();
        for (JsonElement element : array) {
            if (element.isJsonObject()) {
                JsonObject event = element.getAsJsonObject().deepCopy();
                addIfAbsent(event, "appKey", config.getAppKey());
                addIfAbsent(event, "deviceId", config.getDeviceId());
                if (config instanceof BaseUploadConfig) {
                    Map<String, String> extras = ((BaseUploadConfig) config).getExtraParams();
                    if (extras != null) {
                        for (Map.Entry<String, String> entry : extras.entrySet()) {
                            addIfAbsent(event, entry.getKey(), entry.getValue());
                        }
                    }
                }
                element = event;
            }
            payload.add(element);
        }
        return payload.toString();
    }

    private static void addIfAbsent(JsonObject event, String name, String value) {
        if (value != null && !event.has(name)) {
            event.addProperty(name, value);
        }
    }
}
