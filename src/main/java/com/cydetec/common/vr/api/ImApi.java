package com.cydetec.common.vr.api;

import android.content.Context;

import com.cydetec.common.vr.bean.VRIMMsg;
import com.cydetec.common.vr.bridge2.FileCallback;
import com.cydetec.common.vr.bridge2.ImCallback;
import com.cydetec.common.vr.bridge2.MessageCallback;

/**
 * Instant messaging calls. Register and unregister take different callback types, MessageCallback
 * and ImCallback.
 */
public interface ImApi {
    void sendIMMessage(Context context, VRIMMsg msg, FileCallback callback);

    void loginIM(Context context, String ucode, String appid, String token,
        ImCallback callback);

    void registerIMListener(String cid, MessageCallback callback);

    void unregisterIMListener(String cid, ImCallback callback);

    void joinGroup(String cid);

    void logout();
}
