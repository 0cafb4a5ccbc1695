/*
 * Routes action URLs from the VR web page to the RTC dependency proxy and answers the page by
 * running its named JavaScript function with the result string. doRtcActionUrl parses the URL and
 * passes any other host to the chat module, then the common module. For its own host it remembers
 * the activity and WebView before dispatching on the path. enterRoom sets the room and user ids,
 * every later report reads them, and quitRoom clears them. A remembered login request code links
 * requestLogin to onActivityResult, and onDestroyView leaves any held room and drops the WebView.
 */
package com.cydetec.common.vr.bridge.explain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cydetec.common.vr.api.impl.RtcDependencyProxy;
import com.cydetec.common.vr.base.StatisticsTracker;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bridge2.BridgeHandler;
import com.cydetec.common.vr.bridge2.RtcBridge;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.rtc.LiveManagerImpl;
import com.cydetec.common.vr.rtc.RoomStatus;
import com.cydetec.common.vr.rtc.RtcCodes;
import com.cydetec.common.vr.util.BroadcastUtils;
import com.cydetec.common.vr.webview.ErrorCallback;
import com.cydetec.common.vr.webview.LoadCallback;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The RTC module of the VR page. The fragment hands it every action URL it does not route itself;
 * URLs of host {@value #HOST} drive the RtcDependencyProxy, every other URL goes on to the chat
 * module, then the common module. Paths, named after the proxy calls they make, with the page's
 * callback answered with the result JSON:
 * <ul>
 * <li>/setGlobalCallback: room events from then on reach the callback</li>
 * <li>/createRtcRoom, /joinRtcRoom ?type&amp;version&amp;uid&amp;rid&amp;token[&amp;channel&amp;changeRoom]: type 1 is the
 * built-in TRTC; channel marks the room as reused on that channel</li>
 * <li>/quitRoom, /getMicState, /enableMic?isMute=0|1, /enableSpeaker?enable=0|1</li>
 * <li>/setUserVoiceVolume?interval: volumes every interval ms</li>
 * <li>/requestLogin?id&amp;type: asks the host to log in; type is the request code of the answer</li>
 * </ul>
 * Each action and each answer is reported through the statistics tracker; entering and leaving a
 * room are broadcast as VrSdk.enterRoomAction and VrSdk.quitRoomAction.
 */
public class RtcBridgeCallback implements RtcBridge {
    static final String HOST = "vrrtc";
    private static final String TAG = "RtcBridgeCallback";

    /**
     * Set through setWebCallback; while it is null, every vrrtc URL is refused with false so the
     * caller can route it elsewhere.
     */
    private RtcDependencyProxy proxy;
    /**
     * Starts empty and is replaced only by a non-null activity, so a URL arriving without an
     * activity keeps the earlier one, and requestLogin may pass null if none has come yet or it
     * was collected.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * The view of the latest handled URL; callJs and pageUrl read it, and onDestroyView sets it to
     * null.
     */
    private WebView webView;
    /**
     * Read when an event fires, not when the callback is registered, so a later /setGlobalCallback
     * also redirects events from an earlier registration.
     */
    private String globalCallback;
    private String loginCallback;
    /**
     * -1 means no login is pending; a missing or non-numeric type parses to 0, which then matches
     * a result with request code 0.
     */
    private int loginRequestCode = -1;
    /**
     * 0 when no room is held; onDestroyView leaves a room only when this is non-zero, so a room
     * entered with rid 0 or an unparsable rid is not left there.
     */
    private int roomId;
    private String userId;

    @Override
    public void setWebCallback(RtcDependencyProxy proxy) {
        this.proxy = proxy;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean doRtcActionUrl(Activity activity, WebView webView, String url, String callback, ActionCallback actionCallback) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || !HOST.equals(uri.getHost())) {
            BridgeHandler chat = VrSdk.getChatModule();
            BridgeHandler common = VrSdk.getCommonModule();
            // Short-circuit or: the common module sees the URL only when the chat module is
            // missing or returns false, and the result tells whether any module handled it.
            return (chat != null && chat.doRtcActionUrl(activity, webView, url, callback, actionCallback))
                    || (common != null && common.doRtcActionUrl(activity, webView, url, callback, actionCallback));
        }
        // Checked after the host test, so URLs for other modules are still forwarded while no
        // proxy is set.
        if (proxy == null) {
            VrLog.d("%s no dependency proxy for %s", TAG, url);
            return false;
        }
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        // Overwritten on each handled URL, even with null, so answers go to the view of the latest
        // action.
        this.webView = webView;
        String path = uri.getPath();
        if ("/setGlobalCallback".equals(path)) {
            globalCallback = callback;
            track().reportRtcSetGlobal(url, pageUrl());
            // Each global event is reported, then passed to the page unchanged.
            proxy.setGlobalCallback(activity, new ErrorCallback() {
                @Override
                public void onError(String msg) {
                    track().reportRtcGlobalBack(msg, pageUrl());
                    callJs(globalCallback, msg);
                }
            });
        } else if ("/createRtcRoom".equals(path) || "/joinRtcRoom".equals(path)) {
            enterRoom("/createRtcRoom".equals(path), uri, url, callback);
        } else if ("/quitRoom".equals(path)) {
            quitRoom(url, callback);
        } else if ("/getMicState".equals(path)) {
            // Reports carry the room and user of the last enterRoom, or "0" and null if none is
            // held.
            track().reportRtcMicStatus(String.valueOf(roomId), userId, url, pageUrl());
            proxy.getMicState(answer(callback, new Reporter() {
                @Override
                public void report(String result) {
                    track().reportRtcMicStatusBack(String.valueOf(roomId), userId, result, pageUrl());
                }
            }));
        } else if ("/enableMic".equals(path)) {
            track().reportRtcEnableMic(String.valueOf(roomId), userId, url, pageUrl());
            // Passes true only when isMute is exactly "1"; a missing or other value passes false.
            proxy.enableMic("1".equals(uri.getQueryParameter("isMute")), answer(callback, new Reporter() {
                @Override
                public void report(String result) {
                    track().reportRtcEnableMicBack(String.valueOf(roomId), userId, result, pageUrl());
                }
            }));
        } else if ("/enableSpeaker".equals(path)) {
            final String speakerCallback = callback;
            // Goes to LiveManagerImpl instead of the proxy and is not tracked; the speaker is
            // enabled unless enable is exactly "0", so a missing parameter enables it.
            LiveManagerImpl.getInstance().enableSpeaker(!"0".equals(uri.getQueryParameter("enable")),
                    new com.cydetec.common.vr.rtc.ErrorCallback() {
                        @Override
                        public void onError(String msg) {
                            callJs(speakerCallback, msg);
                        }
                    });
        } else if ("/setUserVoiceVolume".equals(path)) {
            final String volumeCallback = callback;
            // A missing or non-numeric interval becomes 0; each volume message goes to the page as
            // it arrives.
            proxy.setUserVoiceVolume(activity, parseInt(uri.getQueryParameter("interval")), new LoadCallback() {
                @Override
                public void onLoaded(String msg) {
                    callJs(volumeCallback, msg);
                }
            });
        } else if ("/requestLogin".equals(path)) {
            loginCallback = callback;
            // Example: type=7 stores 7, and a later onActivityResult with request code 7 answers
            // loginCallback once.
            loginRequestCode = parseInt(uri.getQueryParameter("type"));
            track().reportRtcLogin(String.valueOf(roomId), userId, url, pageUrl());
            proxy.requestLogin(activityRef.get(), uri.getQueryParameter("id"), loginRequestCode);
        } else {
            // Unknown paths on this host return false so the caller can still handle them.
            return false;
        }
        return true;
    }

    /**
     * Stores room and user before calling the proxy, so the answer's reports and all later actions
     * use them even when creating or joining fails.
     */
    private void enterRoom(final boolean create, Uri uri, String url, String callback) {
        final String uid = uri.getQueryParameter("uid");
        final int rid = parseInt(uri.getQueryParameter("rid"));
        String channel = uri.getQueryParameter("channel");
        // Reuse is recorded only for a non-empty channel; changeRoom counts only when it is
        // exactly "1".
        if (!TextUtils.isEmpty(channel)) {
            RoomStatus.setReusedRoom(String.valueOf(rid), channel, "1".equals(uri.getQueryParameter("changeRoom")));
        }
        roomId = rid;
        userId = uid;
        if (create) {
            track().reportRtcEnter(String.valueOf(rid), uid, url, pageUrl());
        } else {
            track().reportRtcJoin(String.valueOf(rid), uid, url, pageUrl());
        }
        ErrorCallback answer = answer(callback, new Reporter() {
            @Override
            public void report(String result) {
                // -1 when the result is not JSON or has no errno field.
                int errno = errno(result);
                if (create) {
                    track().reportRtcEnterBack(String.valueOf(rid), uid, result, pageUrl());
                } else {
                    track().reportRtcJoinBack(String.valueOf(rid), uid, result, pageUrl());
                }
                // Only these two sub-codes count as having entered, and the enter broadcast
                // carries the raw result.
                if (errno == RtcCodes.SUB_CODE_1 || errno == RtcCodes.SUB_CODE_4) {
                    broadcast(VrSdk.enterRoomAction, result);
                }
            }
        });
        // Missing or malformed type and version become 0.
        int type = parseInt(uri.getQueryParameter("type"));
        int version = parseInt(uri.getQueryParameter("version"));
        String token = uri.getQueryParameter("token");
        if (create) {
            proxy.createRtcRoomWithType(type, version, uid, rid, token, answer);
        } else {
            proxy.joinRtcRoomWithType(type, version, uid, rid, token, answer);
        }
    }

    private void quitRoom(String url, String callback) {
        // Captured before the fields are cleared, so the answer's report names the room that was
        // left.
        final String quitRoom = String.valueOf(roomId);
        final String quitUser = userId;
        track().reportRtcQuit(quitRoom, quitUser, url, pageUrl());
        // Cleared before the proxy answers, so onDestroyView does not try to leave the same room
        // again.
        roomId = 0;
        userId = null;
        proxy.quitRoom(answer(callback, new Reporter() {
            @Override
            public void report(String result) {
                track().reportRtcQuitBack(quitRoom, quitUser, result, pageUrl());
                // Broadcast for every answer, whatever its errno, unlike the enter broadcast.
                broadcast(VrSdk.quitRoomAction, result);
            }
        }));
    }

    private interface Reporter {
        void report(String result);
    }

    /** Reports the result, then answers the page's callback with it. */
    private ErrorCallback answer(final String callback, final Reporter reporter) {
        // Reporting runs first, so statistics are recorded even when callJs drops the answer for
        // an empty callback or a missing view.
        return new ErrorCallback() {
            @Override
            public void onError(String result) {
                reporter.report(result);
                callJs(callback, result);
            }
        };
    }

    private void callJs(final String callback, String json) {
        // Read once into a local so a later onDestroyView clearing the field cannot affect the
        // posted runnable.
        final WebView view = webView;
        if (TextUtils.isEmpty(callback) || view == null) {
            return;
        }
        // Backslashes are doubled before quotes are escaped; in the reverse order the backslash
        // added before each quote would be doubled as well. Example: a'b\c becomes a\'b\\c, which
        // the single-quoted string literal reads back as a'b\c.
        final String value = json == null ? "" : json.replace("\\", "\\\\").replace("'", "\\'");
        // post runs the load on the view's thread, whichever thread the answer arrives on.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl("javascript:" + callback + "('" + value + "')");
            }
        });
    }

    private void broadcast(String action, String extra) {
        // No broadcast is sent while the SDK has no application context.
        Context context = VrSdk.getApplicationContext();
        if (context != null) {
            BroadcastUtils.sendBroadcastWithExtra(context, action, extra);
        }
    }

    private String pageUrl() {
        return webView == null ? "" : webView.getUrl();
    }

    private static StatisticsTracker track() {
        return VrSdk.getStatisticsTracker();
    }

    private static int errno(String json) {
        try {
            // Any parse failure, including a null string, yields -1.
            return new JSONObject(json).optInt("errno", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    private static int parseInt(String value) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so missing and malformed
            // values both give 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are ignored; resetting to -1 below stops a repeated result
        // with the same code from being answered twice.
        if (requestCode != loginRequestCode) {
            return;
        }
        loginRequestCode = -1;
        track().reportRtcLoginBack(String.valueOf(roomId), userId, pageUrl());
        // The page receives STATUS_OK or STATUS_ERROR as a decimal string.
        callJs(loginCallback, String.valueOf(resultCode == Activity.RESULT_OK ? STATUS_OK : STATUS_ERROR));
    }

    @Override
    public void onPause() {
        // Reported even when no proxy is set; with no room the ids read "0" and null.
        track().reportRtcBackground(String.valueOf(roomId), userId);
        if (proxy != null) {
            proxy.rtcPause();
        }
    }

    @Override
    public void onResume() {
        track().reportRtcForeground(String.valueOf(roomId), userId);
        if (proxy != null) {
            proxy.rtcResume();
        }
    }

    /** The page is closed: a room still held is left, then the RTC side is released. */
    @Override
    public void onDestroyView() {
        track().reportRtcClosed(String.valueOf(roomId), userId);
        if (proxy != null) {
            if (roomId != 0) {
                // Empty url and null callback: the quit is tracked and broadcast, but the page
                // gets no answer.
                quitRoom("", null);
            }
            proxy.rtcOnDestroy();
        }
        // From here on, callJs drops every answer, including a quit answer that arrives after this
        // point.
        webView = null;
    }

    @Override
    public void release(Activity context) {
        // Only the activity is forgotten; proxy, view and room state stay.
        activityRef = new WeakReference<>(null);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean flag) {
    }
}
