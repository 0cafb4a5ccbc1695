/*
 * Builds a section from ReportFormatter's descriptions of android.os.Build and Build.VERSION,
 * passing "VERSION" for the second, and matches only its own section name, ignoring case.
 */
package com.cydetec.common.utils.collector;

import android.os.Build;

final class BuildClassInfoCollector extends BaseCollectorHandler {
    private static final String ID = "Build class info";

    @Override
    public boolean matchesSection(String sectionName) {
        return ID.equalsIgnoreCase(sectionName);
    }

    @Override
    public String getSectionContent() {
        return ReportFormatter.describeFields(Build.class, "")
                + ReportFormatter.describeFields(Build.VERSION.class, "VERSION");
    }

    @Override
    public String getSectionName() {
        return ID;
    }
}
