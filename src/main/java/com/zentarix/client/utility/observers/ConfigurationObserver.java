package com.zentarix.client.utility.observers;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.zentarix.client.utility.cameras.RefreshableScreen;

/**
 * Redraws a camera list screen when the configuration changes (orientation, locale, ...), while
 * registered: register in onResume, unregister in onPause.
 */
public class ConfigurationObserver implements ComponentCallbacks {

    private final RefreshableScreen screen;

    private ConfigurationObserver(RefreshableScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        screen.refreshList();
    }

    @Override
    public void onLowMemory() {
    }

    public static ConfigurationObserver register(Context context, RefreshableScreen screen) {
        ConfigurationObserver observer = new ConfigurationObserver(screen);
        context.registerComponentCallbacks(observer);
        return observer;
    }

    /** A null observer (never registered) is ignored. */
    public static void unregister(Context context, ConfigurationObserver observer) {
        if (observer != null) {
            context.unregisterComponentCallbacks(observer);
        }
    }
}
