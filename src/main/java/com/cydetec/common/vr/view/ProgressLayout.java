/*
 * RelativeLayout that switches between its own children and inflated overlays for loading, empty,
 * network-error and failed states. Each show method records the state, shows its overlay and hides
 * the others and the content children. Overlays are inflated lazily on first use, tagged, and
 * added centered. addView uses the tags to tell overlays apart from content children. Layout ids
 * come from styled attributes, with built-in layouts as defaults.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetec.common.vr.base.AppResources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ProgressLayout extends RelativeLayout {

    /**
     * The annotation declares no members and no checked values, so it does not restrict what state
     * may hold.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {

    }

    /**
     * State codes returned by getCurrentState. The fields are public and not final.
     */
    public static int CONTENT = 3;

    public static int LOADING = 1;

    public static int EMPTY = 2;

    public static int NETWORK_ERROR = 4;

    public static int FAILED = 5;

    /**
     * Tags that mark overlay views so addView leaves them out of contentViews. The failed view
     * reuses ERROR_TAG.
     */
    private static final String LOADING_TAG = "ProgressLayout.loading_tag";

    private static final String NO_TAG = "ProgressLayout.no_tag";

    private static final String ERROR_TAG = "ProgressLayout.error_tag";

    /**
     * Picked up only when the network-error view is first inflated, or later through
     * setOnRetryClickListener.
     */
    public View.OnClickListener retryListener;

    private int loadingLayoutId;

    private int noDataLayoutId;

    private int networkErrorLayoutId;

    private int failedLayoutId;

    private View loadingView;

    private View noDataView;

    private View networkErrorView;

    private View failedView;

    private LayoutInflater inflater;

    /**
     * Every child added without an overlay tag, in the order added, including children declared in
     * XML.
     */
    private List<View> contentViews = new ArrayList<>();

    private static final int LOADING_LAYOUT = AppResources.LayoutRes2.cl_progresslayout_loading;

    private static final int NO_DATA_LAYOUT = AppResources.LayoutRes2.cl_progresslayout_no_data;

    private static final int NET_ERROR_LAYOUT = AppResources.LayoutRes2.cl_progresslayout_no_net;

    private static final int FAILED_LAYOUT = AppResources.LayoutRes2.cl_progresslayout_load_failed;

    /**
     * The starting state is EMPTY even though no empty view is shown yet, so isEmpty() is true
     * before any show call.
     */
    @StateDef
    private int state = EMPTY;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In edit mode the inflater stays null and the layout ids stay 0, so the show methods are
        // meant for runtime only.
        if (!isInEditMode()) {
            initAttributes(context, attrs, defStyleAttr);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int
            defStyleAttr) {
        inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable
                .ProgressLayout);
        if (array == null) {
            return;
        }

        try {
            // Each attribute falls back to the matching built-in layout when it is not set in XML.
            loadingLayoutId = array.getResourceId(AppResources.Styleable.ProgressLayout_loading_layout,
                    LOADING_LAYOUT);

            noDataLayoutId = array.getResourceId(AppResources.Styleable.ProgressLayout_no_content_content,
                    NO_DATA_LAYOUT);

            networkErrorLayoutId = array.getResourceId(AppResources.Styleable
                    .ProgressLayout_network_error_content,
                    NET_ERROR_LAYOUT);

            failedLayoutId = array.getResourceId(AppResources.Styleable.ProgressLayout_failed_content,
                    FAILED_LAYOUT);


        } finally {
            // Runs even if a lookup throws, so the TypedArray is always released.
            array.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // A child without a tag, or with any other tag, counts as content. An overlay must be
        // tagged before addView, or it would be hidden by setContentVisibility.
        if (child.getTag() == null ||
                (!child.getTag().equals(LOADING_TAG) &&
                        !child.getTag().equals(NO_TAG) &&
                        !child.getTag().equals(ERROR_TAG))) {
            contentViews.add(child);
        }
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean hideContent) {
        state = LOADING;
        // With false, content and the other overlays stay as they are and the loading view is
        // simply shown or brought forward above them.
        if (hideContent) {
            hideEmptyView();
            hideNetworkErrorView();
            hideFailedView();
            setContentVisibility(false);
        }
        showLoadingView();
    }

    public void showEmpty() {
        showEmpty(null);
    }

    public void showEmpty(String tips) {
        state = EMPTY;
        showEmptyView(tips);
        hideLoadingView();
        hideNetworkErrorView();
        hideFailedView();
        setContentVisibility(false);
    }

    public void showNetworkError() {
        state = NETWORK_ERROR;
        showNetworkErrorView();
        hideLoadingView();
        hideEmptyView();
        hideFailedView();
        setContentVisibility(false);
    }

    public void showFailed() {
        state = FAILED;
        showFailedView();
        hideLoadingView();
        hideEmptyView();
        hideNetworkErrorView();
        setContentVisibility(false);
    }

    public void showContent() {
        state = CONTENT;
        hideLoadingView();
        hideEmptyView();
        hideNetworkErrorView();
        hideFailedView();
        setContentVisibility(true);
    }

    public int getCurrentState() {
        return state;
    }

    private void showLoadingView() {
        if (loadingView == null) {
            // The parent is passed but not attached, so the view gets RelativeLayout.LayoutParams.
            // The cast below relies on this.
            loadingView = inflater.inflate(loadingLayoutId, this, false);
            loadingView.setTag(LOADING_TAG);
            LayoutParams layoutParams = (LayoutParams) loadingView
                    .getLayoutParams();
            layoutParams.addRule(CENTER_IN_PARENT);
            // Goes through the overridden addView; the tag set above keeps the view out of
            // contentViews.
            addView(loadingView, layoutParams);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            // Only the reused view is brought to the front; a new view is added last and so is
            // drawn on top anyway.
            loadingView.bringToFront();
        }
    }


    private void showEmptyView(String tips) {
        if (noDataView == null) {
            noDataView = inflater.inflate(noDataLayoutId, this, false);
            noDataView.setTag(NO_TAG);
            LayoutParams layoutParams = (LayoutParams) noDataView
                    .getLayoutParams();
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(noDataView, layoutParams);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        // tips is applied only when the root of the empty layout is itself a TextView. A null tips
        // keeps the text shown before.
        if (tips != null && noDataView instanceof TextView) {
            ((TextView) noDataView).setText(tips);
        }
    }

    private void showNetworkErrorView() {
        if (networkErrorView == null) {
            networkErrorView = inflater.inflate(networkErrorLayoutId,
                    this, false);
            networkErrorView.setTag(ERROR_TAG);
            LayoutParams layoutParams = (LayoutParams) networkErrorView
                    .getLayoutParams();
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(networkErrorView, layoutParams);
            // The retry listener attaches to the whole error view. The failed view never gets it.
            if (retryListener != null) {
                networkErrorView.setOnClickListener(retryListener);
            }
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void showFailedView() {
        if (failedView == null) {
            failedView = inflater.inflate(failedLayoutId, this, false);
            failedView.setTag(ERROR_TAG);
            LayoutParams layoutParams = (LayoutParams) failedView
                    .getLayoutParams();
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(failedView, layoutParams);
        } else {
            failedView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            // The check avoids calling setVisibility when the view is already gone.
            if (loadingView.getVisibility() != GONE) {
                loadingView.setVisibility(GONE);
            }
        }
    }

    private void hideEmptyView() {
        if (noDataView != null) {
            if (noDataView.getVisibility() != GONE) {
                noDataView.setVisibility(GONE);
            }
        }
    }

    private void hideNetworkErrorView() {
        if (networkErrorView != null) {
            if (networkErrorView.getVisibility() != GONE) {
                networkErrorView.setVisibility(GONE);
            }
        }
    }

    private void hideFailedView() {
        if (failedView != null) {
            if (failedView.getVisibility() != GONE) {
                failedView.setVisibility(GONE);
            }
        }
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    public boolean isEmpty() {
        return state == EMPTY;
    }

    public boolean isContent() {
        return state == CONTENT;

    }

    public boolean isFailed() {
        return state == FAILED;
    }


    public boolean isNetworkError() {
        return state == NETWORK_ERROR;
    }

    /**
     * Only views in contentViews are touched; overlays are handled by their own show and hide
     * methods.
     */
    private void setContentVisibility(boolean visible) {
        for (View view : contentViews) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // In the CONTENT state, the scroll check goes to the first content child. This needs at
        // least one content child, because get(0) throws on an empty list.
        if (state == CONTENT) {
            View child = contentViews.get(0);
            return child.canScrollVertically(direction);
        }
        return super.canScrollVertically(direction);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only delegates; touch handling is the same as RelativeLayout's.
        return super.onTouchEvent(event);
    }

    /**
     * 设置网络错误点击监听
     *
     * @param onRetryClickListener 点击监听
     */
    public void setOnRetryClickListener(OnClickListener onRetryClickListener) {
        // If the error view already exists, the listener is applied now; otherwise it is applied
        // when the view is created.
        this.retryListener = onRetryClickListener;
        if (networkErrorView != null) {
            networkErrorView.setOnClickListener(retryListener);
        }

    }
}
