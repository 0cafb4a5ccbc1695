/*
 * Hosts one WebView that fills this FrameLayout and ties it to the static VrSdk state. The
 * constructor configures the WebView once. loadUrlOrHtml pushes the router's cookie into
 * CookieManager and its token into an Authorization header shared with CacheManager. The
 * WebViewClient and WebChromeClient turn page events into VrViewCallback calls. The host forwards
 * its lifecycle, key and activity-result calls here, and most pass straight to VrSdk; while
 * inSmallMode is set, the destroy calls leave the WebView and modules running. Dialogs, permission
 * requests and close only act when the context field holds an Activity.
 */
package com.cydetec.common.vr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bridge.BridgeCallback;
import com.cydetec.common.vr.bridge.HybridBridge;
import com.cydetec.common.vr.bridge.ShareEntity;
import com.cydetec.common.vr.bridge2.BridgeHandler;
import com.cydetec.common.vr.bridge2.RtcBridge;
import com.cydetec.common.vr.cache.CacheManager;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.webview.UrlRouter;
import com.homelink.ljpermission.LjPermissionUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web container of the VR page, the float window and the SDK: a WebView set up with what the
 * host's UrlRouter gives (user agent, cookie, token, sensors), the HybridBridge for the page's
 * JS, web requests served through CacheManager, and the page's lifecycle handed to the VrSdk
 * modules. Action URLs (any non-http navigation or JS actionWithUrl) go to its callback; JS
 * callAndBack goes to the modules with the page's function (see {@link #performAction}).
 */
public class VrView extends FrameLayout implements RtcBridge.ActionCallback {
    /** Request code of the settings page opened from requestAction. */
    private static final int SETTINGS_REQUEST_CODE = 10086;

    /**
     * Created in the constructor and never replaced; after onDestroy it has been destroyed and
     * removed from this layout.
     */
    private WebView webView;
    /**
     * Made once in initWebView with bridgeCallback and exposed to page scripts under
     * HybridBridge.BRIDGE_NAME.
     */
    private HybridBridge bridge;
    /**
     * Starts as the constructor's context and can be swapped by setContext; each Activity-only
     * path checks it with instanceof and quietly does nothing when it is not an Activity.
     */
    private Context context;
    /**
     * May stay null; every use below checks for null, so page events are dropped until setCallBack
     * runs.
     */
    private VrViewCallback callBack;
    /**
     * True while the view lives in the float window; onDestroy and onDestroyView then skip
     * teardown, and logout clears it.
     */
    private boolean inSmallMode;
    /**
     * Last target passed to loadUrlOrHtml, used by getUrl before the WebView reports a URL of its
     * own.
     */
    private String url;
    /**
     * Set by a main-frame load error and cleared at each page start and on reload, so
     * onPageFinished can report whether the main document loaded.
     */
    private boolean pageFailed;

    public VrView(Context context) {
        this(context, null);
    }

