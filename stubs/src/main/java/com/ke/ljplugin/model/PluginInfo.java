package com.ke.ljplugin.model;

import java.io.File;

/**
 * Stand-in for the host plug-in framework's plug-in record (not the real framework): a plug-in's
 * name and its apk file.
 */
public class PluginInfo {
    private final String name;
    private final File apkFile;

    public PluginInfo(String name, File apkFile) {
        this.name = name;
        this.apkFile = apkFile;
    }

    public String getName() {
        return name;
    }

    public String getApkDir() {
        return apkFile.getParent();
    }

    public File getApkFile() {
        return apkFile;
    }
}
