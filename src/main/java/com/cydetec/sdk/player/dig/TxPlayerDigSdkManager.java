/*
 * Buffers the latest player event and network status and reports them through the player reporter
 * singleton. start runs the inherited startDig and, when the inherited switch is open, posts a
 * handler message delayed by timeInterval. Each such message flushes both buffers and schedules
 * the next one. recordPlayEvent and recordNetStatus keep only the newest snapshot and ignore calls
 * before start. sendPlayEvent flushes what is buffered, reports its own event at once, then calls
 * onDestroy.
 */
package com.cydetec.sdk.player.dig;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydetec.sdk.trtc.dig.base.BaseDigManager;
import com.cydetec.sdk.trtc.dig.base.DigReporter;

import java.util.HashMap;
import java.util.Map;

public class TxPlayerDigSdkManager extends BaseDigManager implements PlayerDigListener {

    private static final String TAG = "TxPlayerDigSdkManagerV2";
    /**
     * Set at the end of start. The record methods drop input until then, but sendPlayEvent does
     * not check it.
     */
    private boolean started;
    private final static int MSG_REPORT = 2;

    /**
     * Null means nothing pending. flushPendingEvents sets each buffer back to null after reporting
     * it.
     */
    private Map<String, Object> netStatusParams;
    private Map<String, Object> playEventParams;

    /**
     * Stops flushAndReschedule from re-entering while a flush is in progress.
     */
    private boolean flushing;

    @Override
    protected Handler getHandler() {
        // Builds a new DigHandler on every call instead of caching one.
        return createHandler();
    }

    @Override
    protected DigReporter createReporter() {
        return getTrackerInstance();
    }

    protected DigHandler createHandler() {
        return new DigHandler();
    }

    protected TxPlayerDigManager getTrackerInstance() {
        return TxPlayerDigManager.getInstance();
    }

    private TxPlayerDigSdkManager() {

    }

    /***********************懒汉式单例************************/
    private volatile static TxPlayerDigSdkManager instance = null;

    public static TxPlayerDigSdkManager getInstance() {
        if (null == instance) {
            synchronized (TxPlayerDigSdkManager.class) {
                if (instance == null) {
                    instance = new TxPlayerDigSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(Context context, String playId, String source, boolean isDebug) {
        startDig(context, "TXPlayer",
                playId, source, isDebug);
        // Without the switch nothing is scheduled, so buffered snapshots go out only when
        // sendPlayEvent flushes them.
        if (switchOpen) {
            mHandler.sendEmptyMessageDelayed(MSG_REPORT, timeInterval);
        }
        started = true;
    }

    @Override
    public void recordPlayEvent(int event, Bundle params) {
        if (!started) {
            return;
        }
        // Copies only non-null Bundle values, e.g. {a:1, b:null} becomes {a:1}. A null Bundle
        // gives an empty param map.
        Map<String, Object> playParams = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    playParams.put(key, params.get(key));
                }
            }
        }

        // A fresh map each call means a snapshot already passed to the reporter is never mutated
        // here. The shape is {"event": code, "param": {...}}.
        playEventParams = new HashMap<>();
        playEventParams.put("event", event);
        playEventParams.put("param", playParams);
    }

    @Override
    public void recordNetStatus(Bundle params) {
        if (!started) {
            return;
        }
        Map<String, Object> netParams = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    netParams.put(key, params.get(key));
                }
            }
        }

        // Overwrites any unflushed status, so only the last one between two flushes is reported.
        netStatusParams = netParams;
    }

    @Override
    public void sendPlayEvent(int event, Bundle params) {
        Map<String, Object> playParams = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    playParams.put(key, params.get(key));
                }
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("event", event);
        map.put("param", playParams);
        // Buffered snapshots are reported first so they precede this final event.
        flushPendingEvents();
        reportEvent(3, "onPlayEvent", map);
        onDestroy();
    }

    public static class DigHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPORT:
                    // Goes through the static instance field, so the singleton must already exist
                    // when the message arrives.
                    TxPlayerDigSdkManager.instance.flushAndReschedule();
                    break;
                default:
                    break;
            }
        }
    }

    private void flushAndReschedule() {
        if (flushing) {
            return;
        }
        flushing = true;
        // Removing queued reports first keeps a single pending MSG_REPORT. With timeInterval 5000,
        // a flush now means the next one comes 5000 ms later.
        mHandler.removeMessages(MSG_REPORT);
        flushPendingEvents();
        // Rescheduling is unconditional, so once started the cycle repeats until the messages are
        // removed.
        mHandler.sendEmptyMessageDelayed(MSG_REPORT, timeInterval);
        flushing = false;
    }

    private void flushPendingEvents() {
        // Network status is sent before the play event, each stamped with the current time.
        if (netStatusParams != null) {
            ((TxPlayerDigManager) digReporter).reportEvent(2, "onNetStatus",
                    netStatusParams, System.currentTimeMillis());
            netStatusParams = null;
        }
        if (playEventParams != null) {
            ((TxPlayerDigManager) digReporter).reportEvent(3, "onPlayEvent",
                    playEventParams, System.currentTimeMillis());
            playEventParams = null;
        }
    }

}
