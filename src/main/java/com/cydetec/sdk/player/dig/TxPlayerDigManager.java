/*
 * A single lazily created reporter for the player. reportEvent forwards to the inherited report
 * with a timestamp chosen by the caller and always passes true as the last argument.
 * Double-checked locking works here because the instance field is volatile.
 */
package com.cydetec.sdk.player.dig;

import com.cydetec.sdk.trtc.dig.base.DigReporter;

import java.util.Map;

class TxPlayerDigManager extends DigReporter {
    private static final String TAG = "TxPlayerDigManager";

    /**
     * These codes match the first argument the SDK manager passes: 2 with onNetStatus, 3 with
     * onPlayEvent.
     */
    public interface DigEvent {
        int NET_STATUS = 2;
        int PLAY_EVENT = 3;
    }

    private TxPlayerDigManager() {

    }

    void reportEvent(int priority, String action, Map<String, Object> data, long reportedTime) {
        report(priority, action, data, reportedTime, true);
    }

    /***********************懒汉式单例************************/
    private volatile static TxPlayerDigManager instance = null;

    static TxPlayerDigManager getInstance() {
        if (null == instance) {
            synchronized (TxPlayerDigManager.class) {
                if (instance == null) {
                    instance = new TxPlayerDigManager();
                }
            }
        }
        return instance;
    }

}
