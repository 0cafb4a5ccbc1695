package com.cydetec.sdk.analytics.internal.page.tracker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cydetec.sdk.analytics.internal.event.state.ActivityState;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.pageparams.PageParamsManager;
import com.cydetec.sdk.analytics.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 记录每个 Activity 的页面状态以及当前、上一个页面。
 * <p>
 * Fed by LifecycleMonitor from the activity lifecycle, and by AnalyticsSdk.trackActivity when a
 * multi-page Activity shows another page. A page is named by its ui code (PageNameProvider or
 * {@code @PageName}) and its path, the Activity's class name. Activities are held weakly.
 */
public class ActivityPageTracker {

    public static final int STATE_NONE = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_RESUMED = 3;
    /**
     * 多页面 Activity 在 resumed 状态下切换了页面
     */
    public static final int STATE_PAGE_CHANGED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_DESTROYED = 7;

    private static final ActivityState EMPTY_STATE =
            new ActivityState(STATE_NONE, null, null, null, null, null, null, null);

    private static class InstanceHolder {
        static final ActivityPageTracker INSTANCE = new ActivityPageTracker();
    }

    public static ActivityPageTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final Map<Activity, ActivityState> states = new WeakHashMap<>();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private WeakReference<Activity> previousActivity = new WeakReference<>(null);
    private int currentActivityState = STATE_NONE;
    @NonNull
    private ActivityState currentState = EMPTY_STATE;

    private String currUiCode;
    private String currClassName;
    private String currPageTag;
    private String prevPageTag;
    private String prevUiCode;
    private String prevClassName;

    private ActivityPageTracker() {
    }

    /**
     * 生命周期状态变化. A resumed Activity becomes the current page; a paused current Activity
     * becomes the previous one, so that getTopActivity can still find it while the next page
     * starts.
     */
    public synchronized void onStateChanged(@NonNull Activity activity, int stateCode) {
        if (stateCode == STATE_RESUMED) {
            showPage(activity, stateCode);
            currentActivity = new WeakReference<>(activity);
        } else if (stateCode == STATE_DESTROYED) {
            states.remove(activity);
        } else {
            ActivityState old = states.get(activity);
            states.put(activity, old == null ? newState(activity, stateCode, null, null, null)
                    : new ActivityState(stateCode, old.pageName, old.pageRefer, old.currPageName,
                    old.prevPageName, old.currPagePath, old.prevPagePath, old.extras));
        }
        if (activity == currentActivity.get()) {
            currentActivityState = stateCode;
            if (stateCode == STATE_PAUSED) {
                previousActivity = currentActivity;
                currentActivity = new WeakReference<>(null);
            }
        }
    }

    /**
     * 多页面 Activity 切换页面后调用: reads its page name again and records the switch.
     */
    public synchronized void trackActivity(@NonNull Activity activity) {
        ActivityState old = states.get(activity);
        showPage(activity, old == null ? STATE_CREATED
                : old.stateCode == STATE_RESUMED ? STATE_PAGE_CHANGED : old.stateCode);
    }

    /**
     * Makes the activity's page the current one; the page shown before becomes the previous one
     * unless it is the same page again (e.g. back from the background).
     */
    private void showPage(@NonNull Activity activity, int stateCode) {
        String uiCode = AnalyticsTools.getActivityUiCode(activity);
        String className = AnalyticsTools.getClassName(activity);
        if (!TextUtils.equals(uiCode, currUiCode) || !TextUtils.equals(className, currClassName)) {
            prevUiCode = currUiCode;
            prevClassName = currClassName;
            prevPageTag = currPageTag;
            currUiCode = uiCode;
            currClassName = className;
            currPageTag = AnalyticsTools.describeActivity(activity);
        }
        currentState = newState(activity, stateCode, prevPageTag, prevUiCode, prevClassName);
        states.put(activity, currentState);
    }

    /**
     * pageName is the page tag (PageTagProvider or {@code @InheritedPageName}), pageRefer the tag
     * of the page before. The extras hold the activity's PropertyProvider params and its live
     * "uniqids" list.
     */
    private static ActivityState newState(@NonNull Activity activity, int stateCode, String pageRefer,
                                          String prevPageName, String prevPagePath) {
        Map<String, Object> extras = new HashMap<>();
        Map<String, Object> params = ViewUtils.getExtraMap(activity);
        if (params != null) {
            extras.putAll(params);
        }
        extras.put(PageParamsManager.UNIQIDS_KEY, PageParamsManager.getInstance().getUniqIds(activity));
        return new ActivityState(stateCode, AnalyticsTools.describeActivity(activity), pageRefer,
                AnalyticsTools.getActivityUiCode(activity), prevPageName,
                AnalyticsTools.getClassName(activity), prevPagePath, extras);
    }

    /**
     * The state of the current page, or an empty one before any page was shown.
     */
    @NonNull
    public synchronized ActivityState getCurrentState() {
        return currentState;
    }

    /**
     * @return null if the activity is not tracked
     */
    @Nullable
    public synchronized ActivityState getState(@Nullable Activity activity) {
        return activity == null ? null : states.get(activity);
    }

    /**
     * 调试用: the current page and the state of every tracked activity.
     */
    public synchronized String getState() {
        StringBuilder sb = new StringBuilder("current: ").append(currentState)
                .append(", state: ").append(currentActivityState);
        for (Map.Entry<Activity, ActivityState> entry : states.entrySet()) {
            sb.append("; ").append(AnalyticsTools.getSimpleClassName(entry.getKey()))
                    .append(" -> ").append(entry.getValue().stateCode);
        }
        return sb.toString();
    }

    /**
     * Finds the tracked activity whose page path (class name) is the path set by
     * ViewUtils.setViewPath; the current activity wins over others of the same class.
     */
    @Nullable
    public synchronized Activity getActivityByViewPath(@Nullable String viewPath) {
        if (TextUtils.isEmpty(viewPath)) {
            return null;
        }
        Activity current = currentActivity.get();
        if (current != null && viewPath.equals(AnalyticsTools.getClassName(current))) {
            return current;
        }
        for (Activity activity : states.keySet()) {
            if (activity != null && viewPath.equals(AnalyticsTools.getClassName(activity))) {
                return activity;
            }
        }
        return null;
    }

    @Nullable
    public synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Nullable
    public synchronized Activity getPreviousActivity() {
        return previousActivity.get();
    }

    public synchronized int getCurrentActivityState() {
        return currentActivityState;
    }

    public synchronized String getCurrentUiCode() {
        return currUiCode;
    }

    public synchronized String getCurrentPageClassName() {
        return currClassName;
    }

    public synchronized String getPreviousUiCode() {
        return prevUiCode;
    }

    public synchronized String getPreviousPageClassName() {
        return prevClassName;
    }
}
