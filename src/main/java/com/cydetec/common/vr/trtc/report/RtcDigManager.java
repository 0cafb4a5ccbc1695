/*
 * Sends TRTC volume reports through an UploaderClient. init creates the single instance using
 * double-checked locking on a volatile field, and it must run before reportVolume, which
 * dereferences that instance. reportVolume turns a UserVoiceVolumeBean into a VolumeEvent that
 * includes the device's voice-call volume. sendReport wraps the event in a timestamped DigRecord,
 * serializes it as a one-element JSON array and passes it to the uploader. setRtcParam stores a
 * static RtcParam whose debug flag is applied to TrtcDigManager before every send.
 */
package com.cydetec.common.vr.trtc.report;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cydetec.common.utils.collection.CollectionUtils;
import com.cydetec.common.vr.bean.RtcParam;
import com.cydetec.common.vr.trtc.UserVoiceVolumeBean;
import com.cydetec.sdk.trtc.dig.TrtcDigManager;
import com.cydetec.slowway.UploaderClient;
import com.cydetec.sdk.trtc.dig.event.DigRecord;
import com.cydetec.sdk.trtc.dig.event.VolumeEvent;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RtcDigManager {

    private static volatile RtcDigManager instance = null;

    private static final String TAG = "RtcDigManager";
    private static final String SOURCE = "TRTC";
    /**
     * Static and set independently of init; it is read on every send, so a change takes effect on
     * the next report.
     */
    private static RtcParam rtcParam;

    private final UploaderClient uploader;

    // Uploads to the volume collector of TrtcDigManager, whose debug flag follows the RTC params.
    private RtcDigManager(Context context){
        uploader = new UploaderClient(context, new TrtcDigManager.DigConfig());
    }

    public static void init(Context context){
        if (instance == null) {
            synchronized (RtcDigManager.class) {
                if (instance == null) {
                    instance = new RtcDigManager(context);
                }
            }
        }
    }

    public static void setRtcParam(RtcParam rtcParam) {
        RtcDigManager.rtcParam = rtcParam;
    }


    /**
     * Report types; TYPE_VOLUME is the type reportVolume sends.
     */
    public interface ReportType {
        int TYPE_VOLUME = 1;
    }

    /**
     * Same as the full overload with autoFlush true, so the report goes through the uploader's
     * cache.
     */
    public static void reportVolume(Context context, int childType, UserVoiceVolumeBean bean, int roomId, String userId, boolean enterRoomSuccess) {
        reportVolume(context, childType, bean, roomId, userId, enterRoomSuccess, true);
    }

    public static void reportVolume(Context context, int childType, UserVoiceVolumeBean bean, int roomId, String userId, boolean enterRoomSuccess, boolean autoFlush) {
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes = null;
        // bean must be non-null. A null or empty list becomes null in the event; otherwise it is
        // copied, so later changes to the bean's list do not alter the report.
        if (CollectionUtils.isNotEmpty(bean.userVolumes)) {
            userVolumes = new ArrayList<>(bean.userVolumes);
        }
        VolumeEvent audioVolumeEvent = new VolumeEvent(roomId, userId, userVolumes, bean.totalVolume, RtcDigManager.getSystemVolume(context), enterRoomSuccess);
        instance.sendReport(childType, ReportType.TYPE_VOLUME, audioVolumeEvent, autoFlush);
    }

    /**
     * Reads the current STREAM_VOICE_CALL volume, or returns 0 when no AudioManager is available.
     */
    private static int getSystemVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
        return 0;
    }

    private void sendReport(int childType, int type, Object event, boolean autoFlush) {
        // A null rtcParam turns debug off.
        TrtcDigManager.setDebug(rtcParam != null && rtcParam.isDebugEnv);
        String report = buildReport(childType, type, event);
        if (autoFlush) {
            uploader.cacheThenUploadData(report);
        } else {
            uploader.uploadData(report);
        }
    }

    private static String buildReport(int childType, int type, Object event) {
        return toJsonArray(Collections.singletonList(new DigRecord(SOURCE, childType, type, event, System.currentTimeMillis())));
    }

    /**
     * Each record goes through Gson to a string and back to a JsonElement so it can be added to
     * the JsonArray; a record that fails is logged and skipped. An empty or null list yields null,
     * and the single record from buildReport gives a string like [{...}].
     */
    private static String toJsonArray(List<DigRecord> eventInfoList) {
        if (CollectionUtils.isEmpty(eventInfoList)) return null;
        JsonArray jsonArray = new JsonArray();
        Gson gson = new Gson();
        for (DigRecord info : eventInfoList) {
            try {
                String j = gson.toJson(info);
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(j);
                jsonArray.add(element.getAsJsonObject());
            } catch (Throwable e) {
                Log.w(TAG, "convertToJsonArray e:" + e.toString());
            }
        }
        return jsonArray.toString();
    }

}
