/*
 * Runs the VR API against a server started within the test, covering an invitation's live flag, a
 * live-status query and an invitation accepted twice. It also checks the headers that the request
 * interceptor builds from the host's static data. STATIC_DATA is the host JSON the SDK reads the
 * scheme, app version, device, token and user from, and each test calls initSdk before it builds
 * clients or headers.
 */
package com.cydetec.common.vr.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.DataResponse;
import com.cydetec.common.vr.bean.ReadStatus;
import com.cydetec.common.vr.bean.VRStatusBean;
import com.cydetec.common.vr.net.api.RequestHeaderInterceptor;
import com.cydetec.common.vr.net.api.VRApi;

import java.util.Map;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.HostRouter;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VrApiTest {

    public static final String STATIC_DATA = "{\"scheme\":\"cydetec\",\"appVersion\":\"9.1.0\",\"sysModel\":\"Pixel 8\","
            + "\"sysVersion\":\"14\",\"deviceId\":\"dev-9\",\"accessToken\":\"tok-9\",\"userInfo\":{\"userId\":\"1001\"}}";

    @Test
    public void acceptsAnInvitationThenSeesItsRoomLive() throws Exception {
        StandIn.start();
        VrSdk.initSdk(RuntimeEnvironment.getApplication(), new HostRouter(STATIC_DATA, "tok-9"));
        ApiClient.getInstance().init(2);
        VRApi api = ApiClient.getInstance().create(VRApi.class);

        // Before anyone accepts it, the invitation's flag is "0"; after the first accept, isFlag
        // turns true.
        assertEquals("0", api.queryGrabOrderLiveStatus("inv-41", "2002", "callback").toBlocking().first().data.flag);
        DataResponse<VRStatusBean> idle = api.queryVRLiveStatus("2002", "callback").toBlocking().first();
        assertEquals(0, idle.errno);

        DataResponse<ReadStatus> won = api.makeSureGrabOrder("inv-41", "callback").toBlocking().first();
        assertEquals(0, won.errno);
        assertTrue(won.data.isRead);
        // Accepting the same invitation a second time returns isRead false, yet with the same
        // timestamp as the winning accept.
        DataResponse<ReadStatus> late = api.makeSureGrabOrder("inv-41", "callback").toBlocking().first();
        assertFalse("the second accept is too late", late.data.isRead);
        assertEquals(won.data.timestamp, late.data.timestamp);

        assertTrue(api.queryGrabOrderLiveStatus("inv-41", "2002", "callback").toBlocking().first().data.isFlag());

        // An empty invitation id is refused with errno 1.
        assertEquals(1, api.makeSureGrabOrder("", "callback").toBlocking().first().errno);
    }

    @Test
    public void requestsCarryTheHostsCommonHeadersOnlyWhenItGaveThem() {
        Request request = new Request.Builder().url("https://client.example/sdk/live/room/status.json?to_ucid=1").build();
        VrSdk.initSdk(RuntimeEnvironment.getApplication(), new HostRouter(STATIC_DATA, "tok-9"));
        Map<String, String> headers = new RequestHeaderInterceptor().getRequestHeaders(request);
        // The User-Agent joins the scheme, a fixed SDK name, the app version, the model and the
        // Android version from STATIC_DATA, separated by semicolons.
        assertEquals("cydetec Example SDK;9.1.0;Pixel 8;Android 14", headers.get("User-Agent"));
        assertEquals("dev-9", headers.get("cydetec-device-id"));
        assertEquals("tok-9", headers.get("cydetec-access-token"));

        // With empty static data and no token, the header is left out entirely rather than filled
        // with blanks.
        VrSdk.initSdk(RuntimeEnvironment.getApplication(), new HostRouter("", null));
        assertNull(new RequestHeaderInterceptor().getRequestHeaders(request).get("User-Agent"));
    }
}
