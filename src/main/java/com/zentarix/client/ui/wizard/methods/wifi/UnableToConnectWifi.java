/*
 * Screen shown after a failed WiFi attempt that offers Ethernet as the fallback. Next picks the
 * destination from the connection method and state: ConnectEthernetCable when Ethernet is
 * supported and either the flow is ETHERNET_WIFI or a WIFI_WIFI or RECONNECT attempt lost the
 * connection. Every other case goes to the wizard's error step. Back always goes to the error
 * step.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import android.os.Bundle;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.utility.ActivityUtils;

/**
 * Screen to propose switch to other connection method if connection by WiFi failed.
 */
public final class UnableToConnectWifi extends WifiStep {

    @Override
    protected void initViews() {
        super.initViews();
        // The toolbar shows a close icon, and back leads to the error step rather than to the
        // previous screen.
        setNavigationIcon(R.drawable.vector_close);
    }

    @Override
    protected void proceedNext() {
        WizardState wizardState = getWizardState();
        switch (wizardState.getConnectionMethod()) {
            case WIFI_WIFI:
            case RECONNECT:
                // Example: RECONNECT with FAILED_CONNECTION_LOST and Ethernet supported opens
                // ConnectEthernetCable. FAILED_CONNECTION_RESTORED or plain FAILED goes to the
                // error step.
                if (wizardState.getConnectionState() == WizardState.ConnectionState.FAILED_CONNECTION_LOST) {
                    if (ActivityUtils.ethernetSupported) {
                        WizardNavigator.navigateTo(this, ConnectEthernetCable.class);
                    } else {
                        WizardNavigator.showErrorStep(this, getCamera(), getCameraId(), getWizardId(), getWizardState());
                    }
                } else {
                    WizardNavigator.showErrorStep(this, getCamera(), getCameraId(), getWizardId(), getWizardState());
                }
                break;
            case ETHERNET_WIFI:
                // An ETHERNET_WIFI flow offers the cable whatever the failure state, provided
                // Ethernet is supported.
                if (ActivityUtils.ethernetSupported) {
                    WizardNavigator.navigateTo(this, ConnectEthernetCable.class);
                } else {
                    WizardNavigator.showErrorStep(this, getCamera(), getCameraId(), getWizardId(), getWizardState());
                }
                break;
            default:
                // Any connection method not listed throws here.
                throw new IllegalArgumentException("Unknown change connection method");
        }
    }

    @Override
    public void onBackPressed() {
        WizardNavigator.showErrorStep(this, getCamera(), getCameraId(), getWizardId(), getWizardState());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a screen view with the tracker under a fixed screen name.
        getScreenTracker().trackScreen(this, "Подключение WiFi – не удалось подключиться");
    }

    @Override
    protected int getTitleRes() {
        return R.string.wizard_wifi_connect_ethernet_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.wizard_wifi_connect_ethernet_message;
    }

    @Override
    protected int getToolbarTitleRes() {
        return R.string.wizard_wifi_reconnect_to_wifi_err_dialog_title;
    }
}
