package com.calroto.android.vrplugin;

/**
 * Each string here is the exact key both sides match on, so renaming a value breaks that exchange.
 * The mixed snake_case and camelCase spellings must stay exactly as written.
 */
interface BridgeKeys {

    String libName = "lib_vr_plugin";

    /*--------------------初始化相关------------------------*/
    String setDebugKey = "set_debug";
    String initKey = "init";
    String initAppIdKey = "init_app_id";
    /**
     * onTransact masks the value sent with this key in its log.
     */
    String initAppSecretKey = "init_app_secret";

    /*---------------------UrlRouter--------------------------*/
    String getStaticDataKey = "get_static_data";
    /**
     * 获取浏览器userAgent
     * 参数: {@link android.webkit.WebSettings}
     */
    String getUserAgentKey = "get_user_agent";
    /**
     * 分享
     * 参数: {@link android.content.Context}, String {@link com.cydetec.common.vr.bridge.ShareEntity} 的json
     */
    String doShareKey = "doShare";
    /**
     * 处理url
     * 参数: {@link android.content.Context}, String 对应的url
     */
    String doActionUrlKey = "doActionUrl";
    /**
     * 启动浏览器
     * 参数: {@link android.content.Context}, String 对应的url
     */
    String startWebViewKey = "startWebView";
    /**
     * 初始化 sensors
     * 参数: {@link android.webkit.WebView}
     */
    String initSensorsKey = "initSensors";
    /**
     * 获取用户Token
     * 参数: 无
     */
    String getTokenKey = "getToken";
    /**
     * 获取Cookie
     * 参数: 无
     */
    String getCookieKey = "getCookie";
    /**
     * 打点事件
     * 参数: String {@link com.cydetec.common.vr.bean.VRDigEventBean} 的json
     */
    String digEventKey = "digEvent";


    /*--------------RtcBridge---------------------------*/
    String requestLoginKey = "requestLogin";


    /*--------------PluginInfoProvider---------------------------*/
    String extDataKey = "extData";
}
