/*
 * Binds the motion detector panel. Its only required child is the zone preview found under
 * motion_detector_zone_layout; the clear-selection, legend, refresh and fullscreen views are
 * looked up but are stored as null when absent. bind resolves the preview subtree through
 * MotionDetectorPreviewBinding.bind, so failures inside that subtree surface from there. Both
 * inflate overloads build StringIds.motion_detector_panel; the one-argument form uses no parent
 * and no attachment.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.SelectableGridView;

public final class MotionDetectorPanelBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nullable like the other optional views, because bind stores whatever the lookup returns.
     * Callers must check for null before use.
     */
    @Nullable
    public final Button clearSelectionButton;

    @Nullable
    public final SelectableGridView legendGridView;

    @Nullable
    public final LinearLayout legendLayout;

    @NonNull
    public final MotionDetectorPreviewBinding motionDetectorZoneLayout;

    @Nullable
    public final Button refreshPreviewButton;

    @Nullable
    public final Button switchToFullscreen;

    private MotionDetectorPanelBinding(@NonNull LinearLayout rootView, @Nullable Button clearSelectionButton, @Nullable SelectableGridView legendGridView, @Nullable LinearLayout legendLayout, @NonNull MotionDetectorPreviewBinding motionDetectorZoneLayout, @Nullable Button refreshPreviewButton, @Nullable Button switchToFullscreen) {
        this.rootView = rootView;
        this.clearSelectionButton = clearSelectionButton;
        this.legendGridView = legendGridView;
        this.legendLayout = legendLayout;
        this.motionDetectorZoneLayout = motionDetectorZoneLayout;
        this.refreshPreviewButton = refreshPreviewButton;
        this.switchToFullscreen = switchToFullscreen;
    }

    @NonNull
    public static MotionDetectorPanelBinding bind(@NonNull View rootView) {
        // These views are optional and may be absent from the layout
        Button clearSelectionButton = ViewBindings.findChildViewById(rootView, ViewIds2.clear_selection_button);
        SelectableGridView legendGridView = ViewBindings.findChildViewById(rootView, ViewIds2.legend_grid_view);
        LinearLayout legendLayout = ViewBindings.findChildViewById(rootView, ViewIds2.legend_layout);
        // Only this lookup sets i, because it is the only one whose absence is an error. The
        // optional lookups pass their ids directly and never reach the throw.
        int i = ViewIds2.motion_detector_zone_layout;
        View motionDetectorPreviewBindingView = ViewBindings.findChildViewById(rootView, i);
        if (motionDetectorPreviewBindingView != null) {
            // The found view is the root of the nested preview layout. Its bind casts it to
            // ZoomLayout and checks four required children, throwing with its own missing id if
            // one is absent.
            MotionDetectorPreviewBinding motionDetectorZoneLayout = MotionDetectorPreviewBinding.bind(motionDetectorPreviewBindingView);
            // These two optional lookups run only after the preview subtree has bound
            // successfully.
            Button refreshPreviewButton = ViewBindings.findChildViewById(rootView, ViewIds2.refresh_preview_button);
            Button switchToFullscreenButton = ViewBindings.findChildViewById(rootView, ViewIds2.switch_to_fullscreen);
            return new MotionDetectorPanelBinding((LinearLayout) rootView, clearSelectionButton, legendGridView, legendLayout, motionDetectorZoneLayout, refreshPreviewButton, switchToFullscreenButton);
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static MotionDetectorPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and no attachment, so the root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MotionDetectorPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(StringIds.motion_detector_panel, parent, false);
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
