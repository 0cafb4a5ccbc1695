/*
 * Unlike the SDK, nothing here touches the network, microphone or camera: rooms, users and audio
 * levels are plain fields plus the static ROOMS map shared by every instance in this process, and
 * each answer is a callback queued on the main Handler.
 */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TRTC SDK's cloud (LiteAVSDK_TRTC 13.2), which needs native libraries, a
 * microphone, a camera and Tencent's service. Rooms live in this process, keyed by app id and room
 * id: a second StandInTRTCCloud that enters the same room is the remote party. It answers every call
 * through the {@link TRTCCloudListener} on the main looper, as the SDK does:
 * enterRoom gives onEnterRoom (or onError and a negative onEnterRoom for bad parameters) and the
 * remote user events on both sides; exitRoom gives onExitRoom and onRemoteUserLeaveRoom on the other
 * side; startLocalAudio gives onMicDidReady, then in a room onSendFirstLocalAudioFrame, and the other
 * side hears onUserAudioAvailable and onFirstAudioFrame (mute and stop switch it off); setAudioRoute
 * gives onAudioRouteChanged; volume evaluation gives onUserVoiceVolume at the asked interval, the
 * volumes measured from the PCM sent with sendCustomAudioData (no microphone here, so 0 without it);
 * every 2 s in a room onNetworkQuality and onStatistics follow the device's connectivity, and a lost
 * or regained network gives onConnectionLost and onTryToReconnect, or onConnectionRecovery.
 * No video is rendered: video calls only keep their settings.
 */
