/*
 * Final screen of the wired setup: it shows the connected camera, lets the user edit its name, and
 * leaves the wizard with or without opening live view. initViews prefills the name and decides,
 * from the wizard state and the loaded camera, whether to show the connect-via-Wi-Fi hint or a
 * reconnect notice. When camera details are missing, it loads them and reruns initViews through
 * onCameraLoaded. Every exit (the live button, the save menu item and Back) goes through
 * saveNameAndExit, which renames the camera only when the edited name changed.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.getoco.cloudclient.R;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.ui.wizard.images.CameraImageHelper;
import com.zentarix.client.widget.NotificationBar;
import com.zentarix.sdk.network.data.v5.Camera;
import com.zentarix.sdk.network.data.v5.CameraFeatures;

import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Screen with success of camera connecting process.
 */

public class WiredCameraConnectionSucceeded extends WizardActivity {
    private CameraImageHelper imageHelper = new CameraImageHelper();
    private ScrollView scrollView;
    private EditText cameraNameEdit;

    @Override
    protected void initViews() {
        disableUpNavigation();
        WizardState wizardState = getWizardState();

        AppCompatImageView image = (AppCompatImageView) findViewById(R.id.camera_image);
        imageHelper.showImage(image, wizardState.getDeviceInfo().getFormFactor(), 4);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        cameraNameEdit = (EditText) findViewById(R.id.camera_name_edit);
        String cameraName = wizardState.getCameraName();
        // A null or empty stored name falls back to the device info name.
        if (cameraName == null || cameraName.isEmpty()) {
            cameraName = wizardState.getDeviceInfo().getName();
        }
        cameraNameEdit.setText(cameraName);
        // Scrolls to the bottom on each layout pass while the keyboard is visible, for example
        // after the keyboard opens and the window lays out again.
        cameraNameEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final boolean nameHasFocus = isKeyboardVisible(cameraNameEdit.getRootView());
                if (nameHasFocus) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        findViewById(R.id.live_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNameAndExit(true);
            }
        });
        View connectViaWifiHint = findViewById(R.id.connectViaWifiHint);
        WizardState.ConnectionState connState = wizardState.getReconnectState();

        // A successful reconnect with a non-blank network name hides the Wi-Fi hint and shows the
        // reconnect notice instead.
        if (connState == WizardState.ConnectionState.SUCCESS
                && wizardState.getWifiNetworkName() != null && !StringsKt.isBlank(wizardState.getWifiNetworkName())) {
            connectViaWifiHint.setVisibility(View.GONE);
            showReconnectNotification();
        } else {
            Camera camera = getCameraLoader().getApi5Camera();
            // The feature check needs the camera's raw config; when it is present, the result is
            // stored in the wizard state and also sets the hint's visibility.
            if (camera != null && camera.getRawConfigMap() != null) {
                boolean hasWifiSetupFeature = CameraFeatures.getHasWifiSetupFeature(camera);
                getWizardState().setWifiSetupSupported(hasWifiSetupFeature);
                connectViaWifiHint.setVisibility(hasWifiSetupFeature
                        ? View.VISIBLE : View.GONE);
            } else {
                // camera details are not loaded yet: load them and rebuild the views
                getCameraLoader().updateCameraWithUi(this,
                        (loadedCamera -> onCameraLoaded(loadedCamera)),
                        error -> false
                );
            }
        }

        ((TextView) findViewById(R.id.succeed_status))
                .setText(R.string.wizard_wired_method_success_connect_via_wifi_hint_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLogger().debug(null);

        setContentView(R.layout.wizard2_wired_camera_connection_succeeded);
        setScreenTitle(R.string.wizard_sn_method_success_title);
        getScreenTracker().trackScreen(this, "Добавить камеру - Камера добавлена");
    }

    /**
     * The loaded camera parameter is not read here; the rerun initViews fetches the camera again
     * through getCameraLoader().getApi5Camera().
     */
    private Unit onCameraLoaded(Camera camera) {

        initViews();
        return Unit.INSTANCE;
    }

    /**
     * Renames only when the field is non-blank and differs from the stored name: "Camera" edited
     * to "Garage" renames and finishes, while a blank or unchanged name just finishes.
     * goToLiveView is true only from the live button.
     */
    private void saveNameAndExit(boolean goToLiveView) {
        final WizardState wizardState = getWizardState();

        String curName = cameraNameEdit.getText().toString();
        if (!StringsKt.isBlank(curName) && !curName.equals(wizardState.getCameraName())) {
            WizardNavigator.renameCameraAndFinish(WiredCameraConnectionSucceeded.this, curName,
                    goToLiveView, getUserSession(), getCameraRegistry(), getWizardState()
            );
        } else {
            WizardNavigator.finishWizard(this, goToLiveView, getUserSession(), getWizardState(), getCameraRegistry());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wizard_success_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // The save action reuses the Back path, so it saves the name and exits without
                // live view.
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        saveNameAndExit(false);
    }

    /**
     * Repeats the check from initViews, so nothing is shown unless the reconnect succeeded. Here
     * cameraName holds the Wi-Fi network name that goes into the message.
     */
    private void showReconnectNotification() {
        final WizardState wizardState = getWizardState();

        final WizardState.ConnectionState connState = wizardState.getReconnectState();
        final String cameraName = wizardState.getWifiNetworkName();
        if (connState != WizardState.ConnectionState.SUCCESS
                || cameraName == null || StringsKt.isBlank(cameraName)) {
            return;
        }

        String msg = getString(R.string.wizard_wifi_reconnect_to_wifi_camera_connected_to, cameraName);

        NotificationBar noticeFactory = new NotificationBar(
                this,
                R.id.notifications_wrapper,
                msg,
                null
        );
        noticeFactory.setPosition(NotificationBar.Position.Bottom);
        // The notice shows for 5000 ms at the bottom of notifications_wrapper, with its text
        // aligned to the start.
        noticeFactory.setDuration(5000L);
        noticeFactory.setGravity(Gravity.START);

        noticeFactory.show();
    }
}
