/*
 * Builds the SMS share text for a house. The entity's request URL is tagged with a source
 * parameter, then the title, the formatted URL and a platform label fill the string resource
 * template, in that order. The helper keeps the activity only to read that resource.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.text.TextUtils;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.bridge.ShareEntity;

import java.util.Map;

/**
 * 分享辅助类
 */
public class ShareHelper {

    private static final String FROM_PARAM = "lianjiafrom";

    private static final String WECHAT = "wechat";

    private static final String TIMELINE = "timeline";

    private static final String WEIBO = "weibo";

    private static final String QQ = "qq";

    private static final String MESSAGE = "message";

    private Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 构造短信分享的内容
     */
    public String buildShareContent(ShareEntity shareEntity, String channel) {
        String sharePlatform;
        // The link is always tagged with the message source, whatever channel is passed.
        String url = appendQueryParam(shareEntity.getRequestUrl(), FROM_PARAM, MESSAGE);
        String title = shareEntity.getTitle();
        String shareMessageContent = activity.getString(AppResources.StringRes.house_sms_share_content);

        // Only the exact channel "lianjialink" yields "Link"; any other value, including null,
        // yields "A+".
        sharePlatform = TextUtils.equals(channel, "lianjialink") ? "Link" : "A+";

        return DisplayUtil.format(shareMessageContent,
                title, DisplayUtil.formatUrl(url), sharePlatform).toString();
    }

    /**
     * 增加urlQuery参数
     */
    private String appendQueryParam(String url, String param, String value) {
        if (TextUtils.isEmpty(url)) return "";

        // The separator depends on whether any pairs parse. So "x?" has no pairs and becomes
        // "x?lianjiafrom=message". An empty url returns "".
        Map<String, String> params = UrlUtils.getQueryParams(url);
        if (params == null || params.size() == 0) {
            return  url + (url.endsWith("?") ? "" : "?") + param + "=" + value;
        }
        // When pairs already exist, the parameter is appended after &, so "x?a=1" becomes
        // "x?a=1&lianjiafrom=message". An existing lianjiafrom is not removed first.
        return url + "&" + param + "=" + value;
    }
}
