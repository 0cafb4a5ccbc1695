/*
 * Callback contract for reporting analytics from the VR and RTC code, plus two navigation hooks
 * that take an Activity or Context. The RTC methods come in pairs: request-side calls carry an
 * action URL and page URL, while the matching Back calls carry an error string in place of the
 * action URL. Other methods cover native rendering state and timing, JS bridge calls, and setting
 * the current user id. All methods return void, so implementations report through side effects
 * only.
 */
package com.cydetec.common.vr.base;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface StatisticsTracker {

    void reportRtcSetGlobal(String actionUrl, String url);

    void reportRtcForeground(String roomId, String userId);

    void reportRtcClosed(String roomId, String userId);

    void reportRtcBackground(String roomId, String userId);

    void reportRtcLoginBack(String roomId, String userId, String url);

    /**
     * The only method whose user id parameter is typed Object rather than String.
     */
    void reportRtcJoinBack(String roomId, Object userId, String error, String url);

    /**
     * The duration is a float, paired with a flag telling whether the measured path was native.
     */
    void reportNativeDuration(float duration, boolean isNative);

    void reportJsBridge(String action, String error, String bridgeUrl, String url);

    void reportRtcMicStatus(String roomId, String userId, String actionUrl, String url);

    /**
     * The page (module) id comes before the event id here.
     */
    void reportRtcEvent(String pageId, String eventId, Map<String, String> map);

    void reportRtcEnableMic(String roomId, String userId, String actionUrl, String url);

    void reportRtcEnter(String roomId, String userId, String actionUrl, String url);

    void reportRtcQuit(String roomId, String userId, String actionUrl, String url);

    void reportRtcJoin(String roomId, String userId, String actionUrl, String url);

    void reportRtcMicStatusBack(String roomId, String userId, String error, String url);

    void reportRtcEnterBack(String roomId, String userId, String error, String url);

    void reportRtcEnableMicBack(String roomId, String userId, String error, String url);

    void reportRtcQuitBack(String roomId, String userId, String error, String url);

    void reportRtcLogin(String roomId, String userId, String actionUrl, String url);

    /**
     * Sets the user id that implementations may attach to later reports.
     */
    void setUserId(String userId);

    void reportRtcGlobalBack(String msg, String url);

    void reportNativeRenderFailed();

    void reportNativeRenderEnabled();

    void finishScreenPrompt();

    void reportNativeLoading();

    /**
     * Takes an Activity, so an implementation can start a new screen from it.
     */
    void openVrWebView(Activity activity, String pageUrl);

    /**
     * Takes a Context rather than an Activity, so callers without an Activity can use it.
     */
    void reopenFromSmallWindow(Context context, String pageUrl);
}
