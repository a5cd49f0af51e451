/*
 * Edits a camera's motion detector: an on/off toggle, a three-step sensitivity and a detection
 * area. setupViews fills the toggle and sensitivity from the actual detector in the base camera
 * context, and the area preview from the modified detector. The area button opens
 * MotionAreaController, which writes into the modified detector; on RESULT_OK this screen redraws
 * the area and saves at once. saveDetector merges the toggle, sensitivity and area into a new
 * MotionDetector. It then sends either an update or a disable call behind a progress dialog. On
 * success the detector live data is restarted. A full save also stores the detector and closes the
 * screen.
 */
package com.zentarix.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.CameraId;
import app.preview.ImageLoadCallback;

import cache.CachedBitmap;

import com.zentarix.client.BoolIds;
import com.zentarix.client.StreamInfoItemKt;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.DrawableUtilsKt;
import com.zentarix.client.widget.MotionAreaSelection;
import com.zentarix.client.widget.SettingsCaption;
import com.zentarix.client.widget.SettingsToggleGroupItem;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.MotionDetector;
import com.zentarix.sdk.network.data.v5.MotionDetectorSensitivity;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.v5.Api5Service;

import locator.ServiceLocator;

import java.util.NoSuchElementException;

import logging.Logger;

public final class MotionSettingsController extends ExitConfirmActivity {
    private final Logger logger = ServiceLocator.get(Logger.class);

    private ImageView previewView;
    private SettingsToggleGroupItem sensitivityGroup;
    /**
     * Camera rotation in degrees, kept so showPreview can compare it with the bitmap's
     * orientation.
     */
    private int rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.info(null);
        if (!hasSetupInfo()) {
            logger.warning("Not enough setup information supplied.");
            finish();
        } else {
            setContentView(StringIds.activityMotionSettings);
            setupViews();
        }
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
        if (itemId == ViewIds2.actionSave) {
            finishAfterConfirm();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onEnabledChanged(CompoundButton button, boolean checked) {
        setSettingsVisible(checked);
    }

    /**
     * The settings and area layouts both follow the enabled state; GONE removes them from layout
     * instead of leaving blank space.
     */
    private void setSettingsVisible(boolean visible) {
        LinearLayout layout = findViewById(ViewIds2.detectorSettingsLayout);
        LinearLayout layout_area = findViewById(ViewIds2.detectorAreaLayout);

        if (visible) {
            layout.setVisibility(View.VISIBLE);
            layout_area.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            layout_area.setVisibility(View.GONE);
        }
    }

    private void onAreaClicked(View source) {
        openAreaEditor();
    }

    private void openAreaEditor() {
        Intent intent = new Intent(this, MotionAreaController.class);
        // The request code is matched in onActivityResult to redraw and save the chosen area.
        startActivityForResult(intent, REQUEST_EDIT_AREA);
    }

    private void setupViews() {
        // force screen orientation to vertical
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);
        setupToolbar();

        setTitle(ResourceIds.motionSettingsTitle);

        // Without an actual detector the toggle starts off and the sensitivity index starts at 0.
        MotionDetector motionDetector = createBaseCameraContext().getActualMotionDetector();
        boolean enabled;

        if (motionDetector != null) {
            enabled = motionDetector.isEnabled();
        } else {
            enabled = false;
        }

        final SettingsToggleItem motionEnabledToggle = findViewById(ViewIds2.enabledToggle);
        motionEnabledToggle.setChecked(enabled);
        motionEnabledToggle.setOnCheckedChangeListener(this::onEnabledChanged);
        setSettingsVisible(enabled);

        // general settings
        sensitivityGroup = findViewById(ViewIds2.sensitivityGroup);

        final SettingsCaption sensitivityCaption = findViewById(ViewIds2.sensitivityCaption);
        // updateCaption maps each new group index to its caption text.
        sensitivityGroup.setOnValueChangedListener((value) -> updateCaption(sensitivityCaption, value));

        int sensitivityValue = 0;
        if (motionDetector != null) {
            // The enum's ordinal becomes the group index, and selectedSensitivity maps it back by
            // position when saving.
            sensitivityValue = motionDetector.getSensitivity().ordinal();
        }
        sensitivityGroup.setValue(sensitivityValue);

        // area settings

        findViewById(ViewIds2.areaButton).setOnClickListener(view -> onAreaClicked(view));

        previewView = findViewById(ViewIds2.motionPreview);
        rotation = createBaseCameraContext().getCamera().getRotationAngle();
        previewView.setRotation(rotation);
        MotionAreaSelection areaSelection = findViewById(ViewIds2.areaSelection);
        areaSelection.setRotation(rotation);

        ImageLoadCallback imageLoadCallback = new ImageLoadCallback() {
            @Override
            public void onLoadStarted(ImageLoadCallback.PreviewSource source, String id) {

            }

            @Override
            public void onLoaded(CachedBitmap image, String id, ImageLoadCallback.PreviewSource source) {
                showPreview(image.getBitmap());
            }

            @Override
            public void onFailed(ImageLoadCallback.PreviewSource source, String id) {
                DrawableUtilsKt.setTintedImage(previewView, ViewIds.previewPlaceholder);
            }
        };

        // The id is parsed and reformatted through CameraId before the preview is requested.
        final CameraId cameraId = CameraId.parse(createBaseCameraContext().getCameraId());
        loadCameraPreview(cameraId.toString(), imageLoadCallback);
        refreshAreaSelection();
    }

