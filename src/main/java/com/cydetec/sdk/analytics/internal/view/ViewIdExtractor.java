/*
 * Builds a ViewIdInfo for a view from its content description, the id that ViewUtils associates
 * with it, a slash-joined path and a list position. Both the path and the position come from
 * getParentGroups, which collects ancestor ViewGroups root first and drops everything up to and
 * including the android.R.id.content container. Walking from the nearest parent outward, each path
 * segment names the child and its index. Inside an AdapterView or RecyclerView, that index is the
 * adapter position rather than the child index. RecyclerView is checked only when its support
 * class is present at runtime.
 */
package com.cydetec.sdk.analytics.internal.view;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.cydetec.sdk.analytics.internal.util.ViewNames;
import com.cydetec.sdk.analytics.util.AnalyticsLog;
import com.cydetec.sdk.analytics.util.ViewUtils;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Extracts identifying information for a view: content description, associated id,
 * XPath in the view hierarchy and position inside a list container.
 */
public class ViewIdExtractor {
    private static final String TAG = "ViewIdExtractor";
    public static final boolean HAS_RECYCLER_VIEW;

    static {
        // Probing with Class.forName lets the instanceof RecyclerView check be short-circuited
        // when the class is absent; resolving a missing class would throw NoClassDefFoundError.
        boolean exist;
        try {
            Class.forName("android.support.v7.widget.RecyclerView");
            exist = true;
        } catch (ClassNotFoundException e) {
            exist = false;
        }
        HAS_RECYCLER_VIEW = exist;
    }

    /**
     * For given view, find its identifier in parent group and store in ViewIdInfo
     *
     * @param view the view to be extracted
     * @return view identifier info
     */
    @NonNull
    public static ViewIdInfo extractViewId(@NonNull final View view) {
        final CharSequence contentDescription = getContentDescription(view);

        String xPath = null;
        int indexInList = ViewIdInfo.NO_INDEX;
        // Parents are ordered root first, so iterating backwards walks from the nearest parent
        // outward. The first list container that knows the position of the view, or of one of its
        // ancestor rows, sets indexInList. It stays NO_INDEX when no container does.
        final LinkedList<ViewGroup> parentGroups = getParentGroups(view);
        ListIterator<ViewGroup> it = parentGroups.listIterator(parentGroups.size());
        View child = view;
        while (it.hasPrevious()) {
            ViewGroup parent = it.previous();
            indexInList = getPositionInGroup(parent, child);
            if (indexInList != ViewIdInfo.NO_INDEX) {
                break;
            }
            child = parent;
        }

        // The path uses the whole trimmed parent list, regardless of where the index search above
        // stopped.
        xPath = buildXPath(parentGroups, view);
        final String viewId = ViewUtils.getAssociatedId(view);

        ViewIdInfo viewIdInfo = new ViewIdInfo(view,
            contentDescription != null ? contentDescription.toString() : null,
            viewId, xPath, indexInList);

        return viewIdInfo;
    }

    /**
     * Example: with trimmed parents [LinearLayout, ListView] and a TextView at child index 2 of a
     * ListView whose first visible position is 10, the result is
     * describe(LinearLayout)/describe(ListView)[0]/describe(TextView)[12], where describe stands
     * for ViewNames.describeView.
     */
    private static String buildXPath(LinkedList<ViewGroup> parentGroups, View child) {
        ViewGroup parent = null;
        final LinkedList<String> viewHierarchy = new LinkedList<>();
        ListIterator<ViewGroup> it = parentGroups.listIterator(parentGroups.size());
        while (it.hasPrevious()) {
            parent = it.previous();
            int positionInList = getPositionInGroup(parent, child);
            // -1 equals NO_INDEX, so non-list parents, and lists that cannot place the child, fall
            // back to the plain child index.
            if (positionInList == -1) {
                positionInList = parent.indexOfChild(child);
            }
            viewHierarchy.addFirst(appendIndex(ViewNames.describeView(child), positionInList));
            child = parent;
        }

        viewHierarchy.addFirst(topSegment(parent, child));

        return TextUtils.join("/", viewHierarchy);
    }

    /**
     * Uses the same steps as buildXPath, but gathers its own parent list starting from the given
     * view.
     */
    public static String getXPath(View view) {
        ViewGroup parent = null;
        final LinkedList<ViewGroup> parentGroups = getParentGroups(view);
        final LinkedList<String> viewHierarchy = new LinkedList<>();
        ListIterator<ViewGroup> it = parentGroups.listIterator(parentGroups.size());
        View child = view;
        while (it.hasPrevious()) {
            parent = it.previous();
            int positionInList = getPositionInGroup(parent, child);
            if (positionInList == -1) {
                positionInList = parent.indexOfChild(child);
            }
            viewHierarchy.addFirst(appendIndex(ViewNames.describeView(child), positionInList));
            child = parent;
        }

        viewHierarchy.addFirst(topSegment(parent, child));

        return TextUtils.join("/", viewHierarchy);
    }

