/*
 * Provides the "Environment info" section, whose content is ReportFormatter's description of
 * android.os.Environment, and matches only that section name, ignoring case.
 */
package com.cydetec.common.utils.collector;

import android.os.Environment;

final class EnvironmentInfoCollector extends BaseCollectorHandler {
    private static final String ID = "Environment info";

    @Override
    public boolean matchesSection(String sectionName) {
        return ID.equalsIgnoreCase(sectionName);
    }

    @Override
    public String getSectionContent() {
        return ReportFormatter.describeClass(Environment.class);
    }

    @Override
    public String getSectionName() {
        return ID;
    }
}
