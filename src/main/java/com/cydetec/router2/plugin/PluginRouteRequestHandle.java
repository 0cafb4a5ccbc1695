/*
 * Routes requests to activities and static methods that live inside plugins rather than in the
 * host. findTarget looks the URI up in the plugin route table and loads the target class or method
 * through the plugin's class loader. The first time a plugin is used, it also initialises that
 * plugin under a lock, notifying the global route listener before and after. The navigate methods
 * turn a class target into an intent and start it through the plugin framework, falling back to
 * mNext when no class target or intent is found. findTarget sets mRouteCell, which
 * navigateToPlugin and invokeMethod then read, so findTarget has to run first for each request.
 */
package com.cydetec.router2.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ke.ljplugin.LjPlugin;
import com.cydetec.router2.RouteRequest;
import com.cydetec.router2.RouteRequestHandle;
import com.cydetec.router2.RouterEnv;
import com.cydetec.router2.table.RouteCell;
import com.cydetec.router2.util.CustomerErrorUtil;
import com.cydetec.router2.util.LogUtil;

import java.lang.reflect.Method;

public class PluginRouteRequestHandle extends RouteRequestHandle {

    private final static String TAG = "PluginRouteRequestHandle";
    /**
     * Static and shared by every instance, so only one thread at a time can run plugin
     * initialisation.
     */
    private static final Object LOCK = new Object();
    /**
     * Route entry found by the latest findTarget call; its plugin name becomes the package of the
     * started component.
     */
    private RouteCell mRouteCell;

    public PluginRouteRequestHandle(RouteRequest request) {
        super(request);
    }

    @Override
    public boolean navigate(Context context) {
        if (!navigateToPlugin(context)) {
            return mNext.navigate(context);
        }

        return true;
    }

    @Override
    public boolean navigate(Fragment fragment) {
        // Prefers the host activity and uses getContext only when getActivity returns null.
        Context context = fragment.getActivity();
        if (context == null) {
            context = fragment.getContext();
        }

        if (!navigateToPlugin(context)) {
            return mNext.navigate(context);
        }

        return true;
    }

    @Override
    public boolean navigate(android.app.Fragment fragment) {
        Activity activity = fragment.getActivity();
        boolean result = navigateToPlugin(activity);

        if (!result) {
            // The fallback receives the activity, which is null when the fragment has no host
            // activity.
            result = mNext.navigate(activity);
        }

        return result;
    }

    /**
     * 使用插件化框架处理跳转请求
     *
     * @return true - 插件内部处理
     */
    private boolean navigateToPlugin(Context context) {
        Object target = findTarget();
        // Method targets (type 2) and unmatched URIs are not started here, so they fall through to
        // the next handler.
        if (!(target instanceof Class)) {
            return false;
        }

        Class targetClass = (Class) target;
        Intent intent = generateIntent(context, targetClass);
        // A null intent from generateIntent also defers to the next handler.
        if (intent == null) {
            return false;
        }

        String pkgName = mRouteCell.plugin;
        String className = targetClass.getName();

        // 此种情况表示需要显示声明式包名和跳转；与宿主路由一致，负数表示不需要结果
        if (mRequest.mRequestCode >= 0 && context instanceof Activity) {
            LogUtil.i(TAG, "call LjPlugin.startActivityForResult ->", className);

            ComponentName componentName = new ComponentName(pkgName, className);
            intent.setComponent(componentName);

            return LjPlugin.startActivityForResult((Activity) context, intent, mRequest.mRequestCode, mRequest.getBundle());
        }

        LogUtil.i(TAG, "call LjPlugin.startActivity -> ", className);

        if(!(context instanceof Activity)) {
            // The platform rejects an activity start from a non-activity context unless the
            // new-task flag is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return LjPlugin.startActivity(context, intent, pkgName, className);
    }

    @Override
    protected Object findTarget() {
        if (mRequest.mUri == null)
            return null;

        Object target = null;

        mRouteCell = PluginRouteTableLoader.search(mRequest.mUri);

        LogUtil.i(TAG, "find target uri ->", mRequest.mUri, ", target->", mRouteCell == null ? "null" : mRouteCell.target);

        if (mRouteCell == null) {
            return null;
        }

        // 未初始化的插件需要同步进行初始化
        String plugin = mRouteCell.plugin;

        // Types 0 and 1 load a class and type 2 loads a method; any other type leaves target null,
        // but the plugin initialisation below still runs.
        switch (mRouteCell.type) {
            case 0:
            case 1:
                target = PluginRouteTableLoader.loadClass(mRouteCell.plugin, mRouteCell.target);
                break;
            case 2:
                target = PluginRouteTableLoader.loadMethod(mRouteCell.plugin, mRouteCell.target);
                break;
            default:
                break;
        }

        // Double-checked test: the unlocked check avoids taking the lock once the plugin is ready,
        // and the check inside the lock stops two threads from both initialising it.
        if(plugin != null && !LjPlugin.isPluginInitialized(plugin)){
            synchronized (LOCK) {
                if (plugin != null && !LjPlugin.isPluginInitialized(plugin)) {
                    IGlobalRouteListener listener = RouterEnv.instance().mGlobalRouteListener;
                    if (listener != null) {
                        listener.onPluginPreInit(plugin);
                    }

                    // The plugin context is fetched synchronously on the calling thread, between
                    // the two listener callbacks.
                    Context pluginContext = LjPlugin.fetchContext(plugin);
                    LogUtil.i(TAG, "plugin", plugin, " fetchContext end");

                    if (listener != null) {
                        listener.onPluginCompleteInit(pluginContext, plugin);
                    }
                }
            }
        }

        return target;
    }

    @Override
    protected Object invokeMethod(Method method) {
        if (method == null) {
            return null;
        }
        Object obj = null;
        try {
            // setAccessible allows non-public static methods to be invoked. The null receiver
            // makes an instance method throw, and that exception is caught below.
            method.setAccessible(true);
            obj = method.invoke(null, getMethodParamValues(method));
        } catch (Exception e) {
            LogUtil.e(e, TAG, "invoke static method failed");
            // Failures are logged and uploaded together with the URI and plugin name, and the
            // caller receives null.
            CustomerErrorUtil.simpleUpload("RouterInvokeMethod", TAG, "invoke static method failed", "uri:" + mRequest.mUri + ",plugin:" + mRouteCell.plugin, e);
        }
        return obj;
    }
}
