/*
 * Collects completions for one batch of camera parameter requests started by runParamRequests, and
 * starts the follow-up roster reload once all have reported. Each completed callback removes its
 * request from the shared pending list and records the camera in succeeded; that map holds every
 * completed camera, not only successful ones. A failed call is also recorded in failed, and the
 * progress dialog is refreshed. When the completed count reaches total, the listener hands off to
 * RosterRefreshListener with a RetryRunnable for the same inputs, and shows a notifications
 * warning or an affected-cameras snackbar.
 */
package com.zentarix.client.ui.cameras;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getoco.cloudclient.R;
import com.zentarix.client.model.CameraMap;
import com.zentarix.client.utility.ResourceText;
import com.zentarix.client.utility.cameras.CameraActionDialogs;
import com.zentarix.client.utility.cameras.CameraParamRequests.Request;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsUtil;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import app.camera.CameraId;

/**
 * Raw types: requests holds Request objects, and the maps go from camera id to server/camera pair,
 * as built by runParamRequests.
 */
class ParamChangeListener implements CallStatusListener {

    final List requests;
    final Map succeeded;
    final Map failed;
    final CameraMap allCameras;
    final int total;
    final CameraMap filteredCameras;
    final Collection collection;
    final boolean turnOn;
    final int mode;
    final int totalCount;
    final CamerasListController controller;

    ParamChangeListener(CamerasListController controller, List requests, Map succeeded, Map failed, CameraMap allCameras, int total, CameraMap filteredCameras, Collection collection, boolean turnOn, int mode, int totalCount) {
        this.controller = controller;
        this.requests = requests;
        this.succeeded = succeeded;
        this.failed = failed;
        this.allCameras = allCameras;
        this.total = total;
        this.filteredCameras = filteredCameras;
        this.collection = collection;
        this.turnOn = turnOn;
        this.mode = mode;
        this.totalCount = totalCount;
    }

    @Override
    public void onChanged(NetworkCall call, CallStatus status, Object data, NetworkError error) {
        // Holds the pending-list lock for the whole callback. The enqueue loop and the cancel
        // button use the same lock, so completions are counted one at a time.
        synchronized (requests) {
            if (controller.isFinishing()) {
                return;
            }

            if (status.isCompleted()) {
                Request request = null;
                // Matches by call identity. A callback whose call is no longer pending records
                // nothing but still reaches the completion check.
                for (Request r : (List<Request>) requests) {
                    if (r.call == call) {
                        request = r;
                        break;
                    }
                }
                if (request != null) {
                    requests.remove(request);

                    Pair<Server, Camera> pair = new Pair<>(request.server, request.camera);
                    succeeded.put(request.cameraId(), pair);
                    if (status == CallStatus.FAILED) {
                        failed.put(request.cameraId(), pair);
                    }
                }
            }

            // Progress and the completion check run for every completed callback.
            if (status.isCompleted()) {
                int size = succeeded.size();
                controller.updateProgressDialog(allCameras.asMap(), succeeded);

                // Example: with a total of 3, two completions do nothing, and the third makes size
                // 3 and finishes the batch.
                if (size == total) {
                    RetryRunnable retryRunnable = new RetryRunnable(this);
                    RosterRefreshListener listener = new RosterRefreshListener(this, retryRunnable);
                    controller.requestRoster(listener);
                    controller.cameraSettings.requestUpdate();
                    // When turning notifications on, cameras whose settings have every channel off
                    // are collected. If there are any, a warning dialog replaces the snackbar.
                    if (mode == 1
                            && turnOn) {
                        List<Camera> hasDisabledNotifications = new ArrayList<Camera>();
                        for (Pair<Server, Camera> pair : allCameras.values()) {
                            String refId = CameraId.format(pair.getFirst().getId(), pair.getSecond().getId());
                            NotificationSettings ns = controller.cameraSettings.getCameraNotificationSettingsOrNull(refId);
                            if (ns != null && NotificationSettingsUtil.getAllNotificationChannelsTurnedOff(ns)) {
                                hasDisabledNotifications.add(pair.getSecond());
                            }
                        }
                        if (!hasDisabledNotifications.isEmpty()) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(controller);
                            builder.content(hasDisabledNotifications.size() == 1
                                    ? ResourceText.get(R.string.unable_to_switch_notifications_one_cam, controller)
                                    : ResourceText.format(controller, R.string.unable_to_switch_notifications_many, hasDisabledNotifications.size()));
                            builder.negativeText(R.string.vError_btnOk);
                            builder.show();
                        } else {
                            // The affected count is all requests minus failed cameras; 5 requests
                            // with 2 failures gives 3.
                            CameraActionDialogs.showCamerasAffectedSnackbar(controller.findViewById(android.R.id.content), mode, true, totalCount - failed.size());
                        }
                    } else {
                        CameraActionDialogs.showCamerasAffectedSnackbar(controller.findViewById(android.R.id.content), mode, turnOn, totalCount - failed.size());
                    }
                }
            }
        }
    }
}
