/*
 * Error screen of the QR connection method: it shows the error layout and title, sends the retry
 * button to retryConnection, and shows a 5 GHz hint only when the wizard state's capabilities
 * report that 5 GHz WiFi is not available.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.os.Bundle;
import android.view.View;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;

public class StepXError extends WizardActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base back handling runs first, then WizardNavigator is asked to go back with false
        // and the wizard id, state and camera id.
        WizardNavigator.navigateBack(this, false, getWizardId(), getWizardState(), getCameraId());
    }

    @Override
    protected void initViews() {
        setupToolbar();
        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnection();
            }
        });

        boolean is5ghzAvailable = getWizardState().getCapabilities().is5ghzWifiAvailable();
        // The 5 GHz hint is shown only when the camera cannot use 5 GHz WiFi.
        findViewById(R.id.layout_hint_5ghz).setVisibility(is5ghzAvailable ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);
        setContentView(R.layout.wizard2_connect_qr_step_x_error);
        setStepTitle(R.string.wizard_qr_method_step_error_title);
    }
}
