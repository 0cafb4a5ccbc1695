/*
 * Turns page, lifecycle and UI callbacks into analytics events. Each handler builds a basic bean
 * from the configured coordinates and the tracked activity state, wraps it in a typed event, fills
 * a fresh AnalyticsEventBean from EventFactory and hands it to the shared AnalyticsEventQueue.
 * Click, item-click, check-change and exposure handlers then pass the same event to the
 * EventFilterDispatcher and return its code collapsed by toResultCode. App start/stop and activity
 * handlers called with state "0" also ask the queue to flush at once. The processor is a
 * singleton, so every caller feeds one queue and its one buffer.
 */
package com.cydetec.sdk.analytics.internal.dispatch;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.prirevio.viewtracker.internal.globals.ViewTrackerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cydetec.common.dig.identity.AnalyticsApi;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.callback.SourceType;
import com.cydetec.sdk.analytics.callback.TrackType;
import com.cydetec.sdk.analytics.internal.dispatch2.EventFilterDispatcher;
import com.cydetec.sdk.analytics.internal.event.AppStartStopEvent;
import com.cydetec.sdk.analytics.internal.event.BtnCheckStateChangeEvent;
import com.cydetec.sdk.analytics.internal.event.DialogButtonClickEvent;
import com.cydetec.sdk.analytics.internal.event.ListItemClickEvent;
import com.cydetec.sdk.analytics.internal.event.ListScrollEvent;
import com.cydetec.sdk.analytics.internal.event.PageEnterLeaveEvent;
import com.cydetec.sdk.analytics.internal.event.PageEventListener;
import com.cydetec.sdk.analytics.internal.event.UiEventListener;
import com.cydetec.sdk.analytics.internal.event.ViewClickEvent;
import com.cydetec.sdk.analytics.internal.event.ViewClickSilentEvent;
import com.cydetec.sdk.analytics.internal.event.basic.EventBasicBean;
import com.cydetec.sdk.analytics.internal.event.basic.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.event.state.ActivityState;
import com.cydetec.sdk.analytics.internal.page.tracker.ActivityPageTracker;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.internal.util.EventFactory;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;
import com.cydetec.sdk.analytics.internal.view.ViewIdExtractor;
import com.cydetec.sdk.analytics.util.AnalyticsLog;
import com.cydetec.sdk.analytics.util.ViewUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Every queued event follows the same order: build the typed event, log it, fill a new base bean,
 * then dispatch. Filtering happens only after queueing, so the filter result never stops an event
 * from being recorded.
 */
public class AnalyticsEventProcessor implements PageEventListener, UiEventListener {

    private static final String TAG = "AnalyticsEventProcessor";

    /**
     * The filter whose result codes the click, item-click, check-change and exposure handlers
     * return, after toResultCode.
     */
    private EventFilterDispatcher dispatcher;
    /**
     * Created once in the constructor, so the whole process shares one queue and the handler
     * thread that queue starts.
     */
    private final AnalyticsEventQueue queue;

    private AnalyticsEventProcessor() {
        dispatcher = EventFilterDispatcher.getInstance();
        queue = new AnalyticsEventQueue();
    }

    /**
     * Class initialization runs once, so the single instance is built on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        static AnalyticsEventProcessor instance = new AnalyticsEventProcessor();
    }

    public static AnalyticsEventProcessor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The clickListener argument is not read here. The click is queued first, and only then is the
     * dispatcher consulted for the code returned to the caller.
     */
    @UiThread
    @SourceType
    @Override
    public int wrapClickListener(@NonNull View view, @NonNull View.OnClickListener clickListener) {
        // If the view's details cannot be read, the event is still created and queued without them.
        ViewEventBasicBean viewEventBasicBean = getClickViewBean(view);

        ViewClickEvent viewClickEvent = new ViewClickEvent(viewEventBasicBean);
        AnalyticsLog.debug(TAG, "ViewOnClick: " + viewClickEvent.toString());
        AnalyticsEventBean all = EventFactory.createBaseEvent();
        viewClickEvent.fillEventInfo(all);
        queue.dispatch(all);

        int code = dispatcher.onViewEvent(view, viewClickEvent);
        return toResultCode(code);
    }

