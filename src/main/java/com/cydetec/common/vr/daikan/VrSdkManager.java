/*
 * Static entry point that wires the VR SDK into a host app, and callers must call initSdk first.
 * initSdk stores the context, registers the RTC backend with a placeholder parameter, installs
 * lifecycle callbacks, starts the base SDK, the A/B client, the downloader and the uploader, hands
 * VrSdk a statistics tracker, loads a default web view cache config and picks the API environment.
 * Later, setRtcParams keeps the credentials in static fields and builds the real RTC parameter
 * from the static data VrSdk holds. The getters read either that static data or the registered RTC
 * module, each with its own fallback. The tracker forwards render, bridge and room events to
 * DaikanPushHandler or DigReporter.
 */
package com.cydetec.common.vr.daikan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydetec.common.abtest.ABTestClient;
import com.cydetec.common.abtest.DefaultConfig;
import com.cydetec.common.vr.base.AppResources;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.cydetec.common.vr.VrLifecycleCallbacks;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.activity.MsgScreenPromptActivity;
import com.cydetec.common.vr.api.ImApi;
import com.cydetec.common.vr.api.VRApi2;
import com.cydetec.common.vr.base.StatisticsTracker;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.bean.ImportantParamBean;
import com.cydetec.common.vr.bean.RtcParam;
import com.cydetec.common.vr.bridge.explain.RtcBridgeCallback;
import com.cydetec.common.vr.cache.CacheManager;
import com.cydetec.common.vr.floatview.FloatWindowManager;
import com.cydetec.common.vr.logging.DigReporter;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.net.ApiClient;
import com.cydetec.common.vr.net.api.RequestHeaderInterceptor;
import com.cydetec.common.vr.net.api.ServerUrls;
import com.cydetec.common.vr.rtc.LiveManagerImpl;
import com.cydetec.common.vr.rtc.RtcConstants;
import com.cydetec.common.vr.trtc.TRtcSdkManager;
import com.cydetec.common.vr.util.BroadcastUtils;
import com.cydetec.common.vr.util.RouterHelper;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.cydetec.common.vr.webview.RtcBridge;
import com.cydetec.common.vr.webview.UrlRouter;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.cydetec.router2.Router;
import com.cydetec.router2.annotation.Param;
import com.cydetec.router2.annotation.Route;

import java.util.Map;

/**
 * All members are static, so the shared state lives in the static fields below. Any call that
 * reads appContext before initSdk sees null.
 */
public class VrSdkManager {
        public static final String ACTION_ENTER_ROOM = "com.rs.vr.rtc.enter_room";
        public static final String ACTION_QUIT_ROOM = "com.rs.vr.rtc.quit_room";
        public static final String PARAM_KEY = "param";
        public static final String ACTION_CLOSE_ACTIVITY = "com.rs.vr.close_activity";
        public static final String ACTION_ON_CLOSE_ACTIVITY = "com.rs.vr.on_close_activity";
        /**
         * Nothing in this class assigns this flag. initSdk's isDebug argument only chooses the
         * server environment and the upload mode, while this field feeds the placeholder RTC
         * param, initBaseSdk, initRtc and the A/B config.
         */
        public static boolean sIsDebug = false;
        @RestrictTo(RestrictTo.Scope.LIBRARY)
        public static Context appContext;
        /**
         * These four fields are set together by setRtcParams and read only by initRtc. Until then
         * appId is 0 and the strings are null.
         */
        private static int appId;
        private static String clientKey;
        private static String clientSecret;
        private static String userToken;

        /**
         * The given context's getApplicationContext() is cast to Application, so a context whose
         * application context is not an Application throws here. Calling it twice registers a
         * second lifecycle callbacks object and re-runs every init below.
         */
        public static void initSdk(UrlRouter router, Context context, boolean isDebug) {
                appContext = context;
                // Registers the TRTC manager under its name before the context and parameter are
                // set on the same LiveManagerImpl singleton.
                LiveManagerImpl.getInstance().registerSdk(RtcConstants.TENCENT_TRTC_NAME, TRtcSdkManager.getInstance());
                LiveManagerImpl.getInstance().setAppContext(context);
                // This parameter only holds the debug flag. initRtc later replaces it with one
                // built from the RTC parameters.
                RtcParam rtcParam = new RtcParam("", sIsDebug, 0, "", "", "", "", "");
                LiveManagerImpl.getInstance().setRtcParam(rtcParam);

                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new VrLifecycleCallbacks());

