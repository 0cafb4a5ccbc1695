package com.cydetec.common.vr.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.cydetec.common.vr.bean.SecondHandHouseCardBean;
import com.cydetec.common.vr.bridge.ShareEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HouseTextTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pricesDescriptionAndShareTextAreFormatted() {
        assertEquals("10000元", HouseUtils.formatPrice(context, 1, 9999.6, null));
        assertEquals("123.46万", HouseUtils.formatPrice(context, 1, 1234567, null));
        assertEquals("1.23亿", HouseUtils.formatPrice(context, 1, 123456789, null));
        assertEquals("1.23万元/月", HouseUtils.formatPrice(context, 2, 12345, null));
        assertEquals("2万元/月", HouseUtils.formatPrice(context, 3, 20000, null));
        assertEquals("10000元/月", HouseUtils.formatPrice(context, 2, 10000, null));
        assertEquals("面议", HouseUtils.formatPrice(context, 9, 0, "面议"));

        SecondHandHouseCardBean house = new SecondHandHouseCardBean();
        house.houseBedroomCount = 3;
        house.houseHallCount = 2;
        house.area = 89.6;
        house.orientation = " 南北 ";
        assertEquals("3 rooms 2 halls 90 m² 南北", HouseUtils.formatHouseDescription(context, house));
        house.orientation = null;
        assertEquals("3 rooms 2 halls 90 m² ", HouseUtils.formatHouseDescription(context, house));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper share = new ShareHelper(activity);
        assertEquals("Sunny flat: https://vr.example/tour/1?a=b&lianjiafrom=message (shared from Link)",
                share.buildShareContent(new ShareEntity("Sunny flat", "https://vr.example/tour/1?a=b", null, null), "lianjialink"));
        assertEquals("Sunny flat: https://vr.example/tour/1?lianjiafrom=message (shared from A+)",
                share.buildShareContent(new ShareEntity("Sunny flat", "https://vr.example/tour/1", null, null), null));
    }
}
