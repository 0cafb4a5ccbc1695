/*
 * Counts started activities to detect when the app moves to the foreground or the background. On
 * each move it either toggles the floating VR window's permission watch or, when no VR view is
 * active and the grab-order prompt is enabled, switches between a message screen with vibration in
 * the foreground and a countdown in the background.
 */
package com.cydetec.common.vr;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydetec.common.vr.activity.MsgScreenPromptActivity;
import com.cydetec.common.vr.floatview.FloatWindowManager;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.daikan.DaikanPushHandler;

public class VrLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities between onActivityStarted and onActivityStopped. Only the change from 0
     * to 1 and the drop to 0 trigger work.
     */
    private int startedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {//进入前台
            if (FloatWindowManager.getInstance().isVrViewActive()) {
                FloatWindowManager.getInstance().stopPermissionWatch();
            } else {
                if (DaikanPushHandler.getGrabOrderState().isEnabled() && !DaikanPushHandler.getGrabOrderState().isPromptRunning()) {
                    VrLog.d("%s 进入前台", "dk_prompt");
                    DaikanPushHandler.getGrabOrderState().stopCountdown();
                    DaikanPushHandler.getGrabOrderState().startVibrate();
                    DaikanPushHandler.getGrabOrderState().showMsgScreen();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount <= 0) {//进入后台
            // Clamping stops extra stop calls, such as those for activities started before this
            // callback was registered, from driving the count negative and hiding the next
            // foreground change.
            startedCount = 0;
            if (FloatWindowManager.getInstance().isVrViewActive()) {
                FloatWindowManager.getInstance().startPermissionWatch();
            } else {
                if (DaikanPushHandler.getGrabOrderState().isEnabled() && DaikanPushHandler.getGrabOrderState().isPromptRunning()) {
                    VrLog.d("%s 进入后台", "dk_prompt");
                    // remainingSeconds becomes milliseconds through a long multiply, so 30 becomes
                    // 30000 and large values cannot overflow an int.
                    DaikanPushHandler.getGrabOrderState().startCountdown(MsgScreenPromptActivity.remainingSeconds * 1000L);
                    DaikanPushHandler.getGrabOrderState().stopVibrate();
                    DaikanPushHandler.getGrabOrderState().dismissMsgScreen();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
