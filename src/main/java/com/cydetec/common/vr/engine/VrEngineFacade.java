/*
 * Exposes one shared TrtcEventCallback whose every method passes its arguments unchanged to the
 * TrtcDigSdkManager singleton and returns. That covers the start and configuration calls as well
 * as the room, media, network, device and volume events. It keeps no state beyond that one
 * reference, so any ordering rule between start, startDig and the events belongs to the manager.
 * Callers can register this object with TRTC wherever a callback is needed.
 */
package com.cydetec.common.vr.engine;

import android.content.Context;
import android.os.Bundle;

import com.cydetec.sdk.trtc.stats.TrtcDigSdkManager;
import com.cydetec.sdk.trtc.stats.TrtcEventCallback;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;

public class VrEngineFacade implements TrtcEventCallback {

    /**
     * Looked up once, when the single instance is built on the first getInstance call; every
     * forwarded call goes to this same manager object.
     */
    private TrtcDigSdkManager delegate = TrtcDigSdkManager.getInstance();

    /**
     * Private so that InstanceHolder.INSTANCE stays the only instance.
     */
    private VrEngineFacade() {
    }

    /**
     * The JVM initialises the holder class only on the first call here, so the instance and its
     * delegate lookup are created lazily and exactly once, even with concurrent callers.
     */
    public static VrEngineFacade getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Forwards context, key, room parameters, identifier and debug flag exactly as given; any
     * check on them happens in the manager.
     */
    @Override
    public void start(Context context, String appKey, TRTCCloudDef.TRTCParams params, String identifier, boolean isDebug) {
        delegate.start(context, appKey, params, identifier, isDebug);
    }

    @Override
    public void setVolumeInterval(int interval) {
        delegate.setVolumeInterval(interval);
    }

    @Override
    public void startDig(Context context, String appId, String appKey, String identifier, boolean isDebug) {
        delegate.startDig(context, appId, appKey, identifier, isDebug);
    }

    @Override
    public void setIdentifier(String frontIdentifier) {
        delegate.setIdentifier(frontIdentifier);
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        delegate.onError(errCode, errMsg, extraInfo);
    }

    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
        delegate.onWarning(warningCode, warningMsg, extraInfo);
    }

    @Override
    public void onEnterRoom(long result) {
        delegate.onEnterRoom(result);
    }

    @Override
    public void onExitRoom(int reason) {
        delegate.onExitRoom(reason);
    }

    @Override
    public void onSwitchRole(int errCode, String errMsg) {
        delegate.onSwitchRole(errCode, errMsg);
    }

    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        delegate.onConnectOtherRoom(userId, errCode, errMsg);
    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {
        delegate.onDisConnectOtherRoom(errCode, errMsg);
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        delegate.onRemoteUserEnterRoom(userId);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        delegate.onRemoteUserLeaveRoom(userId, reason);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        delegate.onUserVideoAvailable(userId, available);
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        delegate.onUserSubStreamAvailable(userId, available);
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        delegate.onUserAudioAvailable(userId, available);
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        delegate.onFirstVideoFrame(userId, streamType, width, height);
    }

    @Override
    public void onFirstAudioFrame(String userId) {
        delegate.onFirstAudioFrame(userId);
    }

    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
        delegate.onSendFirstLocalVideoFrame(streamType);
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        delegate.onSendFirstLocalAudioFrame();
    }

    /**
     * The remote quality list is handed over as the same object, so the manager sees whatever list
     * the SDK passed in.
     */
    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        delegate.onNetworkQuality(localQuality, remoteQuality);
    }

    @Override
    public void onStatistics(TRTCStatistics statistics) {
        delegate.onStatistics(statistics);
    }

    @Override
    public void onConnectionLost() {
        delegate.onConnectionLost();
    }

    @Override
    public void onTryToReconnect() {
        delegate.onTryToReconnect();
    }

    @Override
    public void onConnectionRecovery() {
        delegate.onConnectionRecovery();
    }

    @Override
    public void onCameraDidReady() {
        delegate.onCameraDidReady();
    }

    @Override
    public void onMicDidReady() {
        delegate.onMicDidReady();
    }

    @Override
    public void onAudioRouteChanged(int newRoute, int oldRoute) {
        delegate.onAudioRouteChanged(newRoute, oldRoute);
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        delegate.onUserVoiceVolume(userVolumes, totalVolume);
    }

    /**
     * Keeping the instance in a nested class delays its creation until getInstance is first used,
     * not when VrEngineFacade itself is loaded.
     */
    private static class InstanceHolder {
        private static VrEngineFacade INSTANCE = new VrEngineFacade();
    }

}
