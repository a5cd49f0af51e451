/*
 * Screen that asks for an Ethernet cable to be plugged in during WiFi setup. Next goes to the
 * wizard error step when the connection state counts as failed, and otherwise to CheckWifi to try
 * again.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import android.os.Bundle;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.ui.wizard.utils.ChangeConnectionMethod;

/**
 * Ask to insert ethernet cable screen.
 */
public final class ConnectEthernetCable extends WifiStep {

    @Override
    protected void proceedNext() {
        if (WizardState.ConnectionState.isFailed(getWizardState().getConnectionState())) {
            WizardNavigator.showErrorStep(this, getCamera(), getCameraId(), getWizardId(), getWizardState());
        } else {
            WizardNavigator.navigateTo(this, CheckWifi.class);
        }
    }

    @Override
    public void onBackPressed() {
        WizardState wizardState = getWizardState();
        // Only a RECONNECT flow whose state is not failed gets the ordinary back behaviour. Every
        // other case goes through proceedNext, so back after a failure also ends at the error
        // step.
        if (wizardState.getConnectionMethod() == ChangeConnectionMethod.RECONNECT) {
            if (!WizardState.ConnectionState.isFailed(wizardState.getConnectionState())) {
                super.onBackPressed();
            } else {
                proceedNext();
            }
        } else {
            proceedNext();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a screen view with the tracker under a fixed screen name.
        getScreenTracker().trackScreen(this, "Подключение WiFi – подключите Ethernet-кабель");
    }

    @Override
    protected int getTitleRes() {
        return R.string.wizard_wifi_connect_cable_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.wizard_wifi_connect_cable_message;
    }

    @Override
    protected int getToolbarTitleRes() {
        return R.string.wizard_wifi_connect_cable_toolbar_title;
    }
}
