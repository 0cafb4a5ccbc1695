/*
 * Immutable snapshot of a page's state: a state code, page name and referrer, current and previous
 * page names and paths, and an optional extras map. EventBasicBean reads it to fill event fields.
 */
package com.cydetec.sdk.analytics.internal.event.state;

import android.support.annotation.Nullable;

import com.cydetec.common.utils.image.StringUtils;

import java.util.Map;

public class ActivityState {
    public final int stateCode;
    public final String pageName;
    public final String pageRefer;

    @Nullable
    public final String currPageName;
    @Nullable
    public final String prevPageName;
    @Nullable
    public final String currPagePath;
    @Nullable
    public final String prevPagePath;
    /**
     * The constructor keeps the caller's map reference, so later changes to that map show up in
     * events filled from this state.
     */
    @Nullable
    public final Map<String ,Object> extras;

    public ActivityState(int stateCode,
                         String pageName,
                         String pageRefer,
                         @Nullable String currPageName,
                         @Nullable String prevPageName,
                         @Nullable String currPagePath,
                         @Nullable String prevPagePath,
                         @Nullable Map<String ,Object> extras) {
        this.stateCode = stateCode;
        this.pageName = pageName;
        this.pageRefer = pageRefer;
        this.currPageName = currPageName;
        this.prevPageName = prevPageName;
        this.currPagePath = currPagePath;
        this.prevPagePath = prevPagePath;
        this.extras = extras;
    }

    @Override
    public String toString() {
        // Prints only the current and previous page name and path pairs; stateCode, pageName,
        // pageRefer and extras are left out.
        return StringUtils.format("curr:[%s, %s], prev:[%s, %s]",
                currPageName, currPagePath, prevPageName, prevPagePath);
    }
}
