package com.cydetec.pluginupdatelib.transfer;

/**
 * Stand-in for the plug-in update library's callback (not the real library): names the plug-in to
 * pull and receives the update service's answer.
 */
public interface ICloudPluginInfoBridge {

    void receivePluginInfo(String result);

    String getPluginName();
}
