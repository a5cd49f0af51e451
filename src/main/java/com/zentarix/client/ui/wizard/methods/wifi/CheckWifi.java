package com.zentarix.client.ui.wizard.methods.wifi;

import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.methods.MethodStepBase;

/**
 * Wizard step that leads to choosing a WiFi network.
 */
public final class CheckWifi extends MethodStepBase {

    /**
     * From this step, choosing a network always opens NetworkChoose.
     */
    @Override
    protected void openNetworkChoose() {
        WizardNavigator.navigateTo(this, NetworkChoose.class);
    }
}
