package com.ke.httpserver.event;

import android.app.Activity;

import com.ke.httpserver.database.LJQPageState;

/**
 * Receives the page (Activity lifecycle) events of LJQPageEventManager.
 */
public interface LJQPageEventListener {
    void onAppExit(boolean isKilledApp);

    void onPageStateChanged(Activity activity, @LJQPageState String state);
}
