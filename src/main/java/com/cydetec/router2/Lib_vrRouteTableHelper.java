/*
 * Registers the VR module's routes into a RouteTable. A webview activity goes under one fixed path
 * for each of five app schemes, and handler methods are found by reflection. The push-arrived and
 * push-clicked handlers have one method per scheme, each mapped to its own scheme's URI, while the
 * cache-setting method is mapped under all five schemes.
 */
package com.cydetec.router2;

import com.cydetec.common.vr.daikan.DaikanPushHandler;
import com.cydetec.common.vr.daikan.VrSdkManager;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.cydetec.router2.table.RouteTable;
import com.cydetec.router2.table.RouteTableHelper;

import java.lang.reflect.Method;

public class Lib_vrRouteTableHelper implements RouteTableHelper {

    @Override
    public void fillMapping(RouteTable table) {
        // The same activity is registered under every scheme, so this path resolves whichever app
        // scheme a link uses.
        table.insert("lianjialink://vr/common/webview", VrWebviewActivity.class);
        table.insert("lianjiaalliance://vr/common/webview", VrWebviewActivity.class);
        table.insert("lianjiaatom://vr/common/webview", VrWebviewActivity.class);
        table.insert("lianjiadplus://vr/common/webview", VrWebviewActivity.class);
        table.insert("beikesteward://vr/common/webview", VrWebviewActivity.class);

        // handler methods are matched by name and registered per app scheme
        Method[] methods1 = DaikanPushHandler.class.getDeclaredMethods();
        // getDeclaredMethods covers the class's own methods of any access but not inherited ones,
        // in no fixed order. Names that match none of the branches are skipped, and every declared
        // method with a matching name, overloads included, is inserted under that name's key.
        for (Method m: methods1) {
            String methodName = m.getName();
            if (methodName.equals("handleVRDaiKanPushArrivedForLink")) {
                table.insert("lianjialink://vr/daikan_push_arrived", m);
            } else if (methodName.equals("handleVRDaiKanPushArrivedForAplus")) {
                table.insert("lianjiaalliance://vr/daikan_push_arrived", m);
            } else if (methodName.equals("handleVRDaiKanPushArrivedForAtom")) {
                table.insert("lianjiaatom://vr/daikan_push_arrived", m);
            } else if (methodName.equals("handleVRDaiKanPushArrivedForDplus")) {
                table.insert("lianjiadplus://vr/daikan_push_arrived", m);
            } else if (methodName.equals("handleVRDaiKanPushArrivedForHome")) {
                table.insert("beikesteward://vr/daikan_push_arrived", m);
            } else if (methodName.equals("handleVRDaikanPushClickedForLink")) {
                table.insert("lianjialink://vr/daikan_push_clicked", m);
            } else if (methodName.equals("handleVRDaikanPushClickedForAplus")) {
                table.insert("lianjiaalliance://vr/daikan_push_clicked", m);
            } else if (methodName.equals("handleVRDaikanPushClickedForAtom")) {
                table.insert("lianjiaatom://vr/daikan_push_clicked", m);
            } else if (methodName.equals("handleVRDaikanPushClickedForDplus")) {
                table.insert("lianjiadplus://vr/daikan_push_clicked", m);
            } else if (methodName.equals("handleVRDaikanPushClickedForHome")) {
                table.insert("beikesteward://vr/daikan_push_clicked", m);
            }
        }

        // Only the name is checked, so the parameter list of setVrWebViewCache is not verified
        // here, and the one Method object is inserted under five keys.
        Method[] methods2 = VrSdkManager.class.getDeclaredMethods();
        for (Method m: methods2) {
            String methodName = m.getName();
            if (methodName.equals("setVrWebViewCache")) {
                table.insert("lianjialink://vr/common/setVrCacheConfig", m);
                table.insert("lianjiaalliance://vr/common/setVrCacheConfig", m);
                table.insert("lianjiaatom://vr/common/setVrCacheConfig", m);
                table.insert("lianjiadplus://vr/common/setVrCacheConfig", m);
                table.insert("beikesteward://vr/common/setVrCacheConfig", m);
            }
        }

    }

}
