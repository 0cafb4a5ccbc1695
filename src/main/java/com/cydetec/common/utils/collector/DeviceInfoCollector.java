/*
 * Builds the "Device info" section as key=value pairs: package name, model, Android release,
 * brand, device id and UUID from AppIdUtils, product, and the non-loopback IP addresses of each
 * network interface. Values are appended as they are, so a null id becomes the text "null".
 */
package com.cydetec.common.utils.collector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import com.cydetec.common.utils.device.AppIdUtils;
import com.cydetec.common.utils.image.Logger;

final class DeviceInfoCollector extends BaseCollectorHandler {
    private static final String ID = "Device info";
    private static final String PACKAGE_NAME = "PackageName";
    private static final String BRAND = "Brand";
    private static final String PRODUCT = "Product";
    private static final String UUID_KEY = "UUID";
    private static final String DEVICE_ID_KEY = "DeviceId";
    private static final String PHONE_MODEL_KEY = "PhoneModel";
    private static final String ANDROID_VERSION_KEY = "AndroidVersion";
    private static final String USER_IP_KEY = "UserIp";

    private final Context mContext;

    DeviceInfoCollector(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean matchesSection(String sectionName) {
        return ID.equalsIgnoreCase(sectionName);
    }

    @Override
    public String getSectionContent() {
        StringBuilder infoBuilder = new StringBuilder();
        // Pairs are joined by ITEM_SEPARATOR with none after the last, and appear in the report in
        // the order written here.
        infoBuilder.append(PACKAGE_NAME).append('=').append(mContext.getPackageName()).append(ReportFormatter.ITEM_SEPARATOR);
        infoBuilder.append(PHONE_MODEL_KEY).append('=').append(Build.MODEL).append(ReportFormatter.ITEM_SEPARATOR);
        infoBuilder.append(ANDROID_VERSION_KEY).append('=').append(Build.VERSION.RELEASE).append(ReportFormatter.ITEM_SEPARATOR);
        infoBuilder.append(BRAND).append('=').append(Build.BRAND).append(ReportFormatter.ITEM_SEPARATOR);
        infoBuilder.append(DEVICE_ID_KEY).append('=').append(getDeviceId()).append(ReportFormatter.ITEM_SEPARATOR);
        infoBuilder.append(UUID_KEY).append('=').append(getUuid()).append(ReportFormatter.ITEM_SEPARATOR);
        infoBuilder.append(PRODUCT).append('=').append(Build.PRODUCT).append(ReportFormatter.ITEM_SEPARATOR);
        // getUserIp joins its addresses with the same ITEM_SEPARATOR, so this last value may
        // itself contain separators; it is empty when no address is found.
        infoBuilder.append(USER_IP_KEY).append('=').append(getUserIp());
        return infoBuilder.toString();
    }


    @SuppressLint("HardwareIds")
    @Nullable
    private String getDeviceId() {
        return AppIdUtils.getDeviceId(mContext);
    }

    @SuppressLint("HardwareIds")
    @Nullable
    private String getUuid() {
        return AppIdUtils.getUuid(mContext);
    }

    /**
     * Walks each interface and each of its addresses, IPv4 and IPv6 alike, skipping only loopback
     * ones; isFirst puts the separator between addresses but not before the first, so addresses a
     * and b give a, separator, b.
     */
    private static String getUserIp() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            boolean isFirst = true;
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (!isFirst) {
                            stringBuilder.append(ReportFormatter.ITEM_SEPARATOR);
                        }
                        stringBuilder.append(inetAddress.getHostAddress());
                        isFirst = false;
                    }
                }
            }
        } catch (SocketException e) {
            // On a SocketException the addresses gathered so far are still returned.
            Logger.log(InfoCollector.TAG, e.toString());
        }
        return stringBuilder.toString();
    }

    @Override
    public String getSectionName() {
        return ID;
    }
}
