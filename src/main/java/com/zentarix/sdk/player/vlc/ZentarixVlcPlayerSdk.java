package com.zentarix.sdk.player.vlc;

import android.content.Context;

import java.util.List;

/**
 * Holds one process-wide manager. initialize must be called exactly once before getManager.
 */
public class ZentarixVlcPlayerSdk {
    private static VlcPlayerManager manager;

    public static VlcPlayerManager getManager() {
        if (manager == null) {
            throw new IllegalStateException("ZentarixVlcPlayerSdk is not inited yet");
        }
        return manager;
    }

    public static void initialize(Context context, List<String> options) {
        if (manager != null) {
            throw new IllegalStateException("ZentarixVlcPlayerSdk is already inited");
        }
        // Only the application context is kept. Null options fall back to defaultOptions.
        manager = new VlcPlayerManager(context.getApplicationContext(), options);
    }

    public static void initializeDefault(Context context) {
        initialize(context, null);
    }
}
