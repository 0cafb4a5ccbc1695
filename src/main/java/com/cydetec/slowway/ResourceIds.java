/*
 * Holds a fixed integer resource ID for the app name string.
 */
package com.cydetec.slowway;

public final class ResourceIds {
    public static final class StringIds {
        public static final int app_name = 2131492903;
    }

}