    public VrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs after the field initializers, so bridgeCallback is already set when initWebView
        // hands it to the bridge.
        initWebView();
    }

    /**
     * JavaScript and DOM storage are enabled for the page's scripts, and media may start without a
     * user tap.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The router is optional: without one the WebView keeps its default user agent and gets no
        // sensors.
        UrlRouter router = VrSdk.getWebViewHolder();
        if (router != null) {
            // The router builds the agent from the current settings; an empty result leaves the
            // default agent in place.
            String userAgent = router.getUserAgent(settings);
            if (!TextUtils.isEmpty(userAgent)) {
                settings.setUserAgentString(userAgent);
            }
            router.initSensors(webView);
        }
        bridge = new HybridBridge(bridgeCallback);
        webView.addJavascriptInterface(bridge, HybridBridge.BRIDGE_NAME);
        // The two clients below are the only route from WebView events to callBack and
        // CacheManager.
        webView.setWebViewClient(new VrWebViewClient());
        webView.setWebChromeClient(new VrChromeClient());
    }

    /**
     * The Activity the page's modules and dialogs act on; the modules let go of it in onDestroy.
     */
    public void setContext(Context context) {
        // Only the field changes; the WebView keeps the context it was created with.
        this.context = context;
    }

    public void setInSmallMode(boolean inSmallMode) {
        this.inSmallMode = inSmallMode;
    }

    public boolean isInSmallMode() {
        return inSmallMode;
    }

    public void setCallBack(VrViewCallback callBack) {
        this.callBack = callBack;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The page's JS bridge; the page hands it its title bar and web action handlers. */
    public HybridBridge getBridge() {
        return bridge;
    }

    public String getUrl() {
        // The WebView's own URL wins, so redirects and in-page navigation show; before the first
        // load it is empty and the last requested target is returned.
        String current = webView.getUrl();
        return TextUtils.isEmpty(current) ? url : current;
    }

    /**
     * The page to open: the url, else the html url, decoded when it comes encoded.
     */
    public String resolveUrl(String url, String htmlUrl) {
        String target = !TextUtils.isEmpty(url) ? url : htmlUrl;
        if (!TextUtils.isEmpty(target) && !target.contains("://")) {
            target = Uri.decode(target);
        }
        return target;
    }

    public void loadUrlOrHtml(String url, String htmlUrl) {
        String target = resolveUrl(url, htmlUrl);
        // With both inputs empty nothing loads and the previous url is kept.
        if (TextUtils.isEmpty(target)) {
            VrLog.d("loadUrlOrHtml: no url");
            return;
        }
        this.url = target;
        Map<String, String> headers = new HashMap<>();
        UrlRouter router = VrSdk.getWebViewHolder();
        if (router != null) {
            String cookie = router.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                CookieManager cookieManager = CookieManager.getInstance();
                // The cookie is a "k1=v1; k2=v2" string; each pair is set on its own for the
                // target, since setCookie takes a single cookie per call.
                for (String part : cookie.split(";")) {
                    cookieManager.setCookie(target, part.trim());
                }
            }
            String token = router.getToken();
            if (!TextUtils.isEmpty(token)) {
                // The token is sent as the Authorization value exactly as the router gives it.
                headers.put("Authorization", token);
            }
        }
        // A fresh map goes to CacheManager on every load, empty when there is no router or token,
        // so intercepted requests carry the same headers as the main load.
        CacheManager.getInstance().setHeaders(headers);
        webView.loadUrl(target, headers);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        // Cleared before reloading so an earlier failure does not mark the new attempt as failed.
        pageFailed = false;
        webView.reload();
    }

    /**
     * Runs a "javascript:" URL in the page.
     */
    public void load(String js) {
        webView.loadUrl(js);
    }

    public void callJsFunction(String functionName, String argument) {
        // JSONObject.quote escapes and wraps the argument as a JS string literal, so quotes or
        // newlines cannot break the call; e.g. ("cb", "a\"b") runs javascript:cb("a\"b"), and a
        // null argument becomes "".
        load("javascript:" + functionName + "(" + JSONObject.quote(argument == null ? "" : argument) + ")");
    }

    /**
     * The call paused with the page goes on in the float window.
     */
    public void resumePendingRoom() {
        VrSdk.onResume();
    }

    /**
     * The user logged out: the modules end the call and the page stops.
     */
    public void logout() {
        // Cleared first so the view counts as a normal page again and later destroy calls tear it
        // down.
        inSmallMode = false;
        VrSdk.onDestroyView();
        webView.stopLoading();
        // Loading about:blank replaces the page, ending its scripts while the WebView itself stays
        // usable.
        webView.loadUrl("about:blank");
    }

    public void onStart() {
        VrSdk.onStart();
    }

    public void onStop() {
        VrSdk.onStop();
    }

    public void onPause() {
        // Both the WebView and the modules are paused; onResume undoes both in the same order.
        webView.onPause();
        VrSdk.onPause();
    }

    public void onResume() {
        webView.onResume();
        VrSdk.onResume();
    }

    /**
     * Ignored while the view lives on in the float window.
     */
    public void onDestroyView() {
        if (!inSmallMode) {
            VrSdk.onDestroyView();
        }
    }

    public void onDestroy() {
        // In the float window the WebView must outlive the page, so this returns early and leaves
        // it attached and running.
        if (inSmallMode) {
            return;
        }
        if (context instanceof Activity) {
            // The Activity is handed to VrSdk.bindActivity before the WebView goes away.
            VrSdk.bindActivity((Activity) context);
        }
        // Detached from this layout first, so destroy() runs on a WebView no longer in the view
        // tree.
        removeView(webView);
        webView.destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VrSdk.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The live module gets first chance at every key; otherwise Back walks the WebView
        // history, and false on the first page leaves Back to the host.
        if (VrSdk.getLiveModule() != null && VrSdk.getLiveModule().onKeyDown(webView, keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Asks for the permissions and hands the result to the modules.
     */
    @Override
    public void requestPermission(final String[] permissions, final int requestCode) {
        // Without an Activity the request is dropped and the modules never hear an answer.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        LjPermissionUtil.with(activity)
                .requestPermissions(permissions)
                .onCallBack(new LjPermissionUtil.PermissionCallBack() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> denied) {
                        // A permission counts as granted unless it is in denied, so one missing
                        // from both lists is granted; results keeps the order of permissions, as
                        // the platform's own result does.
                        int[] results = new int[permissions.length];
                        boolean rationale = false;
                        for (int i = 0; i < permissions.length; i++) {
                            boolean isDenied = denied != null && denied.contains(permissions[i]);
                            results[i] = isDenied ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                            if (isDenied && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Rationale ends up true if any denied permission may still be
                                // explained to the user; below API 23 it stays false.
                                rationale |= activity.shouldShowRequestPermissionRationale(permissions[i]);
                            }
                        }
                        final boolean showRationale = rationale;
                        // as Android answers: after requestPermission has returned, so the modules
                        // have kept what the answer needs
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                VrSdk.dispatchPermissionResult(requestCode, permissions, results, showRationale);
                            }
                        });
                    }
                }).begin();
    }

    /**
     * A dialog that sends the user to the app's settings page; the callback hears 1 when the user
     * goes there and 0 when the user cancels.
     */
    @Override
    public void requestAction(String title, String desc, final RtcBridge.StateCallback callback) {
        // The dialog needs an Activity; without one the callback is never called.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(AppResources.StringRes.cl_permission_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result of the settings page returns to the Activity under request
                        // code 10086, which onActivityResult forwards to VrSdk.
                        LjPermissionUtil.openSettingPage(activity, SETTINGS_REQUEST_CODE);
                        if (callback != null) {
                            // 1 is reported as soon as settings are opened, not when the user
                            // comes back.
                            callback.onStateChanged(1);
                        }
                    }
                })
                .setNegativeButton(AppResources.StringRes.cl_permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onStateChanged(0);
                        }
                    }
                })
                .show();
    }

    /**
     * Routes the page's JS calls: openUrl becomes an action URL, share and static data go to the
     * router (static data is "" without one), close finishes the Activity, and performAction
     * reaches the method below.
     */
    private final BridgeCallback bridgeCallback = new BridgeCallback() {
        @Override
        public void openUrl(String url) {
            handleActionUrl(url);
        }

        @Override
        public void onShare(@Nullable ShareEntity shareEntity) {
            UrlRouter router = VrSdk.getWebViewHolder();
            if (router != null) {
                router.doShare(context, shareEntity);
            }
        }

        @Override
        public String getStaticData() {
            UrlRouter router = VrSdk.getWebViewHolder();
            return router == null ? "" : router.getStaticData();
        }

        @Override
        public void close(String msg) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

        @Override
        public void performAction(String actionUrl, String function) {
            VrView.this.performAction(actionUrl, function);
        }
    };

    /**
     * An action URL with the page's function to answer (JS callAndBack). It goes to the module the
     * action URL path chooses (host vrExplain: live module, vrIM: call module, others: RTC module,
     * which hands on to the record and common bridges) with the function; /webviewMinimize and
     * what no module takes go to the callback's onOpenUrl.
     */
    public void performAction(String actionUrl, String function) {
        // An empty action URL is dropped without reaching the callback.
        if (TextUtils.isEmpty(actionUrl)) {
            return;
        }
        Uri uri = Uri.parse(actionUrl);
        BridgeHandler module = "vrExplain".equals(uri.getHost()) ? VrSdk.getLiveModule()
                : "vrIM".equals(uri.getHost()) ? VrSdk.getCallModule() : VrSdk.getRtcModule();
        // A non-Activity context reaches the module as null.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        // The path test comes first, so /webviewMinimize never reaches a module; a null module or
        // a false from doRtcActionUrl also falls through to the callback; this view is the
        // module's ActionCallback for permission and settings requests.
        if ("/webviewMinimize".equals(uri.getPath()) || module == null
                || !module.doRtcActionUrl(activity, webView, actionUrl, function, this)) {
            if (callBack != null) {
                callBack.onOpenUrl(uri, function);
            }
        }
    }

    /** An action URL fired without a function to answer, as the page's navigation fires it. */
    public void handleActionUrl(String url) {
        // Also reached from bridgeCallback.openUrl; the router passed along is VrSdk's current one
        // and may be null.
        if (callBack != null && !TextUtils.isEmpty(url)) {
            callBack.onActionUrl(url, VrSdk.getWebViewHolder());
        }
    }

    private class VrWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https load in the WebView; any other scheme is cancelled here and given to
            // the callback as an action URL.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            handleActionUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared at each start so a failure on an earlier page does not carry over.
            pageFailed = false;
            if (callBack != null) {
                callBack.onPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // CacheManager sees every finished page, failed or not, before the callback does.
            CacheManager.getInstance().onPageLoaded(view, url);
            if (callBack != null) {
                callBack.onPageFinished(url, !pageFailed);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Subresource errors, such as a missing image, leave the page marked as loaded.
            if (request.isForMainFrame()) {
                pageFailed = true;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView fetch normally; with caching on, CacheManager
            // chooses the response for each request.
            if (VrSdk.isCacheEnabled()) {
                return CacheManager.getInstance().interceptRequest(request);
            }
            return null;
        }
    }

    private class VrChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (callBack != null) {
                callBack.onProgressChanged(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // False when there is no callback, so the WebView treats the chooser request as not
            // handled.
            return callBack != null && callBack.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        // the WebView of Android 4.x calls these three by name
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (callBack != null) {
                callBack.openFileChooser(uploadMsg);
            }
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            if (callBack != null) {
                callBack.openFileChooserWithAccept(uploadMsg, acceptType);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (callBack != null) {
                callBack.openFileChooserWithCapture(uploadMsg, acceptType, capture);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only the fullscreen flag is passed on; the custom view and its callback are not
            // kept.
            if (callBack != null) {
                callBack.onFullscreenChanged(true);
            }
        }

        @Override
        public void onHideCustomView() {
            if (callBack != null) {
                callBack.onFullscreenChanged(false);
            }
        }
    }

    /**
     * Page events for the host: load progress and result, file choosers, fullscreen, and action
     * URLs, split into onOpenUrl for those with a JS function to answer and onActionUrl for those
     * without.
     */
    public interface VrViewCallback {
        void onPageStarted(String url);

        /**
         * isSucceed is false when a main-frame error arrived between this page's start and finish.
         */
        void onPageFinished(String url, boolean isSucceed);

        void onProgressChanged(int newProgress);

        void openFileChooserWithAccept(ValueCallback uploadMsg, String acceptType);

        void openFileChooser(ValueCallback<Uri> uploadMsg);

        void openFileChooserWithCapture(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void onFullscreenChanged(boolean full);

        /**
         * A URL the page opens with a JS function to hear back, e.g. path /webviewMinimize.
         */
        void onOpenUrl(Uri uri, String functionName);

        /**
         * urlRouter is VrSdk's current router at the time of the call and may be null.
         */
        void onActionUrl(String url, UrlRouter urlRouter);
    }
}
