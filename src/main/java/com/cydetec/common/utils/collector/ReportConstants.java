package com.cydetec.common.utils.collector;

/**
 * Separators of the device/app info report.
 */
public final class ReportConstants {
    public static final String LINE_SEPARATOR = "\n";

    private ReportConstants() {
    }
}
