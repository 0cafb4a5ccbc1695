/*
 * Player reporting contract: start a session, then record or send play events and network status,
 * each passed as a Bundle.
 */
package com.cydetec.sdk.player.dig;

import android.content.Context;
import android.os.Bundle;

import com.cydetec.sdk.trtc.dig.base.DigSdkApi;

public interface PlayerDigListener extends DigSdkApi {
    void start(Context context, String playId, String source, boolean isDebug);

    void recordPlayEvent(int event, Bundle params);

    void sendPlayEvent(int event, Bundle params);

    void recordNetStatus(Bundle params);
}
