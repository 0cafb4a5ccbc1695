/*
 * Tracks whether the app is starting for the first time under the first_start key, using only
 * whether the key is present. When the key is absent, get creates true and saves it at once. Once
 * anything is stored, each load in a later process reads false.
 */
package com.cydetec.common.dig.identity;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * 判断是否首次打开APP
 */
class FirstStartStore extends PersistentIdentity<Boolean> {

    FirstStartStore(Future<SharedPreferences> storedPreferences) {
        super(
                storedPreferences,
                "first_start",
                new ValueCodec<Boolean>() {
                    @Override
                    public Boolean load(String storedValue) {
                        return fromStoredValue(storedValue);
                    }

                    @Override
                    public Boolean create() {
                        return initialValue();
                    }

                    @Override
                    public String encode(Boolean value) {
                        return toStoredValue(value);
                    }

                    public Boolean initialValue() {
                        return true;
                    }

                    public Boolean fromStoredValue(String storedValue) {
                        // Ignores the stored text: any saved value means the app has started
                        // before.
                        return false;
                    }

                    public String toStoredValue(Boolean value) {
                        // Always writes the text true whatever the flag; the in-memory value keeps
                        // the flag until the process ends.
                        return String.valueOf(true);
                    }
                });
    }
}
