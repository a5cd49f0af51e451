/*
 * Persists user-chosen API and streaming server URLs in a private preferences file named by
 * PREFERENCES_NAME, with defaults taken from the build configuration's base-URL map. The getters
 * return the stored value, or the default when nothing is stored. setUrls writes both entries
 * through one editor.
 */
package com.zentarix.client.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentarix.client.BuildConfig;

import java.util.Map;

public class ApiServerUrls {
    public static final String PREFERENCES_NAME = "ApiServerUrls";
    /**
     * Each default URL doubles as its own preference key, so the api and streaming entries stay
     * separate only while the two defaults differ.
     */
    public static final String API_SERVER_DEFAULT_URL =
            (String) BuildConfig.ZENTARIX_BASE_URL.get("api");
    public static final String STREAMER_SERVER_DEFAULT_URL =
            (String) BuildConfig.ZENTARIX_BASE_URL.get("streaming");

    public static String getApiUrl(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(API_SERVER_DEFAULT_URL, API_SERVER_DEFAULT_URL);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getStreamerUrl(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(STREAMER_SERVER_DEFAULT_URL, STREAMER_SERVER_DEFAULT_URL);
    }

    public static void setUrls(String apiUrl, String streamerUrl, Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(API_SERVER_DEFAULT_URL, apiUrl);
        editor.putString(STREAMER_SERVER_DEFAULT_URL, streamerUrl);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later getter call sees the new URLs right away.
        editor.apply();
    }
}
