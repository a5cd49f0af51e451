/*
 * Binds the motion detector settings layout, a LinearLayout combining a toggle item, a slider
 * item, a settings group, two circular progress indicators, a camera preview image, a selectable
 * grid, an error label and several containers. inflate builds StringIds.motion_detector_settings
 * and passes the root to bind. bind resolves all eleven children by id in a fixed order and
 * returns only when every one exists. Unlike the panel binding, the preview views here are looked
 * up directly in this tree rather than through MotionDetectorPreviewBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.SelectableGridView;
import com.zentarix.client.widget.SettingsGroup;
import com.zentarix.client.widget.SettingsSliderItem;
import com.zentarix.client.widget.SettingsToggleItem;

public final class MotionDetectorSettingsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView cameraPreview;

    @NonNull
    public final SettingsToggleItem enableSwitch;

    @NonNull
    public final SelectableGridView gridView;

    @NonNull
    public final TextView previewErrorLabel;

    /**
     * One of two CircularProgressIndicators in this binding; the other is sensitivityProgress.
     * They are told apart only by id, so swapping their arguments in bind would compile and bind
     * each view to the other field.
     */
    @NonNull
    public final CircularProgressIndicator previewProgress;

    @NonNull
    public final SettingsSliderItem sensitivity;

    @NonNull
    public final LinearLayout sensitivityLayout;

    /**
     * Same type as previewProgress, so its position in the constructor call is the only thing that
     * keeps the two apart.
     */
    @NonNull
    public final CircularProgressIndicator sensitivityProgress;

    @NonNull
    public final SettingsGroup sensitivityTitle;

    @NonNull
    public final FrameLayout zoneItem;

    @NonNull
    public final LinearLayout zoneLayout;

    /**
     * Parameters are positional and several share a type: two CircularProgressIndicators, and two
     * LinearLayouts besides the root. The argument order in bind must match this list exactly.
     */
    private MotionDetectorSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView cameraPreview, @NonNull SettingsToggleItem enableSwitch, @NonNull SelectableGridView gridView, @NonNull TextView previewErrorLabel, @NonNull CircularProgressIndicator previewProgress, @NonNull SettingsSliderItem sensitivity, @NonNull LinearLayout sensitivityLayout, @NonNull CircularProgressIndicator sensitivityProgress, @NonNull SettingsGroup sensitivityTitle, @NonNull FrameLayout zoneItem, @NonNull LinearLayout zoneLayout) {
        this.rootView = rootView;
        this.cameraPreview = cameraPreview;
        this.enableSwitch = enableSwitch;
        this.gridView = gridView;
        this.previewErrorLabel = previewErrorLabel;
        this.previewProgress = previewProgress;
        this.sensitivity = sensitivity;
        this.sensitivityLayout = sensitivityLayout;
        this.sensitivityProgress = sensitivityProgress;
        this.sensitivityTitle = sensitivityTitle;
        this.zoneItem = zoneItem;
        this.zoneLayout = zoneLayout;
    }

    @NonNull
    public static MotionDetectorSettingsBinding bind(@NonNull View rootView) {
        // i holds the id of each lookup in turn, so the throw at the end names the first missing
        // view. For example, if camera_preview through sensitivity_progress all resolve but
        // sensitivity_title is absent, the exception names sensitivity_title.
        int i = ViewIds2.camera_preview;
        ImageView cameraPreview = ViewBindings.findChildViewById(rootView, i);
        if (cameraPreview != null) {
            i = ViewIds2.enable_switch;
            SettingsToggleItem enableSwitch = ViewBindings.findChildViewById(rootView, i);
            if (enableSwitch != null) {
                i = ViewIds2.grid_view;
                SelectableGridView gridView = ViewBindings.findChildViewById(rootView, i);
                if (gridView != null) {
                    i = ViewIds2.preview_error_label;
                    TextView previewErrorLabel = ViewBindings.findChildViewById(rootView, i);
                    if (previewErrorLabel != null) {
                        i = ViewIds2.preview_progress;
                        CircularProgressIndicator previewProgress = ViewBindings.findChildViewById(rootView, i);
                        if (previewProgress != null) {
                            i = ViewIds2.sensitivity;
                            // The local is named sensitivitySlider, but it fills the sensitivity
                            // field.
                            SettingsSliderItem sensitivitySlider = ViewBindings.findChildViewById(rootView, i);
                            if (sensitivitySlider != null) {
                                i = ViewIds2.sensitivity_layout;
                                LinearLayout sensitivityLayout = ViewBindings.findChildViewById(rootView, i);
                                if (sensitivityLayout != null) {
                                    i = ViewIds2.sensitivity_progress;
                                    CircularProgressIndicator sensitivityProgress = ViewBindings.findChildViewById(rootView, i);
                                    if (sensitivityProgress != null) {
                                        i = ViewIds2.sensitivity_title;
                                        SettingsGroup sensitivityTitle = ViewBindings.findChildViewById(rootView, i);
                                        if (sensitivityTitle != null) {
                                            i = ViewIds2.zone_item;
                                            FrameLayout zoneItem = ViewBindings.findChildViewById(rootView, i);
                                            if (zoneItem != null) {
                                                i = ViewIds2.zone_layout;
                                                LinearLayout zoneLayout = ViewBindings.findChildViewById(rootView, i);
                                                if (zoneLayout != null) {
                                                    // The root is cast to LinearLayout only after all
                                                    // eleven lookups succeed, so a wrong root type
                                                    // yields ClassCastException rather than the
                                                    // missing-view message.
                                                    return new MotionDetectorSettingsBinding((LinearLayout) rootView, cameraPreview, enableSwitch, gridView, previewErrorLabel, previewProgress, sensitivitySlider, sensitivityLayout, sensitivityProgress, sensitivityTitle, zoneItem, zoneLayout);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static MotionDetectorSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and no attachment, so the root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MotionDetectorSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, parent must be non-null. The root is attached before bind
        // runs, so a failing bind leaves it attached.
        View root = inflater.inflate(StringIds.motion_detector_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
