/*
 * Shows why the wired connection failed and offers a retry. The message is the timeout text when
 * the wizard's recorded error is ConnectionWatcher.ErrorType.Timeout and the server error text for
 * any other value. Retry calls navigateBack, while the system Back key ends the wizard through
 * WizardNavigator.finishWizard with false as its flag.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.connection.ConnectionWatcher;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;

/**
 * Screen for connection error
 */
public final class WiredCameraConnectionError extends WizardActivity {
    @Override
    protected void initViews() {
        hideNavigationIcon();
        int resId = getWizardState().getConnectionError() == ConnectionWatcher.ErrorType.Timeout
                ? R.string.wizard_sn_method_timeout_message
                : R.string.wizard_sn_method_server_error;
        ((TextView) findViewById(R.id.connection_error_message)).setText(resId);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WiredCameraConnectionError.this.navigateBack();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLogger().debug(null);

        setContentView(R.layout.wizard2_wired_camera_connection_timeout);
        setScreenTitle(R.string.wizard_sn_method_timeout_header);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the connection steps; it finishes the wizard, passing along the
        // session, the wizard state and the camera registry.
        WizardNavigator.finishWizard(this, false, getUserSession(), getWizardState(), getCameraRegistry());
    }
}
