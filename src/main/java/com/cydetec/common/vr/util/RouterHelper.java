/*
 * Wraps the router library. callRouter and its variants build a route from a uri and either call
 * it for a return value or navigate a Context to it. Nested classes hold the route uris as
 * constants built from scheme, host and path. The push routes use fixed schemes, while the IM, RTC
 * and main routes share the SCHEME read from VrSdkManager.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.os.Bundle;

import com.cydetec.common.vr.daikan.VrSdkManager;
import com.cydetec.router2.IRouterCallback;
import com.cydetec.router2.Router;

public class RouterHelper {

    /**
     * Key under which callRouterWithCallback passes the callback, so the receiving route must read
     * it by this name.
     */
    private static final String CALLBACK_KEY = "callback";
    /**
     * Read once, when RouterHelper is initialized. Every SCHEME-based route below keeps that value
     * even if getScheme later returns something else.
     */
    private static final String SCHEME = VrSdkManager.getScheme();

    public static Object callRouter(String uri, Bundle bundle) {
        return Router.create(uri).with(bundle).call();
    }

    public static Object callRouterWithCallback(String uri, IRouterCallback callback) {
        return Router.create(uri).with(CALLBACK_KEY, callback).call();
    }

    /**
     * 跳转至app内对应页面，完成相应业务逻辑。
     */
    public static void navigateWithBundle(Context context, String routerUri, Bundle bundle) {
        // navigate opens a page from the given context and returns nothing, unlike the call
        // methods, which return the route's result.
        Router.create(routerUri).with(bundle).navigate(context);
    }

    /**
     * 跳转至app内对应页面，完成相应业务逻辑。
     */
    public static void navigate(Context context, String routerUri) {
        Router.create(routerUri).navigate(context);
    }

    /**
     * Same as callRouter with a null bundle, for routes that take no arguments.
     */
    public static Object callRouterNoArgs(String routerUri) {
        return callRouter(routerUri, null);
    }

    /**
     * Each URL has the form <scheme>://vr/<path> with one of the fixed schemes below, so these
     * routes do not depend on SCHEME.
     */
    public static final class VrPushRoutes {
        private static final String HOST = "vr";

        public static final String ALLIANCE_SCHEME = "lianjiaalliance";
        public static final String LINK_SCHEME = "lianjialink";
        public static final String ATOM_SCHEME = "lianjiaatom";
        public static final String DPLUS_SCHEME = "lianjiadplus";
        public static final String STEWARD_SCHEME = "beikesteward";

        // 通知VRSDK，带看系统收到通知
        public static final String DAIKAN_PUSH_ARRIVED_PATH = "daikan_push_arrived";

        public static final String ALLIANCE_PUSH_ARRIVED_URL = ALLIANCE_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_ARRIVED_PATH;
        public static final String LINK_PUSH_ARRIVED_URL = LINK_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_ARRIVED_PATH;
        public static final String ATOM_PUSH_ARRIVED_URL = ATOM_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_ARRIVED_PATH;
        public static final String DPLUS_PUSH_ARRIVED_URL = DPLUS_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_ARRIVED_PATH;
        public static final String STEWARD_PUSH_ARRIVED_URL = STEWARD_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_ARRIVED_PATH;

        // 通知VRSDK，带看推送被点击
        public static final String DAIKAN_PUSH_CLICKED_PATH = "daikan_push_clicked";

        public static final String ALLIANCE_PUSH_CLICKED_URL = ALLIANCE_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_CLICKED_PATH;
        public static final String LINK_PUSH_CLICKED_URL = LINK_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_CLICKED_PATH;
        public static final String ATOM_PUSH_CLICKED_URL = ATOM_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_CLICKED_PATH;
        public static final String DPLUS_PUSH_CLICKED_URL = DPLUS_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_CLICKED_PATH;
        public static final String STEWARD_PUSH_CLICKED_URL = STEWARD_SCHEME + "://" + HOST + "/" + DAIKAN_PUSH_CLICKED_PATH;
    }

    public static final class ImRtcRoutes {
        private static final String HOST = "im_rtc";
        /**
         * Resolves to <SCHEME>://im_rtc/setRtcIMParam.
         */
        public static final String SET_RTC_PARAM_URL = SCHEME + "://" + HOST + "/setRtcIMParam";
    }

    public static final class MainRoutes {
        private static final String HOST = "main";
        /**
         * Private base <SCHEME>://main. MAIN_URL appends the host again, giving
         * <SCHEME>://main/main.
         */
        private static final String MAIN_ROOT_URL = SCHEME + "://" + HOST;
        public static final String MAIN_URL = MAIN_ROOT_URL + "/" + HOST;

        /**
         * Built directly rather than from MAIN_ROOT_URL, giving <SCHEME>://main/home/index.
         */
        public static final String HOME_INDEX_URL = SCHEME + "://" + HOST + "/home/index";
    }

    /**
     * All IM routes are <SCHEME>://im/<action>. The listener routes come in register/unregister
     * pairs for push and notice listeners.
     */
    public static final class ImRoutes {
        private static final String HOST = "im";

        // 注册IM新消息监听器
        public static final String REGISTER_IM_PUSH_URL = SCHEME + "://" + HOST + "/register_im_push_listener";

        // 解除IM新消息监听器
        public static final String UNREGISTER_IM_PUSH_URL = SCHEME + "://" + HOST + "/unregister_im_push_listener";

        // 注册聊天通知监听器
        public static final String REGISTER_IM_NOTICE_URL = SCHEME + "://" + HOST + "/register_im_notice_listener";

        // 解除聊天通知监听器
        public static final String UNREGISTER_IM_NOTICE_URL = SCHEME + "://" + HOST + "/unregister_im_notice_listener";

        public static final String SET_VR_SCREEN_PROMPT_URL = SCHEME + "://" + HOST + "/set_vr_screen_prompt";

        public static final String CHAT_DETAIL_URL = SCHEME + "://" + HOST + "/chat_detail";

        public static final String IS_BUSY_CALL_STATE_URL = SCHEME + "://" + HOST + "/is_busy_call_state";
        public static final String GET_CURRENT_CONV_ID_URL = SCHEME + "://" + HOST + "/get_current_conv_id";
    }
}
