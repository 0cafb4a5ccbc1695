/*
 * Binds the events_distinct_id preference key to a string codec that stores ids unchanged. When
 * nothing is stored yet, the codec creates a random UUID string, and PersistentIdentity.get saves
 * it right away, so the id persists after its first read.
 */
package com.cydetec.common.dig.identity;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.Future;

class DistinctIdStore extends PersistentIdentity<String> {



    DistinctIdStore(Future<SharedPreferences> storedPreferences) {
        super(
                storedPreferences,
                "events_distinct_id",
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
                        // Random UUID in its 36-character hyphenated text form, made only when the
                        // key is absent.
                        return UUID.randomUUID().toString();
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
