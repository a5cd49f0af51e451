/*
 * Walks the user through the wired connection as a chain of screens; each step is a new instance
 * of this activity, started with the step and page indexes raised by one. The step index picks the
 * title, the picture (through imageOrder) and the message. Step 3 is the waiting step and shows a
 * progress bar and a cancel button instead of Next. A connection check runs only while the screen
 * is resumed. Its callbacks open the error screen on timeout or failure; on success they load the
 * camera and open either the Wi-Fi setup screen or the success screen, depending on the camera's
 * features.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.wizard.WizardFlowActivity;
import com.zentarix.client.ui.wizard.utils.ChangeConnectionMethod;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.ui.wizard.images.CameraImageHelper;
import com.zentarix.client.ui.wizard.methods.wifi.CameraSupportsWifi;
import com.zentarix.client.utility.ResourceText;
import com.zentarix.sdk.network.data.v5.CameraFeatures;

import kotlin.Unit;

/**
 * Screen for camera connecting steps
 */
public final class WiredCameraConnection extends WizardFlowActivity {
    private static final String STEP_KEY = "STEP_KEY";
    private static final String PAGE_INDEX_KEY = "PAGE_INDEX";

    /**
     * Maps a step to the image index for CameraImageHelper: step 0 shows 2, step 1 shows 3, step 2
     * shows 1 and step 3 shows 0. With four entries, stepIndex must stay within 0..3.
     */
    private static final int[] imageOrder = new int[] {
            2, 3, 1, 0
    };

    private int stepIndex;
    /**
     * Count of pages already done; that many indicator views at the start of the paginator get the
     * success color.
     */
    private int pageIndex;
    private CameraImageHelper imageHelper = new CameraImageHelper();

    /**
     * Puts only the page index in the bundle; the step index is not included.
     */
    public static Bundle createPageArguments(int nextPageIndex) {
        Bundle b = new Bundle();
        b.putInt(PAGE_INDEX_KEY, nextPageIndex);
        return b;
    }

    @Override
    protected void initViews() {
        LinearLayout pagerLayout = (LinearLayout)findViewById(R.id.wizard2_paginator_layout);
        // Colors every indicator before pageIndex, so pageIndex 2 colors children 0 and 1 and
        // leaves the rest in their layout color.
        for (int i = 0; i < pagerLayout.getChildCount(); i++) {
            View child = pagerLayout.getChildAt(i);
            if (i < pageIndex) {
                child.setBackgroundColor(ContextCompat.getColor(this, R.color.success));
            }
        }

        WizardState state = getWizardState();

        AppCompatImageView image = (AppCompatImageView) findViewById(R.id.camera_image);
        imageHelper.showImage(image, state.getDeviceInfo().getFormFactor(), imageOrder[stepIndex]);

        String[] stepMessages = ResourceText.getStringArray(this, R.array.wizard_sn_method_steps_messages);
        CharSequence message = stepMessages[stepIndex];
        // Only the final step's message goes through ResourceText.styled; the other steps use the
        // plain string.
        if (stepIndex == 3) {
            message = ResourceText.styled(message);
        }
        ((TextView) findViewById(R.id.message)).setText(message);

        View nextButton = findViewById(R.id.next);
        // The final step waits for the connection check instead of moving on: Cancel calls
        // navigateBack and Next is hidden.
        if (stepIndex == 3) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WiredCameraConnection.this.navigateBack();
                }
            });
            nextButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.cancel_button).setVisibility(View.GONE);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next starts a fresh instance with both indexes advanced, so going from step
                    // 1 on page 1 leads to step 2 on page 2.
                    int newStepIndex = stepIndex + 1;
                    int newPageIndex = pageIndex + 1;
                    Intent i = new Intent(WiredCameraConnection.this, WiredCameraConnection.class);
                    i.putExtra(STEP_KEY, newStepIndex);
                    i.putExtra(PAGE_INDEX_KEY, newPageIndex);
                    startActivity(i);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLogger().debug(null);

        // Both indexes default to 0 when the extras are absent, which means the first step and no
        // completed pages.
        stepIndex = getIntent().getIntExtra(STEP_KEY, 0);
        pageIndex = getIntent().getIntExtra(PAGE_INDEX_KEY, 0);

        setContentView(R.layout.wizard2_wired_camera_connection);
        setScreenTitleText(getResources().getStringArray(R.array.wizard_sn_method_steps_titles)[stepIndex]);
    }

    @Override
    protected void onPause() {
        // The check stops before super.onPause and starts after super.onResume, so it runs only
        // while this screen is in the foreground.
        stopConnectionCheck();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startConnectionCheck();
    }

    @Override
    public void showConnectionTimeout() {
        // Timeout and failure both open the same error screen, posted to the UI thread so
        // navigation happens there whatever thread reports it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WizardNavigator.openScreen(
                        WiredCameraConnection.this, WiredCameraConnectionError.class);
            }
        });
    }

    @Override
    public void showConnectionFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WizardNavigator.openScreen(
                        WiredCameraConnection.this, WiredCameraConnectionError.class);
            }
        });
    }

    @Override
    public void onCameraConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WizardState wizardState = getWizardState();
                getCameraRegistry().setCameraContext(wizardState.getServerId(), wizardState.getCameraId());
                getCameraLoader().updateCameraWithUi(WiredCameraConnection.this,
                        (camera) -> {
                            // A loaded camera with the Wi-Fi setup feature switches the wizard to
                            // ETHERNET_WIFI with reconnect state NA and opens the Wi-Fi screen; a
                            // null camera or one without the feature leads to the success screen.
                            // Returning Unit.INSTANCE satisfies the Kotlin callback type.
                            if (camera != null && CameraFeatures.getHasWifiSetupFeature(camera)) {
                                wizardState.setReconnectState(WizardState.ConnectionState.NA);
                                wizardState.setConnectionMethod(ChangeConnectionMethod.ETHERNET_WIFI);
                                WizardNavigator.openScreen(WiredCameraConnection.this, CameraSupportsWifi.class);
                            } else {
                                WizardNavigator.openScreen(
                                        WiredCameraConnection.this,
                                        WiredCameraConnectionSucceeded.class
                                );
                            }
                            return Unit.INSTANCE;
                        },
                        error -> false
                );
            }
        });
    }
}
