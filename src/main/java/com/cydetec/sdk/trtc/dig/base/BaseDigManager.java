/*
 * Base class for telemetry managers that take their settings from the A/B test config map. It
 * builds a reporter of type D with an upload config made from those settings and gets a handler of
 * type H from the subclass. startDig must run first: it loads the config, creates and initializes
 * the reporter, pushes the on/off switch into it, then fetches the handler. After that,
 * setIdentifier and reportEvent forward to the reporter, and onDestroy clears the handler's
 * pending work.
 */
package com.cydetec.sdk.trtc.dig.base;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cydetec.sdk.trtc.AbTestConfig;
import com.cydetec.slowway.UploadConfig;

import java.util.Map;

public abstract class BaseDigManager<D extends DigReporter, H extends Handler> implements DigSdkApi {
    // 日志标识
    private static final String TAG = "TRtcDigSdkManagerV2";
    // 配置
    private Map<String, String> configMap;
    //是否调试环境
    private boolean debugMode;
    // 埋点开关
    protected boolean switchOpen;
    // 埋点url
    private String digUrl;
    private String debugDigHost;
    private int maxUploaderCount;
    // 上传的时间间隔
    private int uploadTimeInterval;
    // 记录信息的Reporter
    protected D digReporter;

    // handler
    protected H mHandler;

    // 时间间隔
    protected int timeInterval = 2000;

    protected BaseDigManager() {
    }

    @Override
    public void startDig(Context context, String appId, String appKey, String identifier, boolean isDebug) {
        // With a null context nothing is set up, so digReporter stays null unless setIdentifier
        // created one.
        if (context == null) {
            return;
        }
        debugMode = isDebug;
        // 参数
        loadConfig();
        // 初始化
        digReporter = createReporter();
        // loadConfig has to run before this line, because MonitorConfig is built from the URL and
        // count fields it sets and setSwitchOpen uses the switch it computes.
        digReporter.initReporter(context, appId, appKey, identifier, new MonitorConfig(debugDigHost, digUrl, maxUploaderCount, uploadTimeInterval));
        digReporter.setSwitchOpen(switchOpen);
        mHandler = getHandler();
    }

    /**
     * Fills the switch, URLs and timing fields from the experiment config map. Values that are
     * missing or unparsable leave the earlier or default values in place.
     */
    private void loadConfig() {
        configMap = AbTestConfig.getExpConfig();
        // With no config the switch stays closed and the URLs and counts remain null or 0.
        // MonitorConfig then falls back to its own defaults.
        if (configMap == null) {
            switchOpen = false;
            return;
        }
        try {
            // parseBoolean gives true only for "true" in any letter case, so a missing key or a
            // value such as "yes" closes the switch.
            switchOpen = Boolean.parseBoolean(configMap.get("switchOpen"));
        } catch (Exception e) {
            switchOpen = true;
        }
        digUrl = configMap.get("digUrl");
        debugDigHost = configMap.get("debugDigHost");
        String temps = configMap.get("maxUploaderCount");
        String tempTime = configMap.get("uploadTimeInterval");
        // These two values are not trimmed, so " 30" fails to parse and the field keeps its
        // previous value, which is 0 on the first run.
        if (!TextUtils.isEmpty(temps)) {
            try {
                maxUploaderCount = Integer.parseInt(temps);
            } catch (Exception ignored) {
            }
        }
        if (!TextUtils.isEmpty(tempTime)) {
            try {
                uploadTimeInterval = Integer.parseInt(tempTime);
            } catch (Exception ignored) {
            }
        }
        String timeTemp = configMap.get("timeInterval");
        if (!TextUtils.isEmpty(timeTemp)) {
            try {
                // Trimmed before parsing, so "3000 " becomes 3000. A missing or non-numeric value
                // resets the interval to 2000.
                timeInterval = Integer.parseInt(timeTemp.trim());
            } catch (Exception e) {
                timeInterval = 2000;
            }
        } else {
            timeInterval = 2000;
        }
    }

    @Override
    public void setIdentifier(String identifier) {
        // Creates the reporter on demand so that an identifier can be stored even if startDig has
        // not run yet.
        if (digReporter == null) {
            digReporter = createReporter();
        }
        digReporter.setIdentifier(identifier);
    }

    /**
     * Dropped before startDig has run, as dispatched events are; uploads without caching, and is
     * dropped while the switch is closed.
     */
    protected void reportEvent(int event, String methodName, Map<String, Object> result) {
        if (digReporter == null) {
            return;
        }
        digReporter.report(event, methodName, result, System.currentTimeMillis(), false);
    }


    protected void onDestroy() {
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this handler, not just
            // one kind.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    protected abstract H getHandler();

    protected abstract D createReporter();

    /**
     * An inner, non-static class, so getServerUrl and isDebugEnabled read the enclosing manager's
     * debugMode each time they are called.
     */
    public class MonitorConfig implements UploadConfig {
        private String testUrl = "https://test.dig.example/live.gif";
        private String prodUrl = "https://dig.example/live.gif";
        private int batchSize = 60;
        private int intervalMs = 6000;

        /**
         * A blank URL or a non-positive count keeps the built-in default. For example, when
         * loadConfig finds no maxUploaderCount the field stays 0, so batchSize remains 60.
         */
        MonitorConfig(String testUrl, String prodUrl, int batchSize, int intervalMs) {
            if (!TextUtils.isEmpty(testUrl)) {
                this.testUrl = testUrl;
            }
            if (!TextUtils.isEmpty(prodUrl)) {
                this.prodUrl = prodUrl;
            }
            if (batchSize > 0) {
                this.batchSize = batchSize;
            }
            if (intervalMs > 0) {
                this.intervalMs = intervalMs;
            }
        }

        @Override
        public String getServerUrl() {
            if (debugMode) {
                return testUrl;
            } else {
                return prodUrl;
            }
        }

        @Override
        public int getMaxCacheCount() {
            return batchSize;
        }

        @Override
        public int getFlushIntervalMs() {
            return intervalMs;
        }

        @Override
        public boolean isDebugEnabled() {
            return debugMode;
        }

        @Override
        public String getAppKey() {
            return "1.0.0";
        }

        @Override
        public String getDeviceId() {
            return "LJTrtcMonitor";
        }
    }

}
