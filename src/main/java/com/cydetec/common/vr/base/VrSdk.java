/*
 * Holds process-wide static state for the VR layer: the application context, debug flag, app id
 * and key, scheme, session id and five bridge modules. initSdk must run first: it sets the context
 * that the logging and app-id steps read, builds the cache database, registers router modules,
 * creates the bridges and applies default cache settings. The host then forwards lifecycle,
 * permission and activity-result callbacks through the static dispatch methods. Each dispatcher
 * null-checks every bridge, so calls made before initSdk do nothing. Static-data lookups go
 * through the UrlRouter passed to initSdk and give null or default values when none was given.
 */
package com.cydetec.common.vr.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cydetec.common.vr.api.ImApi;
import com.cydetec.common.vr.api.VRApi2;
import com.cydetec.common.vr.api.impl.RtcDependencyProxy;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.bean.ImportantParamBean;
import com.cydetec.common.vr.bridge2.RecordBridge;
import com.cydetec.common.vr.bridge2.RtcBridge;
import com.cydetec.common.vr.bridge2.WebBridge;
import com.cydetec.common.vr.bridge.explain.DefaultVrExplainer;
import com.cydetec.common.vr.bridge.explain.RtcBridgeCallback;
import com.cydetec.common.vr.bridge.explain.VrCommonBridge;
import com.cydetec.common.vr.bridge.explain.VrIMBridge;
import com.cydetec.common.vr.bridge.explain.VrSimpleExplainBridge;
import com.cydetec.common.vr.cache.CacheManager;
import com.cydetec.common.vr.logging.FileLoggerSecondary;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.util.SharedPrefsUtil;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.cydetec.common.vr.util.VrCacheDb;
import com.cydetec.common.vr.util.cache.FileUtils;
import com.cydetec.common.vr.webview.UrlRouter;
import com.cydetec.router2.Router;

import java.io.File;

public class VrSdk {
    /**
     * Preference key for the file-logging switch; setting it true enables file logs for the next
     * launch only.
     */
    public final static String logWtfKey = "sp_key_log_wtf";
    /**
     * Preference key for debug logging. Outside debug mode it is cleared after being read, so it
     * lasts one launch; in debug mode it persists across launches.
     */
    public final static String logDebugKey = "sp_key_log_debug";

    /**
     * Holds the application context rather than the caller's context, so keeping it statically
     * does not hold on to an activity; null until initSdk.
     */
    private static Context appContext;

    /**
     * Defaults to false and is read by initLogFiles, so it must be set before initSdk to affect
     * the log switches and the toast.
     */
    private static boolean debugMode;

    /**
     * Created at class load and never replaced, so the object returned by getStatisticsTracker
     * stays the same when the tracker behind it changes.
     */
    private static StatisticsDelegate statisticsDelegate = new StatisticsDelegate();

    private static PluginInfoProvider sdkListener;

    private static VrCacheDb cacheDb;
    private static String appId = "";
    private static String appKey = "";
    private static String scheme = "unknown";
    /**
     * Null until setSessionId is called; nothing here generates a value.
     */
    private static String sessionId;
    /**
     * Changed only through setReady; initSdk leaves it untouched.
     */
    private static boolean ready;
    /**
     * Starts true; disableNativeRender only turns it off and nothing here turns it back on.
     */
    private static boolean nativeRenderEnabled = true;
    /**
     * Source of static data for user-info and scheme lookups; when it is null those lookups fall
     * back to null, "" or "0".
     */
    private static UrlRouter webViewHolder;

    /**
     * The five bridges stay null until initModules runs inside initSdk.
     */
    private static RtcBridge rtcModule;
    private static WebBridge liveModule;
    private static WebBridge chatModule;
    private static RecordBridge callModule;
    private static VrCommonBridge commonModule;

    public static final String enterRoomAction = "com.rs.vr.rtc.enter_room";
    public static final String quitRoomAction = "com.rs.vr.rtc.quit_room";

