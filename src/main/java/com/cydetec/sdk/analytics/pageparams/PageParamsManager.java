/*
 * Per-Activity store of page parameters; the methods shown use only one key, "uniqids", which maps
 * to a list of PathInfo pairs. Both public methods create the Activity's map and list on demand,
 * so callers never meet a missing list. Both are synchronized on the singleton, which serializes
 * access to the WeakHashMap. Because the map holds activities weakly, an entry can be dropped once
 * its Activity is no longer strongly reachable.
 */
package com.cydetec.sdk.analytics.pageparams;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.model.PathInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**按 Activity 缓存页面参数, Activity 作为弱引用键.*/
public class PageParamsManager {

    private static final String TAG = "AnalyticsPageParamsManager";
    public static final String UNIQIDS_KEY = "uniqids";


    /**
     * Holder idiom: the instance is built on the first call, and class initialization ensures
     * there is one instance across threads.
     */
    public static PageParamsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final PageParamsManager INSTANCE = new PageParamsManager();
    }

    private PageParamsManager() {
    }

    private final WeakHashMap<Activity, Map<String, Object>> pageParamsByActivity = new WeakHashMap<>();

    public synchronized CopyOnWriteArrayList<PathInfo> getUniqIds(@NonNull Activity activity) {
        // Despite @NonNull, a null Activity returns null instead of creating an entry.
        if (activity == null) {
            return null;
        }
        Map<String, Object> paramsMap = pageParamsByActivity.get(activity);
        if (paramsMap == null) {
            // Initial capacity 1 fits the single key these methods store.
            paramsMap = new HashMap<>(1);
            pageParamsByActivity.put(activity, paramsMap);
        }
        // This unchecked cast holds only while nothing stores a different type under UNIQIDS_KEY.
        CopyOnWriteArrayList<PathInfo> uniqidsList = (CopyOnWriteArrayList<PathInfo>) paramsMap.get(UNIQIDS_KEY);
        if (uniqidsList == null) {
            uniqidsList = new CopyOnWriteArrayList<>();
            paramsMap.put(UNIQIDS_KEY, uniqidsList);
        }
        return uniqidsList;
    }

    public synchronized void addUniqId(@NonNull Activity activity, @NonNull String fromUniqId,
                                       @NonNull String toUniqId) {
        Map<String, Object> paramsMap = pageParamsByActivity.get(activity);
        if (paramsMap == null) {
            paramsMap = new HashMap<>(1);
            pageParamsByActivity.put(activity, paramsMap);
        }
        // Same on-demand creation as getUniqIds, so adding before any get still works. The same
        // list object is reused, so the new pair is visible through any list reference returned
        // earlier.
        if (paramsMap.get(UNIQIDS_KEY) == null) {
            paramsMap.put(UNIQIDS_KEY, new CopyOnWriteArrayList<PathInfo>());
        }
        ((CopyOnWriteArrayList<PathInfo>) paramsMap.get(UNIQIDS_KEY))
                .add(new PathInfo(fromUniqId, toUniqId));
    }


}
