/*
 * Builds one carrier entry per active SIM, holding its operator code and, for the listed codes,
 * the carrier name. The ids come from SubscriptionManager on Android 5.1 and later, only when
 * READ_PHONE_STATE is granted, and on older releases from a query of the telephony siminfo content
 * provider. collectSimInfo then gets each id's operator code by calling
 * TelephonyManager.getSimOperator(int) through reflection and maps that code to a name.
 */
package com.ke.httpserver.collector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQCommonDataBean;
import com.qihoo360.replugin.a_2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LJQSimInfoCollector {
    /**
     * 通过 telephonyManager 获取运营商信息的方法名
     */
    private static final String FUN_SIM_OPERATOR = "getSimOperator";
    /**
     * Used for the permission check, the system services and the content resolver.
     */
    private Context mContext;

    public LJQSimInfoCollector(Context context) {
        mContext = context;
    }

    @SuppressLint("MissingPermission")
    private List<String> initSimCount() {
        List<String> simIds = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!LJQSysUtil.checkPermissions(mContext, Manifest.permission.READ_PHONE_STATE)) {
                //当前存在权限问题，直接返回空数据
                return null;
            }
            SubscriptionManager mSubscriptionManager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (mSubscriptionManager != null) {
                try {
                    mSubscriptionManager.getActiveSubscriptionInfoCountMax();
                    mSubscriptionManager.getActiveSubscriptionInfoCount();
                    List<SubscriptionInfo> subscriptionInfoList = mSubscriptionManager.getActiveSubscriptionInfoList();
                    if (subscriptionInfoList != null) {
                        for (SubscriptionInfo info : subscriptionInfoList) {
                            simIds.add(info.getSubscriptionId() + "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Below Android 5.1 there is no permission check; ids come from the content provider
            // instead.
            simIds = initSimIDsByReadFile();
        }
        return simIds;
    }

    private List<String> initSimIDsByReadFile() {
        List<String> subIds = new ArrayList<>();
        Uri uri = Uri.parse("content://telephony/siminfo");
        mContext.getContentResolver();
        // Of the projected columns only _id and sim_id are read below.
        String[] projection = new String[]{"_id", "icc_id", "sim_id", "display_name", "carrier_name", "name_source",
                "color", "number", "display_number_format", "data_roaming", "mcc", "mnc"};

        Cursor cursor = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), uri, projection, null, null, null);
        try {
            if (cursor != null) {
                // Keeps the _id of each row whose sim_id parses to zero or more: "0" or "1" keeps
                // the row, "-1" skips it. A null or non-numeric sim_id throws out of the method,
                // though the finally block still closes the cursor.
                while (cursor.moveToNext()) {
                    String sub_id = cursor.getString(cursor.getColumnIndex("_id"));
                    int simId = Integer.valueOf(cursor.getString(cursor.getColumnIndex("sim_id")));
                    if (simId >= 0) {
                        subIds.add(sub_id);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return subIds;
    }

    public List<LJQCommonDataBean.LJQCarrierBean> collectSimInfo() {
        List<String> subIds = initSimCount();
        List<LJQCommonDataBean.LJQCarrierBean> result = new ArrayList<>();
        // Both a null list (no permission) and an empty list give an empty result, never null.
        if (null == subIds || subIds.size() <= 0) {
            return result;
        }
        for (String id : subIds) {
            LJQCommonDataBean.LJQCarrierBean carrierBean = new LJQCommonDataBean.LJQCarrierBean();

            // The id string is parsed and passed as the int argument of getSimOperator(int);
            // depending on the branch in initSimCount it is a subscription id or a siminfo _id,
            // and a non-numeric id would throw here.
            carrierBean.code = getOperatorBySlot(mContext, FUN_SIM_OPERATOR, Integer.valueOf(id));
            // The emptiness check keeps a null code out of the string switch. Codes not listed
            // keep name null, but the entry is still added with its code.
            if (!TextUtils.isEmpty(carrierBean.code)) {
                switch (carrierBean.code) {
                    case "46000":
                    case "46002":
                    case "46007":
                    case "46008":
                        carrierBean.name = "中国移动";
                        break;
                    case "46001":
                    case "46006":
                    case "46009":
                        carrierBean.name = "中国联通";
                        break;
                    case "46003":
                    case "46005":
                    case "46011":
                        carrierBean.name = "中国电信";
                        break;
                }
            }
            LJQTools.i("name = " + carrierBean.name + " , code = " + carrierBean.code);
            result.add(carrierBean);
        }
        return result;
    }

    /**
     * Looks up a public method with one int parameter by name on the TelephonyManager's runtime
     * class and returns its result as a string. Any failure to find or call it is printed and
     * gives null, as does a null return value.
     */
    private String getOperatorBySlot(Context context, String predictedMethodName, int slotId) {
        String result = null;
        TelephonyManager mTelephonyManager =
                (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> telephonyClass = Class.forName(mTelephonyManager.getClass().getName());
            Method method = telephonyClass.getMethod(predictedMethodName, int.class);
            Object value = method
                    .invoke(mTelephonyManager, slotId);
            if (value != null) {
                result = value.toString();
                return result;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
