/*
 * Null-tolerant close helpers. The closeQuietly overloads catch IOException and pass it to
 * Logger.log at a given level, which defaults to 1. close lets the IOException propagate, and
 * closeCursor closes a Cursor directly.
 */
package com.cydetec.common.utils.io;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.cydetec.common.utils.image.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.ZipFile;

public class IoUtils {

    /**
     * Static-only holder: even a reflective instantiation fails.
     */
    private IoUtils() {
        throw new IllegalStateException("Do not need instantiate!");
    }

    /**
     * A null argument does nothing. Only IOException is caught, so runtime exceptions from close
     * still reach the caller; CloseableStack depends on that.
     */
    public static void closeQuietly(@Nullable Closeable closeable, int level) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.log(e, level);
            }
        }
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        closeQuietly(closeable, 1);
    }

    /**
     * close for the need for catching close exception
     */
    public static void close(@Nullable Closeable closeable) throws IOException {
        // Same null check as closeQuietly, but the caller must handle the IOException.
        if (null != closeable) {
            closeable.close();
        }
    }

    public static void closeQuietly(@Nullable ZipFile file) {
        closeQuietly(file, 1);
    }

    /**
     * Separate ZipFile overloads that follow the same catch-and-log rule as the Closeable ones.
     */
    public static void closeQuietly(@Nullable ZipFile file, int level) {
        if (null != file) {
            try {
                file.close();
            } catch (IOException e) {
                Logger.log(e, level);
            }
        }
    }

    /**
     * quiet close query Cursor
     *
     * @param cursor Cursor to closeQuietly
     */
    public static void closeCursor(@Nullable Cursor cursor) {
        if (null != cursor) {
            // Cursor.close declares no checked exception, so nothing is caught here.
            cursor.close();
        }
    }

}
