/*
 * Wraps one private SharedPreferences file, application_cache, as a typed key/value store. Every
 * write opens an editor and calls apply(), so later reads see the value at once while the disk
 * write runs in the background. The integer-array and JSON helpers write text with saveString and
 * read it with getString, so they share keys with plain strings and give null when the stored text
 * doesn't parse.
 */
package com.zenmeren.commons;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Key/value store of the application, kept in its own SharedPreferences file. Integer arrays and
 * JSON objects are stored as JSON text. Getters without a default give null for a missing key.
 */
public class BaseApplicationCache {

    /**
     * Every instance uses this one name, so caches built from any Context read and write the same
     * file.
     */
    private static final String PREFERENCES_NAME = "application_cache";

    private SharedPreferences preferences;

    public BaseApplicationCache(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean containsKey(String key) {
        return preferences.contains(key);
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * contains is checked first because getInt needs a default; without the check, a stored 0 and
     * a missing key would both come back as 0. A key saved with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public Integer getInt(String key) {
        return preferences.contains(key) ? Integer.valueOf(preferences.getInt(key, 0)) : null;
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public Long getLong(String key) {
        return preferences.contains(key) ? Long.valueOf(preferences.getLong(key, 0L)) : null;
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * @return the stored list, or null when the key is missing or does not hold a list of ints
     */
    public ArrayList<Integer> getIntegerArray(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            // For example, "[1,2,3]" gives [1, 2, 3] and "[]" gives an empty list.
            JSONArray jsonArray = new JSONArray(value);
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getInt(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveIntegerArray(String key, ArrayList<Integer> list) {
        // Stored as JSON text, so [4, 5] becomes "[4,5]", which getIntegerArray parses back.
        saveString(key, new JSONArray(list).toString());
    }

    /**
     * @return the stored object, or null when the key is missing or does not hold a JSON object
     */
    public JSONObject getJSON(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveJSON(String key, JSONObject json) {
        saveString(key, json.toString());
    }

}
