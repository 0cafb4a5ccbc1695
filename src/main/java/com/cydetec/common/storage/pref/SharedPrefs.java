package com.cydetec.common.storage.pref;

import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * Interface for accessing and modifying preference data.
 */
public interface SharedPrefs {
    /**
     * Interface definition for a callback to be invoked when a shared preference is changed.
     */
    interface OnChangeListener {
        /**
         * Called when a shared preference is changed, added, or removed.
         *
         * @param prefs The {@link SharedPrefs} that received
         *              the change.
         * @param key   The key of the preference that was changed, added, or
         *              removed.
         */
        void onChanged(SharedPrefs prefs, String key);
    }

    /**
     * Registers a callback to be invoked when a change happens to a preference.
     *
     * @param listener The callback that will run.
     * @see #unregisterListener(OnChangeListener)
     */
    void registerListener(OnChangeListener listener);

    /**
     * Unregisters a previous callback.
     *
     * @param listener The callback that should be unregistered.
     * @see #registerListener(OnChangeListener)
     */
    void unregisterListener(OnChangeListener listener);

    /**
     * Retrieve all values from the preferences.
     *
     * @return a map of key/value pairs representing the preferences.
     */
    Map<String, ?> getAll();

    /**
     * Retrieve a String value from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @param defValue Value to return if this preference does not exist.
     * @return the preference value if it exists, or defValue.
     */
    String getString(String key, @Nullable String defValue);

    /**
     * Retrieve a set of String values from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @param defValue Value to return if this preference does not exist.
     * @return the preference values if they exist, or defValue.
     */
    Set<String> getStringSet(String key, @Nullable Set<String> defValue);

    /**
     * Retrieve an int value from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @param defValue Value to return if this preference does not exist.
     * @return the preference value if it exists, or defValue.
     */
    int getInt(String key, int defValue);

    /**
     * Retrieve a long value from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @param defValue Value to return if this preference does not exist.
     * @return the preference value if it exists, or defValue.
     */
    long getLong(String key, long defValue);

    /**
     * Retrieve a float value from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @param defValue Value to return if this preference does not exist.
     * @return the preference value if it exists, or defValue.
     */
    float getFloat(String key, float defValue);

    /**
     * Retrieve a boolean value from the preferences.
     *
     * @param key      The name of the preference to retrieve.
     * @param defValue Value to return if this preference does not exist.
     * @return the preference value if it exists, or defValue.
     */
    boolean getBoolean(String key, boolean defValue);

    /**
     * Checks whether the preferences contains a preference.
     *
     * @param key The name of the preference to check.
     * @return true if the preference exists in the preferences,
     * otherwise false.
     */
    boolean contains(String key);

    /**
     * Create an Editor for these preferences, through which you can make modifications to the data in the preferences.
     *
     * @return an {@link Editor} for the values in this {@link SharedPrefs} object.
     */
    Editor edit();
}
