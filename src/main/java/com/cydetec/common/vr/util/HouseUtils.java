/*
 * Turns house prices and layout fields into display strings using the app's unit string resources.
 * formatPrice chooses sale or rent formatting by business type. For other types it falls back to
 * the supplied display price or the raw number.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.bean.SecondHandHouseCardBean;

import java.text.DecimalFormat;

public class HouseUtils {

    private static final int TEN_THOUSAND = 10000;
    private static final int THOUSAND = 1000;
    private static final int HUNDRED = 100;
    private static final int TEN = 10;

    private static final String TAG = "HouseUtil";

    /**
     * 价格的格式化显示：类型1按出售价格处理，类型2、3按租金处理，
     * 其他类型优先使用传入的展示价格
     */
    public static String formatPrice(@NonNull Context context, int bizType, double price, String displayPrice) {
        switch (bizType) {
            case 1:
                return formatSalePrice(context, price);
            case 2:
            case 3:
                return formatRentPrice(context, price);
            default:
                if (TextUtils.isEmpty(displayPrice)) {
                    // An unknown type with no display text logs an error and returns the raw
                    // double as text, for example "1234.5".
                    Log.e(TAG, "unknown house type = " + bizType);
                    return String.valueOf(price);
                } else {
                    return displayPrice;
                }
        }
    }

    /**
     * 获取户型描述字符
     */
    public static String formatHouseDescription(Context context, SecondHandHouseCardBean content) {
        // The area is rounded to a whole number, and the orientation goes through
        // HouseOrientationFormatter before the format resource is filled.
        return context.getString(R.string.cl_chatui_chat_msg_house_card_house_description,
                                 content.houseBedroomCount,
                                 content.houseHallCount,
                                 Math.round(content.area),
                                 HouseOrientationFormatter.format(content.orientation));
    }

    /**
     * Below 10000, the price is rounded to an integer with the plain unit. From 10000 up to
     * 10000², it is divided by 10000 with up to two decimals, so 123456 gives "12.35", and exactly
     * 100000000 gives "10000". Above that, it is divided by 10000² and rounded to two decimals, so
     * 250000000 gives "2.5" with the big unit.
     */
    private static String formatSalePrice(@NonNull Context context, double price) {
        if (price >= TEN_THOUSAND) {
            // 大于10000万的时候，保留两位小数，单位为亿
            if (price / TEN_THOUSAND > TEN_THOUSAND) {
                DecimalFormat df = new DecimalFormat(".##");
                double yi = (double) Math.round(price / TEN_THOUSAND / HUNDRED) / HUNDRED;
                return df.format(yi) + context.getString(R.string.cl_chatui_unit_sell_price_big);
            } else {
                // 不小于1万时，最多保留两位小数，单位为万
                DecimalFormat df = new DecimalFormat("0.##");
                double w = price / TEN_THOUSAND;
                return df.format(w) + context.getString(R.string.cl_chatui_unit_sell_price);
            }
        } else {
            return Math.round(price) + context.getString(R.string.cl_chatui_unit_price);
        }
    }

    /**
     * The boundary here is strict, so exactly 10000 stays in the small unit as "10000". Above it,
     * the price is divided by 10000 and rounded to two decimals. 15000 gives 1.5, shown as "1.5",
     * and 20000 gives 2.0, shown as "2" through the int cast.
     */
    private static String formatRentPrice(@NonNull Context context, double price) {
        if (price > TEN_THOUSAND) {
            //大于10000元，保留最多两位小数，单位为万元
            double result = Math.round(price / TEN_THOUSAND * HUNDRED) / (double) HUNDRED;
            if (result - (int) result == 0) {
                //当结果为整数，不显示.00
                return (int) result + context.getString(R.string.cl_chatui_unit_rent_price_big);
            } else {
                return result + context.getString(R.string.cl_chatui_unit_rent_price_big);
            }
        } else {
            //小于10000元时，不做小数处理
            return Math.round(price) + context.getString(R.string.cl_chatui_unit_rent_price);
        }
    }
}
