/*
 * Binds the events_login_id key to a string codec that stores the login id unchanged and creates
 * null when absent. A user who has not logged in, or has logged out, therefore reads as null, and
 * nothing is written back.
 */
package com.cydetec.common.dig.identity;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

class LoginIdStore extends PersistentIdentity<String> {

    LoginIdStore(Future<SharedPreferences> storedPreferences) {
        super(
                storedPreferences,
                "events_login_id",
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
                        // No default id: while logged out, get leaves the cache empty and rereads
                        // the preferences on each call.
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
