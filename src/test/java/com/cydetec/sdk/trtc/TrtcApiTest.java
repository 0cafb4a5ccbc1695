package com.cydetec.sdk.trtc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.cydetec.sdk.player.dig.PlayerDigListener;
import com.cydetec.sdk.player.dig.TxPlayerDigSdkManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testsupport.AbFlags;
import testsupport.DigPosts;

/**
 * The generic TRTC facade and the player dig, called as their callers would, with the TRTC
 * stand-in and the stand-in collectors.
 */
@RunWith(RobolectricTestRunner.class)
public class TrtcApiTest {
    private static final String VOLUME_COLLECTOR = "https://dig.example/pvoice.gif";
    private static final String LIVE_COLLECTOR = "https://test.dig.example/live.gif";


    @Test
    public void facadeRoomReportsItsEventsAndVolumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbFlags.load(app, "ab-test-exp-604", "{\"timeInterval\":\"1000\"}");

        TrtcApi api = TrtcSdkManager.getInstance();
        TRTCCloud cloud = TRTCCloud.sharedInstance(app);
        api.bindCloud(app, cloud, false);
        api.enableCustomAudioCapture(true);
        api.startLocalAudio();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = 1400240464;
        params.roomId = 88;
        params.userId = "guide";
        params.userSig = "sig";
        api.enterRoom(params, 0, 2);
        TRTCCloudDef.TRTCAudioFrame frame = new TRTCCloudDef.TRTCAudioFrame();
        frame.data = new byte[]{0, 64, 0, -64, 0, 64, 0, -64};
        frame.sampleRate = 48000;
        api.sendCustomAudioData(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        api.exitRoom();

        String volume = DigPosts.await(VOLUME_COLLECTOR, "\"userVolumes\"");
        assertTrue(volume, volume.contains("\"guide\"") && volume.contains("\"sceneId\":88"));
        assertTrue(DigPosts.await(VOLUME_COLLECTOR, "exitRoom").contains("\"sceneId\":88"));
    }

    @Test
    public void playerDigReportsPlayEventsWhenItsSwitchIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbFlags.load(app, "ab-test-exp-684", "{\"switchOpen\":\"true\",\"timeInterval\":\"500\"}");

        PlayerDigListener player = TxPlayerDigSdkManager.getInstance();
        player.start(app, "play-1", "vr-tour", true);
        Bundle event = new Bundle();
        event.putString("EVT_MSG", "first frame");
        player.sendPlayEvent(2003, event);

        String post = DigPosts.await(LIVE_COLLECTOR, "onPlayEvent");
        assertTrue(post, post.contains("first frame") && post.contains("2003"));
    }
}
