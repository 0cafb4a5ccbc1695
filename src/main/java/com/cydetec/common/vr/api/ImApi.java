/*
 * Declares the instant-messaging operations: login with ucode, appid and token, sending a VRIMMsg
 * that reports through a FileCallback, listener registration per cid, joining a group by cid, and
 * logout. Its ResultCallback is the bridge2 type, not the ResultCallback in this package.
 */
package com.cydetec.common.vr.api;

import android.content.Context;

import com.cydetec.common.vr.bean.VRIMMsg;
import com.cydetec.common.vr.bridge2.FileCallback;
import com.cydetec.common.vr.bridge2.ResultCallback;
import com.cydetec.common.vr.bridge2.MessageCallback;

/**
 * Instant messaging calls. Register and unregister take different callback types, MessageCallback
 * and ResultCallback.
 */
public interface ImApi {
    void sendIMMessage(Context context, VRIMMsg msg, FileCallback callback);

    void loginIM(Context context, String ucode, String appid, String token,
        ResultCallback callback);

    void registerIMListener(String cid, MessageCallback callback);

    void unregisterIMListener(String cid, ResultCallback callback);

    void joinGroup(String cid);

    void logout();
}
