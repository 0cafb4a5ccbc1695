/*
 * Builds the "Package info" section: the app's package name, then the versionName and versionCode
 * that PackageManager reports for that package, each as a key=value line. If the lookup throws
 * NameNotFoundException, the error is logged and one "PackageInfo N/A" line takes the place of the
 * version lines. matchesSection ignores case, and isCacheable returns false.
 */
package com.cydetec.common.utils.collector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.cydetec.common.utils.image.Logger;

final class PackageCollector implements InfoCollector.CollectorHandler {

    private final static String ID = "Package info";

    private Context mContext;

    PackageCollector(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean matchesSection(String sectionId) {
        return ID.equalsIgnoreCase(sectionId);
    }

    @NonNull
    @Override
    public String getSectionContent() {
        String lineSeparator = ReportConstants.LINE_SEPARATOR;
        StringBuilder message = new StringBuilder();
        // The name comes straight from the Context, so it is present even when the lookup below
        // fails.
        message.append("PackageName").append('=').append(mContext.getPackageName()).append(lineSeparator);

        try {
            // Flags 0 request only the basic fields, which include the version name and code.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (pi != null) {
                // Unlike the memory section, every line here ends with the separator, including
                // the last.
                message.append("VersionName").append('=').append(pi.versionName).append(lineSeparator)
                        .append("VersionCode").append('=').append(Integer.toString(pi.versionCode)).append(lineSeparator);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(InfoCollector.TAG, "Failed to retrieve PackageInfo for current App : " + mContext.getPackageName());
            // This fallback separates key and value with a space rather than '='.
            message.append("PackageInfo").append(' ').append("N/A").append(lineSeparator);
        }

        return message.toString();
    }

    @Override
    public String getSectionName() {
        return ID;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

}
