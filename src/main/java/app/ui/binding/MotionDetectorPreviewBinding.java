/*
 * Binds the motion detector preview subtree, whose root is a ZoomLayout holding the camera preview
 * image, the selectable grid, an error label and a progress indicator. There is no inflate:
 * MotionDetectorPanelBinding.bind calls bind on the view it found under
 * motion_detector_zone_layout. Lookups run in a fixed order, and the first missing child ends bind
 * with an exception naming its id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.SelectableGridView;
import com.otaliastudios.zoom.ZoomLayout;

public final class MotionDetectorPreviewBinding {
    @NonNull
    private final ZoomLayout rootView;

    @NonNull
    public final ImageView cameraPreview;

    @NonNull
    public final SelectableGridView gridView;

    /**
     * Always the same object as rootView, since bind passes the cast root for both parameters.
     */
    @NonNull
    public final ZoomLayout gridZoomLayout;

    @NonNull
    public final TextView previewErrorLabel;

    @NonNull
    public final CircularProgressIndicator previewProgress;

    private MotionDetectorPreviewBinding(@NonNull ZoomLayout rootView, @NonNull ImageView cameraPreview, @NonNull SelectableGridView gridView, @NonNull ZoomLayout gridZoomLayout, @NonNull TextView previewErrorLabel, @NonNull CircularProgressIndicator previewProgress) {
        this.rootView = rootView;
        this.cameraPreview = cameraPreview;
        this.gridView = gridView;
        this.gridZoomLayout = gridZoomLayout;
        this.previewErrorLabel = previewErrorLabel;
        this.previewProgress = previewProgress;
    }

    @NonNull
    public static MotionDetectorPreviewBinding bind(@NonNull View rootView) {
        int i = ViewIds2.camera_preview;
        ImageView cameraPreview = ViewBindings.findChildViewById(rootView, i);
        if (cameraPreview != null) {
            i = ViewIds2.grid_view;
            SelectableGridView gridView = ViewBindings.findChildViewById(rootView, i);
            if (gridView != null) {
                // The root view itself is the grid's zoom layout
                ZoomLayout zoomLayout = (ZoomLayout) rootView;
                // The cast above happens before these remaining lookups. A root that is not a
                // ZoomLayout throws ClassCastException even when preview_error_label or
                // preview_progress is also missing.
                i = ViewIds2.preview_error_label;
                TextView previewErrorLabel = ViewBindings.findChildViewById(rootView, i);
                if (previewErrorLabel != null) {
                    i = ViewIds2.preview_progress;
                    CircularProgressIndicator previewProgress = ViewBindings.findChildViewById(rootView, i);
                    if (previewProgress != null) {
                        return new MotionDetectorPreviewBinding(zoomLayout, cameraPreview, gridView, zoomLayout, previewErrorLabel, previewProgress);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
