package com.zentarix.client.utility.cameras;

import java.util.TimerTask;

/**
 * The older camera list's periodic roster reload, run by its refresh Timer.
 */
public class RosterTask extends TimerTask {

    private final CameraListListener listener;

    public RosterTask(CameraListListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.doUpdateRoster();
    }
}
