package com.cydetec.common.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Device checks of the common utilities.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * Whether this process holds the permission; false for a null context or permission.
     */
    public static boolean checkPermissions(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The id that identifies this device to the servers (see AppIdUtils.getDeviceId).
     */
    public static String getIdentity(Context context) {
        return AppIdUtils.getDeviceId(context);
    }
}
