/*
 * Sends one analytics event per call. Each call turns an event id, a module id and a map of action
 * fields into a single DigPostItemData. Request-level DigParams come from the AnalyticsSdk config
 * and item fields from VrSdk static data. The same event also goes to the web view host when one
 * is registered, then the one-item list is handed to the upload dispatcher. The class is a
 * process-wide singleton: its dispatcher is built once in the constructor from digConfig, whose
 * endpoint switches on VrSdk.isDebug(). Upload outcomes only reach VrLog.
 */
package com.cydetec.common.vr.logging;

import com.google.gson.JsonObject;
import com.cydetec.common.dig.DigCallback;
import com.cydetec.common.dig.DigParams;
import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.ServerConfig;
import com.cydetec.common.dig.UploadTask;
import com.cydetec.common.utils.device.AppUtils;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.VRDigEventBean;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.cydetec.common.vr.webview.UrlRouter;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.callback.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

public class DigReporter {
    /**
     * Default module id that report() passes as the product id of each item.
     */
    private static final String PID = "calroto_app_b";

    private DigReporter() {
        // Field initializers run before this constructor body, so digConfig is already built when
        // it is passed to UploadTask. The interceptor list starts empty.
        ArrayList<Interceptor> interceptors = new ArrayList<>();
        this.dispatcher = new UploadTask(interceptors, digConfig);
    }

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialization runs that only once, even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final DigReporter instance = new DigReporter();
    }
    public static DigReporter getInstance() {
        return DigReporter.SingletonHolder.instance;
    }

    public static final String enterBackEvent = "enterback";
    public static final String joinBackEvent = "joinback";
    public static final String microStateEvent = "microstate";
    public static final String microStateBackEvent = "microstateback";
    public static final String onBackgroundEvent = "onbackground";
    public static final String onForegroundEvent = "onforeground";
    public static final String onCloseWebviewEvent = "onclosewebview";
    public static final String backEvent = "back";
    public static final int modeDefault = 0;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final String digEventId26058 = "26058";
    public static final String digEventId26059 = "26059";
    public static final String digEventId26060 = "26060";
    public static final String digEventId26067 = "26067";
    public static final String digEventId27305 = "27305";
    public static final String digEventId28935 = "28935";
    public static final String digEventId28936 = "28936";
    public static final String digEventId31303 = "31303";
    public static final String digEventId31304 = "31304";
    public static final String enableMicroEvent = "enablemicro";
    public static final String enableMicroBackEvent = "enablemicroback";
    public static final String quitEvent = "quit";
    public static final String quitBackEvent = "quitback";
    public static final String loginEvent = "login";
    public static final String loginBackEvent = "loginback";
    public static final String globalEvent = "global";
    public static final String globalBackEvent = "globalback";
    public static final String enterEvent = "enter";
    public static final String joinEvent = "join";

    /**
     * Endpoint settings handed to the dispatcher: debug builds get the test URL and others the
     * production one. isEnabled just mirrors VrSdk.isDebug().
     */
    private ServerConfig digConfig = new ServerConfig() {
        @Override
        public String getServerUrl() {
            if (VrSdk.isDebug()) {
                return "http://test.analytics.example/t.gif";
            } else {
                return "https://analytics.example/alliance.gif";
            }
        }

        @Override
        public boolean isEnabled() {
            return VrSdk.isDebug();
        }
    };
    /**
     * Declared as the dig package's DigReporter, so the fully qualified name is needed to tell it
     * from this class. It holds the UploadTask made in the constructor.
     */
    private com.cydetec.common.dig.DigReporter dispatcher;

    /**
     * Shorthand that tags the event with PID as its module.
     */
    public void report(String eventId, Map<String, String> actionParams) {
        reportWithModule(eventId, PID, actionParams);
    }

    /**
     * Each call uploads exactly one item; nothing is batched across calls.
     */
    public void reportWithModule(String eventId, String module, Map<String, String> actionParams) {
        DigParams digParams = new DigParams();
        List<DigPostItemData> itemDataList = new ArrayList<>();
        DigPostItemData postItem = new DigPostItemData();
        AnalyticsConfig analyticsConfig = AnalyticsSdk.getConfig();
        // With no analytics config the request params stay empty and the item gets no ssid, but
        // the event is still built and sent.
        if (analyticsConfig != null) {
            String channel = analyticsConfig.getChannel();
            digParams.setChannel(channel);
            digParams.setUdid(analyticsConfig.getUdid());
            digParams.setUuid(analyticsConfig.getUuid());
            String userAgent = AppUtils.buildUserAgent(VrSdk.getApplicationContext(), channel);
            digParams.setUserAgent(userAgent);
            digParams.setSsid(analyticsConfig.getSsid());
            postItem.setSsid(analyticsConfig.getSsid());
        }
        VrLog.log(digParams.toString());

        postItem.setEventId(eventId);
        postItem.setProductId(module);

        // When static data is null, the item carries only event id, product id, ssid and action,
        // and no timestamp, because the time is set inside this block.
        StaticDataHelper.StaticData staticData = VrSdk.getStaticData();
        if (staticData != null) {
            postItem.setAppVersion(staticData.getAppVersion());
            postItem.setDeviceModel(staticData.getSysModel());
            StaticDataHelper.StaticData.ExtraData extraData = staticData.getExtraData();
            if (extraData != null) {
                postItem.setCityId(extraData.getBizId());
            }
            postItem.setNet(staticData.getNetwork());
            postItem.setOsVersion(staticData.getSysVersion());
            // Client time in epoch milliseconds, as a decimal string.
            postItem.setTime(System.currentTimeMillis() + "");
            StaticDataHelper.StaticData.UserInfo userInfo = staticData.getUserInfo();
            if (userInfo != null) {
                postItem.setUcid(userInfo.getUserId());
            }
        }

        JsonObject jsonObject = new JsonObject();
        // Null or empty actionParams yield an empty JSON object, so the item's action is never
        // null.
        if (actionParams != null && !actionParams.isEmpty()) {
            for (Map.Entry<String, String> entry : actionParams.entrySet()) {
                jsonObject.addProperty(entry.getKey(), entry.getValue());
            }
        }
        postItem.setAction(jsonObject);
        // the host hears each event too, as the dig event bean its digEvent takes
        UrlRouter host = VrSdk.getWebViewHolder();
        if (host != null) {
            // Carries the same module, event id and the very same action JsonObject instance as
            // the upload, serialized to JSON and parsed into the bean.
            JsonObject dig = new JsonObject();
            dig.addProperty("pid", module);
            dig.addProperty("evt", eventId);
            dig.add("action", jsonObject);
            host.digEvent(VRDigEventBean.json2VRDigEventBean(dig.toString()));
        }
        itemDataList.add(postItem);
        VrLog.log(postItem.toString());

        VrLog.d("writeToUpload data = %s", postItem);
        // The callback only logs the outcome; a failed upload is not retried and not reported back
        // to the caller.
        dispatcher.uploadItems(itemDataList, new DigCallback() {

            @Override
            public void onSuccess() {
                VrLog.log("dig upload success");
            }

            @Override
            public void error(Throwable throwable) {
                VrLog.log("dig upload error: " + throwable.getLocalizedMessage());
            }
        }, digParams);


    }
}
