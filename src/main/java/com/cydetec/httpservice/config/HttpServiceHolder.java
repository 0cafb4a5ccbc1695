/*
 * Process-wide registry of ClientComponents keyed by string. Class-loader entries use the MD5 hex
 * of the plugin name, an underscore and the loader's string form. createForCurrentLoader and
 * getDefault both use HttpServiceHolder's own loader, so they compute the same key. Every public
 * method except md5 is synchronized on the class, so each check-then-store sequence runs without
 * interleaving with another.
 */
package com.cydetec.httpservice.config;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HttpServiceHolder {

    private final static ConcurrentMap<String, HttpServiceFactory.ClientComponents> plugins = new ConcurrentHashMap<>();

    /**
     * 创建组件
     */
    public synchronized static HttpServiceFactory.ClientComponents create(String pluginName, CommonDependency m) {
        // Always builds fresh components and stores nothing, since createIfNotExists is false.
        return createOrGet(pluginName, m, false);
    }

    public synchronized static HttpServiceFactory.ClientComponents createOrGet(String pluginName, CommonDependency m, boolean createIfNotExists) {
        if (TextUtils.isEmpty(pluginName) || m == null) {
            throw new IllegalArgumentException("param pluginName or dependency is null.");
        }

        // When an entry already exists it is returned as is, and the passed dependency is ignored.
        if (createIfNotExists && plugins.containsKey(pluginName)) {
            if (plugins.get(pluginName) != null) {
                return plugins.get(pluginName);
            }
        }

        HttpServiceFactory.ClientComponents data = HttpServiceFactory.create(m);
        // With createIfNotExists true, a new entry is stored under this key; otherwise the result
        // is returned without being cached.
        if (createIfNotExists) {
            plugins.put(pluginName, data);
        }
        return data;
    }

    /**
     * 创建跟随当前classLoader的HTTP服务
     *
     * @param pluginName pluginName
     * @return HttpServiceFactory.ClientComponents
     */
    public synchronized static HttpServiceFactory.ClientComponents createForCurrentLoader(String pluginName, CommonDependency m) {

        if (TextUtils.isEmpty(pluginName) || m == null) {
            throw new IllegalArgumentException("param pluginName or dependency is null.");
        }

        // Hashing the name together with the loader's string form gives each loader its own cache
        // slot for the same plugin name.
        String caccheId = md5(pluginName + "_" + HttpServiceHolder.class.getClassLoader());
        return createOrGet(caccheId, m, true);
    }

    /**
     * 获取默认的HTTP服务实例
     *
     * @param pluginName pluginName
     * @return HttpServiceFactory.ClientComponents
     */
    public synchronized static
    HttpServiceFactory.ClientComponents getDefault(String pluginName) {
        return getForLoader(pluginName, HttpServiceHolder.class.getClassLoader());
    }

    /**
     * 获取指定ClassLoader的HTTP服务实例
     *
     * @param pluginName  pluginName
     * @param classLoader classLoader
     * @return HttpServiceFactory.ClientComponents
     */
    public synchronized static
    HttpServiceFactory.ClientComponents getForLoader(String pluginName,
                                                                     ClassLoader classLoader) {
        if (TextUtils.isEmpty(pluginName) || classLoader == null) {
            Log.e("HttpService", "HttpServiceHolder.param.pluginName or classLoader is null");
            // Bad arguments are logged and give null here, whereas the create methods throw.
            return null;
        }

        String cacheId = md5(pluginName + "_" + classLoader);
        return getCached(cacheId);
    }

    public synchronized static
    HttpServiceFactory.ClientComponents getCached(String cacheId) {
        if (!plugins.containsKey(cacheId)) {
            return null;
        }
        // The result is null when nothing is cached under this key.
        return plugins.get(cacheId);
    }

    /**
     * Entries from createForCurrentLoader are stored under the hashed id, so removing one needs
     * that id, not the plugin name.
     */
    public synchronized static void remove(String cacheId) {
        if (TextUtils.isEmpty(cacheId)) {
            return;
        }
        if (plugins.containsKey(cacheId)) {
            plugins.remove(cacheId);
        }
    }


    /**
     * 计算MD5摘要（十六进制）
     */
    public static String md5(String content) {
        try {
            //获得MD5摘要算法的 MessageDigest 对象
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            messageDigest.update(content.getBytes());
            // Sign 1 keeps the digest non-negative, and toString(16) drops leading zeros. For
            // example, a digest starting with byte 0x0f yields a 31-character string rather than
            // 32, which is still consistent between calls.
            return new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If hashing fails, the input text itself is returned and then used as the key.
        return content;
    }
}