public class StandInTRTCCloud extends TRTCCloud {
    static final int STATISTICS_INTERVAL_MS = 2000;
    private static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;
    private static final int ERR_SDK_APPID_INVALID = -3317;
    private static final int ERR_ROOM_ID_INVALID = -3318;
    private static final int ERR_USER_ID_INVALID = -3319;
    private static final int ERR_USER_SIG_INVALID = -3320;
    private static final Map<String, List<StandInTRTCCloud>> ROOMS = new HashMap<>();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager() {
    };
    private final Set<String> mutedRemotes = new HashSet<>();
    private final Set<String> heardRemotes = new HashSet<>();
    private final Map<String, Integer> remoteVolumes = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private String roomKey;
    private boolean audioStarted;
    private boolean audioMuted;
    private boolean sentFirstAudio;
    private boolean allRemotesMuted;
    private boolean customAudio;
    private boolean connected = true;
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private int volumeInterval;
    private int captureVolume = 100;
    private int playoutVolume = 100;
    private int level;
    private int sampleRate;
    private long sentBytes;
    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            reportVolumes();
            main.postDelayed(this, volumeInterval);
        }
    };
    private final Runnable statisticsTick = new Runnable() {
        @Override
        public void run() {
            reportNetwork();
            main.postDelayed(this, STATISTICS_INTERVAL_MS);
        }
    };

    /** A cloud of its own, e.g. the other party of a call; the SDK's shared one is sharedInstance. */
    public StandInTRTCCloud(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private interface Event {
        void deliver(TRTCCloudListener listener);
    }

    /** Delivered later on the main looper, to the listener set at that time. */
    private void post(final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    event.deliver(listener);
                }
            }
        });
    }

    private List<StandInTRTCCloud> others() {
        List<StandInTRTCCloud> result = new ArrayList<>();
        List<StandInTRTCCloud> members = roomKey == null ? null : ROOMS.get(roomKey);
        if (members != null) {
            for (StandInTRTCCloud member : members) {
                if (member != this) {
                    result.add(member);
                }
            }
        }
        return result;
    }

    private String userId() {
        return params == null ? null : params.userId;
    }

    private boolean sendsAudio() {
        return params != null && audioStarted && !audioMuted;
    }

    @Override
    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /**
     * Only presence is checked, so any non-empty userSig enters, whereas the SDK verifies the
     * signature with Tencent's service before admitting the user.
     */
    @Override
    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        int error = 0;
        if (params == null) {
            error = ERR_ENTER_ROOM_PARAM_NULL;
        } else if (params.sdkAppId == 0) {
            error = ERR_SDK_APPID_INVALID;
        } else if (params.roomId == 0 && TextUtils.isEmpty(params.strRoomId)) {
            error = ERR_ROOM_ID_INVALID;
        } else if (TextUtils.isEmpty(params.userId)) {
            error = ERR_USER_ID_INVALID;
        } else if (TextUtils.isEmpty(params.userSig)) {
            error = ERR_USER_SIG_INVALID;
        }
        if (error != 0) {
            final int code = error;
            post(new Event() {
                @Override
                public void deliver(TRTCCloudListener l) {
                    l.onEnterRoom(code);
                    l.onError(code, "enter room failed: invalid parameter", null);
                }
            });
            return;
        }
        if (this.params != null) {
            exitRoom();
        }
        final long start = SystemClock.uptimeMillis();
        this.params = params;
        roomKey = params.sdkAppId + "/" + (params.roomId != 0 ? String.valueOf(params.roomId) : params.strRoomId);
        List<StandInTRTCCloud> members = ROOMS.get(roomKey);
        if (members == null) {
            members = new ArrayList<>();
            ROOMS.put(roomKey, members);
        }
        members.add(this);
        sentFirstAudio = false;
        heardRemotes.clear();
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onEnterRoom(SystemClock.uptimeMillis() - start);
            }
        });
        for (StandInTRTCCloud other : others()) {
            other.userEntered(this);
            userEntered(other);
        }
        announceAudio();
        main.removeCallbacks(statisticsTick);
        main.postDelayed(statisticsTick, STATISTICS_INTERVAL_MS);
        scheduleVolume();
    }

    /** Tells this cloud that {@code other} is in its room. */
    private void userEntered(StandInTRTCCloud other) {
        final String id = other.userId();
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onRemoteUserEnterRoom(id);
                l.onUserEnter(id);
            }
        });
        if (other.sendsAudio()) {
            remoteAudioChanged(id, true);
        }
    }

    private void remoteAudioChanged(final String id, final boolean available) {
        final boolean first = available && heardRemotes.add(id);
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onUserAudioAvailable(id, available);
                if (first) {
                    l.onFirstAudioFrame(id);
                }
            }
        });
    }

    /** Sends the local audio state to the room after a change. */
    private void announceAudio() {
        if (params == null) {
            return;
        }
        boolean sends = sendsAudio();
        if (sends && !sentFirstAudio) {
            sentFirstAudio = true;
            post(new Event() {
                @Override
                public void deliver(TRTCCloudListener l) {
                    l.onSendFirstLocalAudioFrame();
                }
            });
        }
        for (StandInTRTCCloud other : others()) {
            other.remoteAudioChanged(userId(), sends);
        }
    }

    @Override
    public void exitRoom() {
        if (params == null) {
            return;
        }
        final String id = userId();
        List<StandInTRTCCloud> members = ROOMS.get(roomKey);
        members.remove(this);
        for (StandInTRTCCloud other : members) {
            other.heardRemotes.remove(id);
            other.post(new Event() {
                @Override
                public void deliver(TRTCCloudListener l) {
                    l.onRemoteUserLeaveRoom(id, 0);
                    l.onUserExit(id, 0);
                }
            });
        }
        if (members.isEmpty()) {
            ROOMS.remove(roomKey);
        }
        params = null;
        roomKey = null;
        sentBytes = 0;
        main.removeCallbacks(statisticsTick);
        main.removeCallbacks(volumeTick);
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onExitRoom(0);
            }
        });
    }

    @Override
    public void startLocalAudio() {
        audioStarted = true;
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onMicDidReady();
            }
        });
        announceAudio();
    }

    @Override
    public void stopLocalAudio() {
        boolean was = sendsAudio();
        audioStarted = false;
        if (was) {
            announceAudio();
        }
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        boolean was = sendsAudio();
        audioMuted = mute;
        if (was != sendsAudio()) {
            announceAudio();
        }
    }

    /**
     * Nothing is played here, so muting only turns that user's volume to 0 in onUserVoiceVolume
     * reports.
     */
    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) {
            mutedRemotes.add(userId);
        } else {
            mutedRemotes.remove(userId);
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        allRemotesMuted = mute;
    }

    @Override
    public void setAudioRoute(final int route) {
        final int old = audioRoute;
        if (route == old) {
            return;
        }
        audioRoute = route;
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onAudioRouteChanged(route, old);
            }
        });
    }

    @Override
    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeInterval = intervalMs;
        scheduleVolume();
    }

    private void scheduleVolume() {
        main.removeCallbacks(volumeTick);
        if (params != null && volumeInterval > 0) {
            main.postDelayed(volumeTick, volumeInterval);
        }
    }

    /** The volume the room hears from this cloud, 0..100. */
    private int localVolume() {
        return sendsAudio() ? level * captureVolume / 100 : 0;
    }

    private void reportVolumes() {
        final ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        int total = 0;
        volumes.add(volumeInfo(userId(), localVolume()));
        for (StandInTRTCCloud other : others()) {
            String id = other.userId();
            Integer remote = remoteVolumes.get(id);
            boolean muted = allRemotesMuted || mutedRemotes.contains(id);
            int volume = muted ? 0 : other.localVolume() * playoutVolume / 100 * (remote == null ? 100 : remote) / 100;
            volumes.add(volumeInfo(id, volume));
        }
        for (TRTCCloudDef.TRTCVolumeInfo info : volumes) {
            total = Math.max(total, info.volume);
        }
        final int totalVolume = total;
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onUserVoiceVolume(volumes, totalVolume);
            }
        });
    }

    private static TRTCCloudDef.TRTCVolumeInfo volumeInfo(String userId, int volume) {
        TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
        info.userId = userId;
        info.volume = volume;
        info.vad = volume > 0 ? 1 : 0;
        return info;
    }

    private boolean networkConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }

    private void reportNetwork() {
        final boolean now = networkConnected();
        if (now != connected) {
            connected = now;
            post(new Event() {
                @Override
                public void deliver(TRTCCloudListener l) {
                    if (now) {
                        l.onConnectionRecovery();
                    } else {
                        l.onConnectionLost();
                        l.onTryToReconnect();
                    }
                }
            });
        }
        // Only two grades appear, Excellent while the device reports an active connection and Down
        // otherwise, with loss fixed at 0 or 100; the SDK grades quality from measured loss and
        // delay.
        int quality = connected ? TRTCCloudDef.TRTC_QUALITY_Excellent : TRTCCloudDef.TRTC_QUALITY_Down;
        final TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
        local.userId = userId();
        local.quality = quality;
        final ArrayList<TRTCCloudDef.TRTCQuality> remote = new ArrayList<>();
        final TRTCStatistics statistics = new TRTCStatistics();
        statistics.upLoss = connected ? 0 : 100;
        statistics.downLoss = statistics.upLoss;
        statistics.sendBytes = sentBytes;
        statistics.localArray = new ArrayList<>();
        statistics.remoteArray = new ArrayList<>();
        TRTCStatistics.TRTCLocalStatistics localStatistics = new TRTCStatistics.TRTCLocalStatistics();
        localStatistics.audioSampleRate = sampleRate;
        localStatistics.audioCaptureState = sendsAudio() ? 0 : 1;
        statistics.localArray.add(localStatistics);
        for (StandInTRTCCloud other : others()) {
            TRTCCloudDef.TRTCQuality q = new TRTCCloudDef.TRTCQuality();
            q.userId = other.userId();
            q.quality = other.connected ? quality : TRTCCloudDef.TRTC_QUALITY_Down;
            remote.add(q);
            TRTCStatistics.TRTCRemoteStatistics remoteStatistics = new TRTCStatistics.TRTCRemoteStatistics();
            remoteStatistics.userId = q.userId;
            remoteStatistics.audioSampleRate = other.sampleRate;
            remoteStatistics.finalLoss = connected && other.connected ? 0 : 100;
            statistics.remoteArray.add(remoteStatistics);
            statistics.receiveBytes += other.sentBytes;
        }
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onNetworkQuality(local, remote);
                l.onStatistics(statistics);
            }
        });
    }

    @Override
    public void enableCustomAudioCapture(boolean enable) {
        customAudio = enable;
    }

    /** Measures the 16-bit little-endian PCM frame's RMS level as the local volume, 0..100. */
    @Override
    public void sendCustomAudioData(TRTCCloudDef.TRTCAudioFrame frame) {
        // The frame is only measured and never reaches anyone: other members read its level
        // through localVolume, and sentBytes counts raw PCM bytes, where the SDK encodes the audio
        // and counts the bytes it actually sends.
        if (!customAudio || frame == null || frame.data == null || frame.data.length < 2) {
            return;
        }
        double sum = 0;
        int samples = frame.data.length / 2;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((frame.data[2 * i] & 0xff) | (frame.data[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        level = (int) Math.min(100, Math.round(Math.sqrt(sum / samples) * 100 / Short.MAX_VALUE));
        sampleRate = frame.sampleRate;
        if (sendsAudio()) {
            sentBytes += frame.data.length;
        }
    }

    /** Answers 0 when every mixed user is in this room, else an error naming the first missing one. */
    @Override
    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        int code = 0;
        String message = "";
        if (params == null) {
            code = -1;
            message = "not in a room";
        } else if (config != null && config.mixUsers != null) {
            Set<String> present = new HashSet<>();
            present.add(userId());
            for (StandInTRTCCloud other : others()) {
                present.add(other.userId());
            }
            for (TRTCCloudDef.TRTCMixUser user : config.mixUsers) {
                if (user == null || !present.contains(user.userId)) {
                    code = -2;
                    message = "mix user not in room: " + (user == null ? null : user.userId);
                    break;
                }
            }
        }
        final int err = code;
        final String msg = message;
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onSetMixTranscodingConfig(err, msg);
            }
        });
    }

    /**
     * Always answers success and stores no role, so the role changes nothing here, while the SDK's
     * audience role stops sending audio and video.
     */
    @Override
    public void switchRole(int role) {
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onSwitchRole(0, "");
            }
        });
    }

    /** {@code param} is {"roomId":..,"userId":".."}; answers 0 when that user is in that room. */
    @Override
    public void ConnectOtherRoom(String param) {
        String user = null;
        boolean found = false;
        try {
            JSONObject json = new JSONObject(param);
            user = json.optString("userId");
            List<StandInTRTCCloud> members = params == null ? null
                    : ROOMS.get(params.sdkAppId + "/" + json.optString("roomId"));
            if (members != null) {
                for (StandInTRTCCloud member : members) {
                    found |= user.equals(member.userId());
                }
            }
        } catch (Exception e) {
            found = false;
        }
        final String userId = user;
        final int code = found ? 0 : -1;
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onConnectOtherRoom(userId, code, code == 0 ? "" : "user not in room");
            }
        });
    }

    /**
     * Always reports success, even when no other room was connected.
     */
    @Override
    public void DisconnectOtherRoom() {
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onDisConnectOtherRoom(0, "");
            }
        });
    }

    /**
     * No camera opens and the view is left empty; onCameraDidReady is still sent, so callers go on
     * as they would with the SDK.
     */
    @Override
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        post(new Event() {
            @Override
            public void deliver(TRTCCloudListener l) {
                l.onCameraDidReady();
            }
        });
    }

    @Override
    public void snapshotVideo(String userId, int streamType, final TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        // No video frames here, so the snapshot is empty.
        main.post(new Runnable() {
            @Override
            public void run() {
                snapshotListener.onSnapshotComplete(null);
            }
        });
    }

    @Override
    public void setRemoteAudioVolume(String userId, int volume) {
        remoteVolumes.put(userId, volume);
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        captureVolume = volume;
    }

    @Override
    public int getAudioCaptureVolume() {
        return captureVolume;
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    @Override
    public int getAudioPlayoutVolume() {
        return playoutVolume;
    }

    /**
     * No file is written; any non-null params with a non-empty path get 0, as though recording had
     * started.
     */
    @Override
    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        return params == null || TextUtils.isEmpty(params.filePath) ? -1 : 0;
    }

    @Override
    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    /**
     * The JSON command is ignored and null returned, whereas the SDK carries out the command.
     */
    @Override
    public String callExperimentalAPI(String jsonStr) {
        return null;
    }

    /**
     * Camera capability checks answer false without looking at any camera, and enableTorch never
     * switches a light.
     */
    @Override
    public boolean isCameraZoomSupported() {
        return false;
    }

    @Override
    public boolean isCameraTorchSupported() {
        return false;
    }

    @Override
    public boolean enableTorch(boolean enable) {
        return false;
    }

    @Override
    public boolean isCameraFocusPositionInPreviewSupported() {
        return false;
    }

    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        return false;
    }

    /**
     * Small-stream encoding and stream-type choice do nothing and always return 0.
     */
    @Override
    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(String userId, int streamType) {
        return 0;
    }

    @Override
    public int setPriorRemoteVideoStreamType(int streamType) {
        return 0;
    }

    // Video, camera, beauty, publishing and debug-view settings: no video pipeline in this stand-in.
    @Override public void stopAudioRecording() { }
    @Override public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) { }
    @Override public void stopLocalPreview() { }
    @Override public void stopAllRemoteView() { }
    @Override public void muteAllRemoteVideoStreams(boolean mute) { }
    @Override public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { }
    @Override public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) { }
    @Override public void setWatermark(Bitmap image, int streamType, float x, float y, float width) { }
    @Override public void showDebugView(int showType) { }
    @Override public void setDebugViewMargin(String userId, TRTCViewMargin margin) { }
    @Override public void setBeautyStyle(int style, int beauty, int white, int ruddiness) { }
    @Override public void setFilter(Bitmap image) { }
    @Override public void setFilterConcentration(float concentration) { }
    @Override public void enableAudioEarMonitoring(boolean enable) { }
    @Override public void switchCamera() { }
    @Override public void setZoom(int distance) { }
    @Override public void setFocusPosition(int x, int y) { }
    @Override public void setSystemVolumeType(int type) { }
    @Override public void startRemoteView(String userId, TXCloudVideoView view) { }
    @Override public void stopRemoteView(String userId) { }
    @Override public void setLocalViewFillMode(int mode) { }
    @Override public void setLocalViewRotation(int rotation) { }
    @Override public void setLocalViewMirror(int mirrorType) { }
    @Override public void setRemoteViewFillMode(String userId, int mode) { }
    @Override public void setRemoteViewRotation(String userId, int rotation) { }
    @Override public void startRemoteSubStreamView(String userId, TXCloudVideoView view) { }
    @Override public void stopRemoteSubStreamView(String userId) { }
    @Override public void setRemoteSubStreamViewFillMode(String userId, int mode) { }
    @Override public void setRemoteSubStreamViewRotation(String userId, int rotation) { }
    @Override public void enableCustomVideoCapture(boolean enable) { }
    @Override public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) { }
    @Override public void muteLocalVideo(boolean mute) { }
    @Override public void muteRemoteVideoStream(String userId, boolean mute) { }
    @Override public void setVideoEncoderRotation(int rotation) { }
    @Override public void setVideoEncoderMirror(boolean mirror) { }
    @Override public void setGSensorMode(int mode) { }
    @Override public void startPublishing(String streamId, int streamType) { }
    @Override public void stopPublishing() { }
    @Override public void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param) { }
    @Override public void stopPublishCDNStream() { }
}
