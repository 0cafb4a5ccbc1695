package com.cydetec.slowway.payload;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cydetec.slowway.BaseUploadConfig;
import com.cydetec.slowway.UploadConfig;

import java.util.Map;

/**
 * Wraps a batch of events with the config's app key, device id and (for BaseUploadConfig) extra
 * params into the JSON text that is posted; an empty batch gives "" so nothing is sent.
 */
public class PayloadBuilder {

    public static String build(Context context, UploadConfig config, JsonArray array) {
        if (config == null || array == null || array.size() == 0) {
            return "";
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("appKey", config.getAppKey());
        payload.addProperty("deviceId", config.getDeviceId());
        if (config instanceof BaseUploadConfig) {
            Map<String, String> extras = ((BaseUploadConfig) config).getExtraParams();
            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    payload.addProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        payload.add("data", array);
        return payload.toString();
    }
}
