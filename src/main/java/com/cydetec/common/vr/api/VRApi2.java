/*
 * Declares the room operations: init and attaching a Context, then starting, updating, leaving and
 * querying a room by rid, subscribing and unsubscribing for a ucode, messaging, muting, kicking,
 * notifying peers, token requests and pause/resume. Room calls report failure through the nested
 * ErrorCallback with an int code and a message, while the token-bearing calls use this package's
 * ResultCallback. NoOpVRApi implements all of it with empty bodies.
 */
package com.cydetec.common.vr.api;

import android.content.Context;

public interface VRApi2 {


    void attachContext(Context context);

    void registerRoomCallback(int code, RoomCallback callback);

    void setErrorCallback(ErrorCallback callback);

    void queryRoomStatus(String rid, ErrorCallback callback);

    void startRoom(String rid, String ucode, int code, ErrorCallback callback);
    
    void leaveRoom(String rid, String ucode, ErrorCallback callback);

    void subscribeRoom(String rid, String ucode, ErrorCallback callback);

    void unsubscribeRoom(String rid, String ucode,
                         ErrorCallback callback);
    
    void setAudioMode(int value);

    void updateRoom(String rid, String ucode, int code, ErrorCallback callback);

    void requestToken(String decorate_id, ResultCallback call_callback);

    void sendMessage(String rid, String ucode, String message,

            ErrorCallback callback);

    void sendMessageWithToken(String rid, String ucode, String message,

            ResultCallback callback);

    void subscribeWithToken(String rid, String ucode,
        String token, ResultCallback callback);

    void cancelErrorCallback(ErrorCallback callback);

    void clearErrorCallback(ErrorCallback callback);

    void addErrorCallback(ErrorCallback callback);

    void setMicCallback(ErrorCallback callback);

    void muteRemote(String rid, String ucode, ErrorCallback callback);

    void releaseCallback(ErrorCallback callback);

    void kickUser(String rid, String ucode, ErrorCallback callback);

    void notifyPeer(String rid, String ucode, ErrorCallback callback);

    void resume();

    void pause();

    void init(Context context);

    /**
     * Success-or-code result that is registered per int code through registerRoomCallback.
     */
    interface RoomCallback {
        void onSuccess();

        void onError(int code);
    }

    /**
     * Failure channel for room calls; it is a different type from the webview ErrorCallback used
     * by the RTC bridge classes.
     */
    interface ErrorCallback {
        void onErrorMessage(int code, String message);
    }

}
