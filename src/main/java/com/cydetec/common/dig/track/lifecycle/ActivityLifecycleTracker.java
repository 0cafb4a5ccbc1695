/*
 * Turns activity lifecycle callbacks into page tracking. Each tracked callback first checks the
 * TrackingPolicy annotation, then resolves a page name from the activity itself, the PageName
 * annotation or the class name. Creation, resume, new intents and manual page entries make that
 * name the primary source in SourceHolder. Destroy sets it as the secondary source and removes the
 * page from PageClient. Only creation and new intents post a ScreenViewEvent, with the page id
 * from InheritedPageName or pid_default; the tracker keeps no state of its own.
 */
package com.cydetec.common.dig.track.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydetec.common.dig.track.annotation.TrackingPolicy;
import com.cydetec.common.dig.track.constant.EventIds;
import com.cydetec.common.dig.track.event.ScreenViewEvent;
import com.cydetec.common.dig.page.PageClient;
import com.cydetec.common.dig.page.SourceHolder;
import com.cydetec.sdk.analytics.annotation.InheritedPageName;
import com.cydetec.sdk.analytics.annotation.PageName;
import com.cydetec.sdk.analytics.callback.PageNameProvider;

import java.lang.annotation.Annotation;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public ActivityLifecycleTracker() {

    }

    /**
     * Reached through ActivityTracker.onIntent and posts a screen view with the page-enter id.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        trackPage(activity, EventIds.PAGE_ENTER_ID);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackPage(activity, EventIds.PAGE_CREATE_ID);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A null event only updates the primary source, so resuming posts nothing.
        trackPage(activity, null);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isIgnored(activity)) {
            return;
        }
        String pageName = getPageName(activity);
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        // The primary source is left unchanged; only the secondary source points at the page being
        // destroyed.
        SourceHolder.setSecondarySource(pageName);
        PageClient.removePage(pageName);
    }

    /**
     * Resolves the name in priority order: a non-empty name from a PageNameProvider whose
     * TrackingPolicy sets useSelfName, then a non-empty PageName value, then the fully qualified
     * class name, e.g. com.example.MainActivity. Only a null activity yields an empty string,
     * which makes callers skip tracking.
     */
    private String getPageName(Activity activity) {
        if (activity == null) {
            return "";
        }
        if (activity instanceof PageNameProvider && isSelfNamed(activity)) {
            String selfPageName = ((PageNameProvider) activity).getPageName();
            if (!TextUtils.isEmpty(selfPageName)) {
                return selfPageName;
            }
        }
        Class clz = activity.getClass();
        if (clz.isAnnotationPresent(PageName.class)) {
            Annotation annotation = clz.getAnnotation(PageName.class);
            PageName pageName = (PageName) annotation;
            String annotationName = pageName.value();
            if (!TextUtils.isEmpty(annotationName)) {
                return annotationName;
            }
        }
        return clz.getName();
    }

    /**
     * Uses a non-empty InheritedPageName value, otherwise the fixed pid_default; the result
     * becomes the product id of posted events.
     */
    private String getPageId(Activity activity) {
        if (activity == null) {
            return "";
        }
        Class clz = activity.getClass();
        if (clz.isAnnotationPresent(InheritedPageName.class)) {
            Annotation annotation = clz.getAnnotation(InheritedPageName.class);
            InheritedPageName pageId = (InheritedPageName) annotation;
            String value = pageId.value();
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "pid_default";
    }

    /**
     * A null activity counts as ignored; an activity whose class has no TrackingPolicy annotation
     * is always tracked.
     */
    private boolean isIgnored(Activity activity) {
        if (activity == null) {
            return true;
        }
        Class clz = activity.getClass();
        if (clz.isAnnotationPresent(TrackingPolicy.class)) {
            Annotation annotation = clz.getAnnotation(TrackingPolicy.class);
            TrackingPolicy trackingPolicy = (TrackingPolicy) annotation;
            if (trackingPolicy != null) {
                return trackingPolicy.ignoreActivity();
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Self-naming is opt-in: it needs a TrackingPolicy with useSelfName true in addition to
     * implementing PageNameProvider.
     */
    private boolean isSelfNamed(Activity activity) {
        if (activity == null) {
            return false;
        }
        Class clz = activity.getClass();
        if (clz.isAnnotationPresent(TrackingPolicy.class)) {
            Annotation annotation = clz.getAnnotation(TrackingPolicy.class);
            TrackingPolicy trackingPolicy = (TrackingPolicy) annotation;
            if (trackingPolicy != null) {
                return trackingPolicy.useSelfName();
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Reached through ActivityTracker.onPageResume and behaves like onActivityResumed, updating
     * only the primary source.
     */
    public void onPageEnter(@NonNull Activity activity) {
        trackPage(activity, null);
    }

    /**
     * Shared by creation, resume, new intents and manual entry. The primary source is set before
     * posting so that BaseEvent.post takes this page as the event's UI code. For example, a
     * created activity annotated PageName("home") with no InheritedPageName sets the primary
     * source to home and posts a ScreenViewEvent with pid pid_default and EventIds.PAGE_CREATE_ID.
     */
    public void trackPage(Activity activity, String event) {
        if (isIgnored(activity)) {
            return;
        }
        String pageName = getPageName(activity);
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        SourceHolder.setPrimarySource(pageName);
        if (TextUtils.isEmpty(event)) {
            // 如果没有指定事件，这个页面就不需要自动发送统计
        } else {
            new ScreenViewEvent(getPageId(activity), event).post();
        }
    }

}
