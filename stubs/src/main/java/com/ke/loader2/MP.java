package com.ke.loader2;

import com.ke.ljplugin.model.PluginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host plug-in framework's plug-in list (not the real framework). The installed
 * plug-ins are the "<name>.apk" files in the folder that the system property "ljplugin.dir" names;
 * without it no plug-in is installed.
 */
public class MP {

    public static final String DIR_PROPERTY = "ljplugin.dir";

    /**
     * @param clone ignored: every call lists the folder afresh
     */
    public static List getPlugins(boolean clone) {
        List<PluginInfo> plugins = new ArrayList<>();
        String dir = System.getProperty(DIR_PROPERTY);
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.endsWith(".apk")) {
                    plugins.add(new PluginInfo(name.substring(0, name.length() - 4), file));
                }
            }
        }
        return plugins;
    }
}
