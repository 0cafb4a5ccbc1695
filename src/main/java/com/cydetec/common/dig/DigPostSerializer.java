/*
 * Turns a list of items and one header into JSON strings of at most 200 items each.
 * serializeInBatches slices the list, and serializeBatch wraps each slice in a DigPostBatch with
 * header fields copied from DigParams. The shared Gson instance writes null fields explicitly.
 */
package com.cydetec.common.dig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * 打点提交数据到数据的序列化处理类
 */


class DigPostSerializer {
    private static final int MAX_BATCH_SIZE = 200;

    protected static Gson sGson = new GsonBuilder().serializeNulls().create();


    static String[] serializeInBatches(List<DigPostItemData> data, DigParams digParams) {
        String[] digItems;
        // Ceiling division: 450 items gives 2 + 1 = 3 batches (0–199, 200–399, 400–449), 400 gives
        // exactly 2, and an empty list gives an empty array.
        int batchCount = data.size() / MAX_BATCH_SIZE + ((data.size() % MAX_BATCH_SIZE == 0) ? 0 : 1);
        digItems = new String[batchCount];
        for (int index = 0; index < batchCount; ++index) {
            try {
                if (index + 1 < batchCount) {
                    digItems[index] = serializeBatch(data.subList(index * MAX_BATCH_SIZE, (index + 1) * MAX_BATCH_SIZE), digParams);
                } else {
                    digItems[index] = serializeBatch(data.subList(index * MAX_BATCH_SIZE, data.size()), digParams);
                }
            } catch (Throwable ignored) {
                // A failure stops the loop, so that slot and every later one stay null while
                // earlier strings are still returned.
                break;
            }
        }
        return digItems;
    }

    private static String serializeBatch(List<DigPostItemData> data, DigParams digParams) {
        DigPostBatch<DigPostItemData> batch = new DigPostBatch<>();
        for (DigPostItemData item : data) {
            // Writes uicode into the caller's item objects, since subList is a view. token, ssid
            // and userAgent of digParams are not placed in the header.
            item.uicode = item.getUiCode();
        }
        batch.setItems(data);

        //数据同步
        batch.setUdid(digParams.getUdid());
        batch.setUuid(digParams.getUuid());
        batch.setFlavor(digParams.getChannel());
        batch.setPkgName(digParams.getPackageName());

        batch.deviceUid = digParams.deviceUid;//系统全局设备id，lj_imei不为空时lj_imei优先，lj_device_id_android其次
        batch.ljImei = digParams.ljImei;        // 设备IMEI
        batch.ljAndroidId = digParams.ljAndroidId;//android原生定义的id
        batch.ljDeviceIdAndroid = digParams.ljDeviceIdAndroid;//设备id
        batch.mac_id = digParams.mac_id;

        batch.duid = digParams.duid;
        batch.oaid = digParams.oaid;

        batch.lib = digParams.lib;//系统 android
        batch.manufacturer = digParams.manufacturer;//手机厂商信息
        batch.model = digParams.model;//型号
        batch.os = digParams.os;
        batch.osVersion = digParams.osVersion;//RELEASE
        batch.screenHeight = digParams.screenHeight;
        batch.screenWidth = digParams.screenWidth;

        return sGson.toJson(batch);
    }

}
