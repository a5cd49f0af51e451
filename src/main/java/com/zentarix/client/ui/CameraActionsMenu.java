package com.zentarix.client.ui;

/**
 * The older camera list's actions menu, as seen by the screen that hosts it.
 */
public interface CameraActionsMenu {

    interface Listener {
        /** Turns the account's notifications (do-not-disturb) the other way. */
        void toggleNotifications();
    }
}
