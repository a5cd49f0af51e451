/*
 * Reruns runParamRequests with the cameras, devices, requests, switch state and mode stored in its
 * ParamChangeListener.
 */
package com.zentarix.client.ui.cameras;

class RetryRunnable implements Runnable {
    final ParamChangeListener listener;

    RetryRunnable(ParamChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.runParamRequests(listener.allCameras, listener.filteredCameras, listener.collection, listener.turnOn, listener.mode);
    }
}
