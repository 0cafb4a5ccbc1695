package com.cydetec.common.vr.floatview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Debug tool started with the small window in debug mode: shows the memory overlay
 * (MemoryTipView) while it runs. The overlay's close button stops the service.
 */
public class DebugService extends Service {
    private MemoryTipView memoryTipView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        memoryTipView = new MemoryTipView(this);
        memoryTipView.addToWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (memoryTipView != null) {
            memoryTipView.removeFromWindow();
            memoryTipView = null;
        }
    }
}
