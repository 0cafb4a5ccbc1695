/*
 * Static helpers that attach analytics metadata to a View through tags, contentDescription, and
 * reflection on page annotations. Exposure state, expose id, view path and version sit under fixed
 * negative tag keys from -9005 to -9008. Item id, associated id and extra JSON use resource ids
 * from AnalyticsResources. setDigV2Param writes item id, associated id, exposure and version "2.0"
 * in one call. Getters return "" or null when a tag is missing. getEventExtra creates and stores
 * an empty JsonObject on first access, so later callers share that object.
 */
package com.cydetec.sdk.analytics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.cydetec.sdk.analytics.AnalyticsResources;
import com.cydetec.sdk.analytics.annotation.InheritedPageName;
import com.cydetec.sdk.analytics.annotation.PageName;
import com.cydetec.sdk.analytics.callback.ItemJsonProvider;
import com.cydetec.sdk.analytics.callback.PropertyProvider;
import com.cydetec.sdk.analytics.internal.adapter.AdapterTracker;

import java.lang.annotation.Annotation;
import java.util.Map;

public class ViewUtils {
    /**
     * Incremented on every exposure, giving ids that end in 0, 1, 2 and so on in call order.
     */
    private static int exposeIdCounter = 0;

    private ViewUtils() {
        // Throwing here also blocks reflective instantiation, not just normal construction.
        throw new AssertionError("No instance");
    }

    private static String nextExposeId() {
        // Post-increment: the first id is "DIG_2.0_EXPOSE_ID_0", and the next ends in 1.
        return "DIG_2.0_EXPOSE_ID_" + (exposeIdCounter++);
    }

