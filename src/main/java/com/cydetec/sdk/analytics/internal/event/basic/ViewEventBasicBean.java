/*
 * Extends an EventBasicBean with view identity: item id, xpath, element id, list position, the
 * TextView text as title, and optional JSON extras. fillEventInfo delegates to the base bean
 * first, then adds the view keys to eventData. The layout depends on AnalyticsSdk.isSdkEnabled:
 * when disabled, it uses "location" and a nested "extra" object; when enabled, it uses
 * "click_position" and flattens the extras to the top level.
 */
package com.cydetec.sdk.analytics.internal.event.basic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cydetec.common.utils.json.JsonUtils;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.event.EventItem;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;
import com.cydetec.sdk.analytics.internal.view.ViewIdExtractor;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

import java.util.Locale;
import java.util.Map;

/**
 * 事件基本属性抽象
 */
public class ViewEventBasicBean implements EventItem {
    public static final String TAG = "ViewEventBasicBean";

    public final EventBasicBean basicBean;
    public final String xpath;
    public final String eleid;
    public final int position;
    public final String title;

    public final String itemId;
    public final JsonObject extras;

    /**
     * Item-id-only form: there is no view, so xpath, eleid and title are null. Empty extras are
     * stored as null.
     */
    public ViewEventBasicBean(@NonNull EventBasicBean basicBean, String itemId, @Nullable JsonObject extras) {
        this.basicBean = basicBean;
        this.itemId = itemId;
        this.eleid = null;
        this.xpath = null;
        // -1 means "no list position"; fillEventInfo then omits the position key.
        this.position = -1;
        this.title = null;
        this.extras = !GsonUtils.isEmptyJson(extras) ? GsonUtils.copyJsonElement(extras) : null;
    }

    /**
     * A null viewIdInfo yields the same empty view fields as the item-id constructor.
     */
    public ViewEventBasicBean(@NonNull EventBasicBean basicBean, @Nullable ViewIdExtractor.ViewIdInfo viewIdInfo, @Nullable JsonObject extras) {
        this.basicBean = basicBean;
        this.extras = GsonUtils.isEmptyJson(extras) ? null : GsonUtils.copyJsonElement(extras);

        if(viewIdInfo != null) {
            this.itemId = viewIdInfo.mItemId;
            this.xpath = viewIdInfo.mXPath;
            this.eleid = viewIdInfo.mViewId;
            this.position = viewIdInfo.mIndexInList;
            // The title is read once here, so later text changes on the view are not reflected.
            // Non-TextView views get no title.
            if(viewIdInfo.mView instanceof TextView) {
                title = ((TextView)viewIdInfo.mView).getText().toString();
            } else {
                this.title = null;
            }
        } else {
            this.itemId = null;
            this.xpath = null;
            this.eleid = null;
            this.position = -1;
            this.title = null;
        }
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the %d output independent of the device locale.
        return String.format(Locale.ROOT, "id:%s, xpath:%s, title:%s, index:%d, %s, extras: %s",
                itemId,
                xpath,
                title,
                position,
                basicBean.toString(),
                JsonUtils.toJson(extras));
    }

    /** 填充事件的基本属性*/
    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean analyticsEventBean) {
        // Base fields go first. Unlike the base bean, this method needs eventData to be non-null.
        basicBean.fillEventInfo(analyticsEventBean);

        // Gson stores null values as JsonNull, so item_id, xpath and eleid are always present,
        // even when empty.
        analyticsEventBean.eventData.addProperty(KEY_ITEM_ID, itemId);
        analyticsEventBean.eventData.addProperty(KEY_XPATH, xpath);
        analyticsEventBean.eventData.addProperty(KEY_ELEID, eleid);
        if(!TextUtils.isEmpty(title)) {
            analyticsEventBean.eventData.addProperty(KEY_TITLE, title);
        }

        if(!AnalyticsSdk.isSdkEnabled()) {
            if(position != -1) {
                analyticsEventBean.eventData.addProperty(KEY_LOCATION, position);
            }
            // Gson's add with a null value stores JsonNull, so "extra" is present as null when
            // there are no extras.
            analyticsEventBean.eventData.add(KEY_EXTRA, extras);
        } else {
            if(position != -1) {
                analyticsEventBean.eventData.addProperty(KEY_CLICK_POSITION, position);
            }

            // Extras are added after the view keys and the base bean's tracking_ver, so same-named
            // extras replace them. For example, extras {"xpath":"a"} replaces the view's xpath.
            if(extras != null) {
                // 将extras扁平化存储在event_data中
                try {
                    for (Map.Entry<String, JsonElement> entry : extras.entrySet()) {
                        analyticsEventBean.eventData.add(entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsLog.error(TAG, "fillAnalyticsEventField e:" + e);
                }
            }
        }
    }

    /**
     * KEY_EXTRA and KEY_LOCATION are written only when the SDK is disabled.
     */
    private static final String KEY_EXTRA = "extra";

    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_XPATH = "xpath";

    private static final String KEY_TITLE = "title";
    private static final String KEY_LOCATION = "location";

    /**
     * Written instead of "location" when the SDK is enabled.
     */
    public static final String KEY_CLICK_POSITION = "click_position";

    public static final String KEY_ELEID = "eleid";
}
