package com.cydetec.sdk.analytics.internal.collect;

import android.support.annotation.NonNull;

/**
 * A combination of all supported collector.
 * - scrollCollector
 * - listCollector
 * - recyclerCollector
 */
public class CollectorManagers {
    public final ScrollViewCollectorManager scrollCollector;
    public final ListAdapterCollectorManager listCollector;
    public final RecyclerAdapterCollectorManager recyclerCollector;
    public final String pageId;

    /**
     * Creates a fresh, empty set of collectors for the page identified by pageId.
     */
    public CollectorManagers(@NonNull String pageId) {
        this.pageId = pageId;
        scrollCollector = new ScrollViewCollectorManager();
        listCollector = new ListAdapterCollectorManager();
        recyclerCollector = new RecyclerAdapterCollectorManager();
    }

    /**
     * Each collector reports and then clears its own trackers, so a second flush with no new
     * activity reports nothing.
     */
    public void flush() {
        // send the collected info to the event listeners
        scrollCollector.flush();
        listCollector.flush();
        recyclerCollector.flush();
    }

}