    public static boolean isDebuggable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Any exception while reading the application info falls through to false.
            return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Throwable e) {
            //ignore
        }
        return false;
    }

    public static void setDigV2Param(@NonNull View view, @NonNull String argItemId
            , @Nullable String argAssociatedId, boolean exposed) {
        // Empty ids are skipped, so an item id or associated id already on the view is kept, while
        // exposure and version are always overwritten.
        if (!TextUtils.isEmpty(argItemId)) {
            ViewUtils.setItemId(view, argItemId);
        }
        if (!TextUtils.isEmpty(argAssociatedId)) {
            ViewUtils.setAssociatedId(view, argAssociatedId);
        }
        ViewUtils.setExposed(view, exposed);
        ViewUtils.setDigVersion(view, "2.0");

        // Checked here so the message string is built only when logging is on.
        if (AnalyticsLog.enabled) {
            AnalyticsLog.info("", "setViewDigV2Param: " + "itemId:" + argItemId + ";eleId:"
                    + argAssociatedId + ";exposed:" + exposed);
        }
    }

    // 曝光状态存于 tag -9005
    public static boolean isExposed(@NonNull View view) {
        Object viewExposed = view.getTag(-9005);
        // A missing tag or any non-Boolean value counts as not exposed.
        if (null != viewExposed && viewExposed instanceof Boolean) {
            return (boolean) viewExposed;
        } else {
            return false;
        }
    }


    public static void setExposed(@NonNull View view, boolean exposed) {
        // Each true call creates a new expose id, so exposing the same view again replaces its
        // earlier id. A false call clears the flag but leaves the last id in tag -9007.
        if (exposed) {
            //曝光
            view.setTag(-9005, exposed);
            view.setTag(-9007, nextExposeId());
        } else {
            view.setTag(-9005, null);
        }
    }

    public static String getExposeId(@NonNull View view) {
        // Despite @NonNull, a null view is accepted and treated like a missing id.
        if (view == null) return "";
        Object exposeId = view.getTag(-9007);
        if (null != exposeId) {
            // The cast assumes only strings are stored under -9007, which is what setExposed
            // writes.
            return (String) exposeId;
        }
        return "";
    }

    public static void setViewPath(@NonNull View view, String path) {
        view.setTag(-9008, path);
    }

    @Nullable
    public static String getViewPath(@NonNull View view) {
        if (view == null) return "";
        Object path = view.getTag(-9008);
        if (null != path) {
            return (String) path;
        }
        return "";
    }

    /**
     * The version is written even when exposed is false.
     */
    public static void setExposedWithId(@NonNull View view, boolean exposed, String version) {
        setExposed(view, exposed);
        setDigVersion(view, version);
    }

    public static void setDigVersion(@NonNull View view, String version) {
        view.setTag(-9006, version);
    }

    //获取版本号
    @Nullable
    public static String getDigVersion(@NonNull View view) {
        Object result = view.getTag(-9006);
        if (null != result) {
            // Any stored object goes through String.valueOf, so a tag that is not a String still
            // yields text.
            return String.valueOf(result);
        }
        return null;
    }

    public static void setItemId(@NonNull View view, CharSequence itemId) {
        // The id is stored both as contentDescription and as a tag. getItemId reads
        // contentDescription first, so changing the description later changes the reported item
        // id.
        view.setContentDescription(itemId);
        view.setTag(AnalyticsResources.Ids.analytics_sdk_view_item_id, itemId);
    }

    public static CharSequence getItemId(@NonNull View view) {
        CharSequence itemId = view.getContentDescription();
        // Falls back to the tag only when contentDescription is null or empty; if the tag is also
        // missing, that empty or null description is returned.
        if (TextUtils.isEmpty(itemId)) {
            Object tagId = view.getTag(AnalyticsResources.Ids.analytics_sdk_view_item_id);
            if (tagId != null) {
                itemId = (CharSequence) tagId;
            }
        }
        return itemId;
    }

    public static void setAssociatedId(@NonNull View view, String associatedId) {
        view.setTag(AnalyticsResources.Ids.analytics_sdk_view_associated_id, associatedId);
    }

    public static String getAssociatedId(@NonNull View view) {
        // The cast assumes the tag holds a String, as setAssociatedId stores.
        return view.getTag(AnalyticsResources.Ids.analytics_sdk_view_associated_id) != null ?
                (String) view.getTag(AnalyticsResources.Ids.analytics_sdk_view_associated_id) : null;
    }

    public static @NonNull
    JsonObject getEventExtra(@NonNull View view) {
        // A null view gets a new detached object, so anything written to it is not kept.
        if (view == null) {
            return new JsonObject();
        }
        Object object = view.getTag(AnalyticsResources.Ids.analytics_sdk_event_extra);

        if (object instanceof JsonObject) {
            return (JsonObject) object;
        }

        // A missing value, or any value that is not a JsonObject, is replaced. The returned object
        // then becomes the view's shared extra for later calls.
        JsonObject result = new JsonObject();
        view.setTag(AnalyticsResources.Ids.analytics_sdk_event_extra, result);
        return result;
    }

    @Nullable
    public static JsonObject getExtraJson(@Nullable Object data, int position) {
        // Data that does not implement ItemJsonProvider yields null.
        if (data instanceof ItemJsonProvider) {
            return ((ItemJsonProvider) data).getItemJson(position);
        }
        return null;
    }

    @Nullable
    public static Map<String, Object> getExtraMap(@Nullable Object data) {
        if (data instanceof PropertyProvider) {
            return ((PropertyProvider) data).getExtraParams();
        }
        return null;
    }

    @Nullable
    public static String getClassPageId(@NonNull Class<?> viewClazz) {
        // Returns the @PageName value found by reflection on the given class, or null if there is
        // none.
        final Annotation annotation = viewClazz.getAnnotation(PageName.class);
        if (annotation != null && annotation instanceof PageName) {
            return ((PageName) annotation).value();
        }
        return null;
    }

    @Nullable
    public static String getClassEventId(@NonNull Class<?> viewClazz) {
        // Reads @InheritedPageName, not @PageName, and returns null when it is absent.
        final Annotation annotation = viewClazz.getAnnotation(InheritedPageName.class);
        if (annotation != null && annotation instanceof InheritedPageName) {
            return ((InheritedPageName) annotation).value();
        }
        return null;
    }

    @Nullable
    public static ScrollListener getScrollListener(@NonNull ScrollView view) {
        // Delegates the lookup to the AdapterTracker singleton.
        return AdapterTracker.getInstance().getScrollListener(view);
    }

}
