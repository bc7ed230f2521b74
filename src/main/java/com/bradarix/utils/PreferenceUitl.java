/*
 * Lazily creates one shared instance over the SharedPreferences file privacy_preference and offers
 * typed get and save methods by key. It keeps the application context, so the activity or service
 * passed on the first call is not held.
 */
package com.bradarix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the whole app; every save is written at once.
 */
public class PreferenceUitl {
    private static final String PREFERENCE_NAME = "privacy_preference";
    private static PreferenceUitl mInstance;
    private final SharedPreferences mPreferences;

    private PreferenceUitl(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context matters only on the first call; later calls return the same instance whatever is
     * passed. AppTestBase clears mInstance by reflection before each test, so the field name must
     * stay.
     */
    public static synchronized PreferenceUitl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceUitl(context);
        }
        return mInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        // commit blocks the calling thread until the write finishes; its boolean result is
        // dropped.
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void saveInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public void saveString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }
}
