/*
 * Builds the floating window's content: it inflates a layout, moves the VrView held by
 * FloatWindowManager into its web container and shows a status tip over it. A tap on the top view
 * asks the manager to restore the full VR page. The VrView callback drives the tip: a finished
 * page that is not the main HTTP URL shows the failure state, and action URLs carrying a state
 * parameter choose the tip text.
 */
package com.cydetec.common.vr.floatview;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.webview.UrlRouter;

/**
 * Description : 浮窗视图
 */
class FloatWebContainer extends FrameLayout {
    /// 浮窗提示状态
    private static final int STATE_CONNECTING = 0;
    /**
     * The values 0, 1 and 2 are the numbers expected in the state query parameter of a
     * changeWebWindowState action URL.
     */
    private static final int STATE_PLAYING = 1;
    private static final int FAILED = 2;

    private TextView tipTextView;
    private View tipBackView;

    public FloatWebContainer(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        //inflate文件框架
        View container = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes2.cl_float_webview_container2, this, false);
        tipBackView = container.findViewById(AppResources.IdRes2.tipBackView);
        tipTextView = container.findViewById(AppResources.IdRes2.tipTextView);
        //从manager中获取vr顾问页的实例
        VrView vrView = FloatWindowManager.getInstance().getVrView();
        vrView.setVisibility(VISIBLE);
        //添加到webViewContainer
        FrameLayout webContainer = container.findViewById(AppResources.IdRes2.webViewContainer);
        // -1 is MATCH_PARENT for width and height, so the VrView fills the container.
        webContainer.addView(vrView, -1, -1);
        /// 点击恢复Vr顾问页
        container.findViewById(AppResources.IdRes2.topView).setOnClickListener((view)->FloatWindowManager.getInstance().restoreVrPage());
        addView(container, -1, -1);
        vrView.setCallBack(new VrView.VrViewCallback() {
            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onPageFinished(String url, boolean isHttpMainUrl) {
                // For example a page finishing with isHttpMainUrl false switches the tip to
                // "加载失败".
                if (!isHttpMainUrl) {
                    setState(FAILED);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                return false;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile) {

            }

            @Override
            public void openFileChooserWithAccept(ValueCallback uploadFile, String acceptType) {

            }

            @Override
            public void openFileChooserWithCapture(ValueCallback<Uri> uploadFile, String acceptType, String capture) {

            }

            @Override
            public void onPageStarted(String url) {

            }

            @Override
            public void onOpenUrl(Uri uri, String extras) {

            }

            @Override
            public void onFullscreenChanged(boolean isFullscreen) {

            }

            @Override
            public void onActionUrl(String url, UrlRouter urlRouter) {
                Uri uri = Uri.parse(url);
                // Only URLs whose scheme starts with "cydetec" or matches the SDK scheme, and
                // whose path is exactly /changeWebWindowState, change the tip. Other action URLs
                // are ignored.
                if ((uri.getScheme().startsWith("cydetec") || VrSdk.isSchemeMatched(uri)) && "/changeWebWindowState".equals(uri.getPath())) {
                    String str = uri.getQueryParameter("state");
                    try {
                        if (!TextUtils.isEmpty(str)) {
                            setState(Integer.parseInt(str));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setState(int state) {
        // Visibility is set before the switch, so an unknown state such as 5 still shows the tip
        // with whatever background and text it had before.
        tipBackView.setVisibility(VISIBLE);
        switch (state) {
            case STATE_CONNECTING:
                tipBackView.setBackgroundResource(AppResources.DrawableRes.vr_small_window_tip_bg);
                tipTextView.setText("等待连接中");
                break;
            case STATE_PLAYING:
                tipBackView.setBackgroundResource(AppResources.DrawableRes.vr_small_window_tip_bg2);
                tipTextView.setText("VR带看中");
                break;
            case FAILED:
                tipBackView.setBackgroundResource(AppResources.DrawableRes.vr_small_window_tip_bg);
                tipTextView.setText("加载失败");
                break;
            default:
                break;
        }
    }

}
