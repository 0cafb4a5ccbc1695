/*
 * Lists the system features reported by the PackageManager, one per line, as the "Device Features"
 * section. A feature entry with no name describes the OpenGL ES version, so it is written as that
 * version string instead.
 */
package com.cydetec.common.utils.collector;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.util.Log;

final class DeviceFeaturesCollector extends BaseCollectorHandler {

    public static final String ID = "Device Features";

    private final Context mContext;

    DeviceFeaturesCollector(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean matchesSection(String sectionName) {
        return ID.equalsIgnoreCase(sectionName);
    }

    @Override
    public String getSectionContent() {
        StringBuilder sb = new StringBuilder();
        try {
            FeatureInfo[] featuresList = mContext.getPackageManager().getSystemAvailableFeatures();
            for (FeatureInfo f : featuresList) {
                if (f.name != null) {
                    sb.append(f.name);
                } else {
                    sb.append("glEsVersion = ");
                    sb.append(f.getGlEsVersion());
                }
                sb.append('\n');
            }
        } catch (Throwable e) {
            Log.e(InfoCollector.TAG, "Couldn't retrieve DeviceFeatures for " + mContext.getPackageName(), e);
            sb.append("Could not retrieve data: ").append(e.getMessage());
        }
        return sb.toString();
    }

    @Override
    public String getSectionName() {
        return ID;
    }
}
