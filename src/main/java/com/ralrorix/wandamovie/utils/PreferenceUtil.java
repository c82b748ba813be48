package com.ralrorix.wandamovie.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file; WeiboTopicApp calls init before anything reads it. A key
 * never written reads as null, or 0 for the numbers.
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "wandamovie";

    private static PreferenceUtil instance;

    private SharedPreferences mPreferences;

    private PreferenceUtil() {
    }

    public static synchronized PreferenceUtil getInstance() {
        if (instance == null) {
            instance = new PreferenceUtil();
        }
        return instance;
    }

    public void init(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }

    /**
     * Drops every key: the tokens, the stored user and the settings.
     */
    public void clear() {
        mPreferences.edit().clear().commit();
    }
}
