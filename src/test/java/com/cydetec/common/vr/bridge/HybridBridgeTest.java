package com.cydetec.common.vr.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page utility bridge: each JS action reaches the host's callbacks, and handled actions answer
 * the page's bridgeCallBack.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {
    private final List<String> calls = new ArrayList<>();
    private List<?> lastArgs;

    /** A host-side handler of the given type that records each call and answers success. */
    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            boolean texts = args != null;
            for (int i = 0; texts && i < args.length; i++) {
                texts = args[i] instanceof String;
            }
            // Calls with text arguments are recorded with them, the others by name.
            calls.add(method.getName() + (texts ? Arrays.toString(args) : ""));
            if (args != null && args.length == 1 && args[0] instanceof List) {
                lastArgs = (List<?>) args[0];
            }
            if (args != null && args.length > 0 && args[args.length - 1] instanceof HybridBridge.ResultCallback) {
                ((HybridBridge.ResultCallback) args[args.length - 1]).onSuccess();
            }
            if (method.getReturnType() == String.class) {
                return "{\"scheme\":\"cydetec\"}";
            }
            return null;
        });
    }

    @Test
    public void pageActionsReachTheHostAndAnswerTheCallback() {
        HybridBridge bridge = new HybridBridge(host(ShareBridgeCallback.class));
        bridge.setWebActionHandler(host(WebActionHandler.class));
        bridge.setTitleBarHandler(host(TitleBarHandler.class));

        assertEquals("{\"scheme\":\"cydetec\"}", bridge._getStaticData());
        bridge.setPageTitle("Tour");
        bridge.copyString("text");
        bridge.actionWithUrl("cydetec://vrrtc/quitRoom");
        bridge.callAndBack("{\"actionUrl\":\"cydetec://vrrtc/getMicState\",\"functionName\":\"onMic\"}");
        String share = "{\"articleTitle\":\"House\",\"articleDiscription\":\"Three rooms\",\"shareUrl\":\"https://vr.example/1\"}";
        bridge.setShareConfig(share);
        bridge.actionShare();
        bridge.setRightButton2("[{\"name\":\"share\",\"actionUrl\":\"cydetec://share\"}]");
        bridge.closeWeb("done");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("getStaticData", "setTitle[Tour]", "copyString", "invokeJsCallback[copyString, bridgeCallBack]",
                "openUrl[cydetec://vrrtc/quitRoom]", "performAction[cydetec://vrrtc/getMicState, onMic]",
                "onShareConfigChanged[" + share + "]", "onShare", "setRightButtonList", "close[done]"), calls);
        ShareEntity entity = bridge.getShareConfig();
        assertEquals("House", entity.getArticleTitle());
        assertEquals("Three rooms", entity.getDescription());
        assertEquals("cydetec://share", ((ButtonInfo) lastArgs.get(0)).actionUrl);
    }
}
