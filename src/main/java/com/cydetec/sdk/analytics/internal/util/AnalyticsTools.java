/*
 * Builds identifiers and descriptions for analytics objects and finds the Activity that owns a
 * View. Page tags and page names come from optional provider interfaces, with ViewUtils
 * class-based ids as the fallback. Locating an Activity tries three sources in order: the View's
 * context chain, a lookup by view path in ActivityPageTracker, and finally the tracker's current
 * (or, while paused, previous) Activity. Also provides thread-confined timestamp formatting,
 * null-tolerant class-name helpers and argument checks that throw IllegalArgumentException.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.cydetec.sdk.analytics.callback.PageNameProvider;
import com.cydetec.sdk.analytics.callback.PageTagProvider;
import com.cydetec.sdk.analytics.internal.page.tracker.ActivityPageTracker;
import com.cydetec.sdk.analytics.util.AnalyticsLog;
import com.cydetec.sdk.analytics.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具类。
 */
public class AnalyticsTools {
    private static final String TAG = "AnalyticsTools";

    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance on its
     * first get() instead of sharing one formatter.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        protected SimpleDateFormat createDateFormat() {
            // Locale.ROOT keeps digits and separators fixed regardless of device language; with no
            // zone set, output uses the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        }
    };

    /**
     * 获取事件时间戳
     */
    public static long getEventTime() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long time) {
        // The pattern gives output such as "2020-01-02 03:04:05", with seconds precision, so the
        // milliseconds of the argument are dropped.
        return dateFormat.get().format(new Date(time));
    }

    /**
     * describe the activity
     *
     * @param activity Activity
     * @return String
     */
    public static String describeActivity(@Nullable Activity activity) {
        return describeObject(activity);
    }

    /**
     * 如果实现了 {@link PageTagProvider} 则返回其中提供的标签。
     * 否则使用 {@link ViewUtils#getClassEventId(Class)} 的结果
     */
    public static String describeObject(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        // A provider returning null or "" falls through to the class-based id, so a result is
        // returned for any non-null object.
        if (object instanceof PageTagProvider) {
            String tag = ((PageTagProvider) object).getPageTag();
            if (!TextUtils.isEmpty(tag)) {
                return tag;
            }
        }
        return ViewUtils.getClassEventId(object.getClass());
    }

    public static String getActivityUiCode(@Nullable Activity activity) {
        return getUiCode(activity);
    }

    public static String describeOrClassName(@Nullable Object object) {
        // For a non-null object getUiCode already falls back to a class page id, so the class name
        // is used only when that id is empty; a null object yields null.
        String des = getUiCode(object);
        if (TextUtils.isEmpty(des)) {
            return getClassName(object);
        }
        return des;
    }

    /**
     * Describes a ListView Adapter or a RecyclerView.Adapter alike.
     */
    public static String describeAdapter(@NonNull Object adapter) {
        return describeOrClassName(adapter);
    }

    private static String getUiCode(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        try {

            // Unlike describeObject, exceptions thrown by getPageName are caught and logged here,
            // and the class page id is used instead.
            if (object instanceof PageNameProvider) {
                String des = ((PageNameProvider) object).getPageName();
                if (!TextUtils.isEmpty(des)) {
                    return des;
                }
            }
        } catch (Throwable e) {
            AnalyticsLog.warnFormat(TAG, "getUiCodeImpl>> e:" + e);
        }
        return ViewUtils.getClassPageId(object.getClass());
    }

    public static boolean isAnalyticsActivity(@Nullable Activity activity) {
        // instanceof is false for null, so a null activity is never reported as an analytics
        // activity.
        return activity instanceof PageNameProvider;
    }

    /**
     * A multi-page Activity names its current page at run time, so its page can change while it
     * stays resumed; AnalyticsSdk.trackActivity then records the switch.
     */
    public static boolean isMultiPageActivity(@Nullable Activity activity) {
        return isAnalyticsActivity(activity);
    }

    /**
     * 获取对象的类的全限定名
     */
    public static String getClassName(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        return object.getClass().getName();
    }

    public static String getSimpleClassName(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        return object.getClass().getSimpleName();
    }

    public static String getFullName(@Nullable Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        return clazz.getName();
    }

    public static String getSimpleName2(@Nullable Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        return clazz.getSimpleName();
    }

    public static <T> T requireParamNonNull(T param) {
        // Throws IllegalArgumentException rather than NullPointerException; the named overload
        // puts the name in the message, e.g. "view is null".
        if (param == null) {
            throw new IllegalArgumentException("arg is null");
        }
        return param;
    }

    public static <T> T requireParamNonNull(T param, String name) {
        if (param == null) {
            throw new IllegalArgumentException(name + " is null");
        }
        return param;
    }

    /**
     * 查找视图所在的 Activity
     */
    @Nullable
    public static Activity findActivityForView(@Nullable View view) {
        // baseContext is filled only for the failure log at the end, not for the lookup itself.
        Context context = null, baseContext = null;
        Activity activity = null;

        if (view != null) {
            context = view.getContext();
            activity = findActivityFromContext(context);
        }

        // 根据视图路径查找 activity
        if (activity == null) {
            // Reached when the view is null or its context chain holds no Activity.
            String viewPath = ViewUtils.getViewPath(view);
            if (!TextUtils.isEmpty(viewPath)) {
                activity = ActivityPageTracker.getInstance().getActivityByViewPath(viewPath);
            }
        }

        if (activity == null) {
            // 使用栈顶的 Activity
            activity = getTopActivity();
        }

        // 若未找到，打印一下调试日志
        if (AnalyticsLog.enabled && activity == null) {
            // Only the first level of wrapping is shown in the log, which helps tell which wrapper
            // hid the Activity.
            if (context instanceof ContextWrapper) {
                baseContext = ((ContextWrapper) context).getBaseContext();
            }
            AnalyticsLog.error(TAG, String.format(Locale.ROOT,
                    "can not find associated activity for view %s, context: %s, baseContext: %s",
                    getClassName(view), getClassName(context), getClassName(baseContext)));
        }
        return activity;
    }

    @Nullable
    private static Activity findActivityFromContext(@Nullable Context context) {
        // Unwraps nested ContextWrapper layers recursively until an Activity is found; a
        // non-wrapper context, or a null base context, ends the search with null.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivityFromContext(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * 获得当前活动的Activity
     */
    @Nullable
    private static Activity getTopActivity() {
        ActivityPageTracker activityPageTracker = ActivityPageTracker.getInstance();
        Activity result = activityPageTracker.getCurrentActivity();
        // The tracker state is logged first so a missing current Activity can be diagnosed even if
        // the fallback below also yields nothing.
        if (result == null) {
            AnalyticsLog.warnFormatIfEnabled(TAG, "getTopActivity: curr:[%s, %s], prev:[%s, %s]",
                    activityPageTracker.getCurrentUiCode(), activityPageTracker.getCurrentPageClassName(),
                    activityPageTracker.getPreviousUiCode(), activityPageTracker.getPreviousPageClassName());
            // 5: 当前 Activity 处于 paused 状态
            if (activityPageTracker.getCurrentActivityState() == 5) {
                result = activityPageTracker.getPreviousActivity();
                AnalyticsLog.debugFormat(TAG, "get current activity from previous in paused state: %s",
                        getSimpleClassName(result));
            }
        }
        return result;
    }

    private AnalyticsTools() {
        // Throwing here also blocks creation through reflection, not just through ordinary calls.
        throw new AssertionError("No instance");
    }
}
