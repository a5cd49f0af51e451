/*
 * Binds the views of the archive preview layout to typed fields, so callers can reach them without
 * doing their own lookups. inflate builds the layout from StringIds.archive_preview, optionally
 * attaches it to a parent, and then hands the root to bind. bind looks up each child by id, and it
 * calls the private constructor only after every required view has been found. Two buttons are
 * optional and may be null. Any other absent view ends in a NullPointerException that names its
 * resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class ArchivePreviewBinding {
    private final ConstraintLayout rootView;

    public final FrameLayout dateContainer;

    /**
     * May be null, because bind accepts a layout without this button, so every use needs a null
     * guard.
     */
    public final Button fullscreenButton;

    public final FrameLayout nameContainer;

    public final TextView previewError;

    public final ImageView previewImage;

    public final CircularProgressIndicator previewProgress;

    /**
     * Like fullscreenButton, this may be null, so check it before every use.
     */
    public final Button reloadButton;

    public final MaterialToolbar toolbar;

    /**
     * The argument order differs from the field order: toolbar comes fifth, before previewError,
     * and the call in bind must pass the views in exactly this order.
     */
    private ArchivePreviewBinding(ConstraintLayout rootView, FrameLayout dateContainer,
            Button fullscreenButton, FrameLayout nameContainer, MaterialToolbar toolbar,
            TextView previewError, ImageView previewImage, CircularProgressIndicator previewProgress,
            Button reloadButton) {
        this.rootView = rootView;
        this.dateContainer = dateContainer;
        this.fullscreenButton = fullscreenButton;
        this.nameContainer = nameContainer;
        this.toolbar = toolbar;
        this.previewError = previewError;
        this.previewImage = previewImage;
        this.previewProgress = previewProgress;
        this.reloadButton = reloadButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ArchivePreviewBinding inflate(LayoutInflater inflater) {
        // Builds the view without a parent, so the root gets no layout params from one and stays
        // detached until the caller adds it.
        return inflate(inflater, null, false);
    }

    public static ArchivePreviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed with attach false so the inflater can take layout params from it,
        // while attaching is done by hand just below. Passing attachToParent as true with a null
        // parent throws a NullPointerException at addView.
        View root = inflater.inflate(StringIds.archive_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each required lookup first stores its id in id, so when a check fails, control falls out of
     * the labeled block with id holding the first missing view. For example, if date_container is
     * found but name_container is absent, the exception names name_container.
     * ViewBindings.findChildViewById searches beneath the root and returns null when the id is
     * absent.
     */
    public static ArchivePreviewBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds2.date_container;
            FrameLayout dateContainer = ViewBindings.findChildViewById(rootView, id);
            if (dateContainer != null) {
                // Not required: may be null
                Button fullscreenButton = ViewBindings.findChildViewById(rootView, ViewIds2.fullscreen_button);
                id = ViewIds2.name_container;
                FrameLayout nameContainer = ViewBindings.findChildViewById(rootView, id);
                if (nameContainer != null) {
                    id = ViewIds2.osd_toolbar;
                    MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                    if (toolbar != null) {
                        id = ViewIds2.preview_error;
                        TextView previewError = ViewBindings.findChildViewById(rootView, id);
                        if (previewError != null) {
                            id = ViewIds2.preview_image;
                            ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
                            if (previewImage != null) {
                                id = ViewIds2.preview_progress;
                                CircularProgressIndicator previewProgress = ViewBindings.findChildViewById(rootView, id);
                                if (previewProgress != null) {
                                    // Not required: may be null
                                    Button reloadButton = ViewBindings.findChildViewById(rootView, ViewIds2.reload_button);
                                    // The cast needs the layout root to be a ConstraintLayout, and
                                    // any other root type throws ClassCastException.
                                    return new ArchivePreviewBinding((ConstraintLayout) rootView, dateContainer, fullscreenButton, nameContainer, toolbar, previewError, previewImage, previewProgress, reloadButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required lookup returned null; getResourceName turns the numeric id
        // into readable text for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
