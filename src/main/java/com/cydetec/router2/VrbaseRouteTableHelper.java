/*
 * Fills a route table with reflected Method objects from two classes, mapping fixed URIs to
 * methods found by name. Every declared method with a matching name is inserted, so overloads that
 * share a name all map to one URI.
 */
package com.cydetec.router2;

import com.cydetec.common.vr.rtc.RoomStatus;
import com.cydetec.common.vr.webview.VrWebviewFragment;
import com.cydetec.router2.table.RouteTable;
import com.cydetec.router2.table.RouteTableHelper;

import java.lang.reflect.Method;

public class VrbaseRouteTableHelper implements RouteTableHelper {
    @Override
    public void fillMapping(RouteTable routeTable) {
        // getDeclaredMethods includes non-public methods, which RouteRequestHandle can still
        // invoke after setAccessible.
        for (Method method : RoomStatus.class.getDeclaredMethods()) {
            String methodName = method.getName();
            if (methodName.equals("getVoiceStatus")) {
                routeTable.insert("lianjiavr://vrrtc/getVoiceStatus", method);
            } else if (methodName.equals("toClearStatus")) {
                // The URI path is clearStatus while the matched method is toClearStatus; callers
                // must use the URI form.
                routeTable.insert("lianjiavr://vrrtc/clearStatus", method);
            }
        }

        for (Method method : VrWebviewFragment.class.getDeclaredMethods()) {
            String methodName = method.getName();
            if (methodName.equals("getVrFragment")) {
                routeTable.insert("lianjiavr://vr/getVrFragment", method);
            }
        }
    }
}
