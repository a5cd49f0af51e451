package com.zentarix.client.utility.kt;

import com.zentarix.sdk.network.data.v5.Camera;

import java.util.Map;

/** What a camera's hardware lets the settings screen change. */
public final class CameraCapabilities {
    private CameraCapabilities() {
    }

    /**
     * The Wi-Fi reconnection steps are chosen by the camera's device model, so only a camera whose
     * model id is known can be moved to another network.
     */
    public static boolean isWifiConfigurable(Camera camera) {
        final Map<String, String> deviceModel = camera.getDeviceModel();
        return deviceModel != null && deviceModel.get("id") != null;
    }
}
