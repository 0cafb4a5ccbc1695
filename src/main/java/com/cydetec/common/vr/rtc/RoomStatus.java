/*
 * Keeps two shared static records of a voice-chat room: the current room with its connected flag,
 * and a reused room with its channel and connected flag. getVoiceStatus reports the current record
 * as a JSON string, and toClearStatus resets both records; both are exposed as router routes.
 * setReusedRoom stores the reused room and, unless a room change is under way, asks another route
 * for the live voice status. When that status names the same room, it is copied into both records.
 * The lookups only answer for the room last passed to setReusedRoom, and they fall back to
 * defaults after clearStatus.
 */
package com.cydetec.common.vr.rtc;

import android.text.TextUtils;

import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.router2.Router;
import com.cydetec.router2.annotation.Route;

import org.json.JSONObject;

public class RoomStatus {

    /**
     * Empty means no reused room is recorded, so getReusedChannel then returns NO_CHANNEL for any
     * id.
     */
    private static String sReusedRoomId = "";

    /**
     * Starts as NO_CHANNEL and goes back to it on clearStatus.
     */
    private static String sReusedChannel = "0";
    private static boolean sReusedConnected = false;

    private static final String NO_CHANNEL = "0";

    private static final String CHANNEL_FLAG_ON = "1";

    private static String sCurrentRoomId = "";
    private static boolean sCurrentConnected = false;

    @Route("lianjiavr://vrrtc/getVoiceStatus")
    public static String getVoiceStatus() {
        // Values are concatenated as they are; room "12" with connected true gives
        // {"roomId":"12","isConnect":true}.
        String value = "{\"roomId\":\"" + sCurrentRoomId + "\",\"isConnect\":" + sCurrentConnected + "}";
        VrLog.d("%s getVoiceStatus value %s", "vr_rtc", value);
        return value;
    }

    @Route("lianjiavr://vrrtc/clearStatus")
    public static void toClearStatus() {
        VrLog.d("%s toClearStatus", "vr_rtc");
        clearStatus();
    }

    public static boolean isReusedRoom(String roomId) {
        VrLog.d("%s isReusedRoom roomId %s sReusedRoomId %s sCurrentRoomId %s currentConnect %s", "vr_rtc", roomId, sReusedRoomId, sCurrentRoomId, sCurrentConnected);
        // A null or empty id is never reported as reused, even when sReusedRoomId is itself empty.
        if (TextUtils.isEmpty(roomId)) {
            return false;
        }
        return TextUtils.equals(sReusedRoomId, roomId);
    }

    public static boolean isReusedRoomConnected(String roomId) {

        // There is no empty check here, so an empty id matches an empty sReusedRoomId and returns
        // sReusedConnected.
        if (TextUtils.equals(roomId, sReusedRoomId)) {
            return sReusedConnected;
        }

        return false;
    }

    public static void setReusedRoom(String roomId, String channel, boolean isChangeingRoom) {
        VrLog.d("%s setReusedRoomId roomId %s channel %s isReconnect %s preReusedRoomId %s PreChannel %s sCurrentRoomId %s currentConnect %s", "vr_rtc", roomId, channel, isChangeingRoom, sReusedRoomId, sReusedChannel, sCurrentRoomId, sCurrentConnected);
        // Id and channel are stored before the query, so they stay set even if the query fails or
        // names another room.
        sReusedRoomId = roomId;
        sReusedChannel = channel;
        // When changing room the old connection does not carry over, so the flag is reset and no
        // query is made.
        if (isChangeingRoom) {
            sReusedConnected = false;
        } else {
            Object callResult = Router.create("lianjialive://guideroom/getVoiceStatus").call();
            VrLog.d("%s getReusedRoomStatus roomId %s call %s", "vr_rtc", roomId, callResult);
            try {
                JSONObject resultJson = new JSONObject(callResult.toString());
                String callRoomId = resultJson.optString("roomId");
                boolean isConnected = resultJson.optBoolean("isConnect");
                // A result for another room is ignored, and sReusedConnected and the current
                // record keep their earlier values.
                if (!TextUtils.equals(roomId, callRoomId)) {
                    VrLog.d("%s getReusedRoomStatus roomId 不一致", "vr_rtc");
                    return;
                }
                VrLog.d("%s getReusedRoomStatus isConnected %s", "vr_rtc", isConnected);
                sReusedConnected = isConnected;
                // A matching result also becomes the current status, which getVoiceStatus then
                // reports.
                setRoomStatus(callRoomId, isConnected);
            } catch (Exception e) {
                e.printStackTrace();
                VrLog.error(e, "%s getReusedRoomStatus error %s", "vr_rtc", e.getMessage());
            }
        }
    }

    public static String getReusedChannel(String roomId) {

        if (TextUtils.isEmpty(sReusedRoomId)) {
            return NO_CHANNEL;
        }
        if (TextUtils.equals(roomId, sReusedRoomId)) {
            return sReusedChannel;
        }
        return NO_CHANNEL;
    }

    public static void setRoomStatus(String roomId, boolean isConnected) {
        sCurrentRoomId = roomId;
        sCurrentConnected = isConnected;
        VrLog.d("%s setRoomStatus roomId %s isConnect %s sReusedRoomId %s", "vr_rtc", roomId, isConnected, sReusedRoomId);
    }

    /**
     * Resets both records, so every later lookup sees no reused room until setReusedRoom is called
     * again.
     */
    public static void clearStatus() {
        sCurrentRoomId = "";
        sCurrentConnected = false;
        sReusedRoomId = "";
        sReusedChannel = NO_CHANNEL;
        sReusedConnected = false;
        VrLog.d("%s clearStatus", "vr_rtc");
    }
}
