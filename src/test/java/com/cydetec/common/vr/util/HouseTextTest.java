/*
 * Checks the text helpers behind house cards and sharing: HouseUtils price and description
 * formatting, ShareHelper's share text, and HouseCardBinder filling a card layout and choosing its
 * buttons, plus AvatarUtils' placeholder while an avatar loads. The first test only formats
 * strings. The second initialises VrSdk and gives the activity a layout containing the card's view
 * ids before binding.
 */
package com.cydetec.common.vr.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.HouseCardBinder;
import com.cydetec.common.vr.bean.Msg;
import com.cydetec.common.vr.bean.SecondHandHouseCardBean;
import com.cydetec.common.vr.bridge.ShareEntity;
import com.cydetec.common.vr.net.VrApiTest;

import org.junit.Test;
import testsupport.StandIn;
import testsupport.HostRouter;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HouseTextTest {

    /**
     * Application context used for resource lookups by the formatting helpers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pricesDescriptionAndShareTextAreFormatted() {
        // Type 1 prices: 9999.6 rounds to a whole 10000 and still shows in yuan, 1234567 is
        // divided by 10000 and kept to two places as 123.46, and 123456789 moves to the next unit
        // as 1.23.
        assertEquals("10000元", HouseUtils.formatPrice(context, 1, 9999.6, null));
        assertEquals("123.46万", HouseUtils.formatPrice(context, 1, 1234567, null));
        assertEquals("1.23亿", HouseUtils.formatPrice(context, 1, 123456789, null));
        // Types 2 and 3 add a monthly suffix: 12345 gives 1.23, 20000 gives 2 with no trailing
        // zeros, and exactly 10000 stays in yuan.
        assertEquals("1.23万元/月", HouseUtils.formatPrice(context, 2, 12345, null));
        assertEquals("2万元/月", HouseUtils.formatPrice(context, 3, 20000, null));
        assertEquals("10000元/月", HouseUtils.formatPrice(context, 2, 10000, null));
        // An unhandled type, 9 here, returns the text passed as the last argument.
        assertEquals("面议", HouseUtils.formatPrice(context, 9, 0, "面议"));

        SecondHandHouseCardBean house = new SecondHandHouseCardBean();
        house.houseBedroomCount = 3;
        house.houseHallCount = 2;
        house.area = 89.6;
        house.orientation = " 南北 ";
        // The area is rounded, so 89.6 becomes 90, and the orientation is trimmed; a null
        // orientation leaves the trailing space in place.
        assertEquals("3 rooms 2 halls 90 m² 南北", HouseUtils.formatHouseDescription(context, house));
        house.orientation = null;
        assertEquals("3 rooms 2 halls 90 m² ", HouseUtils.formatHouseDescription(context, house));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper share = new ShareHelper(activity);
        // The tracking parameter is joined with & when the URL already has a query and with ? when
        // it has none; the second argument picks the app name in the suffix, and null gives the
        // default one.
        assertEquals("Sunny flat: https://vr.example/tour/1?a=b&lianjiafrom=message (shared from Link)",
                share.buildShareContent(new ShareEntity("Sunny flat", "https://vr.example/tour/1?a=b", null, null), "lianjialink"));
        assertEquals("Sunny flat: https://vr.example/tour/1?lianjiafrom=message (shared from A+)",
                share.buildShareContent(new ShareEntity("Sunny flat", "https://vr.example/tour/1", null, null), null));
    }

    @Test
    public void houseCardBindsItsViewsAndAvatarsLoad() throws Exception {
        // Initialises VrSdk with the host router before the card is bound and avatars are loaded.
        VrSdk.initSdk(context, new HostRouter(VrApiTest.STATIC_DATA, "tok-9"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.cl_activity_msg_screen_prompt);

        SecondHandHouseCardBean house = new SecondHandHouseCardBean();
        house.houseName = "Sunny flat";
        house.houseType = 1;
        // 3456789 divided by 10000 shows on the card as 345.68.
        house.price = 3456789;
        house.houseBedroomCount = 2;
        house.houseHallCount = 1;
        house.area = 70;
        house.orientation = "南";
        // Three buttons for two slots: the one linked to 2002 is dropped, so the 1001 button moves
        // up into the second slot.
        house.buttons = new ArrayList<>();
        house.buttons.add(button("Call agent", null));
        house.buttons.add(button("Only for 2002", "2002"));
        house.buttons.add(button("Book a visit", "1001"));
        Msg msg = new Msg();
        msg.setMsgType(1);
        HouseCardBinder.bindHouseCard(activity, new HouseCardBinder.HouseCardHolder(activity), house, msg, null,
                R.drawable.cl_chatui_img_default_avatar);

        assertEquals("Sunny flat", text(activity, R.id.tv_house_source_title));
        assertEquals("2 rooms 1 halls 70 m² 南", text(activity, R.id.tv_house_source_description));
        assertEquals("345.68万", text(activity, R.id.tv_house_source_price_tag));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_button_container).getVisibility());
        assertEquals("Call agent", text(activity, R.id.btn_action_1));
        assertEquals("the button for another user is skipped", "Book a visit", text(activity, R.id.btn_action_2));

        // No URL: the default avatar at once; a URL: the default avatar while Glide loads it.
        ImageView avatar = new ImageView(activity);
        AvatarUtils.loadAvatar(activity, null, avatar, R.dimen.cl_chatui_dimen_50dp, R.dimen.cl_chatui_dimen_50dp, true);
        assertEquals(R.drawable.cl_chatui_img_default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        StandIn.start();
        ImageView loading = new ImageView(activity);
        AvatarUtils.loadAvatar(activity, "https://img.example/1001.png", loading, R.dimen.cl_chatui_dimen_50dp, R.dimen.cl_chatui_dimen_50dp, true);
        assertEquals(R.drawable.cl_chatui_img_default_avatar, shadowOf(loading.getDrawable()).getCreatedFromResId());
        // After StandIn.start, AvatarUtils reports 1001 as the current user, the same id as the
        // link on the button that was kept.
        assertEquals("1001", AvatarUtils.currentUserId());
    }

    /**
     * Builds a card button from a label and a link; the second test shows the link decides whether
     * the binder keeps the button.
     */
    private static SecondHandHouseCardBean.HouseButton button(String text, String link) {
        SecondHandHouseCardBean.HouseButton button = new SecondHandHouseCardBean.HouseButton();
        button.text = text;
        button.link = link;
        return button;
    }

    /**
     * The cast is unchecked, so the id must name a TextView in the activity's current content
     * view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
