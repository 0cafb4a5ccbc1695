/*
 * Fills a house-card view with a listing's title, description, price and image, and can also fill
 * up to two action buttons. bindHouseCard sets the text and image first. Only for a message of
 * type 1 does it pass the card's buttons to bindButtons, which filters them against the current
 * user id from VrSdkManager and shows zero, one or two of the holder's button views. bindButton
 * styles each chosen button and sets or clears its click listener. HouseCardHolder looks up the
 * views once from an Activity, and the same holder is used for each bind.
 */
package com.cydetec.common.vr.bean;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.daikan.VrSdkManager;
import com.cydetec.common.vr.util.HouseOrientationFormatter;
import com.cydetec.common.vr.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：绑定房源卡片消息数据
 */

public class HouseCardBinder {
    /**
     * @param msg           如果不需要添加按钮点击事件，msg传null
     */
    public static void bindHouseCard(@NonNull Context context, @NonNull HouseCardHolder holder, @NonNull SecondHandHouseCardBean houseCardData, Msg msg, ConvBean convBean, @DrawableRes int placeholder) {
        // When msg is null or its type is not 1, bindButtons is never reached, so the button
        // container, divider and buttons keep whatever visibility an earlier bind left.
        holder.mTitleTextView.setText(houseCardData.houseName);
        String descText = com.cydetec.common.vr.util.HouseUtils.formatHouseDescription(context, houseCardData);
        holder.description.setText(descText);

        String price = com.cydetec.common.vr.util.HouseUtils.formatPrice(context, houseCardData.houseType, houseCardData.price, houseCardData.price_text);
        holder.priceTag.setText(price);
        com.cydetec.common.vr.util.ImageLoader.loadImage(context, houseCardData.houseImgUrl, placeholder, placeholder, holder.houseImage);

        if (msg != null && msg.getMsgType() == 1) {
            bindButtons(context, holder, houseCardData.buttons, msg, convBean);
        }
    }

    private static void bindButtons(@NonNull Context context, @NonNull HouseCardHolder holder, List<SecondHandHouseCardBean.HouseButton> buttons, Msg msg, ConvBean convBean) {
        // An empty button list hides both the container and the divider.
        if (com.cydetec.common.utils.collection.CollectionUtils.isEmpty(buttons)) {
            holder.buttonContainer.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            List<Integer> pos = new ArrayList<>(2);
            String uid = null;
            // Without user info, uid stays null, no button is selected below, and the button area
            // is hidden.
            if (VrSdkManager.getStaticUserInfo() == null) {
                uid = null;
            } else {
                uid = VrSdkManager.getStaticUserInfo().getUserId();
            }
            if (!TextUtils.isEmpty(uid)) {
                int count = 0;
                // Scans in list order and picks at most two buttons. A button qualifies when it is
                // non-null, has text, and its link is empty or equals the user id. Example: with
                // uid "u1" and buttons [text "A" with no link, no text, text "C" with link "u2",
                // text "D" with link "u1"], pos becomes [0, 3], so A goes to button1 and D to
                // button2.
                for (int i = 0; i < buttons.size() && count < 2; i++) {
                    SecondHandHouseCardBean.HouseButton button = buttons.get(i);
                    if (button != null && !TextUtils.isEmpty(button.text) && (TextUtils.isEmpty(button.link) || TextUtils.equals(button.link, uid))) {
                        pos.add(i);
                        count++;
                    }
                }
            }
            // pos holds indices into buttons, not the buttons themselves, so
            // buttons.get(pos.get(n)) fetches each chosen entry.
            if (pos.size() == 0) {
                holder.buttonContainer.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                // Container and divider are made visible again here because an earlier bind may
                // have hidden them.
                holder.buttonContainer.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);

                holder.button1.setVisibility(View.VISIBLE);
                bindButton(context, buttons.get(pos.get(0)), msg, convBean, holder.button1);

                if (pos.size() > 1) {
                    holder.button2.setVisibility(View.VISIBLE);
                    bindButton(context, buttons.get(pos.get(1)), msg, convBean, holder.button2);
                } else {
                    // Hides the second button when only one qualified, so a label from a previous
                    // bind doesn't show.
                    holder.button2.setVisibility(View.GONE);
                }
            }
        }
    }

    private static void bindButton(@NonNull final Context context, SecondHandHouseCardBean.HouseButton button, final Msg msg, final ConvBean convBean, TextView textView) {
        // Every button gets the same text color, taken from one color resource.
        textView.setTextColor(context.getResources().getColor(AppResources.ColorRes.cl_chatui_override_main_bg_color));
        // Button text passes through HouseOrientationFormatter.format before it is shown.
        textView.setText(HouseOrientationFormatter.format(button.text));
        if (null == msg) {
            // 无消息时不设置点击事件
            return;
        }

        if (TextUtils.isEmpty(button.action)) {
            // Clearing the listener removes any listener that an earlier bind set on this view.
            textView.setOnClickListener(null);
        } else {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public static class HouseCardHolder {
        final ImageView houseImage;
        final TextView mTitleTextView;
        final TextView description;
        final TextView priceTag;
        final View divider;
        final LinearLayout buttonContainer;
        final TextView button1;
        final TextView button2;

        /**
         * Each view is found from the Activity by resource id and then cast; a view of another
         * type throws ClassCastException here, when the holder is built.
         */
        public HouseCardHolder(@NonNull Activity activity) {
            houseImage = (ImageView) ViewUtils.findView(activity, AppResources.IdRes2.iv_second_hand_house_image);
            mTitleTextView = (TextView) ViewUtils.findView(activity, AppResources.IdRes2.tv_house_source_title);
            description = (TextView) ViewUtils.findView(activity, AppResources.IdRes2.tv_house_source_description);
            priceTag = (TextView) ViewUtils.findView(activity, AppResources.IdRes2.tv_house_source_price_tag);
            divider = ViewUtils.findView(activity, AppResources.IdRes2.divider);
            buttonContainer = (LinearLayout) ViewUtils.findView(activity, AppResources.IdRes2.ll_button_container);
            button1 = (TextView) ViewUtils.findView(activity, AppResources.IdRes2.btn_action_1);
            button2 = (TextView) ViewUtils.findView(activity, AppResources.IdRes2.btn_action_2);
        }
    }
}
