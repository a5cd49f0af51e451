package com.zentarix.client.utility.cameras;

import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import app.camera.CameraId;
import app.devices.Camera2;

/**
 * One camera's power (mode 0) or notifications (mode 1) request of the older camera list, built
 * as CameraPowerPresenter builds it.
 */
public class CameraParamRequests {

    public static class Request {
        public final NetworkCall call;
        public final Server server;
        public final Camera camera;

        public Request(NetworkCall call, Server server, Camera camera) {
            this.call = call;
            this.server = server;
            this.camera = camera;
        }

        public String cameraId() {
            return CameraId.format(server.getId(), camera.getId());
        }
    }

    /**
     * Returns null when the camera has no cloud record to address the request to. timeout is the
     * off period in ms (0: until turned on again).
     */
    public static Request create(CamerasProvider provider, int mode, boolean isOn, long timeout, Server server, Camera camera) {
        Camera2 cloudCamera = provider.getCachedCamera(CameraId.format(server.getId(), camera.getId()));
        if (cloudCamera == null) {
            return null;
        }
        CameraPowerPresenter presenter = new CameraPowerPresenter(null);
        CameraPowerPresenter.CameraActionRequest request = mode == 0
                ? presenter.buildPowerRequest(isOn, timeout, cloudCamera)
                : presenter.buildNotificationRequest(isOn, timeout, cloudCamera);
        return new Request(request.call, server, camera);
    }
}
