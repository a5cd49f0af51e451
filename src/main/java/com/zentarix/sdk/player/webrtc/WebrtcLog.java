package com.zentarix.sdk.player.webrtc;

import com.zentarix.sdk.logger.SdkLogger;

/**
 * The WebRTC player's log: one instance, its lines go to the SDK's log at debug level, marked as
 * WebRTC lines.
 */
public final class WebrtcLog {
    private static final WebrtcLog INSTANCE = new WebrtcLog();

    private WebrtcLog() {
    }

    public static WebrtcLog getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        SdkLogger.INSTANCE.debug("WebRTC: " + message);
    }
}
