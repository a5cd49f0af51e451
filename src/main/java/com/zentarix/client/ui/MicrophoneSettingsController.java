/*
 * Edits a camera's microphone through a mute toggle and a sensitivity slider, each shown only when
 * the camera reports the matching feature flag or config. setupViews reads the current values from
 * the Api5 camera. onResume reloads the camera when it or its raw config map is missing. For
 * cameras with the sensitivity feature but no cloud config, onResume fetches the sensitivity
 * separately instead. Both paths call setupViews again once data arrives. Saving collects only the
 * active controls and hands them to CameraSettingsSaver. Its completion callback restarts either
 * the camera feed or the sensitivity call, then finishes the screen.
 */
package com.zentarix.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.lifecycle.Observer;

import com.zentarix.client.BoolIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.kt.NetworkCallController;
import com.zentarix.client.widget.SettingsSliderItem;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.Camera;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.cameraconfig.PointInIntRangeConfig;

import locator.ServiceLocator;

import kotlin.Unit;

import logging.Logger;

public final class MicrophoneSettingsController extends ExitConfirmActivity {
    private final Logger logger = ServiceLocator.get(Logger.class);

    private SettingsToggleItem muteToggle;
    private SettingsSliderItem sensitivitySlider;
    private View soundHintView;

    /**
     * Last sensitivity put into the slider; stays 0 when no source supplies one.
     */
    private int sensitivity;
    /**
     * Kept in a field so that repeated resumes register the sensitivity observer on the live data
     * only once.
     */
    private Observer<Integer> sensitivityObserver;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MicrophoneSettingsController.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.info(null);
        setContentView(StringIds.activityMicrophoneSettings);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(BoolIds.menuSave, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The save item takes the same path as confirming on exit: values are collected and sent
        // through finishAfterConfirm.
        if (itemId == ViewIds2.actionSave) {
            finishAfterConfirm();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("NewApi")
    private void setupViews() {
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);

        setupToolbar();
        setTitle(ResourceIds.microphoneSettingsTitle);

        soundHintView = findViewById(ViewIds2.sensitivityLayout);

        final View soundSection = findViewById(ViewIds2.soundLayout);
        muteToggle = findViewById(ViewIds2.enabledToggle);

        // With no camera yet, setupViews stops after looking up views; onResume then loads the
        // camera and onCameraLoaded runs setupViews again.
        final Camera camera = createBaseCameraContext().getApi5Camera();
        if (camera == null) {
            return;
        }
        final boolean hasMuteFeature = hasMuteFeature(camera);
        final boolean hasSensitivityFeature = hasSensitivityFeature(camera);
        if (hasMuteFeature) {
            muteToggle.setChecked(camera.isSoundEnabled());
            // The listener exists only on the mute path, so toggling shows the sensitivity section
            // only when it is checked and the camera has the sensitivity feature.
            muteToggle.setOnCheckedChangeListener((buttonView, isChecked) -> updateSoundHint(hasSensitivityFeature, buttonView, isChecked));
            // The toggle is checked when sound is enabled, so the logged mute state is its
            // inverse.
            logger.info("MicrophoneSettings, sound mute: " + !camera.isSoundEnabled());
        } else {
            soundSection.setVisibility(View.GONE);
            logger.info("MicrophoneSettings, sound mute n/a");
        }

        sensitivitySlider = findViewById(ViewIds2.sensitivitySlider);
        if (hasSensitivityFeature) {
            int maxValue = 0;
            this.sensitivity = 0;
            // Cloud-config cameras take the chosen point and the range's last value from the
            // microphone config; if that config is null, both stay 0.
            if (CameraFeatures.getHasCloudConfigFeature(camera)) {
                if (camera.getMicrophoneConfig().getMicrophoneSensitivityConfig() != null) {
                    PointInIntRangeConfig sensitivityConfig = camera.getMicrophoneConfig().getMicrophoneSensitivityConfig();
                    this.sensitivity = sensitivityConfig.getChosenPoint();
                    maxValue = sensitivityConfig.getRange().getLast();
                }
            } else {
                // Other cameras use the separately fetched value, which is null until onResume's
                // call delivers, and a fixed maximum of 20. For example, a fetched value of 7 puts
                // the slider at 7 of 20.
                if (createBaseCameraContext().getMicSensitivity() != null) {
                    this.sensitivity = createBaseCameraContext().getMicSensitivity();
                }
                maxValue = 20;
            }
            sensitivitySlider.setValue(this.sensitivity);
            sensitivitySlider.setValueTo(maxValue);
        }

        // no sensitivity is shown in case, when sound is disabled
        if (!hasSensitivityFeature || muteToggle != null && !muteToggle.isChecked()) {
            // Reached when the sensitivity feature is missing, or when the toggle exists and is
            // unchecked, because && binds before ||.
            soundHintView.setVisibility(View.GONE);
            logger.info("MicrophoneSettings, mic sens n/a");
        } else {
            logger.info("MicrophoneSettings, mic sens: " + this.sensitivity);
        }
    }

    /**
     * Only isChecked and the feature flag decide visibility; buttonView is not used.
     */
    private void updateSoundHint(boolean hasSensitivity, CompoundButton buttonView, boolean isChecked) {
        if (isChecked && hasSensitivity) {
            soundHintView.setVisibility(View.VISIBLE);
        } else {
            soundHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Either the mute feature flag or a non-null enabled config is enough; finishAfterConfirm
     * repeats this check so it only reads a toggle that setup configured.
     */
    private boolean hasMuteFeature(Camera camera) {
        return CameraFeatures.getHasMuteSoundFeature(camera) ||
                (camera.getMicrophoneConfig().getMicrophoneEnabledConfig() != null);
    }

    /**
     * Either the sensitivity feature flag or a non-null sensitivity config is enough, and this is
     * the same test used by setup and save.
     */
    private boolean hasSensitivityFeature(Camera camera) {
        return CameraFeatures.getHasMicrophoneSensitivityFeature(camera) ||
                (camera.getMicrophoneConfig().getMicrophoneSensitivityConfig() != null);
    }

    @Override
    public void finishWithoutConfirm() {
        finish();
        logger.info("MicrophoneSettings finished");
    }

    @Override
    public void finishAfterConfirm() {
        final Camera camera = createBaseCameraContext().getApi5Camera();
        if (camera == null) {
            return;
        }
        Boolean soundMuted = null;
        Integer sensitivityOriginal = null;
        // Each value stays null unless the camera has the feature and the control reports itself
        // active.
        if (hasMuteFeature(camera) && muteToggle.isActive()) {
            soundMuted = !muteToggle.isChecked();
        }
        if (hasSensitivityFeature(camera) && sensitivitySlider.isActive()) {
            // The slider's float value is rounded to the nearest int, for example 7.6 becomes 8.
            sensitivityOriginal = Math.round(sensitivitySlider.getValue());
        }
        // The lambda carries the camera read here, so refreshCameraFeed decides which source to
        // restart from that camera's features.
        CameraSettingsSaver.saveCameraSettingsWithUi(this, createBaseCameraContext().getCameraFeed(), soundMuted, sensitivityOriginal, () -> {
            return refreshCameraFeed(camera);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Camera camera = createBaseCameraContext().getApi5Camera();
        // A missing camera or raw config map triggers a reload with UI; success rebuilds the views
        // through onCameraLoaded, and errors go to ignoreError.
        if ((camera == null) || (camera.getRawConfigMap() == null)) {
            createBaseCameraContext().updateCameraWithUi(this, this::onCameraLoaded, MicrophoneSettingsController::ignoreError);
        } else if (CameraFeatures.getHasMicrophoneSensitivityFeature(camera)
                && !CameraFeatures.getHasCloudConfigFeature(camera)) {
            // A separate fetch is needed only when no sensitivity is cached yet, matching the
            // non-cloud branch of setupViews that reads getMicSensitivity.
            if (createBaseCameraContext().getMicSensitivity() == null) {
                final NetworkCallController sensitivityCallController = createBaseCameraContext().getMicSensitivityLiveData();
                // A non-cancelable progress dialog is bound to the sensitivity call controller
                // before restartCall issues the request.
                createDialogResult()
                        .setTitleRes(ResourceIds.progressTitle)
                        .setCancelable(false)
                        .enqueueData(sensitivityCallController, MicrophoneSettingsController::nullResult);
                sensitivityCallController.restartCall();
                // The observer is tied to this activity's lifecycle, and the null check keeps
                // later resumes from adding another one.
                if (sensitivityObserver == null) {
                    sensitivityObserver = this::onSensitivityChanged;
                    createBaseCameraContext().getMicSensitivityLiveData().liveData().observe(this, sensitivityObserver);
                }
            }
        }
    }

    private Unit onCameraLoaded(Camera camera) {
        setupViews();
        return Unit.INSTANCE;
    }

    /**
     * Returns true for every NetworkError passed by updateCameraWithUi.
     */
    private static Boolean ignoreError(NetworkError error) {
        return true;
    }

    private static Unit nullResult() {
        return null;
    }

    /**
     * Null emissions are skipped; any value rebuilds all views, which re-reads the cached
     * sensitivity from the camera context.
     */
    private void onSensitivityChanged(Integer integer) {
        if (integer != null) {
            setupViews();
        }
    }

    /**
     * Restarts whichever source setupViews reads sensitivity from: the camera feed for
     * cloud-config cameras, otherwise the sensitivity call. It then closes the screen.
     */
    private Unit refreshCameraFeed(Camera cameraOriginal) {
        if (CameraFeatures.getHasCloudConfigFeature(cameraOriginal)) {
            createBaseCameraContext().getCameraFeed().restartCall();
        } else {
            createBaseCameraContext().getMicSensitivityLiveData().restartCall();
        }
        finishWithoutConfirm();
        return Unit.INSTANCE;
    }
}