    private void showPreview(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        previewView.setImageBitmap(bitmap);
        // The container is resized only when the bitmap's shape conflicts with the rotation:
        // landscape at 90 or 270, or portrait at 0 or 180. For example, rotation 90 with a
        // 1920×1080 bitmap resizes. Other angles never resize.
        if (((rotation == 90) || (rotation == 270)) && (bitmap.getWidth() > bitmap.getHeight()) ||
                ((rotation == 0) || (rotation == 180)) && (bitmap.getWidth() < bitmap.getHeight())) {
            RelativeLayout layout = findViewById(ViewIds2.previewContainer);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(StreamInfoItemKt.dimenPreviewHeight);
            layout.setLayoutParams(layoutParams);
            layout.invalidate();
        }
    }

    private void refreshAreaSelection() {
        // Reads the modified detector, which the area editor writes, rather than the actual one;
        // if it is null, the selection and texts keep their previous state.
        MotionDetector motionDetector = this.createBaseCameraContext().getModifiedMotionDetector();
        if (motionDetector == null) {
            return;
        }

        MotionAreaSelection areaSelection = findViewById(ViewIds2.areaSelection);
        areaSelection.setSelection(
                (int) motionDetector.getX(),
                (int) motionDetector.getY(),
                (int) (motionDetector.getX() + motionDetector.getWidth()),
                (int) (motionDetector.getY() + motionDetector.getHeight()));

        TextView captionView = findViewById(ViewIds2.areaCaption);
        TextView hintView = findViewById(ViewIds2.areaHint);
        // Only an exact 12 by 8 size counts as the default area; any other size, such as 12 by 6,
        // shows the custom caption and hint.
        if ((motionDetector.getWidth() == 12) && (motionDetector.getHeight() == 8)) {
            captionView.setText(getString(ResourceIds.defaultAreaCaption));
            hintView.setText(getString(ResourceIds.defaultAreaHint));
        } else {
            captionView.setText(getString(ResourceIds.customAreaCaption));
            hintView.setText(getString(ResourceIds.customAreaHint));
        }
    }

    /**
     * Index 2 maps to high and 1 to medium; any other value, including 0, shows low.
     */
    private void updateCaption(SettingsCaption caption, int sensitivityValue) {
        switch (sensitivityValue) {
            case 2:
                caption.setText(getString(ResourceIds.sensitivityHighCaption));
                break;
            case 1:
                caption.setText(getString(ResourceIds.sensitivityMediumCaption));
                break;
            default:
                caption.setText(getString(ResourceIds.sensitivityLowCaption));
        }
    }

