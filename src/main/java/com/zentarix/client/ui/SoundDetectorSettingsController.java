/*
 * Edits a camera's sound detector: an on/off switch and, when the camera reports a sensitivity, a
 * stepped sensitivity selector with a caption. The settings come from one of two sources, chosen
 * by the cloud config feature. With that feature they come from the camera's own sound detector
 * config, a boolean plus a point in an integer range; without it, from a separately loaded
 * SoundDetector whose sensitivity is a level value. onResume fetches missing data, either the
 * camera or the SoundDetector through a live-data call, and setUpViews rebuilds the views when it
 * arrives. On confirm, the selector step is converted back to the source's scale and saved behind
 * a non-cancelable dialog, with a retry prompt on failure and a refresh of the matching source on
 * success.
 */
package com.zentarix.client.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import com.zentarix.client.R;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.SnackbarUtilsKt;
import com.zentarix.client.utility.SoundDetectorUpdateUtilsKt;
import com.zentarix.client.utility.kt.NetworkCallController;
import com.zentarix.client.widget.SettingsCaption;
import com.zentarix.client.widget.SettingsToggleGroupItem;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.Camera;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.SoundDetector;
import com.zentarix.sdk.network.data.v5.SoundDetectorSensitivity;
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig;
import com.zentarix.sdk.network.data.v5.cameraconfig.PointInIntRangeConfig;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCallState;

import dialog.AlertDialogBuilder;
import kotlin.Unit;
import locator.ServiceLocator;
import logging.Logger;

