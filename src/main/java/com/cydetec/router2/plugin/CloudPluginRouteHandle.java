/*
 * Handles routes whose target lives in a plugin that is not installed yet: it starts pulling that
 * plugin from the cloud and consumes the request instead of forwarding it. Each entry point calls
 * processByCloudPlugin. When that returns false, the request goes on to mNext unchanged; this
 * happens when there is no plugin framework, the request names no plugin package, or the plugin is
 * already installed. When the pull callback reports anything other than the network-error marker,
 * a URL is built from the request URI without its query, with the request bundle added as a query
 * string. That URL is handed to the global route listener's onPluginNotInstalled.
 */
package com.cydetec.router2.plugin;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ke.ljplugin.LjPlugin;
import com.cydetec.pluginupdatelib.LJPluginUpdateManager;
import com.cydetec.pluginupdatelib.transfer.ICloudPluginInfoBridge;
import com.cydetec.router2.AbsRequestHandle;
import com.cydetec.router2.RouteRequest;
import com.cydetec.router2.RouterEnv;
import com.cydetec.router2.util.LogUtil;

import java.util.Set;

public class CloudPluginRouteHandle extends AbsRequestHandle {

    private static final String TAG = "CloudPluginRouteHandle";
    public CloudPluginRouteHandle(RouteRequest request) {
        super(request);
    }

    @Override
    public Object getFragment(final Context context) {
        // A consumed fragment request yields null because the plugin cannot supply the fragment
        // yet.
        if (!processByCloudPlugin(context)) {
            return mNext.getFragment(context);
        }

        return null;
    }

    @Override
    public boolean navigate(Context context) {
        if (!processByCloudPlugin(context)) {
            return mNext.navigate(context);
        }

        // True here means the request was taken over by the pull, not that any screen was opened.
        return true;
    }

    @Override
    public boolean navigate(Fragment fragment) {
        if (!processByCloudPlugin(fragment.getContext())) {
            return mNext.navigate(fragment);
        }

        return true;
    }

    @Override
    public boolean navigate(android.app.Fragment fragment) {
        if (!processByCloudPlugin(fragment.getActivity())) {
            return mNext.navigate(fragment);
        }

        return true;
    }

    @Override
    public Object call() {
        // Plain calls pass a null context, so the network-error toast can never be shown for them.
        if (!processByCloudPlugin(null)) {
            return mNext.call();
        }

        return null;
    }

    private boolean processByCloudPlugin(final Context context) {
        if (!RouterEnv.instance().hasPluginFramework) {
            LogUtil.i(TAG, "there is no plugin framework, skip cloud plugin handle.");
            return false;
        }

        final String pkgName = mRequest.mPluginPackageName;
        if (!TextUtils.isEmpty(pkgName)) {
            // 插件未安装，从云端拉取插件
            if (!LjPlugin.isPluginInstalled(pkgName)) {
                // The callback may run after this method has already returned true, so it relies
                // only on the captured pkgName, the context and the request fields.
                LJPluginUpdateManager.getsInstance().pullPluginFromCloud(new ICloudPluginInfoBridge() {
                    @Override
                    public void receivePluginInfo(String result) {
                        // On the network-error marker, only a short toast is shown, and only when
                        // a context was supplied; the listener is not told.
                        if("NETWORK_ERROR".equals(result)){
                            if (context != null) {
                                Toast.makeText(context, "\u4e91\u7aef\u63d2\u4ef6\uff0c\u9700\u8981\u6253\u5f00\u7f51\u7edc\u4e0b\u8f7d\u5b89\u88c5\u3002", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Uri uri = Uri.parse(mRequest.mUri);
                            String url = parse(uri.getScheme() + "://" + uri.getHost() + uri.getPath(), mRequest.getBundle());
                            IGlobalRouteListener listener = RouterEnv.instance().mGlobalRouteListener;
                            if (listener != null) {
                                listener.onPluginNotInstalled(result, pkgName, url);
                            }
                        }
                    }

                    @Override
                    public String getPluginName() {
                        return pkgName;
                    }
                });
                return true;
            } else {
                // 插件已安装，走正常匹配流程
                return false;
            }
        }

        return false;
    }

    private static String parse(String url, Bundle bundle) {
        // A null url gives an empty string, and a null or empty bundle leaves the url with no '?'
        // appended.
        if (url == null) {
            return "";
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        if (bundle == null) {
            return urlBuilder.toString();
        }
        Set<String> keySet = bundle.keySet();
        if (keySet.size() == 0) {
            return urlBuilder.toString();
        }
        urlBuilder.append("?");
        for (String key : keySet) {
            // Values are appended through String.valueOf, so a null value appears as the text
            // null, and nothing is URL-encoded.
            urlBuilder.append(key).append("=").append(bundle.get(key)).append("&");
        }
        return urlBuilder.toString();
    }
}
