package com.ke.ljplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.ke.ljplugin.model.PluginInfo;
import com.ke.loader2.MP;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's plug-in framework (not the real framework). A plug-in is installed when
 * MP lists its apk; its classes load through a class loader over its apk with the host's loader as
 * parent; it is initialised when its context is first fetched. Its activities start in the host's
 * own task.
 */
public class LjPlugin {

    private static final Map<String, ClassLoader> LOADERS = new ConcurrentHashMap<>();
    private static final Map<String, Context> CONTEXTS = new ConcurrentHashMap<>();

    public static boolean isPluginInstalled(String plugin) {
        return find(plugin) != null;
    }

    public static boolean isPluginInitialized(String plugin) {
        return CONTEXTS.containsKey(plugin);
    }

    public static ClassLoader fetchClassLoader(String plugin) {
        ClassLoader loader = LOADERS.get(plugin);
        PluginInfo info = find(plugin);
        if (loader == null && info != null) {
            try {
                loader = new URLClassLoader(new URL[]{info.getApkFile().toURI().toURL()}, LjPlugin.class.getClassLoader());
                LOADERS.put(plugin, loader);
            } catch (MalformedURLException e) {
                return null;
            }
        }
        return loader;
    }

    /**
     * The plug-in's context answers its name and class loader.
     */
    public static Context fetchContext(final String plugin) {
        final ClassLoader loader = fetchClassLoader(plugin);
        if (loader == null) {
            return null;
        }
        Context context = CONTEXTS.get(plugin);
        if (context != null) {
            return context;
        }
        context = new ContextWrapper(null) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }

            @Override
            public String getPackageName() {
                return plugin;
            }
        };
        CONTEXTS.put(plugin, context);
        return context;
    }

    public static boolean startActivity(Context context, Intent intent, String plugin, String cls) {
        if (fetchClassLoader(plugin) == null) {
            return false;
        }
        intent.setClassName(context, cls);
        context.startActivity(intent);
        return true;
    }

    /**
     * The intent's component names the plug-in and the activity class.
     */
    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        ComponentName component = intent.getComponent();
        if (component == null || fetchClassLoader(component.getPackageName()) == null) {
            return false;
        }
        intent.setClassName(activity, component.getClassName());
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }

    private static PluginInfo find(String plugin) {
        for (Object info : MP.getPlugins(false)) {
            if (((PluginInfo) info).getName().equals(plugin)) {
                return (PluginInfo) info;
            }
        }
        return null;
    }
}
