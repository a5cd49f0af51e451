/*
 * Listener for the last stage of an Ethernet-to-WiFi switch that reports success to its
 * NetworkChoose.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

class ConnectCompletedListener extends NetworkChoose.NetworkCallListener {

    private final NetworkChoose choose;

    ConnectCompletedListener(NetworkChoose choose) {
        // NetworkCallListener is an inner class, so its constructor needs the enclosing
        // NetworkChoose given through this qualified super call.
        choose.super();
        this.choose = choose;
    }

    @Override
    protected void onSuccess() {
        choose.onConnectSucceeded();
    }
}
