package com.cydetec.common.vr.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cydetec.common.vr.bean.VRDigEventBean;
import com.cydetec.common.vr.bridge.ShareEntity;
import com.cydetec.common.vr.util.StaticDataHelper;

/**
 * The host's callbacks for the web pages of the SDK. The plug-in start (VrServer) implements
 * them by sending each call to the host; VrSdk keeps the instance as its web-view holder.
 */
public abstract class UrlRouter {

    /**
     * The host's static data JSON (scheme, user info, token, device), never null.
     */
    public abstract String getStaticData();

    public abstract String getUserAgent(WebSettings webSettings);

    public abstract void doShare(Context context, ShareEntity entity);

    /**
     * Hands a URL the SDK cannot route itself to the host's router.
     */
    public abstract void doActionUrl(Context context, String actionUrl);

    /**
     * Opens a plain (non-VR) web page in the host.
     */
    public abstract void startWebView(Context context, String url);

    public abstract void initSensors(WebView webView);

    public abstract String getToken();

    public abstract String getCookie();

    public abstract void digEvent(VRDigEventBean bean);

    /**
     * The signed-in user's id in the host's static data, "" without one.
     */
    public String getUserId() {
        StaticDataHelper.StaticData data = StaticDataHelper.getStaticData(getStaticData());
        String userId = data == null || data.getUserInfo() == null ? null : data.getUserInfo().getUserId();
        return userId == null ? "" : userId;
    }
}
