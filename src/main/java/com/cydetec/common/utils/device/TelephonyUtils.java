/*
 * Reads carrier details from TelephonyManager. Each method returns an empty string when the
 * context is null, when DeviceUtils.checkPermissions reports READ_PHONE_STATE as missing, or when
 * a call throws. getOperatorCode tries the network operator, then the SIM operator, then a prefix
 * of the subscriber ID from getIMSI. getOperatorName follows the same network-then-SIM order for
 * names.
 */
package com.cydetec.common.utils.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cydetec.common.utils.image.StringUtils;

public class TelephonyUtils {
    public static String getIMSI(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }

        try {
            if (DeviceUtils.checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    try {
                        // The inner catch contains a SecurityException from this call alone and
                        // leaves result at its empty default.
                        result = tm.getSubscriberId();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getOperatorCode(Context context) {
        String operatorStr = "";
        if (context == null) {
            return operatorStr;
        }

        try {
            if (DeviceUtils.checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    try {
                        // The network operator is read only on non-CDMA phones. On CDMA the SIM
                        // operator below is the first source tried.
                        if (TelephonyManager.PHONE_TYPE_CDMA != tm.getPhoneType()) {
                            operatorStr = tm.getNetworkOperator();
                        }

                        if (StringUtils.isEmpty(operatorStr)) {
                            operatorStr = tm.getSimOperator();
                        }

                        if (StringUtils.isEmpty(operatorStr)) {
                            String operatorId = getIMSI(context);

                            if (!StringUtils.isEmpty(operatorId)) {
                                try {
                                    // An IMSI begins with the mobile country and network codes, so
                                    // "310260000000000" gives "31026". A string shorter than five
                                    // characters makes substring throw; that is caught and the
                                    // result stays empty.
                                    operatorStr = operatorId.substring(0, 5);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
            return operatorStr;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        String operatorStr = "";
        if (context == null) {
            return operatorStr;
        }

        try {
            if (DeviceUtils.checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    try {
                        // This uses the same CDMA rule as getOperatorCode but has no subscriber-ID
                        // fallback, so an empty SIM operator name is returned as is.
                        if (TelephonyManager.PHONE_TYPE_CDMA != tm.getPhoneType()) {
                            operatorStr = tm.getNetworkOperatorName();
                        }

                        if (StringUtils.isEmpty(operatorStr)) {
                            operatorStr = tm.getSimOperatorName();
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
            return operatorStr;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