                initBaseSdk(appContext, router);
                // The A/B flags the RTC reports read (sdk.trtc.AbTestConfig), asked with the
                // host's static data.
                ABTestClient.init(context, new HostAbTestConfig());
                FileDownloader.setup(context);
                // The second argument is always true, and only the third follows isDebug.
                LJQUploadUtils.init(context, true, isDebug);
                registerCallbacks();
                // This must follow the appContext assignment, because it ends in
                // setVrWebViewCache, which hands appContext to CacheManager.
                initWebViewCache();

                DaikanPushHandler.init();

                // Only two values ever reach ApiClient.init: 3 when isDebug is true, 1
                // otherwise.
                int type;
                if (isDebug) {
                        type = ServerUrls.ENV_TEST_ALT;
                } else {
                        type = ServerUrls.ENV_ONLINE;
                }
                ApiClient.getInstance().init(type);

        }

        /**
         * Returns null before initSdk. Otherwise it returns the context passed to initSdk, not a
         * context obtained from it.
         */
        public static Context getApplicationContext() {
                return appContext;
        }

        /**
         * The A/B client's parameters: the user, device, token and user agent come from the host's
         * static data at each request, and only the experiments the SDK reads are asked for.
         */
        private static class HostAbTestConfig extends DefaultConfig {
                /**
                 * Substitutes an empty StaticData when VrSdk holds none, so the overrides never
                 * dereference null here. Fields of that empty object can still be null, and text()
                 * covers those.
                 */
                private static StaticDataHelper.StaticData data() {
                        StaticDataHelper.StaticData data = getStaticData();
                        return data != null ? data : new StaticDataHelper.StaticData();
                }

                /**
                 * Maps null to "" so the A/B client never receives a null value.
                 */
                private static String text(String value) {
                        return value == null ? "" : value;
                }

                @Override
                public String getExpKey() {
                        // A fixed comma-separated list. An experiment the SDK should read must be
                        // appended here, or the client will not request it.
                        return "ab-test-exp-604,ab-test-exp-684";
                }

                @Override
                public String getUcid() {
                        StaticDataHelper.StaticData.UserInfo user = data().getUserInfo();
                        // A missing user info yields "", the same as a missing user id.
                        return user == null ? "" : text(user.getUserId());
                }

                @Override
                public String getUdid() {
                        return text(data().getDeviceId());
                }

                @Override
                public String getDeviceId() {
                        // The device id and the udid are the same value.
                        return getUdid();
                }

                @Override
                public String getToken() {
                        return text(data().getAccessToken());
                }

                @Override
                public String getUserAgent() {
                        // Built from the possibly empty StaticData, so the user agent is produced
                        // even before the host supplies data.
                        return RequestHeaderInterceptor.buildUserAgent(data());
                }

                @Override
                public boolean isDebug() {
                        // Follows sIsDebug, not the isDebug passed to initSdk.
                        return sIsDebug;
                }

                @Override
                public String getSsid() {
                        return "";
                }

                @Override
                public String getUuid() {
                        return "";
                }
        }

        /**
         * The static data is read from VrSdk before VrSdk.initSdk runs, so the scheme is set only
         * if the host supplied data beforehand. Otherwise the scheme is left untouched. The debug
         * mode and scheme are applied before initSdk.
         */
        private static void initBaseSdk(Context context, UrlRouter router) {
                StaticDataHelper.StaticData staticData = getStaticData();
                if (staticData != null) {
                        VrSdk.setScheme(staticData.getScheme());
                }
                VrSdk.setDebugMode(sIsDebug);
                VrLog.d("InitSdk baseVersion = %s vrVersion = %s ", VrSdk.getSdkVersionCode(), 3801);
                VrSdk.initSdk(context, router);
        }

        /**
         * Builds the default cache config (autoplay on, one secondary label, delay 300, hidden,
         * width 0), serializes it with Gson and sends it through setVrWebViewCache. Init-time and
         * routed configs therefore share one parsing path. The JSON is never empty, so the
         * empty-param early return is not taken.
         */
        private static void initWebViewCache() {
                CacheSettingBean cacheSettingBean = new CacheSettingBean();
                CacheSettingBean.CacheConfig cacheConfig = new CacheSettingBean.CacheConfig();
                cacheConfig.setAutoPlay(true);
                CacheSettingBean.CacheConfig.CacheLabels cacheLabel = new CacheSettingBean.CacheConfig.CacheLabels();
                cacheLabel.setSecondary("realseeproxycache");
                cacheConfig.setLabels(cacheLabel);
                cacheConfig.setDelay(300);
                cacheConfig.setTimeout(31536000L);
                cacheConfig.setVisible(false);
                cacheConfig.setWidth(0);
                cacheSettingBean.setConfig(cacheConfig);
                setVrWebViewCache(new Gson().toJson(cacheSettingBean));

        }

        public static void setRtcBridge(RtcBridge callback) {
                VrSdk.setRtcBridge(callback);
        }

        /**
         * Casts the registered module to RtcBridgeCallback, so a module of another type throws
         * ClassCastException. It returns 0 when no module is registered.
         */
        public static int getRoomId() {
                if (VrSdk.getRtcModule() != null) {
                        return ((RtcBridgeCallback) VrSdk.getRtcModule()).getRoomId();
                } else {
                        return 0;
                }
        }

        /**
         * Returns "0" when either the static data or its user info is missing. A present user info
         * with a null id passes that null through.
         */
        public static String getStaticUserId() {
                StaticDataHelper.StaticData.UserInfo userInfo = getStaticUserInfo();
                if (userInfo != null) {
                        return userInfo.getUserId();
                }
                return "0";
        }

        /**
         * Returns "0" when no RTC module is registered. This is separate from getStaticUserId, which
         * reads the static data.
         */
        public static String getRtcUserId() {
                if (VrSdk.getRtcModule() != null) {
                        return ((RtcBridgeCallback) VrSdk.getRtcModule()).getUserId();
                } else {
                        return "0";
                }

        }

        /**
         * Combines the room id, the given token and both user ids into ImportantParamBean's string
         * form. For example, with no static data and no RTC module, it carries room 0, static user
         * "0" and RTC user "0".
         */
        public static String buildImportantParamJson(String token) {
                ImportantParamBean importantParamBean = new ImportantParamBean(getRoomId(), token, getStaticUserId(), getRtcUserId());
                return importantParamBean.toString();
        }

        /**
         * Stores the credentials, then immediately tries to build the RTC param. If static data or
         * user info is missing, the values stay stored but nothing is initialized until
         * initRtcFromStaticData is called again.
         */
        public static void setRtcParams(int appId, String clientKey, String clientSecret, String userToken) {
                VrSdkManager.appId = appId;
                VrSdkManager.clientKey = clientKey;
                VrSdkManager.clientSecret = clientSecret;
                VrSdkManager.userToken = userToken;

                initRtcFromStaticData();
        }


        /**
         * Serializes the parameter to bytes and rebuilds a Parcel from them. LiveManagerImpl gets
         * the object decoded from that Parcel, while the router receives the raw bytes, so both
         * sides hold values that went through the same byte form.
         */
        private static void initRtc(String userId, String accessToken, String deviceId) {
                RtcParam rtcParam = new RtcParam(userId, sIsDebug, appId, accessToken, clientKey, clientSecret, userToken, deviceId);
                byte[] param = RtcParam.toBytes(rtcParam);
                Parcel parcel = RtcParam.fromBytes(param);
                // On a null parcel this returns before anything changes. The initSdk parameter
                // stays in place and the router is never called.
                if (parcel == null) {
                        return;
                }
                RtcParam parceledParam = new RtcParam(parcel);
                LiveManagerImpl.getInstance().setRtcParam(parceledParam);
                // The router call runs only after LiveManagerImpl has been updated, so a failed
                // router call still leaves the new param in place locally.
                Object rtn = Router.create(RouterHelper.ImRtcRoutes.SET_RTC_PARAM_URL)
                        .with(PARAM_KEY, param).call();
                // A non-null return is logged as the result. A null return is treated as failure.
                if (rtn != null) {
                        VrLog.log("initRtc rtn: " + rtn);
                } else {
                        // the parameter object carries tokens and secrets, so only the user id is logged
                        VrLog.log("initRtc fail : userId = " + userId);
                }
        }

        /**
         * Requires both static data and user info. The access token and device id are passed as
         * they are, including null.
         */
        public static void initRtcFromStaticData() {
                StaticDataHelper.StaticData data = getStaticData();
                if (data != null && data.getUserInfo() != null) {
                        initRtc(data.getUserInfo().getUserId(), data.getAccessToken(), data.getDeviceId());
                } else {
                        VrLog.log("initRtc fail: no staticData or userInfo");
                }
        }


        public static void setVrEventListener(VRApi2 vrEventListener) {
                VrSdk.setVrApi(vrEventListener);
        }

        public static void setVrStateListener(ImApi vrStateListener) {
                VrSdk.setImApi(vrStateListener);
        }

        /**
         * Reachable both directly and as a router target under several schemes, and each takes the
         * JSON string under PARAM_KEY.
         */
        @Route(value = {
                "lianjialink://vr/common/setVrCacheConfig",
                "lianjiaalliance://vr/common/setVrCacheConfig",
                "lianjiaatom://vr/common/setVrCacheConfig",
                "lianjiadplus://vr/common/setVrCacheConfig",
                "beikesteward://vr/common/setVrCacheConfig",
        })
        public static void setVrWebViewCache(@Param(VrSdkManager.PARAM_KEY) String param) {
                VrLog.d("%s setVrWebViewCache", "vr_cache");
                // A null or empty param returns before CacheManager is touched, so any previously
                // loaded config stays in effect.
                if (TextUtils.isEmpty(param)) {
                        VrLog.d("%s setVrWebViewCache empty", "vr_cache");
                        return;
                }
                // The config is loaded before caching starts, so cachePanoramas works from the
                // config just passed in.
                CacheManager.getInstance().loadConfig(param, appContext);
                CacheManager.getInstance().cachePanoramas();
        }

        /**
         * Both buttons dismiss the dialog, then forward a fixed code to the listener: 1 for
         * positive, -1 for negative. The platform's `which` is ignored. These differ from
         * DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2), so callers must compare
         * against 1 and -1. With a null listener the dialog only closes.
         */
        public static void showNoWifiDialog(Context context, final DialogInterface.OnClickListener listener) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(AppResources.string.cl_network_nowifi_title)
                        .setMessage(AppResources.string.cl_network_nowifi_content)
                        .setPositiveButton(AppResources.string.cl_btn_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (listener != null) {
                                                listener.onClick(dialog, 1);
                                        }
                                }
                        })
                        .setNegativeButton(AppResources.string.cl_btn_negative, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (listener != null) {
                                                listener.onClick(dialog, -1);
                                        }
                                }
                        });
                builder.create().show();
        }


        /**
         * Returns "" without static data. A present StaticData with a null scheme returns null.
         */
        public static String getScheme() {
                StaticDataHelper.StaticData staticData = getStaticData();
                if (staticData != null) {
                        return staticData.getScheme();
                } else {
                        return "";
                }
        }

        public static String getAccessToken() {
                StaticDataHelper.StaticData staticData = getStaticData();
                if (staticData != null) {
                        return staticData.getAccessToken();
                } else {
                        return "";
                }
        }

        public static StaticDataHelper.StaticData getStaticData() {
                return VrSdk.getStaticData();
        }

        public static StaticDataHelper.StaticData.UserInfo getStaticUserInfo() {
                StaticDataHelper.StaticData staticData = getStaticData();
                if (staticData != null) {
                        return staticData.getUserInfo();
                } else {
                        return null;
                }
        }

        /**
         * Matches by substring, not equality. With a configured scheme "app", the URI scheme
         * "appvr" returns true. When no scheme is configured, the literal "null" is used instead
         * of "", because every scheme contains "" and would otherwise match.
         */
        public static boolean isVrUri(Uri uri) {
                if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
                        return false;
                }
                String vrScheme = getScheme();
                if (TextUtils.isEmpty(vrScheme)) {
                        vrScheme = "null";
                }
                if (uri.getScheme().contains(vrScheme)) {
                        return true;
                }
                return false;
        }

        /**
         * Acts only while the float window reports an active VR view. The view is logged out
         * before the window is dismissed and then released, and a null view skips only the logout.
         */
        public static void logout() {
                if (FloatWindowManager.getInstance().isVrViewActive()) {
                        VrView view = FloatWindowManager.getInstance().getVrView();
                        if (view != null) {
                                view.logout();
                        }
                        FloatWindowManager.getInstance().dismiss();
                        FloatWindowManager.getInstance().release();
                }
        }

        /**
         * The session token is stored as VrSdk's session id.
         */
        public static void setSessionToken(String sessionToken) {
                VrSdk.setSessionId(sessionToken);
        }

        /**
         * 异常统计
         */
        private static void registerCallbacks() {
                // The numeric codes for reportCallFailure are passed as they stand: render failed
                // (false, 1), loading (false, 2) and enabled (true, 0). The RTC reports call
                // reportDaikanAction with the positional arguments roomId, action, userId, error,
                // actionUrl and url, filling unused slots with "".
                VrSdk.setStatisticsTracker(new StatisticsTracker() {
                        @Override
                        public void setUserId(String uid) {
                        }

                        @Override
                        public void reportNativeRenderFailed() {
                                VrLog.d("%s uploadVrNativeRenderFailed:imageNotLoad", "vr_dig");
                                DaikanPushHandler.reportCallFailure(false, 1);
                        }

                        @Override
                        public void reportNativeRenderEnabled() {
                                VrLog.d("%s uploadVrNativeRenderEnabled", "vr_dig");
                                DaikanPushHandler.reportCallFailure(true, 0);
                        }

                        @Override
                        public void reportJsBridge(String action, String error, String bridgeUrl, String url) {
                                VrLog.d("%s uploadJsBridge action = %s error = %s bridgeUrl = %s url = %s", "vr_dig", action, error, bridgeUrl, url);
                                DaikanPushHandler.reportGrabOrderAction(action, error, bridgeUrl, url);
                        }


                        @Override
                        public void openVrWebView(Activity activity, String pageUrl) {
                                VrLog.d("%s openVrWebView vrWebUrl = %s", "vr_dig", pageUrl);
                                VrWebviewActivity.startVrWebviewActivity(activity, pageUrl);
                        }

                        @Override
                        public void reportNativeDuration(float duration, boolean isNative) {
                                VrLog.d("%s uploadNativeDuration duration = %s firstLoad = %s", "vr_dig", duration, isNative);
                                DaikanPushHandler.reportStopDuration(duration, isNative);
                        }

                        @Override
                        public void reportNativeLoading() {
                                // The logged isNative value is the constant false, matching the
                                // false passed below.
                                VrLog.d("%s uploadNativeLoading isNative = %s", "vr_dig", false);
                                DaikanPushHandler.reportCallFailure(false, 2);

                        }

                        @Override
                        public void reopenFromSmallWindow(Context context, String pageUrl) {
                                // Ignores both parameters. It uses the stored application context
                                // and the page URL that the float window holds.
                                VrWebviewActivity.startVrWebviewActivityFromSmallWindow(VrSdkManager.getApplicationContext(), FloatWindowManager.getInstance().getPageUrl());//重新打开播放页

                        }


                        @Override
                        public void reportRtcBackground(String roomId, String userId) {
                                VrLog.d("%s uploadRtcBackground roomId = %s userId = %s", "vr_dig", roomId, userId);
                                DaikanPushHandler.reportDaikanAction(roomId, "onbackground", userId, "", "", "");
                        }

                        @Override
                        public void reportRtcForeground(String roomId, String userId) {
                                VrLog.d("%s uploadRtcForeground roomId = %s userId = %s", "vr_dig", roomId, userId);
                                DaikanPushHandler.reportDaikanAction(roomId, "onforeground", userId, "", "", "");
                        }

                        @Override
                        public void reportRtcClosed(String roomId, String userId) {
                                VrLog.d("%s uploadRtcClosed roomId = %s userId = %s", "vr_dig", roomId, userId);
                                DaikanPushHandler.reportDaikanAction(roomId, "onclosewebview", userId, "", "", "");
                        }

                        @Override
                        public void reportRtcEvent(String pageId, String eventId, Map<String, String> logMap) {
                                VrLog.d("%s onRtcEvent pid = %s eventId = %s", "vr_dig", pageId, eventId);
                                // Goes to DigReporter instead of DaikanPushHandler, passing
                                // eventId before pageId.
                                DigReporter.getInstance().reportWithModule(eventId, pageId, logMap);
                        }

                        @Override
                        public void reportRtcSetGlobal(String actionUrl, String url) {
                                VrLog.d("%s uploadRtcSetGlobal actionUrl = %s url = %s", "vr_dig", actionUrl, url);
                                // The global action has no room or user, so those slots stay
                                // empty.
                                DaikanPushHandler.reportDaikanAction("", "global", "", "", actionUrl, url);
                        }

                        @Override
                        public void reportRtcLoginBack(String roomId, String userId, String url) {
                                VrLog.d("%s uploadRtcLoginBack roomId = %s userId = %s", "vr_dig", roomId, userId);
                                DaikanPushHandler.reportDaikanAction(roomId, "loginback", userId, "", "", url);
                        }

                        @Override
                        public void reportRtcMicStatus(String roomId, String userId, String actionUrl, String url) {
                                VrLog.d("%s uploadRtcMicStatus roomId = %s userId = %s actionUrl = %s url = %s", "vr_dig", roomId, userId, actionUrl, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "microstate", userId, "", actionUrl, url);
                        }

                        @Override
                        public void reportRtcEnableMic(String roomId, String userId, String actionUrl, String url) {
                                VrLog.d("%s uploadRtcEnableMic roomId = %s userId = %s actionUrl = %s url = %s", "vr_dig", roomId, userId, actionUrl, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "enablemicro", userId, "", actionUrl, url);
                        }

                        @Override
                        public void reportRtcQuit(String roomId, String userId, String actionUrl, String url) {
                                VrLog.d("%s uploadRtcQuit roomId = %s userId = %s actionUrl = %s url = %s", "vr_dig", roomId, userId, actionUrl, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "quit", userId, "", actionUrl, url);
                        }

                        @Override
                        public void reportRtcLogin(String roomId, String userId, String actionUrl, String url) {
                                VrLog.d("%s uploadRtcLogin roomId = %s userId = %s actionUrl = %s url = %s", "vr_dig", roomId, userId, actionUrl, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "login", userId, "", actionUrl, url);
                        }

                        @Override
                        public void reportRtcEnter(String roomId, String userId, String actionUrl, String url) {
                                VrLog.d("%s uploadRtcEnter roomId = %s userId = %s actionUrl = %s url = %s", "vr_dig", roomId, userId, actionUrl, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "enter", userId, "", actionUrl, url);
                        }

                        @Override
                        public void reportRtcJoin(String roomId, String userId, String actionUrl, String url) {
                                VrLog.d("%s uploadRtcJoin roomId = %s userId = %s actionUrl = %s url = %s", "vr_dig", roomId, userId, actionUrl, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "join", userId, "", actionUrl, url);
                        }

                        @Override
                        public void reportRtcMicStatusBack(String roomId, String userId, String error, String url) {
                                VrLog.d("%s uploadRtcMicStatusBack roomId = %s userId = %s error = %s url = %s", "vr_dig", roomId, userId, error, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "microstateback", userId, error, "", url);
                        }

                        @Override
                        public void reportRtcEnableMicBack(String roomId, String userId, String error, String url) {
                                VrLog.d("%s uploadRtcEnableMicBack roomId = %s userId = %s error = %s url = %s", "vr_dig", roomId, userId, error, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "enablemicroback", userId, error, "", url);
                        }

                        @Override
                        public void reportRtcQuitBack(String roomId, String userId, String error, String url) {
                                VrLog.d("%s uploadRtcQuickBack roomId = %s userId = %s error = %s url = %s", "vr_dig", roomId, userId, error, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "quitback", userId, error, "", url);
                        }

                        @Override
                        public void reportRtcJoinBack(String roomId, Object userId, String error, String url) {
                                VrLog.d("%s uploadRtcJoinBack roomId = %s userId = %s error = %s url = %s", "vr_dig", roomId, userId, error, url);
                                // userId is an Object here. String.valueOf turns a null into the
                                // text "null" rather than passing null on.
                                DaikanPushHandler.reportDaikanAction(roomId, "joinback", String.valueOf(userId), error, "", url);
                        }

                        @Override
                        public void reportRtcEnterBack(String roomId, String userId, String error, String url) {
                                VrLog.d("%s uploadRtcEnterBack roomId = %s userId = %s error = %s url = %s", "vr_dig", roomId, userId, error, url);
                                DaikanPushHandler.reportDaikanAction(roomId, "enterback", userId, error, "", url);
                        }

                        @Override
                        public void reportRtcGlobalBack(String msg, String url) {
                                VrLog.d("%s uploadRtcGlobalBack  msg = %s url = %s", "vr_dig", msg, url);
                                // The message goes into the error slot.
                                DaikanPushHandler.reportDaikanAction("", "globalback", "", msg, "", url);
                        }

                        @Override
                        public void finishScreenPrompt() {
                                // Broadcasts only when the prompt activity is active or the
                                // grab-order screen is showing, so an idle call sends nothing. The
                                // extra is an empty string.
                                if (MsgScreenPromptActivity.active || DaikanPushHandler.getGrabOrderState().isScreenShowing()) {
                                        BroadcastUtils.sendBroadcastWithExtra(appContext, "receiver_dk_prompter_force_finish_action", "");
                                }
                        }
                });
        }

}
