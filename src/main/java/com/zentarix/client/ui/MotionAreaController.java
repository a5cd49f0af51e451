/*
 * Lets the user choose the motion-detection rectangle over a camera preview. loadDetector resolves
 * the camera and server, then copies the modified motion detector from the base camera context.
 * setupPreview puts that rectangle into a MotionAreaSelection rotated like the preview, and it
 * resizes the preview to fit the screen when the bitmap arrives. Saving rebuilds a detector from
 * the selection's corner coordinates, stores it back as the modified detector and finishes with
 * RESULT_OK. Cancelling finishes with RESULT_CANCELED. isActive reports whether the rectangle
 * differs from the one loaded.
 */
package com.zentarix.client.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.preview.ImageLoadCallback;

import com.zentarix.client.BoolIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.DrawableUtilsKt;
import com.zentarix.client.widget.ActionAvailability;
import com.zentarix.client.widget.MotionAreaSelection;
import com.zentarix.sdk.network.data.v5.MotionDetector;

import cache.CachedBitmap;

import locator.ServiceLocator;

import java.util.Locale;
import java.util.NoSuchElementException;

import logging.Logger;

public class MotionAreaController extends ExitConfirmActivity implements ActionAvailability {
    private final Logger logger = ServiceLocator.get(Logger.class);

    private MotionAreaSelection areaSelection;
    /**
     * The detector as loaded: it is the baseline for isActive and the source of the enabled flag
     * and sensitivity that buildDetector carries over unchanged.
     */
    private MotionDetector motionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.info(null);

        // When the camera and server cannot be resolved, the activity finishes before any layout
        // is set.
        if (!loadDetector()) {
            logger.warning("Not enough setup information supplied.");
            finish();
        } else {
            setContentView(StringIds.activityMotionArea);
            setupPreview();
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

    @Override
    protected void onStart() {
        super.onStart();

        logger.info(null);
    }

    @Override
    protected void onStop() {
        logger.info(null);

        super.onStop();
    }

    /**
     * Converts selection corners into origin plus size. For example, corners (2,1) and (10,7) give
     * x 2, y 1, width 8 and height 6. Needs both areaSelection and motionDetector, so it only
     * works after setupPreview.
     */
    private MotionDetector buildDetector() {
        return new MotionDetector(
                motionDetector.isEnabled(),
                areaSelection.getApiX1(), areaSelection.getApiY1(),
                areaSelection.getApiX2() - areaSelection.getApiX1(),
                areaSelection.getApiY2() - areaSelection.getApiY1(),
                motionDetector.getSensitivity());
    }

    private boolean loadDetector() {
        try {
            // The returned value is not used; the call only serves to detect a
            // NoSuchElementException.
            createBaseCameraContext().getCameraAndServer(getCameraRepository());
        } catch (NoSuchElementException e) {
            logger.warning("null object in intent's extra data");
            return false;
        }

        motionDetector = createBaseCameraContext().getModifiedMotionDetector();

        logger.info("initial motion detector: " + motionDetector);

        return true;
    }

    @Override
    public void finishWithoutConfirm() {
        logger.info("region selecting ignored");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finishAfterConfirm() {
        MotionDetector detector = buildDetector();

        logger.info("region selected: " + detector);

        // The choice goes into the shared camera context rather than the result intent;
        // MotionSettingsController reads it there after RESULT_OK.
        createBaseCameraContext().setModifiedMotionDetector(detector);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean isActive() {
        // return "true" in case view have been modified
        MotionDetector detector = buildDetector();
        // Only geometry is compared, because buildDetector copies the enabled flag and sensitivity
        // from the loaded detector.
        return (motionDetector.getX() != detector.getX())
                || (motionDetector.getY() != detector.getY())
                || (motionDetector.getWidth() != detector.getWidth())
                || (motionDetector.getHeight() != detector.getHeight());
    }

    private void setupPreview() {
        AppUtils.ScreenOrientation.forceLandscape(this);
        AppUtils.ScreenOrientation.forcePortrait(this);
        setupToolbar();

        setTitle(ResourceIds.motionAreaTitle);

        final ImageView preview = findViewById(ViewIds2.areaPreview);
        // The same angle is applied to the preview and the selection so the rectangle stays
        // aligned with the image.
        final float rotation = createBaseCameraContext().getCamera().getRotationAngle();
        preview.setRotation(rotation);

        areaSelection = findViewById(ViewIds2.areaSelection);
        // The selection takes two corners, origin and origin plus size, cast to int. For example,
        // x 2 and width 8 give 2 and 10.
        areaSelection.setSelection(
                (int) motionDetector.getX(),
                (int) motionDetector.getY(),
                (int) (motionDetector.getX() + motionDetector.getWidth()),
                (int) (motionDetector.getY() + motionDetector.getHeight()));
        areaSelection.setRotation(rotation);

        loadCameraPreview(createBaseCameraContext().getCameraId(), new ImageLoadCallback() {
            @Override
            public void onLoadStarted(ImageLoadCallback.PreviewSource source, String id) {

            }

            @Override
            public void onLoaded(CachedBitmap image, String id, ImageLoadCallback.PreviewSource source) {
                Bitmap bitmap = image.getBitmap();
                logger.warning("requestCameraPreview, bitmap is valid: " + image.hasBitmap() + ", from: " + source);
                // A null bitmap leaves the preview and its size untouched.
                if (bitmap == null) {
                    return;
                }
                preview.setImageBitmap(bitmap);

                Point point = new Point();
                // getRealSize reports the full display size, including system bar areas.
                getWindowManager().getDefaultDisplay().getRealSize(point);
                int dw = point.x;
                int dh = point.y;
                logger.info(String.format(Locale.getDefault(), "Display: dw = %d, dh = %d", dw, dh));
                // Available height is the display height minus 200 dp in pixels. For example, 1920
                // px at density 3 gives 1920 − 600 = 1320.
                int imh = dh - (int) Math.ceil(200 * getResources().getDisplayMetrics().density);

                // fit to screen
                double dar = (double) dw / (double) imh;
                double iar = (double) bitmap.getWidth() / (double) bitmap.getHeight();

                int idh, idw;
                // If the area is relatively narrower than the image, the width fills and the
                // height follows; otherwise the height fills. For example, dw 1080 and imh 1320
                // give dar ≈ 0.82, while a 1920×1080 bitmap has iar ≈ 1.78, so the result is 1080
                // × 607.
                if (dar < iar) {
                    idw = dw;
                    idh = (int) ((double) dw / iar);
                } else {
                    idh = imh;
                    idw = (int) ((double) imh * iar);
                }
                ViewGroup.LayoutParams imLayoutParams = preview.getLayoutParams();
                imLayoutParams.width = idw;
                imLayoutParams.height = idh;
                preview.setLayoutParams(imLayoutParams);
                preview.invalidate();
            }

            @Override
            public void onFailed(ImageLoadCallback.PreviewSource source, String id) {
                // On failure the preview shows the tinted placeholder and keeps its layout size.
                DrawableUtilsKt.setTintedImage(preview, ViewIds.previewPlaceholder);
            }
        });
    }
}
