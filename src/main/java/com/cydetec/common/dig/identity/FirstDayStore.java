/*
 * Binds the my_first_day preference key to a string codec that stores the value unchanged. Its
 * create returns null, so when the key is absent get returns null and writes nothing. AnalyticsApi
 * relies on that null to detect a missing first day and persist today's date itself.
 */
package com.cydetec.common.dig.identity;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * @des PersistentIdentity的子类
 */
public class FirstDayStore extends PersistentIdentity<String> {

    FirstDayStore(Future<SharedPreferences> storedPreferences) {
        super(
                storedPreferences,
                "my_first_day",
                new ValueCodec<String>() {
                    @Override
                    public String load(String storedValue) {
                        return fromStoredValue(storedValue);
                    }

                    @Override
                    public String create() {
                        return generateId();
                    }

                    @Override
                    public String encode(String value) {
                        return toStoredValue(value);
                    }

                    public String generateId() {
                        // Null means no default is written, so get rereads the preferences on each
                        // call until a value is persisted.
                        return null;
                    }

                    public String fromStoredValue(String storedValue) {
                        return storedValue;
                    }

                    public String toStoredValue(String value) {
                        return value;
                    }
                });
    }
}
