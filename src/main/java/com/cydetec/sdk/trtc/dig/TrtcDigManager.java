/*
 * Sends telemetry from a TRTC session as JSON to a collection endpoint: volume snapshots, TRTC
 * quality objects, warning codes, statistics counters, named durations and custom maps. Each
 * static report method builds an event object and hands it to the single instance. The instance
 * wraps the event in a DigRecord that carries the SDK tag, business type, report type and current
 * time. It serializes that record as a one-element JSON array and passes it to an UploaderClient,
 * either through the cache or as a direct upload. init must run before any report method, because
 * they all dereference the instance. The static debug flag is read by DigConfig to choose between
 * the test and production endpoints.
 */
package com.cydetec.sdk.trtc.dig;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cydetec.sdk.trtc.VolumeSnapshot;
import com.cydetec.sdk.trtc.dig.event.DelayEvent;
import com.cydetec.sdk.trtc.dig.event.DigRecord;
import com.cydetec.sdk.trtc.dig.event.QualityEvent;
import com.cydetec.sdk.trtc.dig.event.StatEvent;
import com.cydetec.sdk.trtc.dig.event.VolumeEvent;
import com.cydetec.sdk.trtc.dig.event.WarningEvent;
import com.cydetec.slowway.UploadConfig;
import com.cydetec.slowway.UploaderClient;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrtcDigManager {
    //  日志标识
    private static final String TAG = "RtcDigManager";
    // SDK标识
    private static final String SDK_TYPE = "TRTC";
    // 是否是调试环境
    private static boolean debugMode = false;
    // 实例
    private static volatile TrtcDigManager instance;
    // uploader
    private UploaderClient uploader;

    /**
     * 事件记录类型
     */
    public interface ReportType {
        // 音量大小
        int VOLUME_TYPE = 1;
        // 质量监控
        int QUALITY_TYPE = 2;
        // 错误警告
        int WARNING_TYPE = 3;
        // 统计信息
        int STAT_TYPE = 4;
        // 耗时相关
        int DELAY_TYPE = 5;
    }

    /**
     * 自定义事件标记
     */
    public interface EventFlags {
        // 默认事件
        int FLAG_DEFAULT = 1;
    }

    /**
     * Double-checked locking: only the first call creates the manager, and only its Context is
     * used for the uploader. Every later call returns at the outer null check without locking.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (TrtcDigManager.class) {
                if (instance == null) {
                    instance = new TrtcDigManager(context);
                }
            }
        }
    }

    public static void setDebug(boolean isDebug) {
        debugMode = isDebug;
    }

    /**
     * The uploader is created once here with a DigConfig, and every report from any thread goes
     * through it.
     */
    private TrtcDigManager(Context context) {
        uploader = new UploaderClient(context, new DigConfig());
    }

    /**
     * 上报音量信息
     *
     * @param context 上下文
     * @param bizType 业务类型
     * @param volume  音量信息
     * @param roomId  房间号
     * @param userId  当前userId
     * @param isSave  立即入库
     */
    public static void reportVolume(Context context, int bizType, VolumeSnapshot volume, int roomId, String userId, boolean isSave) {
        // Uses the cache path by default, the same choice as reportQuality, reportWarning,
        // reportStat and reportEvent.
        reportVolume(context, bizType, volume, roomId, userId, isSave, true);
    }

    /**
     * 上报音量信息
     *
     * @param context 上下文
     * @param bizType 业务类型
     * @param volume  音量信息
     * @param roomId  房间号
     * @param userId  当前userId
     * @param isSave  立即入库
     * @param cache   是否缓存
     */
    public static void reportVolume(Context context, int bizType, VolumeSnapshot volume, int roomId, String userId, boolean isSave, boolean cache) {
        // The per-user list and total come from the snapshot, and the voice-call stream volume is
        // read from the device at this moment, so volume must not be null.
        VolumeEvent volumeEvent = new VolumeEvent(roomId, userId, volume.userVolumes, volume.totalVolume, getCallVolume(context), isSave);
        // cache chooses between cacheThenUploadData (true) and uploadData (false) in send.
        instance.send(bizType, ReportType.VOLUME_TYPE, volumeEvent, cache);
    }

    /**
     * 上报质量变化
     *
     * @param bizType        业务类型
     * @param roomId         房间号
     * @param userId         当前userId
     * @param localQuality   本地线路质量
     * @param remoteQualityS 远端线路质量
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static void reportQuality(int bizType, int roomId, String userId, TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQualityS) {
        QualityEvent qualityEvent = new QualityEvent(roomId, userId, localQuality, remoteQualityS);
        instance.send(bizType, ReportType.QUALITY_TYPE, qualityEvent, true);
    }

    /**
     * 上报错误
     *
     * @param bizType     业务类型
     * @param roomId      房间号
     * @param userId      当前userId
     * @param warningName 消息类型
     * @param warningType 消息信息
     * @param warningMsg  消息码
     */
    public static void reportWarning(int bizType, int roomId, String userId, String warningName, String warningType, int warningMsg) {
        // The values land under the keys in parameter order: warningName under messageType,
        // warningType under messageInfo, and the int warningMsg under messageCode.
        Map<String, Object> warningMap = new HashMap<>();
        warningMap.put("messageType", warningName);
        warningMap.put("messageInfo", warningType);
        warningMap.put("messageCode", warningMsg);
        WarningEvent warningEvent = new WarningEvent(roomId, userId, "trtcErrror&warning", warningMap);
        instance.send(bizType, ReportType.WARNING_TYPE, warningEvent, true);
    }

    /**
     * 上报统计信息
     *
     * @param bizType            业务类型
     * @param roomId             房间号
     * @param userId             当前userId
     * @param netSpeed           当前的网络速度
     * @param autoAdjustBitRate  自适应调节
     * @param videoEncodeAverage 编码方式
     */
    public static void reportStat(int bizType, int roomId, String userId, int netSpeed, int autoAdjustBitRate, int videoEncodeAverage) {

        StatEvent statEvent = new StatEvent(roomId, userId, netSpeed, autoAdjustBitRate, videoEncodeAverage);
        instance.send(bizType, ReportType.STAT_TYPE, statEvent, true);
    }

    /**
     * 上报自定义耗时
     *
     * @param bizType   业务类型
     * @param roomId    房间号
     * @param userId    当前userId
     * @param delayName 耗时名称
     * @param delayMs   耗时毫秒数
     * @param isSave    立即入库
     */
    public static void reportDelay(int bizType, int roomId, String userId, String delayName, long delayMs, boolean isSave) {
        // Here isSave is the flag that selects the cached or direct upload path.
        DelayEvent delayEvent = new DelayEvent(roomId, userId, delayName, delayMs);
        instance.send(bizType, ReportType.DELAY_TYPE, delayEvent, isSave);
    }

    /**
     * 上报自定义事件
     *
     * @param bizType 业务类型
     * @param roomId  房间号
     * @param userId  当前userId
     * @param name    事件名称
     * @param extras  消息附带信息
     */
    public static void reportEvent(int bizType, int roomId, String userId, String name, Map<String, Object> extras) {
        WarningEvent warningEvent = new WarningEvent(roomId, userId, name, extras);
        instance.send(bizType, ReportType.DELAY_TYPE, warningEvent, true);
    }

    /**
     * Returns 0 when no AudioManager is available. Otherwise it returns the current index of the
     * voice-call stream, in whatever range the device defines.
     */
    private static int getCallVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) : 0;
    }

    /**
     * Every public report method ends here. save=true queues the JSON through cacheThenUploadData,
     * and save=false goes straight to uploadData.
     */
    private void send(int bizType, int reportType, Object event, boolean save) {
        String jsonEvent = buildRecordJson(bizType, reportType, event);
        if (save) {
            uploader.cacheThenUploadData(jsonEvent);
        } else {
            uploader.uploadData(jsonEvent);
        }
    }

    /**
     * The timestamp is taken when the record is built, which is the moment of sending, not when
     * the reported condition arose.
     */
    private static String buildRecordJson(int bizType, int reportType, Object extras) {
        return toJsonArray(Collections.singletonList(new DigRecord(SDK_TYPE, bizType, reportType, extras, System.currentTimeMillis())));
    }

    /**
     * buildRecordJson always passes exactly one record, so the null-or-empty branch is never taken
     * from this class.
     */
    private static String toJsonArray(List<DigRecord> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        JsonArray arr = new JsonArray();
        Gson gson = new Gson();
        for (DigRecord record : list) {
            try {
                String jsonStr = gson.toJson(record);
                // Each record is serialized to text and parsed back into a JsonObject so that it
                // can be added to the array. A record that throws is logged and skipped, which
                // would leave "[]".
                JsonObject jsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();
                arr.add(jsonObject);
            } catch (Throwable e) {
                Log.w(TAG, "convertToJsonArray e:" + e.toString());
            }
        }
        return arr.toString();
    }

    /**
     * Upload settings for the uploader built in the constructor. The endpoint depends on the
     * static debugMode, and the app key and device id are fixed strings.
     */
    public static class DigConfig implements UploadConfig {

        @Override
        public String getServerUrl() {
            if (debugMode) {
                return "http://test.dig.example/pvoice.gif";
            } else {
                return "https://dig.example/pvoice.gif";
            }
        }

        @Override
        public boolean isDebugEnabled() {
            return debugMode;
        }

        @Override
        public String getAppKey() {
            return "1.0.0";
        }

        @Override
        public String getDeviceId() {
            return "LJTrtcMonitor";
        }

        @Override
        public int getMaxCacheCount() {
            // At most 60 cached records, flushed every 60000 ms, which is one minute.
            return 60;
        }

        @Override
        public int getFlushIntervalMs() {
            return 60000;
        }
    }
}