    @SourceType
    @Override
    public int wrapItemClickListener(@NonNull AdapterView<? extends Adapter> adapterView, @NonNull View view, int position, long id) {
        ViewEventBasicBean viewEventBasicBean = getClickViewBean(view);
        // The row bean comes from the clicked child view, but the XPath passed to the event comes
        // from the enclosing AdapterView.
        ViewIdExtractor.ViewIdInfo ViewIdInfo = ViewIdExtractor.extractViewId(adapterView);

        ListItemClickEvent listItemClickEvent = new ListItemClickEvent(viewEventBasicBean, ViewIdInfo.mXPath);
        AnalyticsLog.debug(TAG, listItemClickEvent.toString());
        AnalyticsEventBean all = EventFactory.createBaseEvent();
        listItemClickEvent.fillEventInfo(all);
        queue.dispatch(all);

        int code = dispatcher.onAdapterViewEvent(adapterView, view, listItemClickEvent);
        return toResultCode(code);
    }

    /**
     * The view is passed to getClickViewBean, so the CLICK extras of the view's activity are
     * merged in. The event also records the new checked state.
     */
    @SourceType
    @Override
    public int onCompoundButtonChanged(@NonNull CompoundButton compoundButton, boolean isChecked) {
        ViewEventBasicBean viewEventBasicBean = getClickViewBean(compoundButton);

        BtnCheckStateChangeEvent btnCheckStateChangeEvent = new BtnCheckStateChangeEvent(viewEventBasicBean, isChecked);
        AnalyticsLog.debug(TAG, btnCheckStateChangeEvent.toString());
        AnalyticsEventBean all = EventFactory.createBaseEvent();
        btnCheckStateChangeEvent.fillEventInfo(all);
        queue.dispatch(all);

        int code = dispatcher.onCompoundButtonEvent(compoundButton, btnCheckStateChangeEvent);
        return toResultCode(code);
    }

    /**
     * Scroll events are queued but never filtered, and nothing is returned. A null ScrollView is
     * ignored.
     */
    @Override
    public void onScrollChanged(ScrollView scrollView, int scrollY, boolean isBottom) {
        if (scrollView == null) return;

        ViewEventBasicBean viewEventBasicBean = getClickViewBean(scrollView);
        // Reaching the bottom is encoded as 1 and any other position as 0. For example, isBottom
        // true gives scrollState 1.
        int scrollState = isBottom ? 1 : 0;

        ListScrollEvent listScrollEvent = ListScrollEvent.fromScroll(viewEventBasicBean, scrollY, scrollState);
        AnalyticsLog.debug(TAG, "ScrollView: " + listScrollEvent.toString());
        AnalyticsEventBean all = EventFactory.createBaseEvent();
        listScrollEvent.fillEventInfo(all);
        queue.dispatch(all);
    }

    /**
     * Each bound position becomes a list scroll event carrying the position. Because the bean
     * comes from getClickViewBean, CLICK extras are used here too.
     */
    @Override
    public void onAdapterViewBound(@NonNull AdapterView adapterView, @NonNull Adapter adapter, int position) {
        ViewEventBasicBean viewEventBasicBean = getClickViewBean(adapterView);

        ListScrollEvent listScrollEvent = ListScrollEvent.fromPosition(viewEventBasicBean, position);
        AnalyticsLog.debug(TAG, "ListView: " + listScrollEvent.toString());
        AnalyticsEventBean all = EventFactory.createBaseEvent();
        listScrollEvent.fillEventInfo(all);
        queue.dispatch(all);
    }

    @Override
    public void onRecyclerAdapterBound(@NonNull RecyclerView.Adapter adapter, int position) {
        // A RecyclerView adapter has no view to locate, so the bean uses the tracker's current
        // state. The view id is a description of the adapter.
        EventBasicBean eventBasicBean = buildActivityLocation(null);
        try {
            final String viewId = AnalyticsTools.describeAdapter(adapter);
            final JsonObject viewExtraParam = ViewUtils.getExtraJson(adapter, 3);
            ViewEventBasicBean viewEventBasicBean = new ViewEventBasicBean(eventBasicBean, viewId, viewExtraParam);

            ListScrollEvent listScrollEvent = ListScrollEvent.fromPosition(viewEventBasicBean, position);
            AnalyticsLog.debug(TAG, "RecyclerView: " + listScrollEvent.toString());
            AnalyticsEventBean all = EventFactory.createBaseEvent();
            listScrollEvent.fillEventInfo(all);
            queue.dispatch(all);
        } catch (Throwable e) {
            AnalyticsLog.warn(TAG, "onBindViewHolder e:" + e);
        }
    }

