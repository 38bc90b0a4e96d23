/*
 * Holds one static SharedPreferences and hands out typed wrappers over it by key. Subclasses build
 * their named preferences through stringPreference and booleanPreference.
 */
package net.prilanor.premierleaguepredictor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.metadude.android.typedpreferences.BooleanPreference;
import info.metadude.android.typedpreferences.StringPreference;

/**
 * Typed preferences over the app's default shared preferences; init runs once, at app start.
 */
public class BasePreferenceUtil {

    /**
     * This stays null until init runs, so wrappers made earlier would wrap null.
     */
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Each call makes a new wrapper, but wrappers with the same key read and write the same stored
     * value.
     */
    protected static StringPreference stringPreference(String key) {
        return new StringPreference(sharedPreferences, key);
    }

    protected static BooleanPreference booleanPreference(String key) {
        return new BooleanPreference(sharedPreferences, key);
    }
}
