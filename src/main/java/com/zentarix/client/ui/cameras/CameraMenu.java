package com.zentarix.client.ui.cameras;

/**
 * The older camera list's toolbar menu: it offers the quick actions for the listed cameras.
 */
class CameraMenu {

    private final CamerasListController controller;

    CameraMenu(CamerasListController controller) {
        this.controller = controller;
    }

    void show() {
        controller.showQuickActions();
    }
}
