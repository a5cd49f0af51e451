/*
 * Turns a power or notification change for one camera into a CameraActionRequest and hands it,
 * with the caller's listener, to CameraRequestView.sendRequest. Each build method creates a
 * network SDK from this presenter, takes its Api5Service, and prepares the call. The request
 * records mode 0 for power or 1 for notifications.
 */
package com.zentarix.client.utility.cameras;

import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsBody;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.v5.Api5Service;

import app.devices.Camera2;

public class CameraPowerPresenter {
    private final CameraRequestView view;

    public CameraPowerPresenter(CameraRequestView view) {
        this.view = view;
    }

    protected CameraActionRequest buildNotificationRequest(boolean enable, long duration, Camera2 camera) {
        // until is in Unix seconds: 0 when enabling, now plus duration when disabling for a time,
        // and -1 for a permanent disable. For example, now at 1,000,000 ms with one hour
        // (3,600,000 ms) gives 4600.
        long until = 0;
        if (!enable && duration > 0) {
            until = (System.currentTimeMillis() + duration) / 1000L;
        } else if (!enable) {
            until = -1;
        }
        Api5Service service = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi5Service();
        // request mode 1: notifications
        return new CameraActionRequest(1, service.setNotificationSettings(new NotificationSettingsBody(camera.getId(), null, null, until)), enable, camera.getId(), camera.getName());
    }

    protected CameraActionRequest buildPowerRequest(boolean enable, long duration, Camera2 camera) {
        // until stays null when enabling and when disabling permanently; it is passed only to
        // turnOffCamera.
        Long until = null;
        if (!enable && duration > 0) {
            until = (System.currentTimeMillis() + duration) / 1000;
        }
        final Api5Service service = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi5Service();
        // request mode 0: power
        return new CameraActionRequest(0, enable ? service.turnOnCamera(camera.getId()) : service.turnOffCamera(camera.getId(), until), enable, camera.getId(), camera.getName());
    }

    public void applyNotificationSettings(final boolean enable, final Camera2 cameraSlice, final long duration, final CallStatusListener<?> onFinish) {
        CameraActionRequest requestAction = buildNotificationRequest(enable, duration, cameraSlice);
        view.sendRequest(requestAction, onFinish);
    }

    public void applyCameraPower(final boolean enable, final Camera2 camera, final long duration, final CallStatusListener<?> onFinish) {
        CameraActionRequest requestAction = buildPowerRequest(enable, duration, camera);
        view.sendRequest(requestAction, onFinish);
    }

    /**
     * Immutable holder for one request: its mode, the prepared call, the target state, and the
     * camera's id and name.
     */
    public static class CameraActionRequest {
        public final int mode;
        public final Boolean enable;
        public final NetworkCall call;
        public final String cameraId;
        public final String cameraName;

        public CameraActionRequest(int requestsMode,
                                   NetworkCall call,
                                   Boolean enable,
                                   String cameraId,
                                   String cameraName) {
            this.mode = requestsMode;
            this.call = call;
            this.enable = enable;
            this.cameraId = cameraId;
            this.cameraName = cameraName;
        }

        public String getCameraId() {
            return cameraId;
        }
    }
}
