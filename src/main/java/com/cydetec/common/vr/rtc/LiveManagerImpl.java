package com.cydetec.common.vr.rtc;

import android.content.Context;
import android.text.TextUtils;

import com.cydetec.common.vr.bean.RtcParam;
import com.cydetec.common.vr.rtc.report.ReportHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 接口类, 只是委托给已注册的SDK, 并无实现
 */
public class LiveManagerImpl implements LiveManager {

    private static final String TAG = "LjIMLiveManager";

    private static final int DEFAULT_FLAG = 1;

    /**
     * 单例对象
     */
    private volatile static LiveManager INSTANCE;
    /**
     * 上下文
     */
    private Context appContext;

    /**
     * 音量回调间隔(毫秒)
     */
    private int pendingIntervalMs;

    /**
     * 音量回调
     */
    private MessageCallback pendingCallback;

    /**
     * 当前SDKkey，主要用来找对应的SDK接口
     */
    private String currentSdkKey;

    /**
     * 存储支持的SDK
     */
    private Map<String, LiveSdk> sdkInterfaces = new HashMap<>();

    /**
     * Double-checked locking. INSTANCE is volatile, so no thread can see a partly built object.
     * The plain HashMap and the other fields have no lock, so registering and room calls must not
     * run at the same time.
     */
    public static LiveManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LiveManagerImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LiveManagerImpl();
                }
            }
        }
        return INSTANCE;
    }

    private LiveManagerImpl() {
    }

    @Override
    public void registerSdk(String sdkKey, LiveSdk sdkInterface) {
        // A second registration under the same key replaces the first. An SDK registered after
        // setAppContext, initContext, setErrorCallback or setRtcParam does not get those
        // earlier values, so register first.
        sdkInterfaces.put(sdkKey, sdkInterface);
    }

    @Override
    public void setAppContext(Context context) {
        appContext = context;
        for (LiveSdk sdkInterface : sdkInterfaces.values()) {
            sdkInterface.setAppContext(context);
        }
    }

    @Override
    public void initContext(Context appContext, Context vrContext) {
        // vrContext, not appContext, is kept locally and later used for reporting. Both contexts
        // are still forwarded to every SDK.
        this.appContext = vrContext;
        for (LiveSdk sdkInterface : sdkInterfaces.values()) {
            sdkInterface.initContext(appContext, vrContext);
        }
    }


    @Override
    public void initApp(Context context, int sdkAppId, int sdkBizId) {
        for (LiveSdk sdkInterface : sdkInterfaces.values()) {
            sdkInterface.initApp(context, sdkAppId, sdkBizId);
        }
    }

    @Override
    public void setRtcParam(RtcParam rtcParam) {
        for (LiveSdk sdkInterface : sdkInterfaces.values()) {
            sdkInterface.setRtcParam(rtcParam);
        }
    }

    @Override
    public void setErrorCallback(ErrorCallback errorCallback) {
        // Error callbacks and RTC params go to every registered SDK. The network-quality and
        // statistics callbacks reach only the SDK that is selected at that moment.
        for (LiveSdk sdkInterface : sdkInterfaces.values()) {
            sdkInterface.setErrorCallback(errorCallback);
        }
    }

    /**
     * 外部看到的方法是创建房间，但却是运行时向ILive和TrTc去使用创建房间的方法。
     *
     * @param avLibVersion 为空时使用ILive，否则使用TRTC
     * @param callback     错误码回调
     */
    @Override
    public void createRoom(String avLibVersion, String userId, int roomId, int businessId, String extraData, ErrorCallback callback) {
        // An empty or null avLibVersion selects ILive and anything else selects TRTC. The key stays
        // in currentSdkKey and routes every later call: quit, mic, speaker, lifecycle and error
        // messages.
        currentSdkKey = TextUtils.isEmpty(avLibVersion) ? RtcConstants.TENCENT_ILIVE_NAME : RtcConstants.TENCENT_TRTC_NAME;
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        // No SDK is registered under the chosen key. The callback gets error 55, the library
        // version is reported, and any pending callback is discarded, so it has to be set again
        // before retrying.
        if (sdkInterface == null) {
            Logger.logMessage(TAG, "createRoomWithIdentifier mSdkInterfaces size = " + sdkInterfaces.size());
            if (callback != null) {
                String errorMassage = "errno=" + RtcCodes.SUB_CODE_3 + ErrorJsonHelper.buildErrorJsonParam(new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_55)));
                callback.onError(errorMassage);
            }
            ReportHelper.reportAvLibVersion(appContext, avLibVersion, userId, roomId);
            pendingCallback = null;
            return;
        }
        // The pending callback is handed over once, before the room call, and then cleared so the
        // next create or join does not attach it again.
        if (null != pendingCallback) {
            sdkInterface.setUserVoiceVolumeCallback(pendingIntervalMs, pendingCallback);
            pendingCallback = null;
        }

        // avLibVersion is not forwarded. The SDK gets only userId, roomId, businessId, extraData and
        // the callback.
        sdkInterface.createRoom(userId, roomId, businessId, extraData, callback);
    }

    /**
     * 加入房间
     *
     * @param avLibVersion 为空时使用ILive，否则使用TRTC
     * @param callback     错误码回调
     */
    @Override
    public void joinRoom(String avLibVersion, String userId, int roomId, int businessId, String extraData, ErrorCallback callback) {
        currentSdkKey = TextUtils.isEmpty(avLibVersion) ? RtcConstants.TENCENT_ILIVE_NAME : RtcConstants.TENCENT_TRTC_NAME;
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logMessage(TAG, "joinRoomWithIdentifier mSdkInterfaces size = " + sdkInterfaces.size());
            if (callback != null) {
                String errorMassage = "errno=" + RtcCodes.SUB_CODE_6 + ErrorJsonHelper.buildErrorJsonParam(new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_55)));
                callback.onError(errorMassage);
            }
            ReportHelper.reportAvLibVersion(appContext, avLibVersion, userId, roomId);
            pendingCallback = null;
            return;
        }
        if (null != pendingCallback) {
            sdkInterface.setUserVoiceVolumeCallback(pendingIntervalMs, pendingCallback);
            pendingCallback = null;
        }

        // As in createRoom, avLibVersion stays here and is not forwarded to the SDK.
        sdkInterface.joinRoom(userId, roomId, businessId, extraData, callback);
    }

    /**
     * 退出房间
     *
     * @param errorCallback 错误码回调
     */
    @Override
    public void quitRoom(ErrorCallback errorCallback) {
        // Before any createRoom or joinRoom, currentSdkKey is null, so this lookup finds nothing
        // unless an SDK was registered under null. The same holds for every delegating method
        // below.
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "quitRoom mSdkInterfaces size = " + sdkInterfaces.size());
            return;
        }
        sdkInterface.quitRoom(errorCallback);
    }

    /**
     * 关/开麦
     *
     * @param errorCallback 错误码回调
     */
    @Override
    public void enableMic(boolean micOff, ErrorCallback errorCallback) {
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "enableMic mSdkInterfaces size = " + sdkInterfaces.size());
            return;
        }
        sdkInterface.enableMic(micOff, errorCallback);
    }

    /**
     * 获取麦克风的状态
     */
    @Override
    public void getMicState(ErrorCallback errorCallback) {
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "getMicState mSdkInterfaces size = " + sdkInterfaces.size());
            return;
        }
        sdkInterface.getMicState(errorCallback);
    }

    /**
     * 外放和听筒的切换
     *
     * @param errorCallback error信息的回调
     */
    @Override
    public void enableSpeaker(boolean loudSpeakOn, ErrorCallback errorCallback) {
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "enableSpeaker mSdkInterfaces size = " + sdkInterfaces.size());
            return;
        }
        sdkInterface.enableSpeaker(loudSpeakOn, errorCallback);
    }


    /**
     * 设置音量回调
     *
     * @param intervalMs      回调间隔(毫秒)
     * @param messageCallback 回调接口(有消息回调)
     */
    @Override
    public void setUserVoiceVolumeCallback(int intervalMs, MessageCallback messageCallback) {
        // With an SDK selected it goes there at once, so a page that asks for volumes right after
        // creating a room gets them. Otherwise it is held until the next createRoom or joinRoom, and
        // a second call before then replaces the first callback and interval.
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface != null) {
            sdkInterface.setUserVoiceVolumeCallback(intervalMs, messageCallback);
            return;
        }
        pendingCallback = messageCallback;
        pendingIntervalMs = intervalMs;
    }

    /**
     * 设置网络质量的回调
     *
     * @param networkQualityCallback 网络质量的回调
     */
    @Override
    public void setNetworkQualityCallback(NetworkQualityCallback networkQualityCallback) {
        // Set this only after createRoom or joinRoom has selected an SDK. Earlier calls are logged
        // and the callback is lost.
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "setNetworkQualityCallback mSdkInterfaces size = " + sdkInterfaces.size());
            return;
        }
        sdkInterface.setNetworkQualityCallback(networkQualityCallback);
    }


    /**
     * 设置TRTC统计数据的回调
     *
     * @param trtcStatisticsCallback 回调
     */
    @Override
    public void setTrtcStatisticsCallback(TrtcStatisticsCallback trtcStatisticsCallback) {
        // Like the network-quality callback, this is dropped when no SDK is selected yet.
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "setTrtcStatisticsCallback mSdkInterfaces size = " + sdkInterfaces.size());
            return;
        }
        sdkInterface.setTrtcStatisticsCallback(trtcStatisticsCallback);
    }

    @Override
    public void onPause() {
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "onPause mSdkInterfaces size = " + sdkInterfaces.size());
            return;
        }
        sdkInterface.onPause();
    }

    @Override
    public void onResume() {
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "onResume mSdkInterfaces size = " + sdkInterfaces.size());
            return;
        }
        sdkInterface.onResume();
    }

    @Override
    public void onDestroy() {
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "onDestory mSdkInterfaces size = " + sdkInterfaces.size());
            return;
        }
        sdkInterface.onDestroy();
    }

    /**
     * 抓取码制作错误码
     *
     * @param code1 错误码
     */
    @Override
    public String makeErrorMsg(int code1) {
        // Returns null when no SDK is selected.
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "makeErrorMsg mSdkInterfaces size = " + sdkInterfaces.size());
            return null;
        }
        return sdkInterface.makeErrorMsg(code1);
    }

    /**
     * 是否是空闲状态
     */
    @Override
    public boolean isIdleState() {
        // With no SDK selected this reports idle. isRoomInactive likewise returns true and
        // isSpeakerMode returns false.
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "isIdleState mSdkInterfaces size = " + sdkInterfaces.size());
            return true;
        }
        return sdkInterface.isIdleState();
    }

    @Override
    public boolean isRoomInactive() {
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "isIdleState mSdkInterfaces size = " + sdkInterfaces.size());
            return true;
        }
        return sdkInterface.isRoomInactive();
    }

    @Override
    public boolean isSpeakerMode() {
        LiveSdk sdkInterface = sdkInterfaces.get(currentSdkKey);
        if (sdkInterface == null) {
            Logger.logTrace(TAG, "isSpeakerMode mSdkInterfaces size = " + sdkInterfaces.size());
            return false;
        }
        return sdkInterface.isSpeakerMode();
    }
}
