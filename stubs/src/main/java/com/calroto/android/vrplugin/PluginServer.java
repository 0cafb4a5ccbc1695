package com.calroto.android.vrplugin;

import java.util.Map;

/**
 * Stand-in for the host's plug-in framework class that VrServer extends (the real one ships with
 * the host app). Each side of a plug-in link is a PluginServer: the host binds the plug-in's
 * server with a client map that holds the host's own server under {@link #KEY_SERVER}; the host
 * calls the plug-in through {@link #transact}, and the plug-in calls the host back through
 * {@link #send}, which reaches the host server's {@link #onTransact}.
 */
public abstract class PluginServer {

    /** Key of the client map under which the calling side puts its own server. */
    public static final String KEY_SERVER = "server";

    private Map<String, Object> clientMap;

    public void bind(Map<String, Object> clientMap) {
        this.clientMap = clientMap;
    }

    /** The host's way in: hands the call to this side's onTransact. */
    public Object transact(String key, Object value) {
        return onTransact(key, value);
    }

    protected abstract Object onTransact(String key, Object value);

    /**
     * Delivers a call to the other side held in the client map; null when nothing is bound.
     */
    protected Object send(String key, Object value) {
        Object peer = clientMap == null ? null : clientMap.get(KEY_SERVER);
        if (peer instanceof PluginServer) {
            return ((PluginServer) peer).onTransact(key, value);
        }
        return null;
    }
}
