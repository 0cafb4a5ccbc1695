/*
 * Holds one view-exposure record: tag, params, a soft reference to the view, and begin/end times.
 * clone gives the copy its own params map, while the map values and view reference stay shared; it
 * returns null on failure.
 */
package com.prirevio.viewtracker.internal.ui.model;

import android.view.View;

import com.prirevio.viewtracker.internal.util.TrackerLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ExposureModel implements Cloneable {
	public String tag;
	public HashMap<String, Object> params;
	public SoftReference<View> viewRef;
	public long beginTime = 0;
	public long endTime = 0;

	@Override
	public Object clone() {
		ExposureModel o = null;
		try {
			o = (ExposureModel) super.clone();
		} catch (CloneNotSupportedException e) {
			TrackerLog.e(e.getMessage());
		}
		if (o != null && params != null) {
			o.params = (HashMap<String, Object>) params.clone();
		}
		return o;
	}
}
