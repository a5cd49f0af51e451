package com.zentarix.client.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Uses the same preferences file as ApiServerUrls.
 */
public class WebUrls {
    public static final String WEB_URL_DEFAULT_PREFIX = "https://cloud.videoportal.example/go";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(ApiServerUrls.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getWebUrlPrefix(Context context) {
        // The key is the default prefix itself, so it is distinct from the ApiServerUrls keys only
        // while the default URLs differ.
        // Unset, the pages are the cloud's own web pages (the stand-in's "web" prefix), no fixed host.
        return getSharedPreferences(context).getString(
            WEB_URL_DEFAULT_PREFIX, com.zentarix.client.BuildConfig.CLOUD_URL + "web"
        );
    }

    public static void setUrl(Context context, String url) {
        final SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(WEB_URL_DEFAULT_PREFIX, url);
        editor.apply();
    }
}
