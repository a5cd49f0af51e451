/*
 * Asks the user to power on the camera: setUpViews marks step 2 of 6, draws the camera image with
 * the expected LED color and words the LED message according to whether a color index is known.
 * The Next button opens the Wi-Fi choice step. The static setPaginatorProgress is also used by the
 * QR and attaching steps to move the shared step indicator.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.custom.WizardQRCameraView;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.utility.DrawableUtils;

public final class Step1TurnOnCamera extends WizardActivity {

    /**
     * Looks the indicator up in the given activity's current layout, so that layout must include a
     * LinearLayout with the paginator id; the cast fails for any other view type.
     */
    public static void setPaginatorProgress(Activity activity, final int step, final int count) {
        LinearLayout paginatorLayout = (LinearLayout) activity.findViewById(R.id.wizard2_paginator_layout);
        DrawableUtils.setPaginatorStep(paginatorLayout, step, count);
    }

    @Override
    protected final void setUpViews() {
        setPaginatorProgress(this, 2, 6);

        final TextView nextButton = (TextView) findViewById(R.id.next);
        DrawableUtils.styleButton(this, nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WizardNavigator.openStep(
                        Step1TurnOnCamera.this, Step2WirelessNetworkChoose.class);
            }
        });

        WizardQRCameraView wizardQrCameraView = ((WizardQRCameraView) findViewById(R.id.camera_image));
        wizardQrCameraView.setLedColor(getLedColor());

        TextView ledColorMessage = (TextView) findViewById(R.id.wizard_qr_method_step_1_message_2);
        int statusLedColor = getLedColorIndex();
        // An index of -1 means no LED color is known and selects the generic text; any other index
        // is turned into a color name and formatted in, e.g. index 2 inserts getLedColorName(2).
        ledColorMessage.setText
                (
                        statusLedColor == -1 ? getString(R.string.wizard_qr_method_step_1_message_2_no_color)
                                : getString(R.string.wizard_qr_method_step_1_message_2, getLedColorName(statusLedColor))
                );
    }

    //region Overridden Activity methods

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);
        setContentView(R.layout.wizard2_connect_qr_step_1);

        setStepTitle(R.string.wizard_qr_method_step_1_title);
        getAnalytics().trackScreen(this, "Добавить камеру - Подключите камеру");
    }

    //endregion
}