    /**
     * With a parent, the outermost kept group is named without an index. With no kept parents, for
     * example when the view sits directly in the content container, the view itself is named with
     * its index in its direct parent.
     */
    private static String topSegment(ViewGroup parent, View child) {
        if (parent != null) {
            return ViewNames.describeView(parent);
        }
        ViewParent p = child != null ? child.getParent() : null;
        return p instanceof ViewGroup
            ? appendIndex(ViewNames.describeView(child), ((ViewGroup) p).indexOfChild(child))
            : ViewNames.describeView(child);
    }

    /**
     * For an AdapterView, the visible child index is offset by the first visible position, so row
     * 2 with first visible 10 gives 12. A RecyclerView result of -1 keeps NO_INDEX, and any
     * throwable is logged and also gives NO_INDEX.
     */
    private static int getPositionInGroup(ViewGroup parent, View child) {
        int indexInList = ViewIdInfo.NO_INDEX;
        try {
            if (parent instanceof AdapterView) {
                indexInList = parent.indexOfChild(child);
                if (indexInList != -1) {
                    indexInList += ((AdapterView) parent).getFirstVisiblePosition();
                }
            } else if (HAS_RECYCLER_VIEW && parent instanceof RecyclerView) {
                int pos = ((RecyclerView) parent).getChildAdapterPosition(child);
                if (pos != -1) indexInList = pos;
            }
        } catch (Throwable e) {
            AnalyticsLog.warn(TAG, "onBindViewHolder e:" + e);
        }
        return indexInList;
    }

    private static String appendIndex(String str, int position) {
        return str + "[" + position + "]";
    }

    private static LinkedList<ViewGroup> getParentGroups(@NonNull View child) {
        LinkedList<ViewGroup> parentGroups = new LinkedList<>();
        // A null view yields an empty list, so callers iterate nothing.
        if (child == null) {
            return parentGroups;
        }

        ViewParent nextParent = child.getParent();
        while (nextParent instanceof ViewGroup) {
            ViewGroup nextParentView = (ViewGroup) nextParent;
            parentGroups.addFirst(nextParentView);
            nextParent = nextParentView.getParent();
        }

        // For root-first parents [R, S, content, A, B], nextIndex after content is 3, so only [A,
        // B] remain.
        int ownContentIndex = -1;
        ListIterator<ViewGroup> it = parentGroups.listIterator();
        while (it.hasNext()) {
            if (it.next().getId() == android.R.id.content) {
                ownContentIndex = it.nextIndex();
                break;
            }
        }

        if (ownContentIndex > -1) {
            // The sublist is copied into a new list rather than returned as a view of
            // parentGroups.
            return new LinkedList<>(parentGroups.subList(ownContentIndex, parentGroups.size()));
        }

        return parentGroups;
    }

    private static CharSequence getContentDescription(@NonNull View v) {
        // A null view gives an empty description instead of null.
        if (v == null) {
            return "";
        }
        return v.getContentDescription();
    }

    /**
     * Immutable result of extractViewId; toString leaves out mView and mViewId.
     */
    public static class ViewIdInfo {
        public static final int NO_INDEX = -1;

        @NonNull
        public final View mView;

        /**
         * extractViewId fills this with the content description text, or null when the view has
         * none.
         */
        @Nullable
        public final String mItemId;

        @Nullable
        public final String mViewId;

        @Nullable
        public final String mXPath;

        /**
         * NO_INDEX when no enclosing list container reported a position.
         */
        @IntRange(from = NO_INDEX)
        public final int mIndexInList;

        public ViewIdInfo(@NonNull View view,
                          @Nullable String elementId,
                          @Nullable String viewId,
                          @Nullable String xPath,
                          @IntRange(from = NO_INDEX) int indexInList) {
            mView = view;
            mItemId = elementId;
            mViewId = viewId;
            mXPath = xPath;
            mIndexInList = indexInList;
        }

        @Override
        public String toString() {
            return "ViewIdInfo{" +
                "mItemId='" + mItemId + '\'' +
                ", mXPath='" + mXPath + '\'' +
                ", mIndexInList=" + mIndexInList +
                '}';
        }
    }
}
