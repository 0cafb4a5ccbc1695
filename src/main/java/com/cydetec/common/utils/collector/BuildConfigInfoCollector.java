/*
 * Reports the fields of the app's BuildConfig class, found by appending ".BuildConfig" to the
 * context's package name and loading it by name. When that class can't be loaded, the section
 * instead names the class it looked for followed by the N/A marker, and a log line is written.
 */
package com.cydetec.common.utils.collector;

import android.content.Context;

import com.cydetec.common.utils.image.Logger;

final class BuildConfigInfoCollector extends BaseCollectorHandler {
    private static final String ID = "BuildConfig info";
    private Context mContext;

    BuildConfigInfoCollector(Context context) {
        mContext = context;
    }

    @Override
    public boolean matchesSection(String sectionName) {
        return ID.equalsIgnoreCase(sectionName);
    }

    @Override
    public String getSectionContent() {
        StringBuilder sb = new StringBuilder();
        Class<?> buildConfigClass = loadBuildConfigClass();
        if (buildConfigClass != null) {
            sb.append(ReportFormatter.describeFields(buildConfigClass, ""));
        } else {
            sb.append(mContext.getPackageName());
            sb.append(".BuildConfig.class ");
            sb.append(InfoCollector.NOT_AVAILABLE);
        }
        return sb.toString();
    }

    private Class<?> loadBuildConfigClass() {
        String className = mContext.getPackageName() + ".BuildConfig";
        Class<?> buildConfigClass;
        try {
            // Class.forName also initializes the class; ClassNotFoundException becomes null here
            // so getSectionContent can fall back instead of throwing.
            buildConfigClass = Class.forName(className);
        } catch (ClassNotFoundException ignored) {
            Logger.log(InfoCollector.TAG,
                    "Not adding buildConfig to log. Class Not found : " + className + ". Please configure 'buildConfigClass' in your project config");
            buildConfigClass = null;
        }
        return buildConfigClass;
    }

    @Override
    public String getSectionName() {
        return ID;
    }
}
