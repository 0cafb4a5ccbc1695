/*
 * Supplies the device brand and model as a JSON object string, e.g. {"brand":"Foo","model":"Bar"}.
 * It builds a fresh map on each call and serialises it with one shared Gson instance; key order
 * follows the HashMap.
 */
package com.cydetec.common.dig.provider;

import android.os.Build;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class DeviceModelProvider implements InfoProvider {

    public static final String BRAND = "brand";
    public static final String MODEL = "model";

    private static Gson sGson = new Gson();

    @Override
    public String getInfo() {
        Map<String, String> map = new HashMap<>();
        String brand = Build.BRAND;
        String model = Build.MODEL;
        map.put(BRAND, brand);
        map.put(MODEL, model);
        return sGson.toJson(map);
    }
}
