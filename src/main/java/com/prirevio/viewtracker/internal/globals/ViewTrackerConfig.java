package com.prirevio.viewtracker.internal.globals;

import android.content.Context;

/**
 * Global settings of the view tracker (exposure detection), written by
 * AnalyticsSdk.configureViewTracker, and the event id and name an exposure event gets when the
 * exposed view's extras name none.
 */
public class ViewTrackerConfig {

	/**
	 * The application context, never an Activity.
	 */
	public static Context mApplication;

	/**
	 * Whether exposure detection is on.
	 */
	public static boolean trackerExposureOpen;

	/**
	 * Whether TrackerLog writes to the log.
	 */
	public static boolean logOpen;

	/**
	 * Exposure follows the SDK's own event ids: 5 app start/stop, 6 page, 7 click, 8 scroll.
	 */
	private static final String EXPO_EVT_ID = "9";
	private static final String EXPO_EVENT = "expose";

	public static String getExpoEvtId() {
		return EXPO_EVT_ID;
	}

	public static String getExpoEvent() {
		return EXPO_EVENT;
	}
}
