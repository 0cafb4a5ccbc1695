package com.cydetec.common.storage.pref;

import android.support.annotation.Nullable;

import java.util.Set;

/**
 * Interface used for modifying values in a {@link SharedPrefs} object.
 */
public interface Editor {
    /**
     * Set a String value in the preferences editor.
     *
     * @param key   The name of the preference to modify.
     * @param value The new value for the preference.
     * @return an Editor, so put calls can be chained.
     */
    Editor putString(String key, @Nullable String value);

    /**
     * Set a set of String values in the preferences editor.
     *
     * @param key    The name of the preference to modify.
     * @param values The new set of values for the preference.
     * @return an Editor, so put calls can be chained.
     */
    Editor putStringSet(String key, @Nullable Set<String> values);

    /**
     * Set an int value in the preferences editor.
     *
     * @param key   The name of the preference to modify.
     * @param value The new value for the preference.
     * @return an Editor, so put calls can be chained.
     */
    Editor putInt(String key, int value);

    /**
     * Set a long value in the preferences editor.
     *
     * @param key   The name of the preference to modify.
     * @param value The new value for the preference.
     * @return an Editor, so put calls can be chained.
     */
    Editor putLong(String key, long value);

    /**
     * Set a float value in the preferences editor.
     *
     * @param key   The name of the preference to modify.
     * @param value The new value for the preference.
     * @return an Editor, so put calls can be chained.
     */
    Editor putFloat(String key, float value);

    /**
     * Set a boolean value in the preferences editor.
     *
     * @param key   The name of the preference to modify.
     * @param value The new value for the preference.
     * @return an Editor, so put calls can be chained.
     */
    Editor putBoolean(String key, boolean value);

    /**
     * Mark in the editor that a preference value should be removed.
     *
     * @param key The name of the preference to remove.
     * @return an Editor, so calls can be chained.
     */
    Editor remove(String key);

    /**
     * Mark in the editor to remove <em>all</em> values from the preferences.
     *
     * @return an Editor, so calls can be chained.
     */
    Editor clear();

    /**
     * Commit your preferences changes back from this Editor to the
     * {@link SharedPrefs} object it is editing.
     *
     * @return whether the changes were written.
     */
    boolean commit();

    /**
     * Apply your preferences changes back from this Editor to the
     * {@link SharedPrefs} object it is editing, without a result.
     */
    void apply();
}
