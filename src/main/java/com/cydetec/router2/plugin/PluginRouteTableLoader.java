/*
 * Keeps the route table for targets that live inside plugins, plus the caches used to load those
 * targets. init fills the table and interceptorTable from a helper class in the host. It then
 * registers sideloaded plugins by reading route lines from their APK files; registerPlugin can
 * also be called on its own for a single plugin file. search looks a URI up in the shared table.
 * loadClass and loadMethod resolve a route's target through the plugin's class loader, caching
 * loaders by plugin name and resolved classes and methods by their target string. init and
 * registerPlugin return early when RouterEnv reports no plugin framework.
 */
package com.cydetec.router2.plugin;

import android.text.TextUtils;

import com.ke.ljplugin.LjPlugin;
import com.ke.ljplugin.model.PluginInfo;
import com.ke.loader2.MP;
import com.cydetec.router2.RouterEnv;
import com.cydetec.router2.interceptor.RouteInterceptorTableHelper;
import com.cydetec.router2.table.RouteCell;
import com.cydetec.router2.table.RouteTable;
import com.cydetec.router2.table.RouteTableHelper;
import com.cydetec.router2.table.MapTable;
import com.cydetec.router2.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginRouteTableLoader {

    private static final String TAG = "PluginRouteTableLoader";

    /**
     * The helper is looked up by name at runtime; if it is absent, the exception is only logged
     * and init carries on.
     */
    private static final String PLUGIN_ROUTE_TABLE = "com.cydetec.router2.PluginRouteTableHelper";
    private static final String PLUGIN_ROUTE_INFO = "RouterInfo";

    /**
     * Holds RouteCell entries from both the host helper and every registered plugin file.
     */
    static RouteTable<RouteCell> routeTable = new MapTable<>();

    public static Map<String, RouteCell> interceptorTable = new HashMap<>();

    private static Map<String, ClassLoader> classLoaderMap = new ConcurrentHashMap<>();
    /**
     * Keyed only by the class name or class#method string, not by plugin, so the same name in two
     * plugins resolves to whichever was cached first.
     */
    private static Map<String, Object> targetMap = new ConcurrentHashMap<>();


    public static void init() {
        if (!RouterEnv.instance().hasPluginFramework) {
            LogUtil.i(TAG, "there is no plugin framework, skip plugin router table init.");
            return;
        }

        LogUtil.i(TAG, ">>>> load inner plugin router table begin >>>...");
        long start = System.nanoTime();
        try {
            Class<?> tableHelperCls = Class.forName(PLUGIN_ROUTE_TABLE);
            // One helper instance is cast to both helper interfaces. If the constructor or either
            // cast fails, the rest of the block is skipped and the failure is logged.
            Object tableHelper = tableHelperCls.getConstructor().newInstance();
            ((RouteTableHelper) tableHelper).fillMapping(routeTable);

            // 目前只有主package内的插件拦截器有效，侧载插件拦截器暂不支持
            ((RouteInterceptorTableHelper) tableHelper).fillMapping(interceptorTable);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "load inner plugin route table exception ");
        }

        // Sideloaded plugins are registered even when the host helper failed to load.
        initLocalPushPlugin();

        LogUtil.cost(TAG, "load inner plugin route table end", start);
    }

    /**
     * 加载本地侧载插件资源
     */
    private static void initLocalPushPlugin() {
        List<PluginInfo> plugins = (List<PluginInfo>) (List) MP.getPlugins(false);

        for (PluginInfo pluginInfo : plugins) {
            String pluginName = pluginInfo.getName();
            // Only plugins whose APK directory path contains app_p_a are registered from their
            // files here.
            int pos = pluginInfo.getApkDir().indexOf("app_p_a");
            if (pos != -1) {
                LogUtil.i(TAG, "register outside plugin", pluginName);
                registerPlugin(pluginName, pluginInfo.getApkFile());
            }
        }
    }

    /**
     * 遍历ZIP包中，所有符合‘META-INF'规则的文件进行解析
     */
    public static void registerPlugin(String pluginName, File pluginFile) {
        if (!RouterEnv.instance().hasPluginFramework) {
            LogUtil.i(TAG, "there is no plugin framework, skip register", pluginName);
            return;
        }

        // A missing file is logged and skipped without touching the table.
        if (pluginFile == null || !pluginFile.exists()) {
            LogUtil.w(TAG, "file not exist ->" , pluginFile == null ? null : pluginFile.getPath());
            return;
        }

        LogUtil.i(TAG, "plugin", pluginName, "register start ->", pluginFile.getPath());

        long start = System.nanoTime();

        int count = 0;

        try (ZipFile zipFile = new ZipFile(pluginFile)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String name = zipEntry.getName();
                // Only entries whose names start with META-INF and end with RouterInfo are read,
                // line by line, with each parsed line becoming one RouteCell.
                if (name.startsWith("META-INF") && name.endsWith(PLUGIN_ROUTE_INFO)) {
                    InputStream stream = zipFile.getInputStream(zipEntry);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            RouteCell cell = RouteCell.parseFromString(line);
                            // Lines that RouteCell cannot parse come back as null and are skipped.
                            if (cell == null) {
                                continue;
                            }
                            // Cells that name no plugin are credited to the plugin being
                            // registered, so later class loading uses that plugin's class loader.
                            if (TextUtils.isEmpty(cell.plugin)) {
                                cell.plugin = pluginName;
                            }
                            LogUtil.d(TAG, pluginName, " insert data ->", line);
                            routeTable.insert(cell.key, cell);
                            count++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the rest of the archive from being read, but cells already
            // inserted stay in the table and are counted.
            LogUtil.e(e, TAG, "unzip plugin jar failed");
        }

        LogUtil.cost(TAG, "plugin " + pluginName + " register end, count " + count, start);
    }

    /**
     * 查询RouteTable，返回查询结果
     */
    public static RouteCell search(String uri) {
        return (PluginRouteTableLoader.routeTable).search(uri);
    }

    /**
     * 加载插件内类
     *
     * @param plugin 插件名
     * @param clz    类全名
     */
    public static Class loadClass(String plugin, String clz) {
        // A cached class is returned without fetching any class loader.
        Object target = targetMap.get(clz);
        if (target instanceof Class) {
            return (Class) target;
        }

        ClassLoader loader = classLoaderMap.get(plugin);
        if (loader == null) {
            // A loader that is not cached is fetched from the plugin framework and stored only
            // after a class loads through it.
            loader = LjPlugin.fetchClassLoader(plugin);
            LogUtil.i(TAG, "fetch plugin", plugin, "classloader end.");
        }

        if (loader == null) {
            LogUtil.w(TAG, "load", plugin, "classloader failed.");
            return null;
        }

        Class cls = null;
        try {
            cls = loader.loadClass(clz);
            // Caching happens only on success, so a class that is not found is looked up again on
            // every call.
            classLoaderMap.put(plugin, loader);
            targetMap.put(clz, cls);
            LogUtil.i(TAG, "load class end", clz);
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "not find class", clz, "in plugin", plugin, "e->", e.toString());
        }
        return cls;
    }

    // clzWithMethod 格式为 类全名#方法名
    static Method loadMethod(String plugin, String clzWithMethod) {
        Object target = targetMap.get(clzWithMethod);
        if (target instanceof Method) {
            return (Method) target;
        }

        // For example, a.b.C#run loads class a.b.C and then picks a declared method named run.
        String[] parts = clzWithMethod.split("#");
        Class cls = loadClass(plugin, parts[0]);
        if (cls == null) {
            return null;
        }

        // Only names are compared and inherited methods are not searched. With overloads, the
        // first match in getDeclaredMethods wins, and that order is not specified.
        for (final Method cachedMethod : cls.getDeclaredMethods()) {
            if (cachedMethod.getName().equals(parts[1])) {
                targetMap.put(clzWithMethod, cachedMethod);
                LogUtil.i(TAG, "load method", parts[1], " in class", parts[0]);
                return cachedMethod;
            }
        }

        return null;
    }
}
