/*
 * Holds the content of one share: title, request URL, head image, description, share URL,
 * mini-program path and id, channel, type, extra text, image URL list, share id and page tag.
 * HybridBridge fills it by parsing page JSON, and the Gson annotation maps one JSON key to a
 * field. Other code can fill it through the constructors and setters. It is Serializable, but the
 * attached view is held only through a transient weak reference, so the view is never serialized
 * and may be gone when read.
 */
package com.cydetec.common.vr.bridge;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class ShareEntity implements Serializable {

    private static final long serialVersionUID = -5256704943567100512L;

    public ShareEntity() {
    }

    /**
     * Sets only the four core text fields; the other strings and the image list stay null, and
     * shareType stays 0.
     */
    public ShareEntity(String articleTitle, String requestUrl, String headImageUrl, String articleDescription) {
        this.articleTitle = articleTitle;
        this.requestUrl = requestUrl;
        this.headImageUrl = headImageUrl;
        this.articleDescription = articleDescription;
    }

    /**
     * Adds the share URL and mini-program fields to the core four; channel, imageUrls, extra,
     * shareId and pageTag stay unset.
     */
    public ShareEntity(String articleTitle, String requestUrl, String headImageUrl, String articleDescription, String shareUrl,
                       String miniProgramPath, String miniProgramId) {
        this.articleTitle = articleTitle;
        this.requestUrl = requestUrl;
        this.headImageUrl = headImageUrl;
        this.articleDescription = articleDescription;
        this.shareUrl = shareUrl;
        this.miniProgramPath = miniProgramPath;
        this.miniProgramId = miniProgramId;
    }

    /**
     * Returns the same field as getArticleTitle. The pairs getRequestUrl/getShareRequestUrl,
     * getHeadImageUrl/getShareHeadImageUrl and getDescription/getArticleDescription likewise each
     * read one field.
     */
    public String getTitle() {
        return articleTitle;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getDescription() {
        return articleDescription;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getChannel() {
        return channel;
    }

    private String channel;

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * May be null when neither the JSON nor a setter supplied it.
     */
    private List<String> imageUrls;        //图片url列表

    private String miniProgramPath;


    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    private String pageTag;

    private String miniProgramId;

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    private String extra;
    /**
     * A primitive, so it reads 0 when absent from the JSON or from the constructor arguments.
     */
    private int shareType;

    private String articleTitle;

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    private String shareId;     //分享id

    private String requestUrl;

    private String headImageUrl;

    /**
     * Gson fills this field from the JSON key "articleDiscription", spelled as shown; a payload
     * keyed "articleDescription" leaves it null.
     */
    @SerializedName("articleDiscription")
    private String articleDescription;

    private String shareUrl;

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getShareRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getShareHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getArticleDescription() {
        return articleDescription;
    }

    public void setArticleDescription(String articleDescription) {
        this.articleDescription = articleDescription;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Holds the view only weakly, so this entity does not keep the view in memory.
     */
    public void setView(View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    /**
     * Returns null both when no view was ever set and when the view has since been collected.
     */
    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @com.cydetec.common.vr.json.exclusion.SkipField
    private transient WeakReference<View> viewRef;    //view对象弱引用

    @Override
    public String toString() {
        return "SharePublicEntity{" +
                "articleTitle='" + articleTitle + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", articleDescription='" + articleDescription + '\'' +
                '}';
    }
}
