/*
 * Singleton reporter that receives the manager's events: reportEvent hands each one to the
 * inherited report with the caller's timestamp. buildEventMap, an override of the base event-map
 * hook, adds roomId and userId from the stored TRTCParams to every event map, so setParams has to
 * run before reporting for those fields to appear.
 */
package com.cydetec.sdk.trtc.stats;

import com.tencent.trtc.TRTCCloudDef;

import com.cydetec.sdk.trtc.dig.base.DigReporter;

import java.util.Map;

/**
 * TRTC日志收集计算工具类
 */
public class TrtcDigStatistics extends DigReporter {
    private static final String TAG = "TRTCDigStatisticsUtils";
    private static volatile TrtcDigStatistics instance;
    // 附加到每条事件上的房间参数（roomId 与 userId）
    private TRTCCloudDef.TRTCParams params;

    /**
     * Package-private, so only code in this package, such as the manager, gets the reporter.
     */
    static TrtcDigStatistics getInstance(){
        if(instance == null){
            synchronized (TrtcDigStatistics.class){
                if(instance == null){
                    instance = new TrtcDigStatistics();
                }
            }
        }
        return instance;
    }

    private TrtcDigStatistics() {
        super();
    }

    /**
     * A null argument is ignored and earlier params stay in place; if none were ever set, events
     * carry no roomId or userId.
     */
    void setParams(TRTCCloudDef.TRTCParams params) {
        if (null != params) {
            this.params = params;
        }
    }

    void reportEvent(int eventCode, String operation, Map<String, Object> params, long timestamp) {
        // Passes the caller's timestamp through unchanged, so buffered samples keep their capture
        // time.
        this.report( eventCode, operation, params,timestamp,true);
    }


    @Override
    protected Map<String, Object> buildEventMap(String operation, Map<String, Object> extMap) {
        Map<String, Object> event = super.buildEventMap(operation, extMap);
        if (null != params) {
            // roomId is stored as text, so room 1234 becomes "1234".
            event.put("roomId",String.valueOf(params.roomId));
            event.put("userId",params.userId);
        }
        return event;
    }

    /**
     * Numeric codes 1 to 23 passed as eventCode; code 19 covers lost, reconnecting and recovered
     * connections, which the operation string tells apart.
     */
    public interface TrtcEventCode {
        // 错误事件
        int EVENT_ERROR = 1;
        // 警告事件
        int EVENT_WARNING = 2;
        // 加入房间
        int EVENT_ENTER_ROOM = 3;
        // 离开房间
        int EVENT_EXIT_ROOM = 4;
        // 切换角色
        int EVENT_SWITCH_ROLE = 5;
        // 连接跨房
        int EVENT_CONNECT_OTHER_ROOM = 6;
        // 取消跨房
        int EVENT_DISCONNECT_OTHER_ROOM = 7;
        // 有用户加入房间
        int EVENT_REMOTE_USER_ENTER = 8;
        // 有用户离开房间
        int EVENT_REMOTE_USER_LEAVE = 9;
        // 用户视频可用状态改变
        int EVENT_USER_VIDEO_AVAILABLE = 10;
        // 用户屏幕分享可用状态改变
        int EVENT_USER_SUB_STREAM_AVAILABLE = 11;
        // 用户音频可用状态改变
        int EVENT_USER_AUDIO_AVAILABLE = 12;
        // 收到首帧视频画面
        int EVENT_FIRST_VIDEO_FRAME = 13;
        // 收到对端用户的首帧音频
        int EVENT_FIRST_AUDIO_FRAME = 14;
        // 本地首帧视频发送
        int EVENT_SEND_FIRST_LOCAL_VIDEO_FRAME = 15;
        // 本地首帧音频发送
        int EVENT_SEND_FIRST_LOCAL_AUDIO_FRAME = 16;
        // 网络质量
        int EVENT_NETWORK_QUALITY = 17;
        // 技术指标统计回调
        int EVENT_STATISTICS = 18;
        // 连接断开、重连、恢复
        int EVENT_CONNECTION_LOST = 19;
        // SDK 已启动本地摄像头采集
        int EVENT_CAMERA_READY = 20;
        // SDK 已启动麦克风采集
        int EVENT_MIC_READY = 21;
        // 音频路由改变
        int EVENT_AUDIO_ROUTE_CHANGED = 22;
        // 房间内说话用户音量大小
        int EVENT_USER_VOICE_VOLUME = 23;

    }
}
