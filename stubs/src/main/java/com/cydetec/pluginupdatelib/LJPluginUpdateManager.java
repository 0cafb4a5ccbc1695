package com.cydetec.pluginupdatelib;

import com.cydetec.pluginupdatelib.transfer.ICloudPluginInfoBridge;
import com.ke.loader2.MP;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the plug-in update service (not the real library). Its cloud is the folder that
 * the system property "ljplugin.cloud.dir" names: a pull copies "<name>.apk" from there into the
 * plug-in folder (MP) and answers "SUCCESS", "NOT_FOUND" when the cloud lacks it, and
 * "NETWORK_ERROR" when no cloud is set or the copy fails.
 */
public class LJPluginUpdateManager {

    public static final String CLOUD_DIR_PROPERTY = "ljplugin.cloud.dir";

    private static final LJPluginUpdateManager INSTANCE = new LJPluginUpdateManager();

    public static LJPluginUpdateManager getsInstance() {
        return INSTANCE;
    }

    public void pullPluginFromCloud(ICloudPluginInfoBridge bridge) {
        String cloud = System.getProperty(CLOUD_DIR_PROPERTY);
        String dir = System.getProperty(MP.DIR_PROPERTY);
        if (cloud == null || dir == null) {
            bridge.receivePluginInfo("NETWORK_ERROR");
            return;
        }
        String fileName = bridge.getPluginName() + ".apk";
        File source = new File(cloud, fileName);
        if (!source.isFile()) {
            bridge.receivePluginInfo("NOT_FOUND");
            return;
        }
        try {
            new File(dir).mkdirs();
            Files.copy(source.toPath(), new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            bridge.receivePluginInfo("SUCCESS");
        } catch (IOException e) {
            bridge.receivePluginInfo("NETWORK_ERROR");
        }
    }
}