    public static void setDebugMode(boolean enableDebugging) {
        debugMode = enableDebugging;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    /**
     * Order matters: appContext is set first because initLogFiles and initAppId read it. Calling
     * initSdk again wipes the log folder and replaces the context, cache database and every bridge
     * with new instances.
     */
    public static void initSdk(@NonNull Context context, UrlRouter webViewHolder) {
        appContext = context.getApplicationContext();

        initLogFiles();
        Log.d("vrbase", "version " + BuildConfig.VERSION_NAME + " code " + BuildConfig.VERSION_CODE);
        VrSdk.webViewHolder = webViewHolder;
        cacheDb = new VrCacheDb(context);
        // "lib_vr" holds the VR page, the push handlers and the cache-config route
        Router.registerModules("vrbase", "lib_vr");
        initModules();
        initAppId();
        initVrCache(context);
    }

    /**
     * Sets the log prefix from the package name, recreates an empty log folder on external storage
     * and consumes the two preference switches. Any exception is printed and swallowed, so a
     * logging failure never stops initSdk.
     */
    private static void initLogFiles() {
        try {
            FileLoggerSecondary.setLogPrefix(appContext.getPackageName());

            String path = getExternalStoragePath();
            // With no mounted storage, file logging is switched off and the folder work is
            // skipped, but the debug switch below is still read.
            if (TextUtils.isEmpty(path)) {
                VrLog.setFileLogEnabled(false);
            } else {
                File folder = new File(path, "rsVrSdk");
                // An existing folder is deleted with its contents before being created again, so
                // each launch starts with no log files from the previous run.
                if (folder.exists()) {
                    FileUtils.deleteRecursively(folder.getPath(), true);
                }
                folder.mkdir();

                FileLoggerSecondary.setLogDir(folder);

                // 文件日志开关只生效一次，读取后立即复位
                Object flag = SharedPrefsUtil.get(logWtfKey, false);
                SharedPrefsUtil.put(logWtfKey, false);
                // The instanceof check guards against a stored value of another type; only a
                // stored true enables file logs. A toast appears in debug mode and a logcat line
                // otherwise.
                if (flag instanceof Boolean && (Boolean) flag) {
                    if (isDebug()) {
                        Toast.makeText(appContext, "已开启 vr 日志，下次重启自动关闭", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("vrlog", "已开启 vr 日志，下次重启自动关闭");
                    }
                    VrLog.setFileLogEnabled(true);
                }
            }

            Object dFlag = SharedPrefsUtil.get(logDebugKey, false);
            // The debug switch is cleared only outside debug mode; the value already read still
            // applies to this launch.
            if (!isDebug()) {
                SharedPrefsUtil.put(logDebugKey, false);
            }
            if (dFlag instanceof Boolean && (Boolean) dFlag) {
                VrLog.setDebugEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null,
     * which initLogFiles treats as empty.
     */
    public static String getExternalStoragePath() {
        File externalStorageDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory()
                : null;
        return externalStorageDir != null ? externalStorageDir.toString() : null;
    }

    /**
     * setVrApi, setImApi and setRtcBridge act on the instances made here. Calls to them before
     * this runs find null bridges and do nothing.
     */
    private static void initModules() {
        rtcModule = new RtcBridgeCallback();
        liveModule = new DefaultVrExplainer();
        chatModule = new VrSimpleExplainBridge();
        callModule = new VrIMBridge();
        commonModule = new VrCommonBridge();
    }

    /**
     * Maps the host package name to an app id by exact string match; an unmatched package leaves
     * appId as it was. The last check is a separate if outside the else chain. Its package differs
     * from every earlier one, so at most one branch assigns.
     */
    private static void initAppId() {
        String packageName = appContext.getPackageName();
        VrLog.d("initAppId packageName = %s", packageName);
        if ("com.homelink.im".equals(packageName)) {
            appId = "LINK";
        } else if ("com.cydetec.alliance".equals(packageName)) {
            appId = "ALLIANCE";
        } else if ("com.century21.sisa".equals(packageName)) {
            appId = "ALLIANCE";
        } else if ("com.cydetec.prirevio".equals(packageName)) {
            appId = "SHELL";
        } else if ("com.homelink.android".equals(packageName)) {
            appId = "CYDETEC";
        }
        if ("com.cydetec.dplus".equals(packageName)) {
            appId = "ALLIANCE";
        }
    }

    /**
     * Builds a fixed default cache configuration from constants and hands it to the CacheManager
     * singleton; no caller input changes these values.
     */
    private static void initVrCache(Context context) {
        VrLog.d("%s initVrCache", "vr_cache");
        CacheSettingBean settingBean = new CacheSettingBean();
        CacheSettingBean.CacheConfig config = new CacheSettingBean.CacheConfig();
        config.setDelay(300);
        config.setTimeout(31536000L);
        config.setAutoPlay(true);

        CacheSettingBean.CacheConfig.CacheLabels labels = new CacheSettingBean.CacheConfig.CacheLabels();
        labels.setSecondary("realseeproxycache");
        config.setLabels(labels);

        config.setMaxSize(100);
        config.setVisible(true);
        config.setWidth(1);
        config.setHeight(100);
        config.setLoop(true);

        settingBean.setConfig(config);
        CacheManager.getInstance().applySettings(context, settingBean);
    }

    /**
     * 参数拼接
     */
    public static String buildImportantParam(String from) {
        // Combines room id, the caller's source tag and two user ids into one bean and returns its
        // toString. Before initSdk, or without static data, the ids fall back to 0 and "0".
        ImportantParamBean paramBean = new ImportantParamBean(getChannelId(), from, getUserIdFromInfo(), getUserIdFromModule());
        return paramBean.toString();
    }

    private static int getChannelId() {
        int channelId = 0;
        if (rtcModule != null) {
            // The cast relies on initModules assigning a RtcBridgeCallback. Assigning any other
            // RtcBridge there would make this throw ClassCastException.
            channelId = ((RtcBridgeCallback) rtcModule).getRoomId();
        }
        return channelId;
    }

    private static String getUserIdFromInfo() {
        String userId = "0";
        // Is "0" whenever no UrlRouter was given or getUserInfo finds nothing.
        StaticDataHelper.StaticData.UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            userId = userInfo.getUserId();
        }
        return userId;
    }

    /**
     * Walks from the router's static data to its user info and returns null at the first missing
     * link.
     */
    private static StaticDataHelper.StaticData.UserInfo getUserInfo() {
        StaticDataHelper.StaticData.UserInfo res = null;
        StaticDataHelper.StaticData staticData = getStaticData();
        if (staticData != null) {
            res = staticData.getUserInfo();
        }
        return res;
    }

    /**
     * 获取用户 id
     */
    private static String getUserIdFromModule() {
        String res = "0";
        if (rtcModule != null) {
            // Uses the same RtcBridgeCallback cast as getChannelId.
            res = ((RtcBridgeCallback) rtcModule).getUserId();
        }
        return res;
    }

    /**
     * Both cache-flag methods delegate to the CacheManager singleton, so the flag is shared with
     * anything else using that manager.
     */
    public static boolean isCacheEnabled() {
        return CacheManager.getInstance().isEnabled();
    }

    public static void setCacheEnabled(boolean enabled) {
        CacheManager.getInstance().setEnabled(enabled);
    }

    public static VrCacheDb getCacheDb() {
        return cacheDb;
    }

    /**
     * Overrides whatever initAppId chose. If called before initSdk, it is overwritten for any
     * package that initAppId recognizes.
     */
    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }


    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setScheme(String scheme) {
        VrSdk.scheme = scheme;
    }

    /**
     * 获取当前scheme
     */
    public static String getScheme() {
        return scheme;
    }

    public static int getSdkVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    public static void setStatisticsTracker(StatisticsTracker delegate) {
        // This replaces the single delegate instead of adding one. The delegate object itself
        // never changes, so references from getStatisticsTracker stay valid.
        statisticsDelegate.setDelegate(delegate);
    }

    /**
     * Returns the shared wrapper rather than the tracker passed to setStatisticsTracker.
     */
    public static StatisticsTracker getStatisticsTracker() {
        return statisticsDelegate;
    }

    public static void setSdkListener(PluginInfoProvider listener) {
        sdkListener = listener;
    }

    public static PluginInfoProvider getSdkListener() {
        return sdkListener;
    }

    /**
     * Converts the router's raw static data through StaticDataHelper on every call, without
     * caching the result; null when initSdk got no UrlRouter.
     */
    @Nullable
    public static StaticDataHelper.StaticData getStaticData() {
        if (webViewHolder != null) {
            return StaticDataHelper.getStaticData(webViewHolder.getStaticData());
        }
        return null;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        VrSdk.sessionId = sessionId;
    }

    /**
     * Matches when the URI scheme contains the static scheme as a substring, not only when they
     * are equal. For example, static scheme "abc" matches URI scheme "xabcx". With no static
     * scheme the literal "null" is searched for instead. A null URI or an empty URI scheme returns
     * false.
     */
    public static boolean isSchemeMatched(Uri uri) {
        if (uri != null && !TextUtils.isEmpty(uri.getScheme())) {
            StaticDataHelper.StaticData staticData = getStaticData();
            String staticScheme = staticData != null ? staticData.getScheme() : null;
            if (TextUtils.isEmpty(staticScheme)) {
                staticScheme = "null";
            }
            return uri.getScheme().contains(staticScheme);
        }
        return false;
    }

    /**
     * 获取静态化scheme
     */
    public static String getStaticScheme() {
        // Returns "" only when there is no static data; otherwise it passes the static data's
        // scheme through unchanged.
        String res = "";
        StaticDataHelper.StaticData staticData = getStaticData();
        if (staticData != null) {
            res = staticData.getScheme();
        }
        return res;
    }

    /**
     * The cache config turned native (cached panorama) rendering off: the VR page shows no native
     * preview for the rest of this run.
     */
    public static void disableNativeRender() {
        nativeRenderEnabled = false;
    }

    public static boolean isNativeRenderEnabled() {
        return nativeRenderEnabled;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        VrSdk.ready = ready;
    }

    /**
     * Both buttons dismiss the dialog before calling the listener. The listener gets 1 for the
     * positive button and -1 for the negative one, not the framework's own which value. The
     * context must be able to show a window, such as an Activity.
     */
    public static void showNoWifiDialog(Context context, final DialogInterface.OnClickListener lis) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppResources.StringRes.cl_network_nowifi_title)
                .setMessage(AppResources.StringRes.cl_network_nowifi_content)
                .setPositiveButton(AppResources.StringRes.cl_btn_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (lis != null) {
                            lis.onClick(dialog, 1);
                        }
                    }
                }).setNegativeButton(AppResources.StringRes.cl_btn_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (lis != null) {
                    lis.onClick(dialog, -1);
                }
            }
        });
        builder.create().show();
    }

    public static UrlRouter getWebViewHolder() {
        return webViewHolder;
    }

    public static RtcBridge getRtcModule() {
        return rtcModule;
    }

    public static WebBridge getLiveModule() {
        return liveModule;
    }

    public static WebBridge getChatModule() {
        return chatModule;
    }

    public static RecordBridge getCallModule() {
        return callModule;
    }

    public static VrCommonBridge getCommonModule() {
        return commonModule;
    }


    /**
     * Sends the permission result to each bridge in a fixed order: RTC, live, chat, call, then
     * common. Null bridges are skipped.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, boolean isRationBack) {
        if (rtcModule != null) {
            rtcModule.onRequestPermissionsResult(requestCode, permissions, grantResults, isRationBack);
        }
        if (liveModule != null) {
            liveModule.onRequestPermissionsResult(requestCode, permissions, grantResults, isRationBack);
        }
        if (chatModule != null) {
            chatModule.onRequestPermissionsResult(requestCode, permissions, grantResults, isRationBack);
        }
        if (callModule != null) {
            callModule.onRequestPermissionsResult(requestCode, permissions, grantResults, isRationBack);
        }
        if (commonModule != null) {
            commonModule.onRequestPermissionsResult(requestCode, permissions, grantResults, isRationBack);
        }
    }

    /**
     * The bridge references stay set afterwards, so later dispatches still reach the same
     * instances.
     */
    public static void onDestroyView() {
        if (rtcModule != null) {
            rtcModule.onDestroyView();
        }
        if (liveModule != null) {
            liveModule.onDestroyView();
        }
        if (chatModule != null) {
            chatModule.onDestroyView();
        }
        if (callModule != null) {
            callModule.onDestroyView();
        }
        if (commonModule != null) {
            commonModule.onDestroyView();
        }
    }

    /**
     * onStart and onStop go to the live, chat, call and common bridges; the RTC bridge gets pause
     * and resume from this class but not start and stop.
     */
    public static void onStart() {
        if (liveModule != null) {
            liveModule.onStart();
        }
        if (chatModule != null) {
            chatModule.onStart();
        }
        if (callModule != null) {
            callModule.onStart();
        }
        if (commonModule != null) {
            commonModule.onStart();
        }
    }

    public static void onStop() {
        if (liveModule != null) {
            liveModule.onStop();
        }
        if (chatModule != null) {
            chatModule.onStop();
        }
        if (callModule != null) {
            callModule.onStop();
        }
        if (commonModule != null) {
            commonModule.onStop();
        }
    }

    public static void onPause() {
        if (rtcModule != null) {
            rtcModule.onPause();
        }
        if (liveModule != null) {
            liveModule.onPause();
        }
        if (chatModule != null) {
            chatModule.onPause();
        }
        if (callModule != null) {
            callModule.onPause();
        }
        if (commonModule != null) {
            commonModule.onPause();
        }
    }

    public static void onResume() {
        if (rtcModule != null) {
            rtcModule.onResume();
        }
        if (liveModule != null) {
            liveModule.onResume();
        }
        if (chatModule != null) {
            chatModule.onResume();
        }
        if (callModule != null) {
            callModule.onResume();
        }
        if (commonModule != null) {
            commonModule.onResume();
        }
    }

    /**
     * Passes the activity to each bridge's release method, in the same order as the other
     * dispatchers.
     */
    public static void bindActivity(Activity activity) {
        if (rtcModule != null) {
            rtcModule.release(activity);
        }
        if (liveModule != null) {
            liveModule.release(activity);
        }
        if (chatModule != null) {
            chatModule.release(activity);
        }
        if (callModule != null) {
            callModule.release(activity);
        }
        if (commonModule != null) {
            commonModule.release(activity);
        }
    }

    /**
     * Every bridge sees every result; nothing here routes by requestCode, so each bridge has to
     * filter for its own codes.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (rtcModule != null) {
            rtcModule.onActivityResult(requestCode, resultCode, data);
        }
        if (liveModule != null) {
            liveModule.onActivityResult(requestCode, resultCode, data);
        }
        if (chatModule != null) {
            chatModule.onActivityResult(requestCode, resultCode, data);
        }
        if (callModule != null) {
            callModule.onActivityResult(requestCode, resultCode, data);
        }
        if (commonModule != null) {
            commonModule.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wraps the listener in a RtcDependencyProxy for the RTC bridge. A null listener, or a call
     * before initSdk, is ignored and leaves any earlier callback in place.
     */
    public static void setRtcBridge(com.cydetec.common.vr.webview.RtcBridge listener) {
        if (rtcModule != null && listener != null) {
            rtcModule.setWebCallback(new RtcDependencyProxy(listener));
        }
    }

    /**
     * The same VRApi2 instance goes to both the live and chat bridges; the call and common bridges
     * do not receive it.
     */
    public static void setVrApi(VRApi2 api) {
        if (liveModule != null) {
            liveModule.setSession(api);
        }
        if (chatModule != null) {
            chatModule.setSession(api);
        }
    }

    /**
     * Only the call bridge receives the IM API, and before initSdk this does nothing.
     */
    public static void setImApi(ImApi imApi) {
        if (callModule != null) {
            callModule.setRecordCallback(imApi);
        }
    }
}
