package com.prirevio.viewtracker.internal.util;

import android.util.Log;

import com.prirevio.viewtracker.internal.globals.ViewTrackerConfig;

/**
 * Log of the view tracker; writes only while ViewTrackerConfig.logOpen is set.
 */
public class TrackerLog {

	private static final String TAG = "ViewTracker";

	public static void e(String msg) {
		if (ViewTrackerConfig.logOpen) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
