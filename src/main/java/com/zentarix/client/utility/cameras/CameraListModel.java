package com.zentarix.client.utility.cameras;

import com.zentarix.client.model.CameraMap;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.cameras.CameraParamRequests.Request;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.api.UserRepository;
import kotlin.Pair;

/**
 * The older camera list's model: turns a batch of cameras into power (mode 0) or notifications
 * (mode 1) requests and hands them to the screen to send.
 */
public class CameraListModel {

    private final CameraListListener listener;
    private final UserRepository users;
    private final CamerasProvider provider;

    public CameraListModel(CameraListListener listener, UserRepository users, CamerasProvider provider) {
        this.listener = listener;
        this.users = users;
        this.provider = provider;
    }

    private boolean canChange(int mode, boolean isOn, Server server, Camera camera) {
        if (mode == 0) {
            return isOn ? CameraActionsHelper.isCameraOffline(server, camera) : CameraActionsHelper.canWakeCamera(server, camera);
        }
        return CameraActionsHelper.canUseNotificationActions(server, camera, users.getApi5User());
    }

    /**
     * Cameras that allow the change get a request; the others are passed on as devices, which
     * the screen lists as not supporting it.
     */
    public void changeParams(int mode, boolean isOn, CameraMap map, long timeout) {
        final List<Request> requests = new ArrayList<>();
        final Set<String> requested = new HashSet<>();
        for (Map.Entry<String, Pair<Server, Camera>> entry : map.entrySet()) {
            Server server = entry.getValue().getFirst();
            Camera camera = entry.getValue().getSecond();
            Request request = canChange(mode, isOn, server, camera)
                    ? CameraParamRequests.create(provider, mode, isOn, timeout, server, camera)
                    : null;
            if (request != null) {
                requests.add(request);
                requested.add(entry.getKey());
            }
        }
        CameraMap cameras = map.filterEntries(entry -> requested.contains(entry.getKey()));
        CameraMap devices = map.filterEntries(entry -> !requested.contains(entry.getKey()));
        listener.runParamRequests(cameras, devices, requests, isOn, mode);
    }
}
