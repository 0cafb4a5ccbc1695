package com.prirevio.viewtracker.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.cydetec.sdk.analytics.AnalyticsResources;
import com.cydetec.sdk.analytics.internal.dispatch.AnalyticsEventProcessor;
import com.cydetec.sdk.analytics.util.ViewUtils;
import com.prirevio.viewtracker.internal.globals.ViewTrackerConfig;
import com.prirevio.viewtracker.internal.ui.model.ExposureModel;
import com.prirevio.viewtracker.internal.util.TrackerLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The exposure detector of one page: an empty layout added to a resumed activity's content, marked
 * by the id analytics_sdk_tracker_frame_layout. After each layout and scroll of the page it looks
 * through the content and reports each view marked exposed (ViewUtils.setExposed) that shows on
 * screen to AnalyticsEventProcessor.onViewExpose, once per expose id.
 */
public class TrackerFrameLayout extends FrameLayout
		implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {

	/**
	 * The views reported on this page by expose id, each with the time it was first shown.
	 */
	private final Map<String, ExposureModel> exposures = new HashMap<>();
	private final Rect visible = new Rect();

	public TrackerFrameLayout(Context context) {
		super(context);
		setId(AnalyticsResources.Ids.analytics_sdk_tracker_frame_layout);
	}

	/**
	 * Adds the detector to the activity's content while exposure detection is on, once per page.
	 */
	public static void attach(Activity activity) {
		if (!ViewTrackerConfig.trackerExposureOpen) {
			return;
		}
		ViewGroup content = activity.findViewById(android.R.id.content);
		if (content != null && content.findViewById(AnalyticsResources.Ids.analytics_sdk_tracker_frame_layout) == null) {
			content.addView(new TrackerFrameLayout(activity), 0, new LayoutParams(0, 0));
		}
	}

	public ExposureModel getExposure(String exposeId) {
		return exposures.get(exposeId);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		getViewTreeObserver().addOnScrollChangedListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(this);
		getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onGlobalLayout() {
		checkExposure();
	}

	@Override
	public void onScrollChanged() {
		checkExposure();
	}

	private void checkExposure() {
		if (ViewTrackerConfig.trackerExposureOpen && getParent() instanceof View && ((View) getParent()).isShown()) {
			check((View) getParent());
		}
	}

	/**
	 * A view counts as shown when it and its parents are visible and part of it lies on screen;
	 * the walk goes down only from shown views, so each view's own visibility is all there is left
	 * to ask, and the children of a view not shown are not shown either.
	 */
	private void check(View view) {
		if (view.getVisibility() != VISIBLE || !view.getGlobalVisibleRect(visible)) {
			return;
		}
		if (ViewUtils.isExposed(view)) {
			String exposeId = ViewUtils.getExposeId(view);
			if (!exposures.containsKey(exposeId)) {
				ExposureModel model = new ExposureModel();
				model.tag = exposeId;
				model.viewRef = new SoftReference<>(view);
				model.beginTime = System.currentTimeMillis();
				exposures.put(exposeId, model);
				TrackerLog.e("expose " + exposeId);
				AnalyticsEventProcessor.getInstance().onViewExpose(view);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				check(group.getChildAt(i));
			}
		}
	}
}
