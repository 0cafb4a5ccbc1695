/*
 * Implements every VRApi2 method with an empty body, giving callers a VRApi2 that does nothing. No
 * callback passed in, whether ErrorCallback, RoomCallback or ResultCallback, is ever invoked or
 * stored, and no Context is kept.
 */
package com.cydetec.common.vr.api.impl;

import android.content.Context;

import com.cydetec.common.vr.api.ResultCallback;
import com.cydetec.common.vr.api.VRApi2;

/**
 * NullObject模式，主要提供给Null动作
 */
public class NoOpVRApi implements VRApi2 {
    /**
     * init and attachContext keep no reference to the Context, so this object never holds on to
     * it.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void registerRoomCallback(int code, RoomCallback callback) {

    }

    @Override
    public void setErrorCallback(ErrorCallback callback) {

    }

    @Override
    public void queryRoomStatus(String rid, ErrorCallback callback) {

    }

    @Override
    public void startRoom(String rid, String ucode, int code, ErrorCallback callback) {

    }

    @Override
    public void leaveRoom(String rid, String ucode, ErrorCallback callback){

    }

    @Override
    public void subscribeRoom(String rid, String ucode, ErrorCallback callback) {

    }

    @Override
    public void unsubscribeRoom(String rid, String ucode,
                                ErrorCallback callback) {}

    /**
     * The ResultCallback is never called, so a caller waiting for a token through this object
     * receives neither a result nor an error.
     */
    @Override
    public void requestToken(String decorate_id, ResultCallback call_callback){}

    @Override
    public void updateRoom(String rid, String ucode, int code, ErrorCallback callback) {

    }

    @Override
    public void sendMessage(String rid, String ucode, String message,

                            ErrorCallback callback) {}

    @Override
    public void sendMessageWithToken(String rid, String ucode, String message,

                                     ResultCallback callback) {}

    @Override
    public void subscribeWithToken(String rid, String ucode,
                                   String token, ResultCallback callback) {}

    @Override
    public void setAudioMode(int value) {

    }

    /**
     * Registering, clearing, cancelling or releasing error callbacks has no effect, because no
     * list of callbacks exists here.
     */
    @Override
    public void cancelErrorCallback(ErrorCallback callback) {}

    @Override
    public void clearErrorCallback(ErrorCallback callback) {}

    @Override
    public void setMicCallback(ErrorCallback callback) {}

    @Override
    public void muteRemote(String rid, String ucode, ErrorCallback callback) {}

    @Override
    public void attachContext(Context context) {}

    @Override
    public void addErrorCallback(ErrorCallback callback) {}

    @Override
    public void kickUser(String rid, String ucode, ErrorCallback callback) {}

    @Override
    public void notifyPeer(String rid, String ucode, ErrorCallback callback) {

    }

    /**
     * pause and resume carry no state and may be called in any order.
     */
    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void releaseCallback(ErrorCallback callback) {

    }
}