    /**
     * Dialog clicks are queued without consulting the dispatcher, and the method always reports 2.
     */
    @SourceType
    @Override
    public int onDialogButtonClick(@NonNull DialogInterface dialog, int which) {
        EventBasicBean eventBasicBean = buildActivityLocation(null);

        DialogButtonClickEvent dialogButtonClickEvent = new DialogButtonClickEvent(eventBasicBean, which);
        AnalyticsLog.debug(TAG, dialogButtonClickEvent.toString());
        AnalyticsEventBean all = EventFactory.createBaseEvent();
        dialogButtonClickEvent.fillEventInfo(all);
        queue.dispatch(all);

        return 2;
    }

    /**
     * Only the states "1" and "0" get extra fields. Any other state is queued with just the filled
     * event info and no flush.
     */
    @Override
    public void onAppStartStop(String state) {
        EventBasicBean eventBasicBean = buildActivityLocation(null);
        AppStartStopEvent appStartStopEvent = new AppStartStopEvent(eventBasicBean, state);
        AnalyticsLog.debug(TAG, appStartStopEvent.toString());
        AnalyticsEventBean all = EventFactory.createBaseEvent();
        appStartStopEvent.fillEventInfo(all);

        if (TextUtils.equals(state, "1")) {
            // The first-start flag is cleared the first time it is seen, so only that start
            // reports isFirstTime "1" and later starts report "0".
            if (AnalyticsApi.getInstance().isFirstStart()) {
                all.isFirstTime = "1";
                AnalyticsApi.getInstance().setFirstStart(false);
            } else {
                all.isFirstTime = "0";
            }

            // The first start seen while hasStartedInProcess() is false reports
            // resumeFromBackground "0" and sets the flag. Later starts report "1".
            if (!AnalyticsApi.getInstance().hasStartedInProcess()) {
                all.resumeFromBackground = "0";
                AnalyticsApi.getInstance().setStartedInProcess(true);
            } else {
                all.resumeFromBackground = "1";
            }

            // Records the start time so that a later "0" call can measure the session length from
            // it.
            AnalyticsApi.lastSendTime = AnalyticsTools.getEventTime();
        }

        if (TextUtils.equals(state, "0")) {
            // A negative difference becomes "0". Otherwise the value is divided by 1000 and
            // printed with three decimals, so a difference of 12345 gives "12.345". Locale.CHINA
            // fixes the decimal separator as a dot.
            float diffTime = AnalyticsTools.getEventTime() - AnalyticsApi.lastSendTime;
            all.eventDuration = diffTime < 0 ? String.valueOf(0) : String.format(Locale.CHINA, "%.3f", (diffTime / 1000));
        }

        // The event is queued before the flush is requested, so the stop event is part of that
        // flush.
        queue.dispatch(all);
        if ("0".equalsIgnoreCase(state)) {
            queue.scheduleFlush();
        }
    }

    /**
     * Shares buildPageEvent with onActivityPaused. When state is "0", the queued page event is
     * followed by an immediate flush request.
     */
    @Override
    public void onActivityResumed(Activity activity, String state) {
        PageEnterLeaveEvent pageEnterLeaveEvent = buildPageEvent(activity, state);
        AnalyticsLog.debug(TAG, "Activity: " + pageEnterLeaveEvent.toString());
        AnalyticsEventBean all = EventFactory.createBaseEvent();
        pageEnterLeaveEvent.fillEventInfo(all);
        queue.dispatch(all);

        if ("0".equalsIgnoreCase(state)) {
            queue.scheduleFlush();
        }
    }

    @Override
    public void onActivityPaused(Activity activity, String state) {
        PageEnterLeaveEvent pageEnterLeaveEvent = buildPageEvent(activity, state);
        AnalyticsLog.debug(TAG, "Page: " + pageEnterLeaveEvent.toString());
        AnalyticsEventBean all = EventFactory.createBaseEvent();
        pageEnterLeaveEvent.fillEventInfo(all);

        queue.dispatch(all);
        if ("0".equalsIgnoreCase(state)) {
            queue.scheduleFlush();
        }
    }

