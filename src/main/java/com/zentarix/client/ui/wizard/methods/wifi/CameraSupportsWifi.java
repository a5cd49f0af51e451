/*
 * Wizard screen that offers to move a camera onto WiFi after a wired connection. The WifiStep base
 * builds the screen from the title, message, button and toolbar string resources returned here.
 * Next opens CheckWifi. Back, from the system key or from the back button bound here, clears the
 * connection state and the registered camera and then goes to WiredCameraConnectionSucceeded
 * instead of popping this activity.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import android.view.View;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionSucceeded;

/**
 * Offers to connect a camera that supports WiFi to a wireless network.
 */
public final class CameraSupportsWifi extends WifiStep {

    @Override
    protected void initViews() {
        super.initViews();
        setupBackButton();
    }

    @Override
    protected void bindBackButton(int buttonId) {
        // The button is made visible and sent to onBackPressed, so it takes the same
        // reset-and-return path as the system back key.
        View backButton = findViewById(buttonId);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void proceedNext() {
        WizardNavigator.navigateTo(this, CheckWifi.class);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void onBackPressed() {
        WizardState wizardState = getWizardState();
        // The state is cleared before navigating, and super.onBackPressed is never called, so the
        // back stack is not simply popped.
        wizardState.setConnectionState(WizardState.ConnectionState.NA);
        wizardState.setRegisteredCamera(null);
        WizardNavigator.navigateTo(this, WiredCameraConnectionSucceeded.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.wizard_wifi_connect_first_connection_n_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.wizard_wifi_connect_first_connection_message;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.wizard_wifi_connect_to_wifi_button;
    }

    @Override
    protected int getToolbarTitleRes() {
        return R.string.wizard_wifi_connect_camera_to_wifi_title;
    }
}
