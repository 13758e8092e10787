/*
 * Static access to one SharedPreferences instance shared by the whole app. Until initialize has
 * set prefs, getString and putString throw NullPointerException.
 */
package com.meldatec.itangying.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, opened once by App.onCreate and then read and written through
 * static calls.
 */
public final class SharedPrefsManager {
    private static SharedPreferences prefs;

    private SharedPrefsManager() {
    }

    /**
     * Opens the private preferences file of that name; later calls reopen it under the new name.
     */
    public static void initialize(Context context, String name) {
        // The application context is used rather than the caller's, so an activity passed in is
        // not what the static field reaches.
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent.
     */
    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Written with commit(), so a read right after sees the value even if the process then ends.
     */
    public static void putString(String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        prefs.edit().putString(key, value).commit();
    }
}
