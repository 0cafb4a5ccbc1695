/*
 * Invocation handler behind the null-safe proxies: each call is forwarded by reflection to the
 * current delegate. While the delegate is null, the call returns the return type's default, such
 * as false for boolean, 0 for int, or null for objects and void. The delegate sits in an
 * AtomicReference, so set and invoke can run on different threads.
 */
package com.cydetec.common.utils.proxy;

import android.support.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

class NullSafeCallback<T> implements Reference<T>, InvocationHandler {

    private final AtomicReference<T> delegate;

    NullSafeCallback(@Nullable T delegate) {
        this.delegate = new AtomicReference<>(delegate);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Reads the delegate once, so a call uses the target present at that moment even if set
        // runs during it.
        T target = delegate.get();
        if (target == null) {
            return defaultValue(method);
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the delegate's own exception instead of the reflection wrapper.
            throw e.getCause();
        }
    }

    @Override
    public T set(@Nullable T delegate) {
        return this.delegate.getAndSet(delegate);
    }

    @Nullable
    @Override
    public T get() {
        return delegate.get();
    }

    @Nullable
    private static Object defaultValue(Method method) {
        Class<?> returnType = method.getReturnType();
        return returnType.isPrimitive() ? primitiveDefault(returnType) : null;
    }

    private static Object primitiveDefault(Class<?> returnType) {
        if (returnType == boolean.class) {
            return false;
        } else if (returnType == byte.class) {
            return (byte) 0;
        } else if (returnType == char.class) {
            return (char) 0;
        } else if (returnType == short.class) {
            return (short) 0;
        } else if (returnType == int.class) {
            return 0;
        } else if (returnType == long.class) {
            return 0L;
        } else if (returnType == float.class) {
            return 0f;
        } else if (returnType == double.class) {
            return 0d;
        } else if (returnType == void.class) {
            return null;
        }
        throw new AssertionError("unknown primitive type: " + returnType);
    }
}
