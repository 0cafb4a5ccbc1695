/*
 * Process-wide singleton that caches an IP result and retries fetching it through
 * LJIPConvertClient. getIp returns the cached value and, while that value is empty, schedules one
 * delayed fetch on a main-thread handler. Every response goes to resultCallback, which stores
 * IpResultParser.parseIp of any non-empty response. Timed fetches stop after maxFetchCount (100),
 * counted by fetchCount, and at most one is queued at a time. The static debug flag gates all
 * IpLog output.
 */
package com.cydetec.common.utils.ip;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

public class IpLocator {
    private static boolean debug;
    /**
     * Static and set by each constructor call; registerReceiver and unregisterReceiver use it.
     */
    private static Context mContext;
    private String ipResult;
    private static volatile IpLocator instance;
    private static final int DELAY_MS = 2000;
    /**
     * Limits only the ticker-driven fetches. requestIp neither checks nor increments fetchCount.
     */
    private int maxFetchCount = 100;
    private int fetchCount = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper DELAY_MS after scheduling. It rechecks the limit and increments the
     * count before fetching, so exactly 100 fetches can run before scheduleTicker refuses any
     * more.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            IpLog.info("_ticker>>hasFetchCount:" + fetchCount);
            if (fetchCount >= maxFetchCount) {
                return;
            }
            fetchCount++;
            LJIPConvertClient.fetchIp(resultCallback);
        }
    };

    private IpCallback resultCallback = new IpCallback() {
        @Override
        public void onResult(String ipResult) {
            // Null or empty responses keep the previously cached value.
            if (TextUtils.isEmpty(ipResult)) {
                return;
            }
            IpLog.info("IP result:" + ipResult);
            IpLocator.this.ipResult = IpResultParser.parseIp(ipResult);
        }
    };

    private IpLocator(Context context) {
        mContext = context;
        try {
            // debug becomes true when the FLAG_DEBUGGABLE bit is set. If this throws, debug keeps
            // its earlier value.
            setDebug(!((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void registerReceiver() {
        LJIPBroadcastReceiver broadcastReceiver = LJIPBroadcastReceiver.getInstance();
        // Listens for connectivity-change broadcasts through the shared receiver.
        broadcastReceiver.addFilter("android.net.conn.CONNECTIVITY_CHANGE");
        broadcastReceiver.register(mContext);
    }

    public void unregisterReceiver() {
        LJIPBroadcastReceiver broadcastReceiver = LJIPBroadcastReceiver.getInstance();
        if (broadcastReceiver != null) {
            broadcastReceiver.unregister(mContext);
        }
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is stored;
     * contexts passed later are ignored.
     */
    public static IpLocator getInstance(Context context) {
        if (instance == null) {
            synchronized (IpLocator.class) {
                if (instance == null) {
                    instance = new IpLocator(context);
                }
            }
        }
        return instance;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Fetches immediately, outside the ticker limit. The raw response goes to the caller's
     * callback first, then resultCallback parses and caches it.
     */
    public void requestIp(final IpCallback callback) {
        LJIPConvertClient.fetchIp(new IpCallback() {
            @Override
            public void onResult(String ipResult) {
                if (callback != null) {
                    callback.onResult(ipResult);
                }
                if (resultCallback != null) {
                    resultCallback.onResult(ipResult);
                }
            }
        });
    }

    /**
     * Can return null or an empty value while a fetch is pending, so callers are expected to poll
     * again.
     */
    public String getIp() {
        if (TextUtils.isEmpty(ipResult)) {
            scheduleTicker();
        }
        return ipResult;
    }

    public void refresh() {
        scheduleTicker();
    }

    private void scheduleTicker() {
        if (fetchCount < maxFetchCount) {
            // Message code 0 marks the ticker. For example, three getIp calls within 2000 ms queue
            // only one fetch.
            if (!handler.hasMessages(0)) {
                Message message = Message.obtain(handler, ticker);
                message.what = 0;
                handler.sendMessageDelayed(message, DELAY_MS);
            }
        }
    }
}