    /**
     * Page events use the given activity's tracked state when there is one, plus that activity's
     * extras of type PAGE_VIEW.
     */
    @NonNull
    public PageEnterLeaveEvent buildPageEvent(@NonNull Activity activity, String state) {
        EventBasicBean eventBasicBean = buildActivityLocation(activity);

        final JsonObject pageExtraParam = ViewUtils.getExtraJson(activity, TrackType.PAGE_VIEW);

        return new PageEnterLeaveEvent(eventBasicBean, state, pageExtraParam);
    }

    /**
     * Never returns null. If buildViewBean fails, this falls back to a bean with the current
     * tracked state and no view id or extras.
     */
    private static ViewEventBasicBean getClickViewBean(@NonNull View view) {
        ViewEventBasicBean bean = buildViewBean(view, TrackType.CLICK);
        return bean != null ? bean
                : new ViewEventBasicBean(buildActivityLocation(null), (ViewIdExtractor.ViewIdInfo) null, null);
    }

    /**
     * Returns null when the view is null or when any step throws. Callers must handle a null bean.
     * Click callers pass CLICK and exposure passes EXPOSURE. The type only selects the activity
     * extras that are merged in.
     */
    private static ViewEventBasicBean buildViewBean(@NonNull View view, int type) {
        // The parameter is annotated non-null, but a null view is still checked for and turned
        // into a null result.
        if (view == null) {
            AnalyticsLog.warn(TAG, "getViewBasicBean view is null.");
            return null;
        }

        try {
            ViewIdExtractor.ViewIdInfo ViewIdInfo = ViewIdExtractor.extractViewId(view);
            EventBasicBean eventBasicBean = buildViewLocation(view);

            JsonObject viewExtraParam = ViewUtils.getEventExtra(view);

            if (viewExtraParam != null) {
                try {
                    // Serialising and reparsing gives a fresh JsonObject, so the code below works
                    // on it rather than on the object getEventExtra returned.
                    if (viewExtraParam.size() > 0) {
                        Gson gson = new Gson();
                        String json = gson.toJson(viewExtraParam);
                        viewExtraParam = new JsonParser().parse(json).getAsJsonObject();

                        Map<String, String> stringMap = GsonUtils.toStringMap(viewExtraParam);

                        // event identifiers are not part of the extra params
                        if (stringMap != null && !stringMap.isEmpty()) {
                            // onViewExpose reads evt, event and pid on its own and puts them into
                            // eventId, eventName and productId. They are removed here so they do
                            // not also appear among the extras.
                            stringMap.remove("evt");
                            stringMap.remove("event");
                            stringMap.remove("pid");

                            // The trimmed string map replaces the extras. If the map is null or
                            // empty, the reparsed object is kept unchanged.
                            viewExtraParam = (JsonObject) gson.toJsonTree(stringMap);
                        }
                    }
                } catch (Throwable e) {
                    // A failure here only drops the trimming; the bean is still built with
                    // whatever viewExtraParam held at that point.
                    AnalyticsLog.warn(TAG, "getViewBasicBean viewExtraParam e:" + e);
                }
            }

            // The type picks which extras of the view's activity are merged with the view's own
            // extras.
            final JsonObject activityViewParam = ViewUtils.getExtraJson(AnalyticsTools.findActivityForView(view), type);

            JsonObject viewExtraParamResult = GsonUtils.mergeJsonObjects(activityViewParam, viewExtraParam);
            return new ViewEventBasicBean(eventBasicBean, ViewIdInfo, viewExtraParamResult);

        } catch (Throwable e) {
            AnalyticsLog.warn(TAG, "getViewBasicBean e:" + e);
        }

        return null;
    }

