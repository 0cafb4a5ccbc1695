/*
 * Exposes Java methods to a WebView page under BRIDGE_NAME, each marked @JavascriptInterface so
 * page script can call it. Each call is logged, and most are then posted to the main thread and
 * passed to the BridgeCallback, TitleBarHandler or WebActionHandler. The title bar and web action
 * handlers are set after construction and may be null, in which case their requests are dropped.
 * Share settings parsed from page JSON are kept in shareConfig, which actionShare and
 * getShareConfig later read. When a WebActionHandler operation succeeds, the bridge calls
 * invokeJsCallback with the method's name and CALLBACK_NAME so the page learns of the result.
 */
package com.cydetec.common.vr.bridge;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import com.cydetec.common.vr.json.util.DataParseUtil;
import com.cydetec.common.vr.logging.VrLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridBridge {

    private static final String TAG = "HybridBridge";

    //JavaScript 接口的对象名
    public static final String BRIDGE_NAME = "HybridBridgeLJ";

    /**
     * Name of the page-side JavaScript function that invokeJsCallback receives after each
     * successful WebActionHandler operation.
     */
    private static final String CALLBACK_NAME = "bridgeCallBack";

    /**
     * Bound to the main looper, so any runnable posted here runs on the UI thread, where views may
     * be changed.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once in the constructor, which rejects null, so it is non-null for the life of the
     * bridge.
     */
    private BridgeCallback callback;

    private WebActionHandler webActionHandler;
    /**
     * Last share configuration parsed from page JSON; it is null until set and after
     * clearShareConfig, or when setRightButton finds no matching button.
     */
    private ShareEntity shareConfig;
    private TitleBarHandler titleBarHandler;

    public HybridBridge(BridgeCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must be not null!");
        }

        this.callback = callback;
    }

    public void setWebActionHandler(WebActionHandler webActionHandler) {
        this.webActionHandler = webActionHandler;
    }

    public void setTitleBarHandler(TitleBarHandler titleBarHandler) {
        this.titleBarHandler = titleBarHandler;
    }

    /**
     * WebView calls interface methods on a background thread, so work is posted to the main looper
     * there; on the main thread it runs at once. A posted runnable runs later, so the JavaScript
     * call returns before the work is done.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper() != Looper.myLooper())
            mHandler.post(runnable);
        else
            runnable.run();
    }

    public void clearShareConfig() {
        shareConfig = null;
    }

    @Nullable
    public ShareEntity getShareConfig() {
        return shareConfig;
    }

    /**
     * web页面获取静态数据
     */
    @JavascriptInterface
    public String _getStaticData() {
        // Runs on the calling thread and returns the callback's string straight to the page;
        // nothing is posted.
        if (callback != null) {
            String str = callback.getStaticData();
            VrLog.d("_getStaticData %s", str);
            return str;
        }

        return "";
    }

    /**
     * 获取用户信息，仅打日志
     *
     * @param token web页面传递的
     */
    @JavascriptInterface
    public void getUserInfo(String token) {
        VrLog.d("getUserInfo token = %s", token);
    }

    /**
     * 设置native 标题
     *
     * @param title web页面传递的标题
     */
    @JavascriptInterface
    public void setPageTitle(final String title) {
        VrLog.d("setPageTitle title = %s", title);
        // The title bar handler takes priority; the web action handler is used only when there is
        // none, and only that path sends a callback to the page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (titleBarHandler != null) {
                    titleBarHandler.setTitle(title);
                } else if (webActionHandler != null) {
                    webActionHandler.setPageTitle(title, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Only success reaches the page; onFailure does nothing, so the page
                            // hears nothing if setting the title fails.
                            webActionHandler.invokeJsCallback("setPageTitle", CALLBACK_NAME);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        });
    }

    /**
     * 是否显示导航栏
     *
     * @param isShow web页面传递的
     */
    @JavascriptInterface
    public void changeTitleBarStyle(final String isShow) {
        VrLog.d("changeTitleBarStyle isShow = %s", isShow);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isShow is passed through as the raw string; it is not parsed here.
                if (webActionHandler != null) {
                    webActionHandler.changeTitleBarStyle(isShow, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            webActionHandler.invokeJsCallback("changeTitleBarStyle", CALLBACK_NAME);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        });
    }

    /**
     * h5 复制字符串
     *
     * @param string web页面传递的
     */
    @JavascriptInterface
    public void copyString(final String string) {
        VrLog.d("copyString string = %s", string);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webActionHandler != null) {
                    // Copying is left to the handler; the page callback fires only if the handler
                    // reports success.
                    webActionHandler.copyString(string, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            webActionHandler.invokeJsCallback("copyString", CALLBACK_NAME);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        });
    }

    /**
     * 保存图片url
     *
     * @param url web页面传递的
     */
    @JavascriptInterface
    public void saveImageUrl(final String url) {
        VrLog.d("saveImageUrl url = %s", url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webActionHandler != null) {
                    // The handler gets the URL as given; the page is told only on success.
                    webActionHandler.saveImageUrl(url, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            webActionHandler.invokeJsCallback("saveImageUrl", CALLBACK_NAME);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        });
    }

    /**
     * 保存图片数据
     *
     * @param data web页面传递的
     */
    @JavascriptInterface
    public void saveImage(final String data) {
        VrLog.d("saveImage data = %s", data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webActionHandler != null) {
                    // The raw data string is passed as is; the page callback follows only on
                    // success.
                    webActionHandler.saveImage(data, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            webActionHandler.invokeJsCallback("saveImage", CALLBACK_NAME);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        });
    }

    /**
     * h5 开启新的页面，仅打日志
     *
     * @param url   新页面url
     * @param token web页面传递的
     */
    @JavascriptInterface
    public void actionWithUrlToken(String url, String token) {
        VrLog.d("actionWithUrlToken url = %s token = %s", url, token);
    }

    /**
     * h5 设置页面的右边按钮，仅打日志
     *
     * @param json  右边要显示的按钮信息
     * @param token web页面传递的
     */
    @JavascriptInterface
    public void setRightButtonToken(String json, String token) {
        VrLog.d("setRightButtonToken json = %s token = %s", json, token);
    }

    /**
     * h5 分享
     *
     * @param json  分享配置
     * @param token web页面传递的
     */
    @JavascriptInterface
    public void actionShareToken(String json, String token) {
        VrLog.d("actionShareToken json = %s token = %s", json, token);
        // The parsed entity is stored, then the same value goes to onShare directly on the calling
        // thread, not posted to the UI thread. The token is only logged.
        shareConfig = DataParseUtil.fromJson(json, ShareEntity.class);
        if (callback != null) {
            callback.onShare(getShareConfig());
        }
    }

    /**
     * 关闭h5页面
     *
     * @param msg 关闭时传递的数据
     */
    @JavascriptInterface
    public void closeWeb(final String msg) {
        VrLog.d("closeWeb msg = %s", msg);
        // Closing is posted to the UI thread, since the callback may act on views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.close(msg);
                }
            }
        });
    }

    /**
     * h5 打日志
     *
     * @param msg 要打到log日志
     */
    @JavascriptInterface
    public void log(String msg) {
        VrLog.d("log msg = %s", msg);
    }

    /**
     * h5 调用本地某个方法
     *
     * @param json actionUrl 页面路径  functionName  要执行的方法
     */
    @JavascriptInterface
    public void callAndBack(final String json) {
        VrLog.d("callAndBack json = %s", json);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The JSON is parsed on the UI thread. optString returns "" for a missing key, so
                // {"actionUrl":"a"} gives performAction("a", ""). Malformed JSON is logged and
                // nothing is called.
                try {
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject(json);
                        callback.performAction(jsonObject.optString("actionUrl"), jsonObject.optString("functionName"));
                    }
                } catch (JSONException e) {
                    VrLog.error(e, "run ");
                }
            }
        });
    }

    /**
     * 设置是否开启过渡动画
     *
     * @param animation web页面传递的
     */
    @JavascriptInterface
    public void openNaviAnimation(final String animation) {
        // Not logged, unlike the other entry points; the request is dropped when no title bar
        // handler is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (titleBarHandler != null) {
                    titleBarHandler.openNaviAnimation(animation);
                }
            }
        });
    }

    /**
     * h5 打开新页面
     *
     * @param url 新页面路径
     */
    @JavascriptInterface
    public void actionWithUrl(final String url) {
        VrLog.d("actionWithUrl url = %s", url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.openUrl(url);
                }
            }
        });
    }

    /**
     * Only a ShareBridgeCallback can resolve button names; with any other callback this returns
     * null, so setRightButton shows no buttons.
     */
    private ButtonInfo findButton(@NonNull String name) {
        if (callback != null && (callback instanceof ShareBridgeCallback)) {
            ShareBridgeCallback shareBridgeCallback = (ShareBridgeCallback) callback;
            return shareBridgeCallback.findButton(name);
        }
        return null;
    }

    /**
     * h5 设置页面标题栏右边的按钮
     *
     * @param json 要显示的按钮
     */
    @JavascriptInterface
    @Deprecated
    public void setRightButton(String json) {
        VrLog.d("setRightButton json = %s", json);
        List<ButtonInfo> buttonInfos = null;

        // The JSON is an array of button names, each resolved through findButton. For
        // ["share","","x"] with only "share" known, the result is one button: the empty name and
        // the unknown name are skipped.
        List<String> buttonNames = DataParseUtil.fromJsonList(json, String[].class);
        if (buttonNames != null) {
            for (String name : buttonNames) {
                if (!TextUtils.isEmpty(name)) {
                    ButtonInfo info = findButton(name);
                    if (info != null) {
                        // The list is made only on the first match, so it stays null when no name
                        // matches.
                        if (buttonInfos == null)
                            buttonInfos = new ArrayList<>();

                        buttonInfos.add(info);
                    }
                }
            }
        }

        // With no matching buttons the stored share configuration is cleared, and setRightButtons
        // then receives null, not an empty list.
        if (buttonInfos == null || buttonInfos.size() == 0)
            shareConfig = null;

        final List<ButtonInfo> finalButtons = buttonInfos;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (titleBarHandler != null) {
                    titleBarHandler.setRightButtons(finalButtons);
                }
            }
        });
    }

    /**
     * H5 设置右边按钮
     *
     * @param json 右边要显示的按钮
     */
    @JavascriptInterface
    public void setRightButton2(String json) {
        VrLog.d("setRightButton2 json = %s", json);
        // An empty or null argument returns early, so the buttons already shown stay as they are.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // First tried as an array; if that gives null, the text is parsed as one object. For
        // example {"name":"a"} becomes a one-element list.
        List<ButtonInfo> buttonInfos =
                DataParseUtil.fromJsonList(json, ButtonInfo[].class);
        //不是数组时按单个按钮解析
        if (buttonInfos == null) {
            ButtonInfo buttonInfo = DataParseUtil.fromJson(json, ButtonInfo.class);
            if(buttonInfo != null){
                buttonInfos = new ArrayList<>();
                buttonInfos.add(buttonInfo);
            }
        }
        final List<ButtonInfo> finalButtons = buttonInfos;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When both parses give null the title bar is left unchanged, unlike
                // setRightButton, which passes null on.
                if (titleBarHandler != null && finalButtons != null) {
                    titleBarHandler.setRightButtonList(finalButtons);
                }
            }
        });
    }

    /**
     * 设置分享的参数
     *
     * @param json json数据
     */
    @JavascriptInterface
    public void setShareConfig(String json) {
        VrLog.d("setShareConfig json = %s", json);
        // The parsed entity is stored before the notification is posted, and the listener receives
        // the raw JSON, not the parsed entity.
        shareConfig = DataParseUtil.fromJson(json, ShareEntity.class);

        final String data = json;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null && (callback instanceof ShareBridgeCallback)) {
                    ((ShareBridgeCallback) callback).onShareConfigChanged(data);
                }
            }
        });
    }

    /**
     * 设置分享的参数
     *
     * @param json json数据
     */
    @JavascriptInterface
    public void setShareConfigWithString(String json) {
        VrLog.d("setShareConfigWithString json = %s", json);
        // Behaves the same as setShareConfig: stores the parsed entity and passes the raw JSON to
        // a ShareBridgeCallback.
        shareConfig = DataParseUtil.fromJson(json, ShareEntity.class);

        final String data = json;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null && (callback instanceof ShareBridgeCallback)) {
                    ((ShareBridgeCallback) callback).onShareConfigChanged(data);
                }
            }
        });
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void actionShare() {
        VrLog.d("actionShare ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads shareConfig when the runnable runs, so onShare may receive null if nothing
                // has been stored.
                if (callback != null) {
                    callback.onShare(getShareConfig());
                }
            }
        });
    }

    /**
     * 分享
     *
     * @param json json数据
     */
    @JavascriptInterface
    public void actionShareWithString(String json) {
        VrLog.d("actionShareWithString json = %s", json);
        // The parsed entity is used for this share only; shareConfig is not changed.
        final ShareEntity entity = DataParseUtil.fromJson(json, ShareEntity.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onShare(entity);
                }
            }
        });
    }

    /**
     * Passed to each WebActionHandler operation; onSuccess triggers invokeJsCallback, and
     * onFailure is empty in every use here.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }
}
