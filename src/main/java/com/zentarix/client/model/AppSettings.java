/*
 * Stores two app-wide boolean flags in one private preferences file: whether temperatures use the
 * Fahrenheit scale, and whether connecting to cameras locally is allowed. Each flag has a getter
 * that supplies its own default when nothing is stored, and a setter that writes the value through
 * an editor.
 */
package com.zentarix.client.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local storage for some app flags.
 */
public class AppSettings {
    private static final String APP_PREFERENCES = "APP_PREFERENCES";
    private static final String TEMPERATURE_SCALE_KEY = "TEMPERATURE_SCALE_KEY";
    private static final String IS_CONNECT_TO_CAMERA_LOCALLY_ALLOWED_KEY =
            "IS_CONNECT_TO_CAMERA_LOCALLY_ALLOWED_KEY";
    
    private static SharedPreferences getAppSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Until a value has been saved, the result is whatever TemperatureScale.isDefaultFahrenheit()
     * returns.
     */
    public static boolean isTemperatureScaleFahrenheit(Context context) {
        return getAppSharedPreferences(context)
                .getBoolean(TEMPERATURE_SCALE_KEY, TemperatureScale.isDefaultFahrenheit());
    }

    public static void setIsConnectToCameraLocallyAllowed(
            Context context, boolean isAllowed
    ) {
        SharedPreferences preferences = getAppSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_CONNECT_TO_CAMERA_LOCALLY_ALLOWED_KEY, isAllowed);
        // apply changes the in-memory value immediately, so a following read sees it even before
        // the disk write finishes.
        editor.apply();
    }

    public static void setTemperatureScaleFahrenheit(
            Context context, boolean temperatureScaleFahrenheit
    ) {
        SharedPreferences preferences = getAppSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TEMPERATURE_SCALE_KEY, temperatureScaleFahrenheit);
        editor.apply();
    }

    /**
     * Local camera connection stays disallowed until setIsConnectToCameraLocallyAllowed has stored
     * true.
     */
    public static boolean isConnectToCameraLocallyAllowed(Context context) {
        return getAppSharedPreferences(context)
                .getBoolean(IS_CONNECT_TO_CAMERA_LOCALLY_ALLOWED_KEY, false);
    }
}