    @NonNull
    private static EventBasicBean buildViewLocation(View view) {
        // Without a config, or with fewer than two coordinates, both longitude and latitude fall
        // back to 0.0.
        double[] location = null;
        if (AnalyticsSdk.getConfig() != null) {
            location = AnalyticsSdk.getConfig().getLongitudeAndLatitude();
        }
        if (location == null || location.length < 2) {
            location = new double[2];
        }

        // Starts from the tracker's current state and replaces it with the state of the view's own
        // activity when the tracker has one.
        ActivityState contextState = ActivityPageTracker.getInstance().getCurrentState();
        if (view != null) {
            Activity activity = AnalyticsTools.findActivityForView(view);
            ActivityState viewContextState = ActivityPageTracker.getInstance().getState(activity);
            if (viewContextState != null) {
                contextState = viewContextState;
            }
        }
        return new EventBasicBean(contextState, location[0], location[1]);
    }

    @NonNull
    private static EventBasicBean buildActivityLocation(Activity activity) {
        double[] location = null;
        if (AnalyticsSdk.getConfig() != null) {
            location = AnalyticsSdk.getConfig().getLongitudeAndLatitude();
        }
        if (location == null || location.length < 2) {
            location = new double[2];
        }

        // Same coordinate fallback as buildViewLocation. A null activity, or one the tracker has
        // no state for, uses the current state.
        ActivityState activityState = ActivityPageTracker.getInstance().getCurrentState();
        if (activity != null) {
            ActivityState activityStateTmp = ActivityPageTracker.getInstance().getState(activity);
            if (activityStateTmp != null) {
                activityState = activityStateTmp;
            }
        }

        return new EventBasicBean(activityState, location[0], location[1]);
    }

    /**
     * Returns 1 when the view is null, when no bean can be built, or when any step throws.
     * Otherwise it returns the dispatcher's code through toResultCode.
     */
    public int onViewExpose(@NonNull View view) {
        if (view == null) {
            AnalyticsLog.warn(TAG, "onViewExposeEvent view is null.");
            return toResultCode(1);
        }

        try {
            // evt处理
            JsonObject viewExtraParam = ViewUtils.getEventExtra(view);
            String evt = null;
            String event = null;
            String pid = null;
            // These keys must be read before buildViewBean, because that method strips evt, event
            // and pid from the extras it keeps.
            if (viewExtraParam != null && viewExtraParam.size() > 0) {
                Map<String, String> stringMap = GsonUtils.toStringMap(viewExtraParam);
                evt = stringMap.get("evt");
                event = stringMap.get("event");
                pid = stringMap.get("pid");
            }

            ViewEventBasicBean viewEventBasicBean = buildViewBean(view, TrackType.EXPOSURE);
            if (viewEventBasicBean == null) {
                AnalyticsLog.warn(TAG, "onViewExposeEvent getViewBasicBean is null.");
                return toResultCode(1);
            }

            ViewClickSilentEvent viewClickSilentEvent = new ViewClickSilentEvent(viewEventBasicBean);

            AnalyticsEventBean all = EventFactory.createBaseEvent();
            viewClickSilentEvent.fillEventInfo(all);
            // Empty or missing evt and event fall back to the configured exposure id and name. pid
            // overrides productId only when it is non-empty.
            all.eventId = TextUtils.isEmpty(evt) ? ViewTrackerConfig.getExpoEvtId() : evt;
            all.eventName = TextUtils.isEmpty(event) ? ViewTrackerConfig.getExpoEvent() : event;
            if (!TextUtils.isEmpty(pid)) {
                all.productId = pid;
            }
            String digVersion = ViewUtils.getDigVersion(view);
            // tracking_ver is dropped only when a dig version is set and is not "2.0", compared
            // ignoring case. An empty version keeps the field.
            if (!TextUtils.isEmpty(digVersion) && !"2.0".equalsIgnoreCase(digVersion)) {
                all.eventData.remove("tracking_ver");
            }
            queue.dispatch(all);

            // Only exposure events reach onViewStateEvent. The event is queued before filtering,
            // whatever code comes back.
            int code = dispatcher.onViewStateEvent(view, viewClickSilentEvent);
            return toResultCode(code);

        } catch (Throwable e) {
            AnalyticsLog.warn(TAG, "onViewExposeEvent e:" + e);
        }

        return toResultCode(1);
    }

    // 1 stays 1, every other filter result becomes 2
    @SourceType
    private static int toResultCode(int code) {
        return code == 1 ? 1 : 2;
    }
}
