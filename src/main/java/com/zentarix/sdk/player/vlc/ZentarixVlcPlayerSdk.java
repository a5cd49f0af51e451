package com.zentarix.sdk.player.vlc;

import android.content.Context;

import java.util.List;

/**
 * Holds one process-wide manager. initialize must be called exactly once before getManager.
 */
public class ZentarixVlcPlayerSdk {
    private static VlcPlayerManager manager;
    /** The application the manager was made for: a new one (a new App, as each test run starts) starts anew. */
    private static Context application;

    public static VlcPlayerManager getManager() {
        if (manager == null) {
            throw new IllegalStateException("ZentarixVlcPlayerSdk is not inited yet");
        }
        return manager;
    }

    public static void initialize(Context context, List<String> options) {
        if (manager != null && application == context.getApplicationContext()) {
            throw new IllegalStateException("ZentarixVlcPlayerSdk is already inited");
        }
        application = context.getApplicationContext();
        // Only the application context is kept. Null options fall back to defaultOptions.
        manager = new VlcPlayerManager(context.getApplicationContext(), options);
    }

    public static void initializeDefault(Context context) {
        initialize(context, null);
    }
}
