/*
 * Static reflection helpers that create objects and call methods or read public fields by class
 * name. The creation methods handle failure differently: newInstance and newInstanceWithArgs log
 * any reflective failure and then throw a RuntimeException, while newInstanceByName logs it and
 * returns null. invokeStaticMethod and the ClassLoader overload of invokeMethod pass reflective
 * exceptions on to the caller. The other invokeMethod overload and both field readers catch every
 * Exception, log it only when DebugConfig.DEBUG is set, and return null. Lookups use getMethod and
 * getField, so only public members, including inherited ones, can be reached.
 */
package com.cydetec.common.utils.device;

import android.support.annotation.NonNull;
import android.util.Log;

import com.cydetec.common.utils.DebugConfig;
import com.cydetec.common.utils.image.Logger;
import com.cydetec.common.utils.image.StringUtils;
import com.cydetec.common.utils.objects.ObjectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    private static final String TAG = "c";

    private ReflectUtils() {
        throw new IllegalStateException("Do not need instantiate!");
    }

    /**
     * 根据 clazz 新建对应类实例，如果失败会 throw RuntimeException.
     *
     * @param clazz     需要新建的类
     * @param <T>       类型
     * @return          实例对象
    */
    public static <T> T newInstance(@NonNull Class<T> clazz) {
        // Null parameter types take the no-argument path below, and no argument array is used
        // there.
        return newInstanceWithArgs(clazz, null, null);
    }

    /**
     * 根据 clazz 以及参数值新建对应类实例，如果失败会 throw RuntimeException.
     *
     * @param clazz         需要新建的类
     * @param paramTypes    参数类型
     * @param args          参数值
     * @param <T>           类型
     * @return              实例对象；若为空，会 throw RuntimeException
     */
    public static <T> T newInstanceWithArgs(@NonNull Class<T> clazz, Class<?>[] paramTypes, Object[] args) {
        T object = null;
        try {
            // When paramTypes is null the constructor is invoked with no arguments.
            // getDeclaredConstructor also finds private constructors, and setAccessible opens
            // them.
            if (paramTypes == null) {
                Constructor<T> constructor = clazz.getDeclaredConstructor(paramTypes);
                constructor.setAccessible(true);
                object = constructor.newInstance();
            } else {
                // args must match paramTypes in count and type. Otherwise newInstance throws
                // IllegalArgumentException, which is logged below and ends in the
                // RuntimeException.
                Constructor<T> constructor = clazz.getDeclaredConstructor(paramTypes);
                constructor.setAccessible(true);
                object = constructor.newInstance(args);
            }
        } catch (NoSuchMethodException e) {
            // Each caught failure is only logged and leaves object null. The single check after
            // the try then turns every such cause into the same RuntimeException.
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (InstantiationException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // A successful constructor call never yields null, so this is reached only after one of
        // the caught failures.
        if (object == null) {
            throw new RuntimeException("can't instantiate " + clazz + "whether it is not static");
        }
        return object;
    }

    /**
     * 根据类名新建实例，失败时返回 null
     *
     * @param name  反射的类名
     * @return      实例对象
     */
    public static Object newInstanceByName(@NonNull String name) {
        Object result = null;
        ReflectiveOperationException inv = null;
        try {
            // The name is normalized by StringUtils.normalize before lookup. The declared
            // no-argument constructor is not made accessible, so a private one raises
            // IllegalAccessException and the method returns null.
            result = Class.forName(StringUtils.normalize(name)).
                    getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InstantiationException
                | InvocationTargetException e1) {
            inv = e1;
        }
        // result can be null only when a caught exception was stored in inv, so the log always has
        // a cause to print.
        if (result == null) {
            Log.e(TAG, Log.getStackTraceString(inv));
        }
        return result;
    }

    public static Object invokeStaticMethod(@NonNull String className,
                                            @NonNull String methodName,
                                            Class<?>[] paramTypes,
                                            Object... args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // class name
        ObjectUtils.requireNonNull(className, "class name can not be null!");
        // method
        ObjectUtils.requireNonNull(methodName, "method name can not be null!");
        // The one-argument Class.forName initializes the class, which runs its static initializers
        // before the method is looked up.
        Class<?> clazz = Class.forName(className);
        if (clazz != null) {
            // getMethod treats a null paramTypes as no parameters.
            Method method = clazz.getMethod(methodName, paramTypes);
            if (method != null) {
                method.setAccessible(true);
                // The null receiver works only for static methods. Naming an instance method here
                // makes invoke throw NullPointerException, which reaches the caller.
                return method.invoke(null, args);
            }
        }
        return null;
    }

    public static Object invokeMethod(ClassLoader loader,
                                      String className, String methodName,
                                      Object instance, Class<?>[] paramTypes,
                                      Object... args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // no instance
        if (instance == null) {
            // A null instance returns before the class is loaded, so a bad class or method name
            // goes unreported in that case.
            return null;
        }
        // Passing false for initialize resolves the class through the given loader without running
        // its static initializers at lookup time.
        Class<?> clazz = Class.forName(className, false, loader);
        if (clazz != null) {
            Method method = clazz.getMethod(methodName, paramTypes);
            if (method != null) {
                method.setAccessible(true);
                // instance must belong to the loaded class, or invoke throws
                // IllegalArgumentException to the caller. A same-named class from another loader
                // also counts as a mismatch.
                return method.invoke(instance, args);
            }
        }
        return null;
    }

    /**
     * 根据 args 调用 className 对应的方法
     *
     * @param className     类名
     * @param methodName    待执行的方法名
     * @param instance      实例对象
     * @param paramTypes    参数类型列表
     * @param args          参数值
     * @return              返回方法执行结果
     */
    public static Object invokeMethod(String className, String methodName,
                                      Object instance, Class<?>[] paramTypes,
                                      Object... args) {
        // 如果instance对象为null则不执行该方法
        if (instance == null) {
            return null;
        }
        try {
            // Lookup failures and exceptions thrown by the target method are all caught below. A
            // null return can therefore mean a null result, a void method or a failure.
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                Method method = clazz.getMethod(methodName, paramTypes);
                if (method != null) {
                    method.setAccessible(true);
                    return method.invoke(instance, args);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                Logger.error(TAG, "invokeStaticMethod got Exception:", e);
            }
        }
        return null;
    }

    /**
     * 根据 class name 和 field name 获取静态 field 的值
     *
     * @param className     类名
     * @param fieldName     字段名
     * @return              待获取字段值
     */
    public static final Object getStaticField(String className, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                Field field = clazz.getField(fieldName);
                if (field != null) {
                    // For a static field, Field.get ignores its object argument, so the empty
                    // string only fills that slot. A public instance field named here fails
                    // instead, and the method returns null.
                    return field.get("");
                }
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                Logger.error(TAG, "getStaticField got Exception:", e);
            }
        }
        return null;
    }

    /**
     * 根据 class name 和 field name 以及 instance 获取 field
     *
     * @param className     类名
     * @param instance      实例对象
     * @param fieldName     字段名
     * @return              待获取字段值
     */
    public static final Object getField(String className, Object instance, String fieldName) {
        // 如果instance对象为null则不执行该方法
        if (instance == null) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                Field field = clazz.getField(fieldName);
                if (field != null) {
                    // getField also matches public static fields, and for those the instance is
                    // ignored.
                    return field.get(instance);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                Logger.error(TAG, "getStaticField got Exception:", e);
            }
        }
        return null;
    }
}
