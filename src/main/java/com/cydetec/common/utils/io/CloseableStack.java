/*
 * Collects Closeable resources and closes them in reverse order of registration. register pushes
 * each non-null item onto the front of a deque, and close pops items from the front until the
 * deque is empty, so the last one registered is closed first. Each item is closed through
 * IoUtils.closeQuietly at the stored log level.
 */
package com.cydetec.common.utils.io;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;

import com.cydetec.common.utils.sdk.SdkVersion;

import java.io.Closeable;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A helper class which closes the registered closeables in the opposite order of the sequence
 * in which they were registered.
 */
public final class CloseableStack implements Closeable {
    private final int logLevel;
    /**
     * Used as a stack: the head is the most recently registered item. The initial capacity of 4 is
     * only a sizing hint.
     */
    private final Deque<Closeable> closeables = new ArrayDeque<>(4);

    public static CloseableStack create(int logLevel) {
        return new CloseableStack(logLevel);
    }

    private CloseableStack(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Returns its argument so registration can wrap an expression in place; null is returned
     * without being stored.
     */
    public <C extends Closeable> C register(@Nullable C c) {
        if (null != c) {
            closeables.addFirst(c);
        }
        return c;
    }

    @SuppressLint("NewApi")
    @Override
    public void close() {
        Throwable thrown = null;
        // Keeps going after a failure, so one failing close never leaves later items open.
        while (!closeables.isEmpty()) {
            try {
                IoUtils.closeQuietly(closeables.removeFirst(), logLevel);
            } catch (Throwable t) {
                // The first throwable is kept to be rethrown. Throwable.addSuppressed needs API
                // 19, so on older devices later throwables are only printed.
                if (thrown == null) {
                    thrown = t;
                } else {
                    if (SdkVersion.isAtLeast(19)) {
                        thrown.addSuppressed(t);
                    } else {
                        t.printStackTrace();
                    }
                }
            }
        }
        // Rethrows only unchecked types. Any other kept throwable is printed, and close still
        // returns normally.
        if (thrown != null) {
            if (thrown instanceof RuntimeException) {
                throw (RuntimeException) thrown;
            }
            if (thrown instanceof Error) {
                throw (Error) thrown;
            }
            thrown.printStackTrace();
        }
    }
}
