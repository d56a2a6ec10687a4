package com.pelterio.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The abstract class in charge of manipulating the application preferences
 *
 */
public abstract class AbstractSettingsManager
{
    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param value   The integer value associated to the settings
     */
    public boolean savePreference(Context context, String key, int value)
    {
        // Every method here uses the default shared preferences file of the context's package, so
        // keys are shared by all callers and subclasses. Writes use commit, which writes
        // synchronously and returns false if the write failed.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final android.content.SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param value   The float value associated to the settings
     */
    public boolean savePreference(Context context, String key, float value)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final android.content.SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(key, value);
        return edit.commit();
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param value   The long value associated to the settings
     */
    public boolean savePreference(Context context, String key, long value)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final android.content.SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param value   The string value associated to the settings
     */
    public boolean savePreference(Context context, String key, String value)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final android.content.SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param value   The boolean value associated to the settings
     */
    public boolean savePreference(Context context, String key, Boolean value)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final android.content.SharedPreferences.Editor edit = prefs.edit();
        // A null Boolean fails on unboxing with a NullPointerException before anything is written.
        edit.putBoolean(key, value);
        return edit.commit();
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param value   The Set of string value associated to the settings
     */
    public boolean savePreference(Context context, String key, Set<String> value)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final android.content.SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet(key, value);
        return edit.commit();
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param unknown The default value
     * @return The int value associated to the settings
     */
    public int loadPreferenceInt(Context context, String key, int unknown)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // In every load method, reading a key stored under another type throws ClassCastException.
        // The default is returned only when the key is absent.
        return prefs.getInt(key, unknown);
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param unknown The default value
     * @return The float value associated to the settings
     */
    public float loadPreferenceFloat(Context context, String key, float unknown)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat(key, unknown);
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param unknown The default value
     * @return The long value associated to the settings
     */
    public long loadPreferenceLong(Context context, String key, long unknown)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, unknown);
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param unknown The default value
     * @return The string value associated to the settings
     */
    public String loadPreferenceString(Context context, String key, String unknown)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, unknown);
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @param unknown The default value
     * @return The boolean value associated to the settings
     */
    public Boolean loadPreferenceBoolean(Context context, String key, Boolean unknown)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null default fails on unboxing before the lookup, even when the key is stored.
        return prefs.getBoolean(key, unknown);
    }

    /**
     * Manager for the settings of the application
     *
     * @param context The context
     * @param key     The key of the settings
     * @return The Set of String value associated to the settings
     */
    public Set<String> loadPreferenceStringSet(Context context, String key)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields a fresh empty set, so an absent key never gives null.
        return prefs.getStringSet(key, new HashSet<>());
    }
}
