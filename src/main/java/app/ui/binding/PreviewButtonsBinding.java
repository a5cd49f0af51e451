/*
 * Binds an image preview together with its progress indicator, an error label and two buttons
 * placed by a ConstraintLayout Flow helper. inflate builds StringIds.preview_buttons and passes
 * the root to bind. bind requires all six views, looked up in a fixed order, and throws a
 * NullPointerException naming the first absent id. Unlike ArchivePreviewBinding, none of its
 * buttons are optional.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class PreviewButtonsBinding {
    private final ConstraintLayout rootView;

    /**
     * Flow is a ConstraintLayout helper rather than a visible widget, but it is still looked up by
     * id and is required.
     */
    public final Flow buttonFlow;

    public final Button changeButton;

    public final TextView previewErrorLabel;

    public final ImageView previewImage;

    public final CircularProgressIndicator previewProgress;

    public final Button renewButton;

    /**
     * changeButton and renewButton share the Button type, so swapping them in the call compiles
     * but wires the wrong button.
     */
    private PreviewButtonsBinding(ConstraintLayout rootView, Flow buttonFlow, Button changeButton,
            TextView previewErrorLabel, ImageView previewImage,
            CircularProgressIndicator previewProgress, Button renewButton) {
        this.rootView = rootView;
        this.buttonFlow = buttonFlow;
        this.changeButton = changeButton;
        this.previewErrorLabel = previewErrorLabel;
        this.previewImage = previewImage;
        this.previewProgress = previewProgress;
        this.renewButton = renewButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static PreviewButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only, and attaching happens below when attachToParent
        // is true.
        View root = inflater.inflate(StringIds.preview_buttons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The checks run in the order button_flow, change_button, preview_error_label, preview_image,
     * preview_progress, renew_button. ArchivePreviewBinding also uses the preview_image and
     * preview_progress ids, but lookups only search beneath the given root, so the two layouts do
     * not clash.
     */
    public static PreviewButtonsBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds2.button_flow;
            Flow buttonFlow = ViewBindings.findChildViewById(rootView, id);
            if (buttonFlow != null) {
                id = ViewIds2.change_button;
                Button changeButton = ViewBindings.findChildViewById(rootView, id);
                if (changeButton != null) {
                    id = ViewIds2.preview_error_label;
                    TextView previewErrorLabel = ViewBindings.findChildViewById(rootView, id);
                    if (previewErrorLabel != null) {
                        id = ViewIds2.preview_image;
                        ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
                        if (previewImage != null) {
                            id = ViewIds2.preview_progress;
                            CircularProgressIndicator previewProgress = ViewBindings.findChildViewById(rootView, id);
                            if (previewProgress != null) {
                                id = ViewIds2.renew_button;
                                Button renewButton = ViewBindings.findChildViewById(rootView, id);
                                if (renewButton != null) {
                                    // The root must be a ConstraintLayout, and any other type
                                    // fails this cast with ClassCastException.
                                    return new PreviewButtonsBinding((ConstraintLayout) rootView, buttonFlow, changeButton, previewErrorLabel, previewImage, previewProgress, renewButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
