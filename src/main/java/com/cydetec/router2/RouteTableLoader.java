/*
 * Builds the process-wide routing state by loading generated helper classes by name. The module
 * list comes from a comma-separated ALL_MODULES string on the given package's BuildConfig. Each
 * module name is normalized and turned into two class names, whose helpers fill routeTable and
 * interceptorTable. A module lacking either helper is logged and skipped without affecting the
 * other modules. The static tables are shared with the request handles, which read routeTable and
 * cache into injectors.
 */
package com.cydetec.router2;

import com.cydetec.router2.interceptor.IRouteInterceptor;
import com.cydetec.router2.interceptor.RouteInterceptorTableHelper;
import com.cydetec.router2.table.RouteTable;
import com.cydetec.router2.table.RouteTableHelper;
import com.cydetec.router2.table.MapTable;
import com.cydetec.router2.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: 路由表加载
 */

public class RouteTableLoader {

    private static final String TAG = "RouteTableLoader";

    /**
     * Reflected helper names are built as PACKAGE_NAME + DOT + capitalized module + suffix.
     */
    private static final String ROUTER_BUILD_CONFIG = "BuildConfig";
    private static final String ALL_MODULES = "ALL_MODULES";
    private static final String ROUTE_SUFFIX = "RouteTableHelper";
    private static final String ROUTE_INTERCEPTOR_SUFFIX = "RouteInterceptorTableHelper";

    private static final String PACKAGE_NAME = "com.cydetec.router2";
    private static final String DOT = ".";

    /**
     * 路由表
     */
    public static RouteTable routeTable = new MapTable<>();

    /**
     * 拦截器集合
     */
    public static Map<String, Class<? extends IRouteInterceptor>> interceptorTable = new HashMap<>();

    /**
     * 参数注入者
     * {"[Activity or Fragment]":ParamInjector}
     */
    public static Map<String, Class<ParamInjector>> injectors = new HashMap<>();


    /**
     * packageName must be the package whose BuildConfig declares ALL_MODULES.
     */
    public static void init(String packageName) {
        initAppDefault(packageName);
    }

    static void initAppDefault(String packageName) {
        LogUtil.i(TAG, ">>>> load default router table begin >>>...");

        String[] allModules = null;
        try {
            // Any failure, such as a missing class or field, is logged and leaves allModules null,
            // which registerModules treats as nothing to load.
            Class<?> config = Class.forName(packageName + DOT + ROUTER_BUILD_CONFIG);
            Field field = config.getField(ALL_MODULES);
            String modulesStr = (String) field.get(config);
            // For example, "app,vr-base" gives two names; spaces around commas are not trimmed.
            allModules = modulesStr.split(",");
        } catch (Exception e) {
            LogUtil.e(e, TAG, "load app route table exception ");
        }
        registerModules(allModules);
    }


    /**
     * Synchronized so that concurrent registrations do not interleave their writes into the shared
     * tables.
     */
    public static synchronized void registerModules(String... modules) {
        if (modules == null || modules.length == 0) {
            LogUtil.w(TAG, "empty modules, skip register");
            return;
        }
        // Rewrites the caller's array in place, replacing '.' and '-' with '_' so each name can
        // form part of a Java class name.
        validateModuleName(modules);

        for (String mdl : modules) {
            try {
                // Example: "vr-base" becomes "vr_base", then "Vr_base", giving
                // com.cydetec.router2.Vr_baseRouteTableHelper.
                String moduleClzName = PACKAGE_NAME + DOT + capitalize(mdl) + ROUTE_SUFFIX;
                LogUtil.i(TAG, "load", mdl, " router table begin ->", moduleClzName);
                Class<?> config = Class.forName(moduleClzName);
                // getConstructor finds only public constructors, so a helper needs a public
                // no-argument constructor.
                RouteTableHelper helper = (RouteTableHelper) config.getConstructor().newInstance();
                helper.fillMapping(routeTable);
            } catch (ClassNotFoundException e) {
                LogUtil.w(TAG, "no table class in module:", mdl, " ->", e.toString());
            } catch (Exception e) {
                LogUtil.e(e, TAG, "load RouteInterceptorHelper exception about module:", mdl);
            }

            try {
                // A module may supply interceptors, routes, both or neither; each lookup fails on
                // its own.
                String moduleInterceptorClzName = PACKAGE_NAME + DOT + capitalize(mdl) + ROUTE_INTERCEPTOR_SUFFIX;
                Class<?> config = Class.forName(moduleInterceptorClzName);
                RouteInterceptorTableHelper helper = (RouteInterceptorTableHelper) config.getConstructor().newInstance();
                helper.fillMapping(interceptorTable);
            } catch (ClassNotFoundException e) {
                LogUtil.w(TAG, "no interceptor class in module:", mdl, " ->", e.toString());
            } catch (Exception e) {
                LogUtil.e(e, TAG, "load RouteInterceptorTableHelper exception about module:", mdl);
            }
        }
    }

    /**
     * Only the first character changes case, so "myModule" becomes "MyModule"; an empty name stays
     * empty.
     */
    private static String capitalize(CharSequence self) {
        return self.length() == 0 ? "" :
                "" +
                        Character.toUpperCase(self.charAt(0)) +
                        self.subSequence(1, self.length());
    }

    private static void validateModuleName(String... modules) {
        for (int i = 0; i < modules.length; i++) {
            try {
                // A null entry throws here; the error is logged, the entry stays null and the loop
                // moves on to the next name.
                modules[i] = modules[i].replace('.', '_').replace('-', '_');
            } catch (Exception e) {
                LogUtil.e(TAG, "validateModuleName error :", modules[i]);
            }
        }
    }


}
