/*
 * Gathers named text sections from CollectorHandler objects into an ordered, read-only map keyed
 * by section name. Handlers given to Builder come first, followed by four built-in ones: device
 * info, memory, Build class and package. collect formats each handler's content with
 * ReportFormatter.formatSection and keeps cacheable results in sectionCache for later calls. One
 * process-wide instance is built lazily from the application context, or installed once beforehand
 * with setInstance.
 */
package com.cydetec.common.utils.collector;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class InfoCollector {
    static final String TAG = "c";
    static final String NOT_AVAILABLE = "N/A";

    private final Object lock = new Object();

    @SuppressLint("StaticFieldLeak")
    private static volatile InfoCollector instance;

    private List<CollectorHandler> handlers;
    /**
     * Formatted section text by name; entries are never removed, so a cached section keeps its
     * first value for the life of this object.
     */
    private Map<String, String> sectionCache;
    private Context mContext;

    /**
     * Both this monitor and lock are held, so calls run one at a time and the cache is filled by
     * one thread at a time.
     */
    public synchronized Map<String, String> collect() {
        Map<String, String> infoMap;

        synchronized (lock) {
            infoMap = new LinkedHashMap<>(handlers.size());
            for (CollectorHandler handler : handlers) {
                String sectionName = handler.getSectionName();
                if (handler.matchesSection(sectionName)) {
                    String sectionData;
                    // Cached text is already formatted, so a hit skips both the handler and
                    // formatSection.
                    if (sectionCache.containsKey(sectionName)) {
                        sectionData = sectionCache.get(sectionName);
                        infoMap.put(sectionName, sectionData);
                        continue;
                    }
                    sectionData = handler.getSectionContent();
                    sectionData = ReportFormatter.formatSection(sectionName, sectionData);
                    // Non-cacheable handlers are asked again on every call.
                    if (handler.isCacheable() && !sectionCache.containsKey(sectionName)) {
                        sectionCache.put(sectionName, sectionData);
                    }
                    infoMap.put(sectionName, sectionData);
                }
            }
        }

        // The map keeps handler order and can't be modified by callers.
        return infoMap != null ? Collections.unmodifiableMap(infoMap) : null;
    }

    public static InfoCollector getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // Only the first call's context is used; later calls return the existing instance whatever
        // they pass, though null still throws.
        if (instance == null) {
            synchronized (InfoCollector.class) {
                if (instance == null) {
                    instance = new Builder(context.getApplicationContext()).build();
                }
            }
        }
        return instance;
    }

    /**
     * 设置InfoCollector单例
     */
    public static void setInstance(InfoCollector infoCollector) {
        // Must run before the first getInstance, or it throws IllegalStateException.
        synchronized (InfoCollector.class) {
            if (InfoCollector.instance != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            InfoCollector.instance = infoCollector;
        }
    }

    private InfoCollector(Context context, List<CollectorHandler> customHandlers) {
        mContext = context;
        int amountHandlers = customHandlers != null ? customHandlers.size() : 0;
        int defaultHandlerCount = 4;
        amountHandlers += defaultHandlerCount;
        List<CollectorHandler> internalHandlers = new ArrayList<>(amountHandlers);
        // Custom handlers go first, so their sections precede the built-in ones in collect's map.
        if (customHandlers != null) {
            internalHandlers.addAll(customHandlers);
        }

        internalHandlers.add(new DeviceInfoCollector(mContext));
        internalHandlers.add(new MemoryCollector(mContext));
        internalHandlers.add(new BuildClassInfoCollector());
        internalHandlers.add(new PackageCollector(mContext));

        handlers = Collections.unmodifiableList(internalHandlers);
        sectionCache = new HashMap<>(amountHandlers);
    }

    public interface CollectorHandler {
        boolean matchesSection(String sectionName);

        String getSectionName();

        String getSectionContent();

        boolean isCacheable();
    }

    public static class Builder {
        private Set<CollectorHandler> handlers;
        private Context mContext;

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("context == null");
            }
            mContext = context;
        }

        public Builder addHandler(CollectorHandler handler) {
            if (handler == null) {
                throw new IllegalArgumentException("CollectorHandler == null.");
            }
            // The LinkedHashSet keeps insertion order and drops a handler added twice, as judged
            // by its equals.
            if (handlers == null) {
                handlers = new LinkedHashSet<>();
            }
            handlers.add(handler);
            return this;
        }

        public InfoCollector build() {
            List<CollectorHandler> list = new ArrayList<>(handlers != null ? handlers.size() : 0);
            if (handlers != null) {
                for (CollectorHandler handler : handlers) {
                    list.add(handler);
                }
            }
            return new InfoCollector(mContext, list);
        }
    }
}
