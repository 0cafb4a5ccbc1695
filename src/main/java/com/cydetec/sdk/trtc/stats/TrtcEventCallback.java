package com.cydetec.sdk.trtc.stats;

import android.content.Context;
import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import com.cydetec.sdk.trtc.dig.base.DigSdkApi;

import java.util.ArrayList;

/**
 * The TRTC callbacks that the manager turns into report events, plus start and setVolumeInterval
 * to configure it. Events that arrive before start are dropped by the manager. Most callbacks are
 * reported at once. onStatistics, onNetworkQuality and onUserVoiceVolume only keep their latest
 * sample, which goes out on the next periodic flush. Only one sample of each kind is sent per
 * interval. onExitRoom flushes the buffered samples, reports the exit and then tears the session
 * down. setVolumeInterval only takes effect at the next start, which raises values below 100 ms to
 * 100.
 */
public interface TrtcEventCallback extends DigSdkApi {
    /**
     * 错误回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     * @param extraInfo 扩展信息字段
     */
    void onError(int errorCode, String errorMsg, Bundle extraInfo);

    /**
     * 警告回调
     *
     * @param warningCode 警告码
     * @param warningMsg  警告信息
     * @param extraInfo   扩展信息字段
     */
    void onWarning(int warningCode, String warningMsg, Bundle extraInfo);

    /**
     * 加入房间的结果回调
     *
     * @param result 进房结果
     */
    void onEnterRoom(long result);

    /**
     * 离开房间的事件回调
     *
     * @param reason 离开房间原因
     */
    void onExitRoom(int reason);

    /**
     * 切换角色的事件回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误的字符串描述
     */
    void onSwitchRole(int errorCode, String errorMsg);

    /**
     * 请求跨房通话的结果回调
     *
     * @param userId    对方的userId
     * @param errorCode 错误码
     * @param errorMsg  错误的字符串描述
     */
    void onConnectOtherRoom(String userId, int errorCode, String errorMsg);

    /**
     * 结束跨房通话的结果回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误的字符串描述
     */
    void onDisConnectOtherRoom(int errorCode, String errorMsg);

    /**
     * 有用户加入当前房间
     *
     * @param userId 远端用户名
     */
    void onRemoteUserEnterRoom(String userId);

    /**
     * 有用户离开房间
     *
     * @param userId 用户标识
     * @param reason 离开原因
     */
    void onRemoteUserLeaveRoom(String userId, int reason);

    /**
     * 首帧回调
     *
     * @param userId     用户标识
     * @param streamType 视频流类型
     * @param width      画面宽度
     * @param height     画面高度
     */
    void onFirstVideoFrame(String userId, int streamType, int width, int height);


    /**
     * 本地首帧视频发送时回调
     */
    void onSendFirstLocalVideoFrame(int streamType);


    /**
     * 用户音频可用状态改变的事件回调
     */
    void onUserAudioAvailable(String userId, boolean available);

    /**
     * 首帧音频回调
     *
     * @param userId 用户标识
     */
    void onFirstAudioFrame(String userId);

    /**
     * 本地首帧音频发送时回调
     */
    void onSendFirstLocalAudioFrame();

    /**
     * 用户屏幕分享状态改变的事件回调
     *
     * @param available true：画面打开；false：画面关闭
     */
    void onUserSubStreamAvailable(String userId, boolean available);

    /**
     * 远端视频状态发生变化
     *
     * @param userId    用户标识
     * @param available true：画面打开；false：画面关闭
     */
    void onUserVideoAvailable(String userId, boolean available);

    /**
     * 技术指标统计回调
     */
    void onStatistics(TRTCStatistics statistics);

    /**
     * 网络状态
     *
     * @param localQuality  本地网络质量
     * @param remoteQuality 远端网络质量，包括每一路远端流
     */
    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality);

    /**
     * 连接断开
     */
    void onConnectionLost();

    /**
     * 正在重连
     */
    void onTryToReconnect();

    /**
     * 连接恢复
     */
    void onConnectionRecovery();

    /**
     * SDK 已启动本地摄像头采集
     */
    void onCameraDidReady();

    /**
     * SDK 已启动麦克风采集
     */
    void onMicDidReady();

    /**
     * 音频路由改变
     */
    void onAudioRouteChanged(int newRoute, int oldRoute);

    /**
     * 房间里说话成员的音量大小
     *
     * @param userVolumes 每个成员的音量
     * @param totalVolume 混音后的总音量大小
     */
    void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);

    /**
     * 开始上报
     *
     * @param context      上下文
     * @param appKey       埋点的appKey
     * @param params       TRTCParams
     * @param identifier   埋点标识
     * @param isDebug      是否调试环境
     */
    void start(Context context, String appKey, TRTCCloudDef.TRTCParams params, String identifier, boolean isDebug);

    /**
     * 设置音量回调间隔（毫秒），不小于100
     *
     * @param intervalMs  回调间隔
     */
    void setVolumeInterval(int intervalMs);
}
