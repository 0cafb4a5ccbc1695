/*
 * Builds java.lang.reflect.Proxy instances of a callback interface that route every call through a
 * NullSafeCallback, so callers can invoke the callback without null checks while its target is
 * swapped or cleared. setDelegate and getDelegate reach that handler through
 * Proxy.getInvocationHandler, so they work only on proxies made here, and anything else throws. In
 * debug configuration, creation first checks that the class is an interface and that no method in
 * its interface hierarchy is redeclared with a different return type.
 */
package com.cydetec.common.utils.proxy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cydetec.common.utils.BuildEnvironment;
import com.cydetec.common.utils.objects.ObjectUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NullSafeProxy {
    @NonNull
    public static <Callback> Callback createNullSafe(@NonNull Class<Callback> cls) {
        // The cast selects the two-argument overload; the proxy starts without a delegate, so
        // every call returns a default value until setDelegate is used.
        return createNullSafe(cls, (Callback) null);
    }

    @NonNull
    public static <Callback> Callback createNullSafe(@NonNull Class<Callback> cls, @Nullable Callback delegate) {
        return createNullSafe(cls.getClassLoader(), cls, delegate);
    }

    @NonNull
    public static <Callback> Callback createNullSafe(@NonNull ClassLoader loader, @NonNull Class<Callback> cls, @Nullable Callback delegate) {
        ObjectUtils.requireNonNull(cls);
        // Both checks run only in debug configuration; in release, a class that is not an
        // interface goes straight to Proxy.newProxyInstance, which rejects it with its own
        // exception.
        if (BuildEnvironment.getDebugConfig().isDebug()) {
            if (!cls.isInterface()) {
                throw new IllegalArgumentException(cls + " is not an interface");
            }
            checkInterfaceMethods(cls);
        }
        //noinspection unchecked
        return (Callback) Proxy.newProxyInstance(loader, new Class[] { cls }, new NullSafeCallback<>(delegate));
    }

    public static <Callback> Callback setDelegate(@NonNull Callback proxy, @Nullable Callback delegate) {
        // Returns the delegate being replaced, as NullSafeCallback.set reports it.
        return getHandler(proxy).set(delegate);
    }

    public static <Callback> Callback getDelegate(@NonNull Callback proxy) {
        return getHandler(proxy).get();
    }

    private static <Callback> NullSafeCallback<Callback> getHandler(@NonNull Callback proxy) {
        //noinspection unchecked
        return (NullSafeCallback<Callback>) Proxy.getInvocationHandler(proxy);
    }

    private static void checkInterfaceMethods(Class<?> cls) {
        Map<String, List<Method>> methods = new HashMap<>();
        // Lists cls first, then its super-interfaces depth-first without repeats; this order
        // decides which declaration is recorded first and which one is compared against it.
        List<Class<?>> classes = new LinkedList<>();
        classes.add(cls);
        collectInterfaces(classes, cls);
        for (Class<?> interfaceCls : classes) {
            checkOverrides(interfaceCls, methods);
        }
    }

    private static void collectInterfaces(List<Class<?>> classes, Class<?> cls) {
        for (Class<?> interfaceCls : cls.getInterfaces()) {
            if (!classes.contains(interfaceCls)) {
                classes.add(interfaceCls);
                collectInterfaces(classes, interfaceCls);
            }
        }
    }

    /**
     * Methods are grouped by name, and a declared method whose parameter types equal a recorded
     * one must share its return type. For B extends A, where A declares Object get() and B
     * declares String get(), B is checked first and recorded; then A's get matches by parameters,
     * and the differing return type throws.
     */
    private static void checkOverrides(Class<?> cls, Map<String, List<Method>> existMethods) {
        if (!cls.isInterface()) {
            return;
        }
        for (Method method : cls.getDeclaredMethods()) {
            List<Method> methods = existMethods.get(method.getName());
            if (methods != null) {
                Method overriddenMethod = null;
                Class<?>[] parameterTypes = method.getParameterTypes();
                for (Method m : methods) {
                    if (Arrays.equals(parameterTypes, m.getParameterTypes())) {
                        overriddenMethod = m;
                        break;
                    }
                }
                if (overriddenMethod != null) {
                    if (!method.getReturnType().equals(overriddenMethod.getReturnType())) {
                        String format =
                            String.format(Locale.ROOT,
                                "method '%s' override '%s' but with different return type, " +
                                "will cause bug in lower Android version, " +
                                "don't use NullSafeCallback in this case. see " +
                                "https://code.google.com/p/android/issues/detail?id=58753 for detail about the bug",
                                overriddenMethod, method);
                        throw new IllegalArgumentException(format);
                    }
                    // Every declaration is recorded, matched or not, so later interfaces are
                    // compared with all methods seen so far.
                    addMethod(existMethods, method);
                } else {
                    addMethod(existMethods, method);
                }
            } else {
                addMethod(existMethods, method);
            }
        }
    }

    private static void addMethod(Map<String, List<Method>> existMethods, Method method) {
        String methodName = method.getName();
        List<Method> methods = existMethods.get(methodName);
        if (methods == null) {
            methods = new LinkedList<>();
            existMethods.put(methodName, methods);
        }
        methods.add(method);
    }

    private NullSafeProxy() {
        // Throwing also blocks instances created through reflection.
        throw new AssertionError("No instance");
    }
}
