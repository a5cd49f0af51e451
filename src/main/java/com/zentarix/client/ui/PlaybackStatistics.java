package com.zentarix.client.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How many times the player has started a stream successfully and how many times it failed, and
 * whether the last attempt succeeded; kept in the app's preferences across runs.
 */
public class PlaybackStatistics {
    private static final String PREFERENCES = "playback_statistics";
    private static final String KEY_SUCCESS = "success_count";
    private static final String KEY_ERRORS = "error_count";
    private static final String KEY_LAST_SUCCESS = "last_success";

    private final SharedPreferences preferences;

    public PlaybackStatistics(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public long getSuccessCount() {
        return preferences.getLong(KEY_SUCCESS, 0L);
    }

    public long getErrorCount() {
        return preferences.getLong(KEY_ERRORS, 0L);
    }

    public boolean isLastSuccess() {
        return preferences.getBoolean(KEY_LAST_SUCCESS, false);
    }

    public void recordResult(long successCount, long errorCount, boolean lastSuccess) {
        preferences.edit()
                .putLong(KEY_SUCCESS, successCount)
                .putLong(KEY_ERRORS, errorCount)
                .putBoolean(KEY_LAST_SUCCESS, lastSuccess)
                .apply();
    }
}
