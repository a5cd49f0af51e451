/*
 * Finishes a parameter batch once the roster reload reports. Unless the activity is finishing, it
 * closes the progress dialog and lets applyRosterResult choose the retry or failure dialog. It
 * then forwards the same status to mRosterLoadedCallback so the list redraws from the reloaded
 * roster.
 */
package com.zentarix.client.ui.cameras;

import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.data.v4.camera.Server;

import java.util.List;

class RosterRefreshListener implements CallStatusListener<List<Server>> {
    final ParamChangeListener listener;
    final Runnable onDone;

    RosterRefreshListener(ParamChangeListener listener, Runnable onDone) {
        this.listener = listener;
        this.onDone = onDone;
    }

    @Override
    public void onChanged(NetworkCall<List<Server>> call, CallStatus status, List<Server> data, NetworkError error) {
        if (listener.controller.isFinishing()) {
            return;
        }
        listener.controller.dismissProgressDialog();
        listener.controller.applyRosterResult(
                listener.failed,
                listener.filteredCameras.asMap(),
                listener.turnOn,
                listener.mode,
                onDone
        );
        listener.controller.mRosterLoadedCallback.onChanged(null, status, null, error);
    }
}