public final class SoundDetectorSettingsController extends ExitConfirmActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Created once and kept, so repeated onResume calls do not register a second observer on the
     * detector live data.
     */
    private Observer<SoundDetector> detectorObserver;
    /**
     * Stays null until setUpViews runs with a camera; until then finishAfterConfirm closes without
     * saving.
     */
    private SettingsToggleGroupItem detailToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.log(null);
        setContentView(R.layout.layout_settings);
        setUpViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_apply_changes) {
            finishAfterConfirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a camera or its raw config map, the camera is refreshed first and
        // onCameraUpdated rebuilds the views; the detector load below is not started on this pass.
        Camera camera = createBaseCameraContext().getApi5Camera();
        if (camera == null || camera.getRawConfigMap() == null) {
            createBaseCameraContext().updateCameraWithUi(this, this::onCameraUpdated, SoundDetectorSettingsController::ignoreError);
            return;
        }
        boolean hasDetector = CameraFeatures.getHasSoundDetectorFeature(camera);
        boolean hasOnCloud = CameraFeatures.getHasCloudConfigFeature(camera);
        // The separate detector is used only when the camera has the detector feature and lacks
        // cloud config; cloud config cameras carry the settings in their own config.
        boolean detectorAvailable = hasDetector && !hasOnCloud;
        // Loads the detector only when none is cached yet; the progress dialog is tied to the
        // controller before restartCall starts the request.
        if (detectorAvailable && createBaseCameraContext().getSoundDetector() == null) {
            NetworkCallController controller = createBaseCameraContext().getSoundDetectorLiveData();
            createDialogResult()
                    .withTitle(R.string.process_dialog)
                    .withCancelable(false)
                    .enqueueData(controller, SoundDetectorSettingsController::nullResult);
            controller.restartCall();

            if (detectorObserver == null) {
                detectorObserver = this::onDetectorChanged;
                createBaseCameraContext().getSoundDetectorLiveData().getLiveData().observe(this, detectorObserver);
            }
        }
    }

    /**
     * Returns true for every error passed in by the camera update.
     */
    private static Boolean ignoreError(NetworkError networkError) {
        return true;
    }

    private static Unit nullResult() {
        return null;
    }

    /**
     * Null values from the live data are ignored; each non-null detector rebuilds the views from
     * the fresh state.
     */
    private void onDetectorChanged(SoundDetector detector) {
        if (detector != null) {
            setUpViews();
        }
    }

    @Override
    public void finishAfterConfirm() {
        if (detailToggle == null) {
            finishWithoutConfirm();
            return;
        }
        SettingsToggleItem toggle = (SettingsToggleItem) findViewById(R.id.sound_detector_toggle);
        // The selector step is converted below to the value that the active source expects.
        int value = detailToggle.getValue();
        // The on/off state is read from the switch view directly, since only detailToggle is kept
        // in a field.
        boolean boolValue = toggle.isChecked();
        boolean cloudAvailable = CameraFeatures.getHasCloudConfigFeature(createBaseCameraContext().getApi5Camera());

        int computedValue = computeSensitivityValue(cloudAvailable, value);
        saveSettings(boolValue, computedValue);
    }

    @Override
    public void finishWithoutConfirm() {
        finish();
    }

    private void saveSettings(final boolean isOn, final int sensitivity) {
        getLogger().log("doSaveSoundDetectorSettings isOn = " + isOn + " sensitivity = " + sensitivity);

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        SnackbarUtilsKt.setMessageResCompact(builder, R.string.saving_settings_msg);
        // Non-cancelable, but the hide button closes the dialog; onSaveCompleted also dismisses it
        // once the call completes.
        Dialog dialog = builder
                .setNegativeButton(R.string.hide, null)
                .setCancelable(false)
                .show();

        // Bound to this activity's lifecycle; each state change is passed to onSaveCompleted
        // together with the dialog and the values, so a retry can resend the same values.
        SoundDetectorUpdateUtilsKt.saveSoundDetectorSettings(getLifecycle(),
                createBaseCameraContext().getApi5Camera(),
                ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi5Service(),
                isOn, sensitivity,
                (state) -> onSaveCompleted(dialog, isOn, sensitivity, state)
        );
    }

    private void setUpViews() {
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);

        initToolbarDefault();

        setTitle(R.string.detailed_title);

        Camera camera = createBaseCameraContext().getApi5Camera();
        // Without a camera the views keep their layout defaults and detailToggle keeps whatever
        // value it already had.
        if (camera == null) {
            return;
        }
        boolean enabled = isSoundDetectorEnabled(camera);

        SettingsToggleItem soundDetectorToggle = (SettingsToggleItem) findViewById(R.id.sound_detector_toggle);
        soundDetectorToggle.setChecked(enabled);
        soundDetectorToggle.setOnCheckedChangeListener(this::onToggleChanged);

        updateVisibility(enabled);

        detailToggle = (SettingsToggleGroupItem) findViewById(R.id.detailed_toggle);
        // The selector is configured only when a sensitivity exists; the listener is attached
        // before setValue so that any change notification from setValue also reaches the caption.
        if (isSensitivityAvailable()) {
            int sensitivityValue = computeSensitivityLevel();
            SettingsCaption caption = (SettingsCaption) findViewById(R.id.detailed_caption);
            detailToggle.setOnValueChangedListener(
                    (value) -> updateCaption(caption, value)
            );
            detailToggle.setValue(sensitivityValue);
        }
    }

    private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
        updateVisibility(isChecked);
    }

    private void updateVisibility(boolean isChecked) {
        LinearLayout detailLayout = (LinearLayout) findViewById(R.id.detailed_layout);
        // The detail section shows only when the switch is on and a sensitivity exists; if either
        // condition fails it is set to GONE, so it takes no space.
        if (!isChecked || !isSensitivityAvailable()) {
            detailLayout.setVisibility(View.GONE);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateCaption(SettingsCaption caption, int level) {
        String targetValue;
        // Steps 1 to 3 map to low, medium and high; 0 and any other value, including -1 from
        // computeSensitivityLevel, fall to the lowest label.
        switch (level) {
            case 1:
                targetValue = getString(R.string.sound_detector_low_level);
                break;
            case 2:
                targetValue = getString(R.string.sound_detector_medium_level);
                break;
            case 3:
                targetValue = getString(R.string.sound_detector_high_level);
                break;
            default:
                targetValue = getString(R.string.sound_detector_lowest_level);
                break;
        }
        caption.setText(targetValue);
    }

    private Unit onCameraUpdated(Camera camera) {
        setUpViews();
        return Unit.INSTANCE;
    }

    /**
     * Called for each state change; the dialog is dismissed on any completed status, then failure
     * and success are handled separately, and other statuses do nothing more.
     */
    private Unit onSaveCompleted(Dialog dialog, boolean isOn, int sensitivity, NetworkCallState state) {
        CallStatusListener.CallStatus status = state.getStatus();

        if (status.isCompleted()) {
            dialog.dismiss();
        }

        if (status == CallStatusListener.CallStatus.FAILED) {
            // Retry re-runs saveSettings with the same on/off state and sensitivity, which opens a
            // new progress dialog.
            String message = NetworkErrorMessage.getMessage(state.getNetworkError(), R.string.error_something_go_wrong, this);
            new AlertDialogBuilder(this)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setPositiveButton(R.string.retry_settings, (dialogInterface, i) -> retrySave(isOn, sensitivity, dialogInterface, i))
                    .setNegativeButton(R.string.ok, null)
                    .show();
        } else if (status == CallStatusListener.CallStatus.SUCCEEDED) {
            Camera camera = createBaseCameraContext().getApi5Camera();
            boolean hasCloudConfigFeature = CameraFeatures.getHasCloudConfigFeature(camera);
            // Refreshes the source that holds the detector settings, the camera feed for cloud
            // config cameras and the detector live data otherwise, so later reads see the saved
            // state.
            if (hasCloudConfigFeature)
                createBaseCameraContext().getCameraFeed().restartCall();
            else
                createBaseCameraContext().getSoundDetectorLiveData().restartCall();
            finishWithoutConfirm();
        }
        return Unit.INSTANCE;
    }

    private void retrySave(boolean isOn, int sensitivity, DialogInterface dialogInterface, int i) {
        saveSettings(isOn, sensitivity);
    }

    private boolean isSoundDetectorEnabled(Camera camera) {
        boolean enabled;
        // Cloud config cameras read the flag from their own config, others from the cached
        // SoundDetector; a missing config or detector counts as disabled.
        if (CameraFeatures.getHasCloudConfigFeature(camera)) {
            CameraBooleanConfig b = camera.getSoundDetectorConfig().getSoundDetectorEnabledConfig();
            enabled = b != null && b.isEnabled();
        } else {
            SoundDetector detector = createBaseCameraContext().getSoundDetector();
            enabled = detector != null && detector.isEnabled();
        }
        return enabled;
    }

    private boolean isSensitivityAvailable() {
        Camera camera = createBaseCameraContext().getApi5Camera();
        if (camera == null) {
            return false;
        }
        boolean available;
        if (CameraFeatures.getHasCloudConfigFeature(camera)) {
            available = camera.getSoundDetectorConfig().getSoundDetectorRangeConfig() != null;
        } else {
            SoundDetector detector = createBaseCameraContext().getSoundDetector();
            available = detector != null && detector.getSensitivity() != null;
        }
        return available;
    }

    /**
     * Returns -1 when no camera, range config, detector or detector sensitivity is known;
     * otherwise a step derived from the active source.
     */
    private int computeSensitivityLevel() {
        Camera camera = createBaseCameraContext().getApi5Camera();
        if (camera == null) {
            return -1;
        }
        boolean hasOnCloud = CameraFeatures.getHasCloudConfigFeature(camera);
        if (hasOnCloud) {
            PointInIntRangeConfig cameraConfig = camera.getSoundDetectorConfig().getSoundDetectorRangeConfig();
            if (cameraConfig == null) {
                return -1;
            }
            // Position of the chosen point within the range, as a fraction; for range 0..100 and
            // point 60 this is 0.6, which falls in the third band and gives step 2.
            float sensitivityPercent = ((float) (cameraConfig.getChosenPoint() - cameraConfig.getRange().getStart())) / (cameraConfig.getRange().getEndInclusive() - cameraConfig.getRange().getStart());

            // The bands are a quarter wide: up to 0.25 gives 0, up to 0.5 gives 1, up to 0.75
            // gives 2, and anything above gives 3.
            if (sensitivityPercent <= 0.25f) {
                return 0;
            }
            if (sensitivityPercent > 0.25f && sensitivityPercent <= 0.50f) {
                return 1;
            }
            if (sensitivityPercent > 0.50f && sensitivityPercent <= 0.75f) {
                return 2;
            } else {
                return 3;
            }
        } else {
            SoundDetector detector = createBaseCameraContext().getSoundDetector();
            if (detector == null) {
                return -1;
            }
            SoundDetectorSensitivity level = detector.getSensitivity();
            if (level == null) {
                return -1;
            }
            // The detector's level values are one above the selector steps, so level 1 maps to
            // step 0.
            return level.getValue() - 1;
        }
    }

    /**
     * Inverse of computeSensitivityLevel: for the local detector it adds one, and for cloud config
     * it maps step s to the range start plus s+1 quarters of the range.
     */
    private int computeSensitivityValue(boolean hasOnCloud, int sensitivityLevel) {
        int sensitivity;
        if (!hasOnCloud) {
            sensitivity = sensitivityLevel + 1;
        } else {
            // Map the level onto quarters of the camera's range, capped at its upper bound
            PointInIntRangeConfig cameraConfig = createBaseCameraContext().getApi5Camera().getSoundDetectorConfig().getSoundDetectorRangeConfig();
            if (cameraConfig != null) {
                // For range 0..100, quart is 25, so step 2 becomes 0 + 25 * 3 = 75 and step 3
                // becomes 100; the integer division drops remainders, so range 0..10 gives a quart
                // of 2.
                sensitivityLevel += 1;
                int upperBound = cameraConfig.getRange().getEndInclusive();
                int division = cameraConfig.getRange().getStart();
                int quart = (upperBound - division) / 4;
                sensitivity = division + (int) Math.ceil(quart * sensitivityLevel);
                sensitivity = Math.min(sensitivity, upperBound);
            } else {
                // Without a range config the value sent is 0.
                sensitivity = 0;
            }
        }
        return sensitivity;
    }
}
