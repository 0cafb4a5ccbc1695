/*
 * Holds listeners that supply extra report JSON, keyed by the hex form of their hashCode, held
 * only through weak references and kept in insertion order. getFeedbackAdditionMsg asks only the
 * last entry for its paramJson. If the map is empty or that listener has been collected, the
 * result is "" even when older listeners are still alive.
 */
package com.ke.non_fatal_error;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 底层维护的listeners
 */
public class FeedbackListenerManager {

    private static LinkedHashMap<String, WeakReference> sParamListeners = new LinkedHashMap<>();

    public static void registerFeedbackListener(ImportantParamListener listener) {
        WeakReference<ImportantParamListener> mFeedParamListener = new WeakReference<>(listener);
        // Registering the same listener again replaces the value but keeps its original place in
        // the LinkedHashMap order, so it does not become the tail.
        sParamListeners.put(Integer.toHexString(listener.hashCode()), mFeedParamListener);

    }

    public static void removeListener(ImportantParamListener listener) {
        sParamListeners.remove(Integer.toHexString(listener.hashCode()));
    }

    public static String getFeedbackAdditionMsg() {
        if (getTail() == null) {
            return "";
        }
        Map.Entry<String, WeakReference> stringWeakReferenceEntry = getTail();
        WeakReference value = stringWeakReferenceEntry.getValue();
        if (value != null && value.get() != null) {
            return ((ImportantParamListener) value.get()).paramJson();
        }
        return "";
    }

    public static Map.Entry<String, WeakReference> getTail() {
        if (sParamListeners != null && !sParamListeners.isEmpty()) {
            Iterator<Map.Entry<String, WeakReference>> iterator = sParamListeners.entrySet().iterator();
            Map.Entry<String, WeakReference> tail = null;
            while (iterator.hasNext()) {
                tail = iterator.next();
            }
            return tail;
        }
        return null;
    }
}
