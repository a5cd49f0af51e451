/*
 * Shows a camera's preview image with an upside-down toggle, rotates the image to match the
 * toggle, and sends the chosen setting to the camera service when the user confirms. onCreate
 * first checks that the camera context can resolve a camera and server, and finishes at once if it
 * cannot. Otherwise setUpViews loads the preview, wires valueListener to the toggle and sets the
 * toggle from the camera's current isUpsideDown flag. The rotation is reapplied on every window
 * focus change and 200 ms after a configuration change, by feeding the toggle's current value back
 * through valueListener. finishAfterConfirm runs the setUpsideDown call behind a progress dialog,
 * and onSetUpsideDownResult refreshes the servers and closes the screen only on success.
 */
package com.zentarix.client.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zentarix.client.R;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.DrawableUtilsKt;
import com.zentarix.client.widget.SettingsToggleGroupItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import cache.CachedBitmap;
import locator.ServiceLocator;
import logging.Logger;
import app.preview.ImageLoadCallback;

import java.util.NoSuchElementException;

public final class RotationSettingsController extends ExitConfirmActivity {

    private ImageView cameraImage;
    private SettingsToggleGroupItem upsideDownToggle;
    private SettingsToggleGroupItem.OnValueChangedListener valueListener;
    private final Logger logger = ServiceLocator.get(Logger.class);
    /**
     * Runs the delayed rotation after a configuration change; it is bound to the looper of the
     * thread that constructs the activity.
     */
    Handler handler = new Handler();

    /**
     * On any status other than SUCCEEDED nothing happens here, so the screen stays open; on
     * success the repository's servers are refreshed before finishing.
     */
    private void onSetUpsideDownResult(NetworkCall call, CallStatusListener.CallStatus status, Void result, NetworkError error) {
        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
            getCameraRepository().refreshServers();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.log(null);
        // When the camera and server cannot be resolved from the intent, the screen closes without
        // setting a layout or building the views.
        if (!hasValidArguments()) {
            logger.logError("Not enough setup information supplied.");
            finish();
        } else {
            setContentView(R.layout.activity_rotation_settings);
            setUpViews();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyRotation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.log(null);
    }

    @Override
    protected void onStop() {
        logger.log(null);
        super.onStop();
    }

    private void rotateImage(int value) {
        float from;
        // Toggle value 0 gives a target angle of 0 degrees and value 1 gives 180 degrees.
        float to = value * 180;
        from = Math.abs(to - 1);
        animateRotation(cameraImage, to, from);
    }

    private boolean hasValidArguments() {
        // Only NoSuchElementException counts as missing arguments; any other exception from the
        // lookup is not caught here.
        try {
            createBaseCameraContext().getCameraAndServer(getCameraRepository());
            return true;
        } catch (NoSuchElementException e) {
            logger.logError("null object in intent's extra data");
            return false;
        }
    }

    private void animateRotation(ImageView target, float rotationTo, float rotationFrom) {
        Animation rotation = new RotateAnimation(rotationFrom, rotationTo, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotation.setFillAfter(true);
        // Zero duration with fill-after makes this an instant, lasting rotation of the image about
        // its centre rather than a visible animation.
        rotation.setDuration(0);
        target.startAnimation(rotation);
    }

    private void applyRotation() {
        // Re-runs the same listener the toggle uses, so the image is rotated from the toggle's
        // current value without changing that value.
        valueListener.onValueChanged(upsideDownToggle.getValue());
    }

    private void setUpViews() {
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);
        initToolbarDefault();
        setTitle(R.string.rotation_title);
        cameraImage = findViewById(R.id.camera_image);

        loadCameraPreview(createBaseCameraContext().getCameraId(), new ImageLoadCallback() {
            @Override
            public void onLoaded(CachedBitmap bitmapEntity, String cameraGuid, ImageLoadCallback.PreviewSource loadedFrom) {
                Bitmap bitmap = bitmapEntity.getBitmap();
                cameraImage.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(ImageLoadCallback.PreviewSource from, String cameraGuid) {
                DrawableUtilsKt.setTintedImage(cameraImage, R.drawable.no_preview);
            }

            @Override
            public void onPlaceholder(ImageLoadCallback.PreviewSource from, String cameraGuid) {

            }
        });

        // Kept in a field so applyRotation can invoke the same listener outside a toggle change.
        valueListener = (value) -> rotateImage(value);

        upsideDownToggle = (SettingsToggleGroupItem) findViewById(R.id.upside_down_toggle);
        upsideDownToggle.setOnValueChangedListener(valueListener);

        // With no api5 camera the flag is null and the toggle starts at 0; only an explicit true
        // gives 1.
        Boolean upsideDown = createBaseCameraContext().getApi5Camera() != null ? createBaseCameraContext().getApi5Camera().isUpsideDown() : null;
        int value = upsideDown != null && upsideDown ? 1 : 0;
        upsideDownToggle.setValue(value);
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
    public void onConfigurationChanged(Configuration newConfig) {
        // applyRotation runs 200 ms later on the handler rather than during this callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyRotation();
            }
        }, 200);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finishAfterConfirm() {
        // Any non-zero toggle value is sent as upside-down enabled.
        boolean enabled = upsideDownToggle.getValue() != 0;
        NetworkCall<Void> call = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi5Service().setUpsideDown(createBaseCameraContext().getCameraId(), enabled);

        final CallStatusListener<Void> listener = this::onSetUpsideDownResult;
        // The dialog executes the call and passes its status to onSetUpsideDownResult, which is
        // the only path here that finishes after confirming.
        this.<Void>createDialogResult()
                .withTitle(R.string.process_dialog)
                .withMessage(R.string.apply_settings_msg)
                .withListener(listener)
                .execute(call);
    }

    @Override
    public void finishWithoutConfirm() {
        finish();
    }
}
