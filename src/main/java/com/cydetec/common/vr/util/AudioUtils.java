/*
 * Reads the maximum and the current volume of an audio stream through the activity's AudioManager,
 * and returns -1 instead when no activity is given.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {
    public static int getMaxVolume(int streamType, Activity activity) {
        // Volume indices are never negative, so -1 lets callers tell the missing-activity case
        // apart.
        if (activity == null) return -1;

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(streamType);
    }

    public static int getCurrentVolume(int streamType, Activity activity) {
        if (activity == null) return -1;

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(streamType);
    }
}
