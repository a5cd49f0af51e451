package com.zentarix.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;

import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Offers a screen's overlay tutorials (OverlayTutorialController). Each tutorial, named by its
 * key, is shown until the user closes it once: the overlay then marks the key shown in the app's
 * default preferences. While the screen has no window focus (paused), a requested tutorial waits
 * and is shown when the focus comes back.
 */
public class PlayerTouchHelper {
    /**
     * Where the bubbles of the next overlay point: bubble resource id to the anchor's bounds in
     * window coordinates. A screen puts its anchors here before it asks for a tutorial.
     */
    public static final Map<Integer, Rect> bubbleAnchors = new HashMap<>();

    private final Activity activity;
    private final SharedPreferences preferences;
    /** Keys started by this helper, so a tutorial opens once even before the user closes it. */
    private final Set<String> started = new HashSet<>();
    private boolean paused;
    private String pendingKey;

    /** preferences: the app's default shared preferences, where markShown records the keys. */
    public PlayerTouchHelper(Activity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    public static void markShown(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
    }

    public void showTutorial(String key) {
        if (preferences.getBoolean(key, false) || started.contains(key)) {
            return;
        }
        if (paused) {
            pendingKey = key;
            return;
        }
        started.add(key);
        Intent intent = new Intent(activity, OverlayTutorialController.class);
        intent.putExtra("SHOW_KEY", key);
        activity.startActivity(intent);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused && pendingKey != null) {
            String key = pendingKey;
            pendingKey = null;
            showTutorial(key);
        }
    }

    /** Drops a tutorial that is still waiting; one already on screen closes itself. */
    public void hide() {
        pendingKey = null;
    }
}
