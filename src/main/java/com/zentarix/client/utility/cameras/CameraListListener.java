package com.zentarix.client.utility.cameras;

import com.zentarix.client.model.CameraMap;
import com.zentarix.client.utility.cameras.CameraParamRequests.Request;

import java.util.Collection;

/**
 * The older camera list screen as its model, its menus and its refresh timer call it.
 */
public interface CameraListListener {

    /** Turn the cameras' power (mode 0) or notifications (mode 1) on or off; timeout in ms. */
    void onParamChangeRequested(int mode, boolean isOn, long timeout, CameraMap map);

    /**
     * Sends the requests of a batch. cameras are the requested ones, devices those that could
     * not be asked.
     */
    void runParamRequests(CameraMap cameras, CameraMap devices, Collection<Request> requests, boolean isOn, int mode);

    void onDataChanged();

    void onSelectionChanged();

    /** Loads the roster now (called on the refresh timer's thread). */
    void doUpdateRoster();

    void scheduleRosterUpdate();

    void openCamera(String id, String source);
}
