package com.ke.non_fatal_error;

/**
 * Switches for non-fatal error and custom event reports; both are open.
 */
public class ReportSwitch {
    private static final ReportSwitch INSTANCE = new ReportSwitch();

    public static ReportSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isOpenNonfatalError() {
        return true;
    }

    public boolean isOpenCustomerEvent() {
        return true;
    }
}
