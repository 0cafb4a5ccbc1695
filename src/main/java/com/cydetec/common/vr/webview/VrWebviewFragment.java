/*
 * Hosts a VR web page in a support Fragment and layers a cover image, loading indicators, an
 * optional natively rendered panorama and an error layout over the web view until the page says it
 * is ready. onViewCreated sets up the VrView. It either adopts the view held by the floating small
 * window or loads the URL from the arguments, then registers a callback that routes page events,
 * file-chooser requests and action URLs back into this fragment. A one-shot layout listener
 * measures the container and then chooses between native rendering and the cover. The isFirst flag
 * stays true while the initial loading cover is up, and closeLoadingCover clears it once.
 * handleUrlAction dispatches action URLs from the page by host and path; lifecycle calls are
 * forwarded to the VrView; onDestroy clears the static context and source and reports how long the
 * page was open.
 */
package com.cydetec.common.vr.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.ChangeImageTransform;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ke.non_fatal_error.FeedbackListenerManager;
import com.ke.non_fatal_error.ImportantParamListener;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.ClosePageConfigBean;
import com.cydetec.common.vr.cache.CacheManager;
import com.cydetec.common.vr.floatview.DebugService;
import com.cydetec.common.vr.floatview.FloatWindowManager;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.util.BitmapUtils;
import com.cydetec.common.vr.util.ErrorReporter;
import com.cydetec.common.vr.util.NativeVrHelper;
import com.cydetec.common.vr.util.NetworkUtil;
import com.cydetec.common.vr.util.SharedPrefsUtil;
import com.cydetec.common.vr.util.ShakeDetector;
import com.cydetec.common.vr.util.UrlUtils;
import com.cydetec.common.vr.util.VideoDownloader;
import com.cydetec.common.vr.util.ViewAnimator;
import com.cydetec.common.vr.view.AbstractLoadingGroup;
import com.cydetec.common.vr.view.CircleLoadingGroup;
import com.cydetec.common.vr.view.HorizontalLoadingGroup;
import com.cydetec.common.vr.view.LoadingDialog;
import com.cydetec.common.vr.view.NativeVRView;
import com.cydetec.common.vr.view.ProgressLayout;
import com.cydetec.common.vr.view.gyroscope.AspectFitBitmapTransformation;
import com.cydetec.imageloader2.loader.GlideApp;
import com.cydetec.router2.Router;
import com.cydetec.router2.annotation.Param;
import com.cydetec.router2.annotation.Route;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VrWebviewFragment extends Fragment {
    /**
     * Applied in milliseconds to both transitions that runCoverTransition plays to grow the cover.
     */
    public static final long TRANSITION_DURATION = 500L;     // 500ms
    /**
     * Argument keys for float offsets that loadCoverImage adds to the centred cover translation
     * when no extension cover is used.
     */
    public static final String OFFSET_X_KEY = "OFFSET_X";
    public static final String OFFSET_Y_KEY = "OFFSET_Y";

    /**
     * Argument key for the page URL, used when loading, when resolving the URL for native
     * rendering and when handing the view to the float window.
     */
    protected static final String KEY_URL = "key_url";
    /**
     * Keys come in snake_case and camelCase pairs, read through getArgumentString, so the first
     * non-empty value wins.
     */
    protected static final String LOGO_URL_KEY = "logo_url";
    protected static final String LOGO_URL_CAMEL_KEY = "logoUrl";
    /**
     * When this argument is non-empty, the horizontal loading group is used and the extension
     * bitmap is stacked under the cover.
     */
    protected static final String COVER_URL_EXT_KEY = "cover_url_ext";
    protected static final String COVER_URL_CAMEL_KEY = "coverUrl";
    protected static final String COVER_URL = "cover_url";
    /**
     * Boolean argument; together with isFirst it makes showCover use the bundled default drawable
     * instead of a cover URL.
     */
    protected static final String SHOW_DEFAULT_COVER = "show_default_cover";

    /**
     * onActivityResult uses this code to separate file-chooser results from results it forwards to
     * the VrView and the float window manager.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 18110;
    public static final String TAG = "VrWebviewFragment";


    /**
     * Only the string "true" under this key makes onViewCreated adopt the float window's VrView
     * instead of loading the page again.
     */
    public static final String FROM_SMALL = "from_small";

    /**
     * Static fields are set by the route factory before an instance exists and cleared in
     * onDestroy. They are shared by every instance, so a second fragment created through the route
     * overwrites the values of the first.
     */
    private static Context mainContext;
    private static String source;

    private ClosePageConfigBean closePageConfig;

    /**
     * Supplies feedback reports with parameters built from the current page URL, or an empty
     * string when there is no view or URL. It is registered in onCreate and removed in onDestroy.
     */
    private ImportantParamListener paramListener = new ImportantParamListener() {
        @Override
        public String paramJson() {
            if (vrView != null && !TextUtils.isEmpty(vrView.getUrl())) {
                return VrSdk.buildImportantParam(vrView.getUrl());
            }
            return "";
        }
    };

    /**
     * Stores the source and context statically, then returns a new fragment with no arguments
     * bundle. The layout listener in initViews returns early while arguments are null.
     */
    @Route("lianjiavr://vr/getVrFragment")
    public static Fragment getVrFragment(@Param("source") String source, @Param("mainContext") Context context) {
        mainContext = context;
        VrWebviewFragment.source = source;
        return new VrWebviewFragment();
    }

    /**
     * Prefers the context handed to the route factory, so the layout is inflated against that
     * context's resources; otherwise uses the fragment's own context.
     */
    public Context getInnerContext() {
        if (mainContext != null)
            return mainContext;
        else
            return getContext();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        VrLog.d("onCreateView ");
        // The layout is inflated with getInnerContext() rather than the supplied inflater, so the
        // route caller's context decides which resources are used.
        return LayoutInflater.from(getInnerContext()).inflate(AppResources.LayoutRes2.cl_vr_webview_layout2, container, false);
    }

    private void hideStateLayout() {
        setStateLayoutVisibility(View.GONE);
    }

    private ShakeDetector shakeDetector;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each shake turns on debug and file logging and saves two preference flags so they stay
        // on later. The toast appears only in debug builds. The detector is stopped in
        // onDestroyView.
        shakeDetector = new ShakeDetector(getContext());
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                if (VrSdk.isDebug()) {
                    Toast.makeText(getContext(), "已开启 vr 日志", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("vrlog", "已开启日志");
                }
                Log.d("vrbasa", "vrfragment shake");
                SharedPrefsUtil.put("sp_key_log_wtf", true);
                SharedPrefsUtil.put("sp_key_log_debug", true);
                VrLog.setDebugEnabled(true);
                VrLog.setFileLogEnabled(true);
            }
        });

        // This field may be replaced below by the float window's view, so later code must always
        // read the field and not keep this first reference.
        vrView = view.findViewById(AppResources.IdRes2.vrView);
        VrLog.d("source %s activity = %s context =%s mainContext = %s", source, getActivity(), getContext(), getInnerContext());
        // A non-empty source means the fragment came from the route factory. The view then gets
        // the activity as its context instead of the static one.
        if (!TextUtils.isEmpty(source)) {
            vrView.setContext(getActivity());
        }
        webViewContainer = view.findViewById(AppResources.IdRes2.webView_container);
        circleLoading = view.findViewById(AppResources.IdRes2.circleProgressGroup);
        horizontalLoading = view.findViewById(AppResources.IdRes2.horizontalLoadingGroup);
        initViews(view);
        // The float window's view is taken before release() because release clears the manager's
        // state; if the order were swapped, the adopted view would be lost.
        VrView smallVrView = FloatWindowManager.getInstance().getVrView();
        FloatWindowManager.getInstance().release();

        if (smallVrView != null) {
            // The adopted view takes the layout's placeholder position with the same layout params
            // and becomes the vrView field. Because it has already loaded its page,
            // onPageLoadResult(true) is called directly so its videos resume.
            if ("true".equals(getArgumentString(FROM_SMALL, "false"))) {
                smallVrView.setContext(getContext());
                webViewContainer.setVisibility(View.VISIBLE);
                ViewGroup parent = (ViewGroup) vrView.getParent();
                parent.removeView(vrView);
                parent.addView(smallVrView, vrView.getLayoutParams());
                vrView = smallVrView;
                vrView.setInSmallMode(false);
                hideStateLayout();
                onPageLoadResult(true);
            } else {
                // A small window existed but this launch was not from it. The small view has been
                // released above, and the page loads fresh.
                vrView.loadUrlOrHtml(getArgumentString(KEY_URL, ""), getArgumentString("htmlUrlString", "htmlurlstring"));
            }
        } else {
            vrView.loadUrlOrHtml(getArgumentString(KEY_URL, ""), getArgumentString("htmlUrlString", "htmlurlstring"));
        }

        VrLog.d("onViewCreated ");
        // One handler object serves as both the web-action handler and the title-bar handler.
        VrPageHandler pageHandler = new VrPageHandler(this, vrView, view);
        vrView.getBridge().setWebActionHandler(pageHandler);
        vrView.getBridge().setTitleBarHandler(pageHandler);
        vrView.setCallBack(new VrView.VrViewCallback() {
            @Override
            public void onPageStarted(String url) {
                hideStateLayout();
                // Only after the initial cover is gone does a navigation with loadingType=2 in its
                // query show the dialog. For example "?loadingType=2" shows it, while "1" or a
                // missing parameter does not.
                if (!isFirst) {
                    String loadType = Uri.parse(url).getQueryParameter("loadingType");
                    if (TextUtils.equals(loadType, "2")) {
                        showLoadingDialog(loadType);
                    }
                }
            }

            @Override
            public void onPageFinished(String url, boolean isSucceed) {
                onPageLoadResult(isSucceed);
            }

            @Override
            public void onProgressChanged(int newProgress) {

            }


            // The three legacy single-Uri chooser entries store fileCallback; the array-based
            // entry below stores filePathCallback. Both results are delivered in onActivityResult.
            @Override
            public void openFileChooserWithAccept(ValueCallback uploadMsg, String acceptType) {
                fileCallback = uploadMsg;
                VrWebviewFragment.this.openFileChooser();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileCallback = uploadMsg;
                VrWebviewFragment.this.openFileChooser();
            }

            @Override
            public void openFileChooserWithCapture(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                VrWebviewFragment.this.openFileChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                VrWebviewFragment.this.filePathCallback = filePathCallback;
                VrWebviewFragment.this.openFileChooser();
                // Returning true tells the WebView that this code owns the chooser request and
                // will answer the callback.
                return true;
            }

            @Override
            public void onFullscreenChanged(boolean full) {
                // The activity is used without a null check, so this callback needs the fragment
                // to be attached.
                Activity activity = getActivity();
                if (full) {
                    // Entering full screen forces landscape and sets fullscreen, keep-screen-on
                    // and low-profile UI; leaving it reverses each of these.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    // AND with the complement clears only this flag and keeps the others the
                    // window already had.
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    activity.getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }

            @Override
            public void onOpenUrl(Uri uri, String url) {
                if (uri == null) {
                    return;
                }
                try {
                    String path = uri.getPath();
                    // Only the /webviewMinimize path acts; the full URL is passed on as the float
                    // window's status event name.
                    if ("/webviewMinimize".equals(path)) {
                        minimizeToFloat(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onActionUrl(String url, UrlRouter urlRouter) {
                handleUrlAction(url, urlRouter);
            }
        });
    }

    /**
     * Returns the value under key, or the value under key2 when the first is null or empty, and
     * null when there are no arguments or both are missing. For example, {cover_url:"",
     * coverUrl:"a.jpg"} with (COVER_URL, COVER_URL_CAMEL_KEY) gives "a.jpg".
     */
    @Nullable
    private String getArgumentString(String key, String key2) {
        Bundle arguments = getArguments();
        String key_url = null;
        if (arguments != null) {
            key_url = arguments.getString(key);
            if (TextUtils.isEmpty(key_url)) {
                key_url = arguments.getString(key2);
            }
        }
        return key_url;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving isFirst keeps a recreated fragment from showing the initial loading cover again
        // once it has been closed.
        outState.putBoolean("is_first", isFirst);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isFirst = savedInstanceState.getBoolean("is_first");
        }
        FeedbackListenerManager.registerFeedbackListener(paramListener);
        // Start time for the duration that onDestroy reports.
        startTime = System.currentTimeMillis();
    }


    /**
     * stateLayout hosts the ProgressLayout built in initViews and is shown only when a page load
     * fails.
     */
    protected FrameLayout stateLayout;
    private ProgressLayout progressLayout;
    private ImageView coverImage;
    /**
     * Pending chooser callbacks: at most one of each is held, and each is set to null after it is
     * answered.
     */
    private ValueCallback<Uri> fileCallback;
    private LinearLayout warnLayout;
    private ValueCallback<Uri[]> filePathCallback;
    private TextView titleView;
    private ViewGroup containerLayout;
    private VrView vrView;
    private ViewGroup webViewContainer;

    private CircleLoadingGroup circleLoading;
    /**
     * Container size measured once in the layout listener. The default cover, the grown cover and
     * the loading dialog are sized from it, and it is zero until that listener runs.
     */
    private int nativeWidth;
    private int nativeHeight;

    private ViewGroup nativeVrContainer;
    private long startTime;


    /**
     * onEnd runs when the cover reaches its full size; shouldHideCover decides whether the cover
     * is then hidden. The instance created in showCover never hides it.
     */
    private interface CoverTransitionListener {
        boolean shouldHideCover();

        void onEnd();
    }

    /**
     * Reported with the duration in onDestroy to show whether native rendering was chosen.
     */
    private boolean nativeVrShown;

    protected void initViews(View rootView) {
        stateLayout = rootView.findViewById(AppResources.IdRes2.state_layout);
        // Created in code and added to stateLayout hidden; onPageLoadResult shows it with a
        // failure or network-error message.
        progressLayout = new ProgressLayout(getInnerContext());
        progressLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        stateLayout.addView(progressLayout);
        setStateLayoutVisibility(View.GONE);

        coverImage = rootView.findViewById(AppResources.IdRes2.iv_cover);
        warnLayout = rootView.findViewById(AppResources.IdRes2.warn_layout);
        titleView = rootView.findViewById(AppResources.IdRes2.base_title_center_title);
        containerLayout = rootView.findViewById(AppResources.IdRes2.container_layout);
        nativeVrContainer = rootView.findViewById(AppResources.IdRes2.vr_native);

        // hasCoverExt is fixed here and picks the loading group for the whole life of the view.
        coverUrlExt = getArguments() != null ? getArguments().getString(COVER_URL_EXT_KEY) : null;
        hasCoverExt = !TextUtils.isEmpty(coverUrlExt);
        coverImageUrl = getArgumentString(COVER_URL, COVER_URL_CAMEL_KEY);
        boolean coverUrlEncoded = UrlUtils.isEncodedUrl(coverImageUrl);
        if (coverUrlEncoded) {
            coverImageUrl = UrlUtils.decodeUrl(coverImageUrl);
        }
        // Runs at layout time and removes itself only once arguments exist. It measures the
        // container, resolves the same URL that onViewCreated loads, and shows native rendering
        // only when the SDK enables it, the helper accepts the URL and no route source is set;
        // otherwise it shows the cover.
        nativeVrContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getArguments() == null) {
                    return;
                }
                nativeVrContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                nativeWidth = nativeVrContainer.getWidth();
                nativeHeight = nativeVrContainer.getHeight();
                String resolveUrl = vrView.resolveUrl(getArgumentString(KEY_URL, ""), getArgumentString("htmlUrlString", "htmlurlstring"));
                boolean showNativeVr = VrSdk.isNativeRenderEnabled() && NativeVrHelper.shouldShowNativeVr(getContext(), resolveUrl);
                VrLog.d("%s showNativeVr = %S", "vr_cache", showNativeVr);
                nativeVrShown = false;

                boolean isEmpty = TextUtils.isEmpty(source);
                VrLog.d("%s source = %s", "vr_cache", source);
                if (showNativeVr && isEmpty) {
                    nativeVrShown = true;
                    showNativeVr();
                } else {
                    showCover();
                }
            }
        });
        // Only when showLeftBack is false does the left title area go back in web history, and it
        // finishes the host when there is no history.
        if (!showLeftBack) {
            final View leftContainer = rootView.findViewById(AppResources.IdRes2.base_title_left_container);
            if (leftContainer != null) {
                leftContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (vrView.canGoBack()) {
                            vrView.goBack();
                        } else {
                            finishHostActivity();
                        }
                    }
                });
            }
        }
    }

    /**
     * Native render failure reports the failure and falls back to the cover; success updates the
     * title bar and resets the native view. Both are posted to the container so they run on the UI
     * thread.
     */
    private void showNativeVr() {
        NativeVrHelper.showNativeVr(getContext(), getActivity(), nativeVrContainer, new NativeVRView.Listener() {

            @Override
            public void onRouteBack(String scene) {

            }

            @Override
            public void onTextureLoadFailed() {
                VrLog.d("%s onLoadTextureFail", "vr_cache");
                VrSdk.getStatisticsTracker().reportNativeRenderFailed();
                nativeVrContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        showCover();

                    }
                });
            }

            @Override
            public void onTextureLoaded() {
                nativeVrContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeVrHelper.updateTitleLayout(nativeVrContainer, getActivity());
                        NativeVrHelper.resetNativeVr(nativeVrContainer);
                    }
                });


            }
        });
        VrSdk.getStatisticsTracker().reportNativeRenderEnabled();
    }

    /**
     * Ignores INVISIBLE and does nothing before initViews has found the layout.
     */
    private void setStateLayoutVisibility(int v) {
        if (stateLayout == null) {
            return;
        }
        if (v == View.GONE || v == View.VISIBLE) {
            stateLayout.setVisibility(v);
        }
    }

    /**
     * The logo is set before any loading group is shown. There are three cases: the default cover
     * on a first show with the flag set, an animated cover when a cover URL exists on a first
     * show, and otherwise the web container revealed at once. A cover URL with isFirst false
     * changes nothing here.
     */
    private void showCover() {

        loadLogo();
        nativeVrShown = false;
        if (nativeVrContainer != null)
            nativeVrContainer.setVisibility(View.GONE);
        // Arguments are read without a null check; the layout listener, which leads here, returns
        // before this point when they are null.
        boolean show_default_cover = getArguments().getBoolean(SHOW_DEFAULT_COVER, false);

        if (show_default_cover && isFirst) {
            showDefaultCover();
            warnLayout.setVisibility(View.VISIBLE);
            getLoadingGroup().show();
        } else if (!TextUtils.isEmpty(coverImageUrl)) {
            if (isFirst) {
                warnLayout.setVisibility(View.VISIBLE);
                animateCoverIn(new CoverTransitionListener() {
                    @Override
                    public boolean shouldHideCover() {
                        return false;
                    }

                    @Override
                    public void onEnd() {

                    }
                });
                getLoadingGroup().show();
            }
        } else {
            webViewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs API 23 or later. When permission is granted, the view is marked small and the host is
     * finished with no animation; onDestroyView then sees small mode and hands the view to the
     * float window. When permission is denied, state 0 is reported.
     */
    void minimizeToFloat(@Nullable final String eventName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FloatWindowManager.getInstance().setStatusEventName(eventName);
            FloatWindowManager.getInstance().requestFloatWindow(getActivity(), new FloatWindowManager.FloatWindowCallback() {
                @Override
                public void onGranted() {
                    // The grant can arrive after the fragment has detached; a null context stops
                    // the work here.
                    if (getContext() == null) return;
                    vrView.setInSmallMode(true);
                    finishHostActivity();
                    getActivity().overridePendingTransition(0, 0);
                    FloatWindowManager.getInstance().clearCallback();
                }

                @Override
                public void onDenied() {
                    FloatWindowManager.getInstance().clearCallback();
                    FloatWindowManager.getInstance().reportState(0, vrView);
                }
            });
        } else {
            Toast.makeText(getActivity(), "6.0 以下 Android 系统不支持小窗功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The launching intent's source bounds give the on-screen rectangle the cover starts from. For
     * example, bounds (100,200,400,500) give a 300x300 cover at left 100 and top 200, which
     * runCoverTransition then grows to the container size. Without bounds, the cover is shown at
     * full size straight away.
     */
    private void animateCoverIn(@NonNull CoverTransitionListener listener) {
        sourceBounds = getActivity().getIntent().getSourceBounds();
        final Context appContext = getActivity().getApplicationContext();
        if (sourceBounds != null) {
            coverWidth = sourceBounds.right - sourceBounds.left;
            coverHeight = sourceBounds.bottom - sourceBounds.top;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(coverWidth, coverHeight);
            layoutParams.setMargins(sourceBounds.left, sourceBounds.top, sourceBounds.right, sourceBounds.bottom);
            coverImage.setLayoutParams(layoutParams);
            coverImage.setScaleType(ImageView.ScaleType.MATRIX);


            final float offset_x = getArguments().getFloat(OFFSET_X_KEY, 0);
            final float offset_y = getArguments().getFloat(OFFSET_Y_KEY, 0);

            // With an extension URL, the extension bitmap is loaded first and then stacked under
            // the main cover in loadCoverImage; otherwise only the main cover loads.
            if (!TextUtils.isEmpty(coverUrlExt)) {

                SimpleTarget<BitmapDrawable> simpleTarget = new SimpleTarget<BitmapDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
                        final Bitmap bmStack1 = resource.getBitmap();

                        loadCoverImage(offset_x, offset_y, appContext, bmStack1, true);
                    }

                };
                GlideApp.with(appContext).as(BitmapDrawable.class)
                        .load(coverUrlExt)
                        .apply(RequestOptions.bitmapTransform(new AspectFitBitmapTransformation(coverWidth, coverHeight, coverImageUrl)))
                        .into(simpleTarget);
            } else {
                loadCoverImage(offset_x, offset_y, appContext, null, false);
            }
            // The transition starts right away, while the Glide requests are still loading, so the
            // images may arrive during or after the animation.
            runCoverTransition(listener);
        } else {
            listener.onEnd();
            if (!listener.shouldHideCover()) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nativeWidth, nativeHeight);
                coverImage.setLayoutParams(layoutParams);
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideApp.with(getActivity())
                        .load(coverImageUrl)
                        .into(coverImage);
            } else {
                coverImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An explicit logo URL is decoded when needed and used. If there is none, the decoration
     * drawable is used only when an extension cover exists; otherwise the loading group keeps its
     * own logo.
     */
    private void loadLogo() {
        String logoUrl = getArgumentString(LOGO_URL_KEY, LOGO_URL_CAMEL_KEY);
        if (!TextUtils.isEmpty(logoUrl)) {
            boolean logoUrlEncoded = UrlUtils.isEncodedUrl(logoUrl);
            if (logoUrlEncoded) {
                logoUrl = UrlUtils.decodeUrl(logoUrl);
            }
            getLoadingGroup().setLogoUrl(logoUrl);

        } else {
            if (!TextUtils.isEmpty(coverUrlExt)) {
                getLoadingGroup().setLogo(AppResources.DrawableRes.vrlogo_prirevio_decoration);
            }
        }
    }

    /**
     * Loads the main cover, stacks the extension bitmap under it when given, and sets the result
     * on the cover view. Without an extension, it centres the bitmap in the cover's starting
     * rectangle through the image matrix, plus the argument offsets.
     */
    private void loadCoverImage(final float offset_x, final float offset_y, Context appContext, final Bitmap extBitmap, final boolean use_cover_ext) {
        SimpleTarget<BitmapDrawable> simpleTarget = new SimpleTarget<BitmapDrawable>() {
            @Override
            public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
                Bitmap bmResource = resource.getBitmap();
                Bitmap bm = bmResource;


                if (extBitmap != null) {
                    // The stacked bitmap is built for the container size instead of the small
                    // starting rectangle.
                    bm = BitmapUtils.stackVertically(bmResource, extBitmap, nativeWidth, nativeHeight);
                }

                coverImage.setImageBitmap(bm);
                if (!use_cover_ext) {
                    Matrix matrix = coverImage.getImageMatrix();
                    int bitmapWidth = bm.getWidth();
                    int bitmapHeight = bm.getHeight();
                    // Example: cover 300 wide and bitmap 200 wide give (100*0.5+0.5)=50.5, cast to
                    // 50, plus offset_x. Bitmap 400 wide gives -49.5, cast to -49, because the int
                    // cast truncates toward zero.
                    matrix.setTranslate((int) ((coverWidth - bitmapWidth) * 0.5f + 0.5f) + offset_x, (int) ((coverHeight - bitmapHeight) * 0.5f + 0.5f) + offset_y);
                    coverImage.setImageMatrix(matrix);
                }

            }


        };

        // The two requests differ only in the placeholder drawable, which the extension path shows
        // while loading.
        if (use_cover_ext) {
            GlideApp.with(appContext).as(BitmapDrawable.class)
                    .load(coverImageUrl)
                    .placeholder(AppResources.DrawableRes.vrbg)
                    .apply(RequestOptions.bitmapTransform(
                            new AspectFitBitmapTransformation(coverWidth, coverHeight, coverImageUrl)))
                    .into(simpleTarget);
        } else {
            GlideApp.with(appContext).as(BitmapDrawable.class)
                    .load(coverImageUrl)
                    .apply(RequestOptions.bitmapTransform(
                            new AspectFitBitmapTransformation(coverWidth, coverHeight, coverImageUrl)))
                    .into(simpleTarget);
        }
    }

    private AbstractLoadingGroup getLoadingGroup() {
        // The horizontal group goes with extension covers and the circle group with all others;
        // the choice is fixed in initViews.
        return hasCoverExt ? horizontalLoading : circleLoading;
    }


    private int coverWidth;
    private int coverHeight;
    /**
     * Source bounds from the launching intent, kept from the last animateCoverIn call.
     */
    private Rect sourceBounds;
    private String coverImageUrl;
    private String coverUrlExt;
    private boolean hasCoverExt;
    private HorizontalLoadingGroup horizontalLoading;

    /**
     * Fills the measured container with the bundled background drawable, centre-cropped, with no
     * animation.
     */
    private void showDefaultCover() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nativeWidth, nativeHeight);
        coverImage.setLayoutParams(layoutParams);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setImageResource(AppResources.DrawableRes.vrbg);

    }

    /**
     * Posted so that it runs after the layout params set in animateCoverIn have been applied. On
     * Lollipop and later, beginDelayedTransition records the current state before the params
     * change, so bounds and image matrix animate over 500 ms and onEnd runs when the animation
     * ends. Older versions jump to the final size at once.
     */
    public void runCoverTransition(@NonNull final CoverTransitionListener listener) {
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nativeWidth, nativeHeight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ChangeImageTransform changeImageTransform = new ChangeImageTransform();
                    AutoTransition autoTransition = new AutoTransition();
                    changeImageTransform.setDuration(TRANSITION_DURATION);
                    autoTransition.setDuration(TRANSITION_DURATION);
                    TransitionSet transitionSet = new TransitionSet();
                    transitionSet.addTransition(autoTransition);
                    transitionSet.addTransition(changeImageTransform);
                    transitionSet.addListener(new android.transition.Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(android.transition.Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(android.transition.Transition transition) {
                            listener.onEnd();
                            if (listener.shouldHideCover()) {
                                coverImage.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onTransitionCancel(android.transition.Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(android.transition.Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(android.transition.Transition transition) {

                        }
                    });
                    // The new params must be set after this call; if they were set before it, no
                    // change would be captured and the cover would jump.
                    TransitionManager.beginDelayedTransition(containerLayout, transitionSet);
                    coverImage.setLayoutParams(layoutParams);
                    coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    listener.onEnd();
                    if (!listener.shouldHideCover()) {
                        coverImage.setLayoutParams(layoutParams);
                        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        coverImage.setVisibility(View.GONE);
                    }
                }


            }
        });

    }


    /**
     * Created lazily and sized to the container. Cancelling dismisses it, clears the field and
     * goes back in web history if possible.
     */
    private LoadingDialog loadingDialog;

    private void showLoadingDialog(String loadingType) {
        if (loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(getActivity());
            loadingDialog = builder
                    .setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.hide();
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                if (vrView != null && vrView.canGoBack()) {
                                    vrView.goBack();
                                }

                            }
                        }
                    })
                    .create();
            getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes();
            p.height = nativeHeight;
            p.width = nativeWidth;

            loadingDialog.getWindow().setAttributes(p); //设置生效
        }
        // Progress is reset on each show, so a reused dialog never starts from the previous page's
        // value.
        loadingDialog.setProgress(0);
        loadingDialog.show();
    }

    private void updateLoadingProgress(float progress) {
        // Updates are dropped while the dialog is missing or hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setProgress(progress);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoadingDialog build a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The detector is assumed to exist, which holds once onViewCreated has run.
        shakeDetector.stop();
        if (nativeVrContainer != null) {
            NativeVrHelper.hideNativeVrDelayed(nativeVrContainer);
        }
        vrView.onDestroyView();
        FloatWindowManager.getInstance().clearCallback();
        // Small mode is set by minimizeToFloat. The callback is cleared so the destroyed fragment
        // gets no more events, and the view is attached to the float window with the page URL and
        // shown over the activity.
        if (vrView.isInSmallMode()) {
            vrView.setCallBack(null);
            if (VrSdk.isDebug()) {
                getContext().startService(new Intent(getContext(), DebugService.class));
            }
            FloatWindowManager.getInstance().attachVrView(vrView, getArgumentString(KEY_URL, ""), true);
            FloatWindowManager.getInstance().showSmallWindow(getActivity());
        }

    }

    /**
     * On failure, shows the state layout, closes the loading cover, picks the failure or
     * network-error message by connectivity, and makes retry reload the page. On success, runs
     * script that plays every video element on the page.
     */
    protected void onPageLoadResult(boolean success) {
        if (!success) {
            setStateLayoutVisibility(View.VISIBLE);
            closeLoadingCover();
            boolean connected = NetworkUtil.isConnected(getContext());
            if (connected) {
                progressLayout.showFailed();
            } else {
                progressLayout.showNetworkError();
            }

            progressLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vrView.reload();
                }
            });
        } else {
            vrView.getWebView().loadUrl("javascript:(function() { var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");
        }

    }

    /**
     * Opens a chooser for any MIME type. It is started through the host activity, so the result
     * reaches the activity's onActivityResult; this fragment's onActivityResult handles it when it
     * is passed on.
     */
    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE);
    }


    void copyToClipboard(Activity activity, String str) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the text on the system clipboard as plain text under a fixed label, replacing the
        // current primary clip.
        ClipData clip = ClipData.newPlainText("Label", str);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Scans all installed packages for an exact package-name match; a null list gives false.
     */
    private static boolean isWeChatInstalled(Context context) {
        List<PackageInfo> packages = context.getPackageManager()
                .getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo
                        .packageName
                        .equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses an integer and passes it straight to setRequestedOrientation. changingOrientation is
     * true only during that call, so code that reads isChangingOrientation from within the call
     * sees true. Non-numeric input is logged and the orientation is unchanged.
     */
    private void applyOrientationParam(String orientationParam) {
        Activity activity = getActivity();
        if (activity != null && !TextUtils.isEmpty(orientationParam)) {
            try {
                int orientation = Integer.parseInt(orientationParam);
                changingOrientation = true;
                activity.setRequestedOrientation(orientation);
                changingOrientation = false;

            } catch (NumberFormatException e) {
                e.printStackTrace();
                changingOrientation = false;
            }
        }
    }

    public boolean isChangingOrientation() {
        return changingOrientation;
    }

    private boolean changingOrientation;

    /**
     * The router gets the first chance to quit. A Boolean true result means it handled the quit,
     * so the activity stays; null, false or any other result finishes the activity.
     */
    private void finishHostActivity() {
        Object result = Router.create("lianjialive://guideroom/quit_vr").call();
        VrLog.d("finishActivity fragment call %s", result);
        if (result instanceof Boolean && (boolean) result)
            return;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void goBackOrClose() {
        if (vrView != null && vrView.canGoBack()) {
            vrView.goBack();
        } else if (getActivity() != null) {
            finishHostActivity();
        }
    }

    /**
     * Every action is reported for statistics first. Schemes that start with the known prefix or
     * match the SDK are handled by host. The common host always returns after its switch, even for
     * unknown paths. Other URLs go to the RTC module and then to the external router, and any URL
     * that reaches the end is also reported as not routed.
     */
    private void handleUrlAction(final String url, UrlRouter urlRouter) {
        Uri uri = Uri.parse(url);
        if (vrView != null) {
            VrSdk.getStatisticsTracker().reportJsBridge(uri.getPath(), "", url, vrView.getUrl());
        }

        if (uri != null && uri.getScheme() != null) {
            VrLog.d("doActionUrl url = %s", url);
            if (uri.getScheme().startsWith("cydetec") || VrSdk.isSchemeMatched(uri)) {
                if (TextUtils.equals("common", uri.getHost())) {
                    String path = uri.getPath();
                    String param;
                    switch (path) {
                        // Goes back in web history, or quits through finishHostActivity when there
                        // is none.
                        case "/goBack":
                            goBackOrClose();
                            break;
                        case "/setOrientation":
                            param = uri.getQueryParameter("orientation");
                            applyOrientationParam(param);
                            break;
                        // Downloads only when both the media URL and its MD5 are present and the
                        // fragment is attached.
                        case "/saveMedia":
                            String mediaUrl = uri.getQueryParameter("url");
                            String fileHashMD5 = uri.getQueryParameter("md5");
                            final Activity activity = getActivity();
                            if (!TextUtils.isEmpty(mediaUrl) && !TextUtils.isEmpty(fileHashMD5)
                                    && activity != null) {
                                VideoDownloader.getInstance().download(mediaUrl, fileHashMD5, activity);
                            }
                            break;
                        case "/copyString":
                            String str = uri.getQueryParameter("str");
                            final Activity activity2 = getActivity();

                            if (!TextUtils.isEmpty(str)
                                    && activity2 != null) {
                                copyToClipboard(activity2, str);
                            }
                            break;
                        // When the app is installed and both the URL and the MD5 are present,
                        // downloads and then launches the app, checking again after the download
                        // because it may have been removed meanwhile. Otherwise a toast is shown.
                        case "/openWeiXin":
                            final Activity activity1 = getActivity();
                            if (activity1 != null) {
                                if (isWeChatInstalled(activity1)) {
                                    String mediaUrl_wx = uri.getQueryParameter("url");
                                    String fileHashMD5_wx = uri.getQueryParameter("md5");
                                    if (!TextUtils.isEmpty(mediaUrl_wx) && !TextUtils.isEmpty(fileHashMD5_wx)
                                            ) {
                                        VideoDownloader.getInstance().downloadWithListener(mediaUrl_wx, fileHashMD5_wx, activity1, new VideoDownloader.OnCompleteListener() {
                                            @Override
                                            public void onComplete() {
                                                if (isWeChatInstalled(activity1)) {
                                                    launchWeChat(activity1);
                                                } else {
                                                    Toast.makeText(activity1, getString(AppResources.StringRes.cl_wx_first), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(activity1, getString(AppResources.StringRes.cl_wx_first), Toast.LENGTH_SHORT).show();

                                }
                            }
                            break;
                        // A missing or non-numeric value falls back to 1, which keeps the screen
                        // on; any other number clears the flag.
                        case "/keepScreenLight":
                            int keepLightParam;

                            String keepLight = uri.getQueryParameter("keepLight");
                            try {
                                keepLightParam = Integer.parseInt(keepLight);
                            } catch (NumberFormatException e) {
                                keepLightParam = 1;
                                e.printStackTrace();
                            }
                            setKeepScreenOn(keepLightParam);
                            break;
                        case "/enableNativeCache":
                            // The query parameter is read as a boolean with false as default, then
                            // turned into a string and parsed back, so "false", "0" or absent
                            // disable the cache.
                            String enabled = uri.getBooleanQueryParameter("enable", false) + "";
                            boolean enableCache = Boolean.valueOf(enabled);
                            VrSdk.setCacheEnabled(enableCache);
                            break;
                        case "/clearNativeCache":
                            CacheManager.getInstance().clearCache();
                            break;
                        case "/playVideo":
                            // Plays every audio element on the page through injected script.
                            vrView.getWebView().loadUrl("javascript:(function() { var videos = document.getElementsByTagName('audio'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");
                            break;
                        case "/loadProgress":
                            // A missing or non-numeric value leaves 0. The same value goes to the
                            // loading group and to the dialog, and the dialog ignores it when it
                            // is not showing.
                            String progress = uri.getQueryParameter("progress");
                            Integer p = 0;
                            try {
                                p = Integer.valueOf(progress);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getLoadingGroup().setProgress(p);
                            updateLoadingProgress(p);
                            break;
                        // Once the page is ready, the native view is disabled and released, and
                        // its route-back data is handed to the page. This happens only when the
                        // function name is a dotted identifier: "app.onBack" passes, while
                        // "alert(1)" fails. The data is quoted as a JSON string literal so it
                        // cannot leave the argument.
                        case "/webReady":
                            String funcName = uri.getQueryParameter("funcName");
                            NativeVRView nativeVR = NativeVrHelper.findNativeVr(nativeVrContainer);
                            if (nativeVR != null) {
                                NativeVrHelper.setNativeVrEnabled(nativeVrContainer, false);
                                NativeVrHelper.releaseNativeVr(nativeVrContainer);
                                String routeBackBeanStr = nativeVR.getRouteBackBeanStr();
                                if (!TextUtils.isEmpty(routeBackBeanStr) && funcName != null
                                        && funcName.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*")) {
                                    // pass the data as an escaped JS string literal
                                    vrView.load("javascript:" + funcName + "(" + JSONObject.quote(routeBackBeanStr) + ")");
                                }
                            }

                            break;
                        case "/closeLoading":
                            closeLoadingCover();
                            break;
                        case "/setPreloadData":
                            // The decoded preload string is first parsed as JSON so that invalid
                            // data is logged and skipped. Valid data is saved under the work code
                            // and panorama index from the current URL, then loaded into the cache
                            // manager, which starts caching panoramas.
                            String preload_str = uri.getQueryParameter("preload");
                            String decodePreload = UrlUtils.decodeUrl(preload_str);
                            if (!TextUtils.isEmpty(decodePreload)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(decodePreload);
                                    String wordCodeFromUrl = NativeVrHelper.getWorkCodeFromUrl(vrView.getUrl());
                                    Integer panoIndexFromUrl = NativeVrHelper.getPanoIndexFromUrl(vrView.getUrl());
                                    long result = VrSdk.getCacheDb().saveCache(wordCodeFromUrl, panoIndexFromUrl, decodePreload);
                                    VrLog.d("%s set preload Data cahce_id %s result %s"
                                            , "vr_cache", panoIndexFromUrl != null ? wordCodeFromUrl + panoIndexFromUrl : wordCodeFromUrl, result);
                                    CacheManager.getInstance().loadConfig(decodePreload, getContext());
                                    CacheManager.getInstance().cachePanoramas();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VrLog.d("%s set preload Data error %s", "vr_cache", e.getMessage());
                                }
                            }
                            break;
                        // Both spellings of each path are accepted; a URL is opened only when the
                        // query holds htmlurlstring.
                        case "/startwebview":
                        case "/startWebview":
                            String webviewUrl = uri.getQueryParameter("htmlurlstring");
                            Context context = getContext();
                            if (!TextUtils.isEmpty(webviewUrl)
                                    && context != null) {
                                urlRouter.startWebView(context, webviewUrl);
                            }
                            break;
                        case "/startvrwebview":
                        case "/startVrWebview":
                            String vrwebviewUrl = uri.getQueryParameter("htmlurlstring");
                            if (!TextUtils.isEmpty(vrwebviewUrl)) {
                                VrSdk.getStatisticsTracker().openVrWebView(getActivity(), vrwebviewUrl);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                } else if (TextUtils.equals("phonenum", uri.getHost()) &&
                        TextUtils.equals("/customerservices", uri.getPath())) {
                    // Opens the dialer with the number prefilled; a new-task flag is set on the
                    // intent.
                    String phoneNum = uri.getQueryParameter("telephone");
                    if (!TextUtils.isEmpty(phoneNum)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNum));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    return;
                } else if (TextUtils.equals("LJVRCloseLoading", uri.getHost())) {
                    closeLoadingCover();
                    return;
                } else if (TextUtils.equals("vrExplain", uri.getHost())) {
                    // When the live or call module is missing, these hosts fall through to the RTC
                    // module and the router below.
                    if (VrSdk.getLiveModule() != null) {
                        VrSdk.getLiveModule().doRtcActionUrl(getActivity(), vrView.getWebView(), url, null, vrView);
                        return;
                    }
                } else if (TextUtils.equals("vrIM", uri.getHost())) {
                    if (VrSdk.getCallModule() != null) {
                        VrSdk.getCallModule().doRtcActionUrl(getActivity(), vrView.getWebView(), url, null, vrView);
                        return;
                    }
                }
            }
            // The RTC module can claim the URL by returning true, which stops the router call and
            // the report.
            boolean callByPlugin = VrSdk.getRtcModule() != null && VrSdk.getRtcModule().doRtcActionUrl(getActivity(), vrView.getWebView(), url, null, vrView);
            if (callByPlugin) return;
            urlRouter.doActionUrl(getContext(), url);
            ErrorReporter.report("canNotRouterByVr", "VrWebviewActivity", url, "");
        } else {
            ErrorReporter.report("canNotRouterByVr", "VrWebviewActivity", url, "");
        }
    }

    /**
     * Only the value 1 sets keep-screen-on; any other value clears it.
     */
    private void setKeepScreenOn(int keepLightParam) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (keepLightParam == 1) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Builds a MAIN/LAUNCHER intent in a new task, aimed at the component of the package's launch
     * intent.
     */
    private void launchWeChat(final Activity activity1) {
        PackageManager localPackageManager = activity1.getPackageManager();
        Intent intent = localPackageManager.getLaunchIntentForPackage("com.tencent.mm");
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setComponent(intent.getComponent());
        startActivity(localIntent);

    }

    /**
     * True until closeLoadingCover first runs, and restored from saved state. It gates the cover,
     * the loading dialog choice and native pause and resume.
     */
    private boolean isFirst = true;
    /**
     * Initialised true, and initViews installs the left back handler only when it is false.
     */
    private boolean showLeftBack = true;


    /**
     * The first call removes the cover phase. Extension covers fade over 900 ms before release;
     * others are released at once. It also hides native rendering, the loading group and the
     * warning, reveals the web view and lets the sensor pick the orientation. Later calls only
     * dismiss the loading dialog.
     */
    private void closeLoadingCover() {
        if (isFirst) {
            if (!TextUtils.isEmpty(coverUrlExt)) {
                ViewAnimator.fadeOut(getActivity(), coverImage, 900, new ViewAnimator.FadeOutListener() {
                    @Override
                    public void onAnimationEnd() {
                        releaseCoverImage();
                    }
                });
            } else {
                coverImage.setVisibility(View.GONE);
                releaseCoverImage();
            }
            NativeVrHelper.hideNativeVrDelayed(nativeVrContainer);
            coverImage.setVisibility(View.GONE);
            getLoadingGroup().dismiss();
            warnLayout.setVisibility(View.GONE);
            isFirst = false;

            webViewContainer.setVisibility(View.VISIBLE);

            if (getActivity() != null)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            dismissLoadingDialog();
        }
    }

    private void releaseCoverImage() {
        // Recycles the cover bitmap and releases the loading group chosen by hasCoverExt.
        BitmapUtils.recycleImageView(coverImage);
        getLoadingGroup().release();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle calls are forwarded so the VrView can start and stop its own work along with
        // the fragment.
        vrView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        vrView.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();
        vrView.onPause();
        VideoDownloader.getInstance().onPause();
        // Native rendering is paused and resumed only while the cover phase lasts; after
        // closeLoadingCover it has been hidden.
        if (isFirst) {
            NativeVrHelper.pauseNativeVr(nativeVrContainer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        vrView.onResume();
        VideoDownloader.getInstance().onResume();
        if (isFirst) {
            NativeVrHelper.resumeNativeVr(nativeVrContainer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static state is cleared so that a fragment created later without the route does not
        // reuse a stale context or source.
        mainContext = null;
        source = null;
        VideoDownloader.getInstance().reset();
        if (vrView != null) {
            vrView.onDestroy();
        }
        changingOrientation = false;
        FeedbackListenerManager.removeListener(paramListener);
        long usedTime = System.currentTimeMillis() - startTime;
        // The elapsed time is reported in seconds; for example 12500 ms gives 12.5, together with
        // whether native rendering was shown.
        VrSdk.getStatisticsTracker().reportNativeDuration(((float) usedTime) / 1000, nativeVrShown);
    }


    /**
     * Answers the array callback from the chooser result: null on cancel or no data, one Uri per
     * clip item, or a single Uri when there is a data string, which replaces the clip array.
     * Clearing the callback afterwards means each request is answered once.
     */
    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode,
                                         @Nullable Intent data) {

        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null)
            return;

        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // A chooser result with no pending callback is dropped; the array callback is
            // preferred over the single-Uri one.
            if (fileCallback == null && filePathCallback == null) return;
            Uri uriResult = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                uriResult = intent.getData();
            }
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(uriResult);
                fileCallback = null;
            }
        } else {
            // Other request codes go to the VrView and then to the float window manager, which
            // also sees the permission result for minimizeToFloat.
            vrView.onActivityResult(requestCode, resultCode, intent);
            FloatWindowManager.getInstance().handleActivityResult(getActivity(), requestCode, resultCode, intent);
        }
    }

    /**
     * This is not a Fragment override, so key events reach it only if the host activity calls it;
     * the result is whatever the VrView returns.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return vrView.onKeyDown(keyCode, event);
    }
}
