/*
 * Loads user avatars into ImageViews through ImageLoader, using circle or center crop. A default
 * drawable is set when the URL is empty and is passed in both drawable slots of the load. It also
 * picks the conversation partner for the current user from a ConvBean's members.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.cydetec.common.vr.R;
import com.cydetec.common.vr.bean.ConvBean;
import com.cydetec.common.vr.bean.ShortUserInfo;
import com.cydetec.common.vr.daikan.VrSdkManager;

public class AvatarUtils {

    /**
     * One instance of each crop transformation is shared by every load.
     */
    private static final CircleCrop CIRCLE_CROP = new CircleCrop();
    private static final CenterCrop CENTER_CROP = new CenterCrop();

    /**
     * A null or empty url sets the default drawable directly and starts no load. Otherwise
     * isCircle selects circle or center crop, sized by the two dimension resources.
     */
    public static void loadAvatar(@NonNull Context context, @Nullable String url, @NonNull ImageView imageView, @DimenRes int widthId, @DimenRes int heightId, boolean isCircle) {
        int defaultResourceId = R.drawable.cl_chatui_img_default_avatar;
        //头像url为空时使用默认头像
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResourceId);
            return;
        }
        if (isCircle) {
            loadCircleAvatar(context, url, imageView, widthId, heightId, defaultResourceId);
        } else {
            ImageLoader.loadTransformed(context, url, CENTER_CROP, defaultResourceId, defaultResourceId, imageView, widthId, heightId);
        }
    }

    public static void loadCircleAvatar(@NonNull Context context, @Nullable String url, @NonNull ImageView imageView, @DimenRes int widthId, @DimenRes int heightId, @DrawableRes int resId) {

        ImageLoader.loadTransformed(
                context,
                url,
                CIRCLE_CROP,
                resId,
                resId,
                imageView,
                widthId, heightId);
    }

    /**
     * 查找会话对方的用户信息，如果没有找到，返回会话的第一个成员
     */
    public static ShortUserInfo findOtherUser(@Nullable String myUserId, @NonNull ConvBean convBean) {
        // A null or empty myUserId returns null rather than the first member.
        if (TextUtils.isEmpty(myUserId)) {
            return null;
        }

        if (convBean.members.isEmpty()) {
            return null;
        }

        // Returns the first member whose ucid differs from myUserId; a member with a null ucid
        // also counts as the other user.
        for (ShortUserInfo other : convBean.members) {
            if (!myUserId.equals(other.ucid)) {
                return other;
            }
        }

        // This is reached only when every member's ucid equals myUserId, for example when the
        // current user is the only member, who then gets themselves back.
        return convBean.members.get(0);
    }

    /**
     * 查找会话对方的用户信息，如果没有找到，返回会话的第一个成员
     */
    public static ShortUserInfo findOtherUserOfCurrent(@NonNull ConvBean convBean) {
        // When no static user info is available, currentUserId is null and findOtherUser returns
        // null.
        return findOtherUser(currentUserId(), convBean);
    }

    /**
     * 得到当前用户id
     */
    @Nullable
    public static String currentUserId() {
        StaticDataHelper.StaticData.UserInfo userInfo = VrSdkManager.getStaticUserInfo();
        return userInfo == null ? null : userInfo.userId;
    }

    /**
     * 得到用户名字
     */
    @Nullable
    public static String getDisplayName(@Nullable ShortUserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        // remark wins over name when it is non-empty; both may still be null.
        return TextUtils.isEmpty(userInfo.remark) ? userInfo.name : userInfo.remark;
    }
}
