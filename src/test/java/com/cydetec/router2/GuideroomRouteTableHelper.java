package com.cydetec.router2;

import com.cydetec.router2.table.RouteTable;
import com.cydetec.router2.table.RouteTableHelper;

/**
 * The route table of the guide-room plug-in that shares its voice room with the VR page: it tells
 * which room it is connected to.
 */
public class GuideroomRouteTableHelper implements RouteTableHelper {
    /** The room the guide room holds, and whether its call is connected. */
    public static String roomId = "";
    public static boolean connected;

    @Override
    public void fillMapping(RouteTable table) {
        for (java.lang.reflect.Method method : GuideroomRouteTableHelper.class.getDeclaredMethods()) {
            if (method.getName().equals("voiceStatus")) {
                table.insert("lianjialive://guideroom/getVoiceStatus", method);
            }
        }
    }

    static String voiceStatus() {
        return "{\"roomId\":\"" + roomId + "\",\"isConnect\":" + connected + "}";
    }
}
