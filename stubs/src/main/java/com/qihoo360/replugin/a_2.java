package com.qihoo360.replugin;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the plug-in framework's entry class (obfuscated name kept, see README). {@link #na()}
 * gives the plug-in's own Context. Outside a plug-in host the plug-in runs in the application, so
 * this is the current application Context.
 */
public class a_2 {

    public static Context na() {
        return ActivityThread.currentApplication();
    }
}
