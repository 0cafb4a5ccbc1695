/*
 * Caches one value of type T in memory and mirrors it to a single SharedPreferences key,
 * converting through a ValueCodec. The first get blocks on the preferences Future, loads or
 * creates the value, and persists it; later gets return the cache. Stores built on the same Future
 * lock on that Future, so their reads and writes are serialized against each other.
 */
package com.cydetec.common.dig.identity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;

import com.cydetec.common.utils.image.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 将单个值持久化到SharedPreferences中指定的key下
 */
@SuppressLint("CommitPrefEdits")
abstract class PersistentIdentity<T> {

    private static final String LOGTAG = "JY.MyPersistentIdentity";

    private final String prefsKey;
    private final ValueCodec<T> codec;
    private final Future<SharedPreferences> prefsFuture;
    private T value;

    PersistentIdentity(Future<SharedPreferences> storedPreferences, String prefsKey, ValueCodec<T> codec) {
        this.prefsFuture = storedPreferences;
        this.codec = codec;
        this.prefsKey = prefsKey;
    }

    T get() {
        if (value == null) {
            synchronized (prefsFuture) {
                String putString = null;

                try {
                    SharedPreferences prefs = prefsFuture.get();
                    if (null != prefs) {
                        putString = prefs.getString(prefsKey, null);
                    }
                } catch (final ExecutionException e) {
                    Logger.error(LOGTAG, "Cannot read distinct ids from sharedPreferences.", e.getCause());
                } catch (final InterruptedException e) {
                    Logger.error(LOGTAG, "Cannot read distinct ids from sharedPreferences.", e);
                }

                T readValue;
                if (putString == null) {
                    // Reached both for an absent key and when the preferences could not be
                    // obtained.
                    readValue = codec.create();
                } else {
                    readValue = codec.load(putString);
                }

                if (null != readValue) {
                    // Persist caches the value and writes it back, so a newly created value is
                    // saved at once; a null result leaves the cache empty and the next get reads
                    // storage again.
                    persist(readValue);
                }
            }
        }
        return value;
    }

    void persist(T value) {
        // Set before locking, so get returns the new value for the rest of the process even if the
        // preferences cannot be obtained.
        this.value = value;

        synchronized (prefsFuture) {
            SharedPreferences prefs = null;
            try {
                prefs = prefsFuture.get();
            } catch (final ExecutionException e) {
                Logger.error(LOGTAG, "Cannot read distinct ids from sharedPreferences.", e.getCause());
            } catch (final InterruptedException e) {
                Logger.error(LOGTAG, "Cannot read distinct ids from sharedPreferences.", e);
            }

            if (null != prefs) {
                final SharedPreferences.Editor prefsEditor = prefs.edit();

                prefsEditor.putString(prefsKey, codec.encode(this.value));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // apply writes to disk asynchronously; commit blocks and is used only below
                    // API level 9.
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }

            }

        }
    }

    interface ValueCodec<T> {
        T load(String fromStorage);
        T create();
        String encode(T value);
    }
}
