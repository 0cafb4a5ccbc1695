/*
 * Turns named measurements into JSON and hands them to an UploaderClient. initReporter stores the
 * app identity, builds the uploader once and creates one reusable DigEvent. report wraps a method
 * name and its result map, writes them with the event type and time into that DigEvent, serializes
 * it as a one-element JSON array, and sends it either cached or directly. Nothing is sent unless
 * setSwitchOpen(true) has been called, and report requires initReporter to have run first.
 */
package com.cydetec.sdk.trtc.dig.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cydetec.slowway.UploadConfig;
import com.cydetec.slowway.UploaderClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DigReporter {

    //  日志标识
    private static final String TAG = "RtcDigManager";

    public static final String SDK_TYPE_TRTC = "TRTC";
    public static final String SDK_TYPE_TX_PLAYER = "TXPlayer";
    // 上传工具
    protected UploaderClient uploader;
    // appKey
    protected String appKey;
    // appId
    protected String appId;
    // userId
    protected String identifier;
    // 开埋点开关
    private boolean switchOpen;

    // 事件对象，会在reports中不断复用
    protected DigEvent digEvent;

    protected DigReporter() {
    }

    void initReporter(Context context, String appId, String appKey, String identifier, UploadConfig uploadConfig) {
        this.appId = appId;
        this.appKey = appKey;
        // An empty identifier does not replace one stored earlier through setIdentifier.
        if (!TextUtils.isEmpty(identifier)) {
            this.identifier = identifier;
        }
        // 初始化上传器
        initUploader(context, uploadConfig);
        // Built after the identifier is resolved, so the event carries whichever id won.
        digEvent = new DigEvent(2, appId, appKey, this.identifier);
    }

    void setSwitchOpen(boolean isOpen) {
        this.switchOpen = isOpen;
    }

    /**
     * 初始化上传器
     *
     * @param context 上下文
     * @param config  上传配置
     */
    private void initUploader(Context context, UploadConfig config) {
        // Only the first uploader is kept, so a second initReporter does not pick up a new
        // UploadConfig.
        if (uploader != null) {
            return;
        }
        uploader = new UploaderClient(context, config);
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
        // Before initReporter there is no event to update, and the stored id is used once
        // initReporter builds it.
        if (digEvent != null) {
            digEvent.setIdentifier(identifier);
        }
    }

    /**
     * 上传数据
     *
     * @param eventType  上传事件
     * @param methodName 上传事件的名称
     * @param times      耗时
     * @param eventTime  事件发生时间
     * @param cache      是否先缓存再上传，这个由上层调用决定
     */
    protected void report(int eventType, String methodName, Map<String, Object> times, long eventTime, boolean cache) {
        // switchOpen starts false, so reports are dropped until the manager pushes an open switch.
        if (!this.switchOpen) {
            return;
        }
        // Produces {"method": methodName, "result": times}. For example, ("join", {ms=120})
        // becomes {"method":"join","result":{"ms":120}}.
        Map<String, Object> resultMap = buildEventMap(methodName, times);
        String eventJson = serializeEvent(eventType, eventTime, resultMap);
        if (cache) {
            uploader.cacheThenUploadData(eventJson);
        } else {
            uploader.uploadData(eventJson);
        }
    }

    /**
     * 构造方法的数据体
     *
     * @param methodName 事件名称
     * @param result     事件附带的值
     * @return 返回Map
     */
    protected Map<String, Object> buildEventMap(String methodName, Map<String, Object> result) {
        // Protected so that subclasses can change the shape of the params object that goes into
        // the event.
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("method", methodName);
        eventMap.put("result", result);
        return eventMap;
    }

    /**
     * 将对应的数据序列化
     *
     * @param eventType 事件类型
     * @param eventTime 事件时间
     * @param eventMap  参数值
     * @return 返回序列化的数据
     */
    private String serializeEvent(int eventType, long eventTime, Map<String, Object> eventMap) {
        // Type, params and time are written in place on the shared event and serialized
        // immediately.
        digEvent.setEventType(eventType);
        digEvent.setParams(eventMap);
        digEvent.setEventTime(eventTime);
        return toJsonArray(Collections.singletonList(digEvent));
    }

    private static String toJsonArray(List<DigEvent> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        JsonArray arr = new JsonArray();
        Gson gson = new Gson();
        for (DigEvent event : list) {
            try {
                String jsonStr = gson.toJson(event);
                // Serialized to text and parsed back into a JsonObject to build the array. A
                // failure is logged and skipped, which leaves "[]".
                JsonObject jsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();
                arr.add(jsonObject);
            } catch (Throwable e) {
                Log.w(TAG, "convertToJsonArray e:" + e.toString());
            }
        }
        return arr.toString();
    }
}
