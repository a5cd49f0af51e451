/*
 * Listener for the first stage of an Ethernet-to-WiFi switch: on success it asks NetworkChoose to
 * show the dialog about disconnecting Ethernet.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

class DisconnectEthernetListener extends NetworkChoose.NetworkCallListener {

    private final NetworkChoose choose;

    DisconnectEthernetListener(NetworkChoose choose) {
        // The qualified super call supplies the enclosing NetworkChoose that the inner
        // NetworkCallListener needs.
        choose.super();
        this.choose = choose;
    }

    @Override
    protected void onSuccess() {
        choose.showDisconnectEthernetDialog();
    }
}