    @Override
    public void finishWithoutConfirm() {
        finish();
    }

    @Override
    public void finishAfterConfirm() {
        // A full save passes false, so the enabled flag and sensitivity come from the on-screen
        // controls.
        saveDetector(false);
    }

    private boolean hasSetupInfo() {
        try {
            createBaseCameraContext().getCameraAndServer(getCameraRepository());
        } catch (NoSuchElementException e) {
            logger.warning("null object in intent's extra data");
            return false;
        }
        return true;
    }

    private void saveDetector(final boolean areaChanged) {
        MotionDetector actualDetector = this.createBaseCameraContext().getActualMotionDetector();
        MotionDetector rawDetector = this.createBaseCameraContext().getModifiedMotionDetector();
        // Both detectors must exist; otherwise nothing is sent and the screen stays open.
        if ((actualDetector == null) || (rawDetector == null)) {
            return;
        }

        final SettingsToggleItem motionEnabledToggle = findViewById(ViewIds2.enabledToggle);
        final MotionDetector motionDetector = new MotionDetector(
                // not change 'enabled' flag in case area selection is opened
                areaChanged ? actualDetector.isEnabled() : motionEnabledToggle.isChecked(),
                // use detector's params from "raw" object (i.e. user-selected params)
                rawDetector.getX(), rawDetector.getY(), rawDetector.getWidth(), rawDetector.getHeight(),
                // not change sensitivity factor in case area selection is opened
                areaChanged ? actualDetector.getSensitivity() : selectedSensitivity());

        final Api5Service api5Service = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi5Service();
        NetworkCall<Void> networkCall;
        // The call is chosen by the toggle alone, even for area saves. When the toggle is off,
        // only the disable call is sent and the built detector is not transmitted.
        if (motionEnabledToggle.isChecked()) {
            networkCall = api5Service.updateMotionDetectorPlugin(
                    createBaseCameraContext().getCameraId(),
                    motionDetector);
        } else {
            networkCall =
                    api5Service.disableMotionDetectorPlugin(createBaseCameraContext().getCameraId());
        }
        // The explicit type argument lets the lambda be cast to CallStatusListener<Void> for
        // execute.
        this.<Void>createDialogResult()
                .setTitleRes(ResourceIds.progressTitle)
                .setMessageRes(ResourceIds.progressMessage)
                .setShowProgress(true)
                .setCallback((CallStatusListener<Void>) (call, status, result, error) -> {
                    onDetectorSaved(areaChanged, motionDetector, call, status, result, error);
                })
                .execute(networkCall);
    }

    private MotionDetectorSensitivity selectedSensitivity() {
        switch (sensitivityGroup.getValue()) {
            case 0:
                return MotionDetectorSensitivity.LOW;
            case 1:
                return MotionDetectorSensitivity.MEDIUM;
            default:
                return MotionDetectorSensitivity.HIGH;
        }
    }

    private void onDetectorSaved(boolean fromArea,
                                 MotionDetector detector,
                                 NetworkCall networkCall,
                                 CallStatusListener.CallStatus callStatus,
                                 Void callResult,
                                 NetworkError error) {
        // Any status other than SUCCEEDED ends here, with no refresh, and the screen stays open.
        if (callStatus != CallStatusListener.CallStatus.SUCCEEDED) {
            return;
        }
        // The motion detector live data is reloaded after every successful save.
        this.createBaseCameraContext().getMotionDetectorLiveData().restartCall();
        if (!fromArea) {
            // Only full saves store the detector locally and close; area saves leave the screen
            // open for further edits.
            this.createBaseCameraContext().setMotionDetector(detector);
            this.finishWithoutConfirm();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results are ignored. The area is redrawn before
        // saveDetector(true) sends it with the actual enabled flag and sensitivity.
        if (requestCode == REQUEST_EDIT_AREA) {
            if (resultCode == RESULT_OK) {
                refreshAreaSelection();
                saveDetector(true);
            }
        }
    }

    private static final int REQUEST_EDIT_AREA = 1;
}
