package com.cydetec.common.vr.base;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.cydetec.common.vr.base";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 105038;
    public static final String VERSION_NAME = "1.5.0.0.38";
    public static final String VERSION = "1.5.0.0.38";
    @Deprecated
    public static final String APPLICATION_ID = "com.cydetec.common.vr.base";
}
