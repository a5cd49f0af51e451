/*
 * Shows a QR code for the camera to scan, holding the user id and the Wi-Fi name and password from
 * the wizard state. setUpViews marks step 4 of 6, renders the code sized to the shorter screen
 * side, sets the window brightness and shows a hint snackbar. The inherited status check runs only
 * between onResume and onPause. Success and the Next button both open the attaching step, while a
 * timeout or failure opens the error step.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.getoco.cloudclient.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.zentarix.client.ui.wizard.WizardFlowActivity;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.utility.DrawableUtils;
import com.zentarix.client.utility.text.KeyboardUtils;
import com.zentarix.client.utility.QrCodeGenerator;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Шаг подключения к камере - отображение QR кода для сканирования на камере.
 */
public final class Step3QrToScan extends WizardFlowActivity {
    /**
     * Строит QR код с параметрами подключения камеры по размеру экрана.
     */
    private Bitmap buildQrCode() throws WriterException {
        Point p = new Point();
        // The size is in pixels and only the smaller of the two sides is used for the square code.
        getWindowManager().getDefaultDisplay().getSize(p);
        log.debug(String.format(Locale.getDefault(), "Display: dw = %d, dh = %d", p.x, p.y));

        WizardState state = getWizardState();
        // The payload is a JSON array of six strings; JSONObject.quote wraps and escapes each one,
        // so a network named My"Net is written as "My\"Net" and the array stays valid.
        String qrCode = String.format("[%s,%s,%s,%s,%s,%s]",
                JSONObject.quote(state.getUser().getId()),
                JSONObject.quote(state.getWifiName()),
                JSONObject.quote(state.getWifiPassword()),
                JSONObject.quote("C"),
                JSONObject.quote(""),
                JSONObject.quote("")
        );
        log.debug("Qr code:" + qrCode);


        // The code is square with side equal to the shorter display side, e.g. 1080 for a 1080 by
        // 2340 display.
        int dw = Math.min(p.x, p.y);
        QrCodeGenerator generator = new QrCodeGenerator(
                qrCode, null, "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(), dw
        );
        Bitmap bitmap = generator.createBitmap();
        return bitmap;
    }

    @Override
    public void onTimeout() {
        WizardNavigator.openStep(
                Step3QrToScan.this, StepXError.class);
    }

    @Override
    public void onFailure() {
        WizardNavigator.openStep(
                Step3QrToScan.this, StepXError.class);
    }

    @Override
    protected final void setUpViews() {
        Step1TurnOnCamera.setPaginatorProgress(this, 4, 6);

        //--Обработчик нажатия для кнопки "Далее"
        final TextView nextButton = (TextView) findViewById(R.id.next);
        DrawableUtils.styleButton(this, nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WizardNavigator.openStep(
                        Step3QrToScan.this, Step4CameraAttaching.class);
            }
        });
        ImageView qrImageView = (ImageView) findViewById(R.id.qr_code);
        try {
            // If encoding fails, the image view stays without a code and only a log line is
            // written; the rest of the setup still runs.
            qrImageView.setImageBitmap(buildQrCode());
        } catch (WriterException e) {
            log.error("Error while generation QR");
        }
        setMaxBrightness();
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), KeyboardUtils.toStyledText(getString(R.string.wizard_qr_method_step_3_brightness_hint)), Snackbar.LENGTH_LONG);

        snackbar.N();
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);
        setContentView(R.layout.wizard2_connect_qr_step_3);

        setStepTitle(R.string.wizard_qr_method_step_3_qr_title);
        getAnalytics().trackScreen(this, "Добавить камеру - QR-код");
    }

    public void setMaxBrightness() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // screenBrightness is a fraction in the 0 to 1 range and overrides the system brightness
        // for this window only.
        layout.screenBrightness = 0.3F;
        getWindow().setAttributes(layout);
    }

    @Override
    protected final void onPause() {
        // Polling stops before the base pause, so no status callbacks arrive while paused;
        // onResume restarts it after the base resume.
        stopStatusCheck();
        super.onPause();
        log.debug("Activity paused");
    }

    @Override
    protected final void onResume() {
        super.onResume();
        startStatusCheck();
        log.debug("Activity resumed");
    }

    @Override
    public void onSuccess() {
        // Leads to the same step as the Next button, so either the scan result or the user can
        // move the flow on.
        WizardNavigator.openStep(
                Step3QrToScan.this, Step4CameraAttaching.class);
    }
}
