/*
 * Static helpers that read and write single int, long, string and boolean values in one private
 * preferences file, "amplifier_share_date". Writes use apply, so they return before the data
 * reaches disk but are visible to the getters at once. Each getter returns the caller's default
 * when the key is absent.
 */
package com.cyneza.danao.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static final String FILE_NAME = "amplifier_share_date";

    /**
     * Key names for values saved with these helpers. A key must always be read with the type it
     * was written with, since SharedPreferences throws ClassCastException on a mismatch.
     */
    public static final String AMPLIFIER_HDMI1 = "AMPLIFIER_HDMI1";
    public static final String AMPLIFIER_HDMI2 = "AMPLIFIER_HDMI2";
    public static final String AMPLIFIER_HDMI3 = "AMPLIFIER_HDMI3";
    public static final String AMPLIFIER_HDMI4 = "AMPLIFIER_HDMI4";
    public static final String AMPLIFIER_HDMI5 = "AMPLIFIER_HDMI5";
    public static final String AMPLIFIER_HDMI6 = "AMPLIFIER_HDMI6";

    public static final String PROJECTION_HDMI1 = "PROJECTION_HDMI1";
    public static final String PROJECTION_HDMI2 = "PROJECTION_HDMI2";

    /**
     * Throws so the class cannot be built, even through reflection; every member is static.
     */
    private SharedPreferencesUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void putInt(Context context, String key, int value) {
        // The file is looked up on every call; the platform caches SharedPreferences objects by
        // name, so repeated lookups are cheap.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * For example, getInt(context, AMPLIFIER_HDMI1, 1) returns 1 until putInt stores another value
     * under that key.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

}
