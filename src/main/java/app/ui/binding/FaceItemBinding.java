/*
 * Maps the views of one inflated layout, whose root is a FrameLayout, onto ten typed fields. bind
 * checks ten child IDs in a fixed order and throws on the first one that is absent, naming it by
 * resource name. inflate creates the layout from StringIds.faceItem, optionally adds it to a
 * parent, and then runs the same bind, so both entry points check the views in the same way.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

/**
 * Хранилище view разметки.
 */
public final class FaceItemBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final TextView cameraName;

    @NonNull
    public final TextView descriptionText;

    /**
     * Kept as a MaterialCardView, separate from faceImage, so a caller can change the card that
     * contains the image without touching the image view itself.
     */
    @NonNull
    public final MaterialCardView faceImageLayout;

    @NonNull
    public final ImageView faceImage;

    /**
     * Declared as a plain View, so the lookup accepts any view type under that ID, and callers can
     * use only the View API on it.
     */
    @NonNull
    public final View faceMark;

    @NonNull
    public final CircularProgressIndicator faceProgress;

    @NonNull
    public final ImageView listLabel;

    @NonNull
    public final TextView listLabelName;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView timeText;

    private FaceItemBinding(@NonNull FrameLayout rootView,
        @NonNull TextView cameraName, @NonNull TextView descriptionText,
        @NonNull MaterialCardView faceImageLayout,
        @NonNull ImageView faceImage, @NonNull View faceMark,
        @NonNull CircularProgressIndicator faceProgress, @NonNull ImageView listLabel,
        @NonNull TextView listLabelName, @NonNull TextView nameText,
        @NonNull TextView timeText) {
        this.root = rootView;
        this.cameraName = cameraName;
        this.descriptionText = descriptionText;
        this.faceImageLayout = faceImageLayout;
        this.faceImage = faceImage;
        this.faceMark = faceMark;
        this.faceProgress = faceProgress;
        this.listLabel = listLabel;
        this.listLabelName = listLabelName;
        this.nameText = nameText;
        this.timeText = timeText;
    }

    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Uses the same break-to-report pattern as the other bindings: each lookup first stores its ID
     * in id, so the error after the block names the first view that was not found.
     */
    @NonNull
    public static FaceItemBinding bind(@NonNull View rootView) {
        // Break out on the first missing view to report its ID.
        int id;
        missingId: {
            id = ViewIds2.cameraName;
            TextView cameraName = ViewBindings.findChildViewById(rootView, id);
            if (cameraName == null) {
                break missingId;
            }

            id = ViewIds2.descriptionTextView;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = ViewIds2.faceImageLayout;
            MaterialCardView faceImageLayout = ViewBindings.findChildViewById(rootView, id);
            if (faceImageLayout == null) {
                break missingId;
            }

            id = ViewIds2.faceImageView;
            ImageView faceImage = ViewBindings.findChildViewById(rootView, id);
            if (faceImage == null) {
                break missingId;
            }

            id = ViewIds2.faceMarkView;
            View faceMark = ViewBindings.findChildViewById(rootView, id);
            if (faceMark == null) {
                break missingId;
            }

            id = ViewIds2.faceProgress;
            CircularProgressIndicator faceProgress = ViewBindings.findChildViewById(rootView, id);
            if (faceProgress == null) {
                break missingId;
            }

            id = ViewIds2.listLabel;
            ImageView listLabel = ViewBindings.findChildViewById(rootView, id);
            if (listLabel == null) {
                break missingId;
            }

            id = ViewIds2.listLabelName;
            TextView listLabelName = ViewBindings.findChildViewById(rootView, id);
            if (listLabelName == null) {
                break missingId;
            }

            id = ViewIds2.nameTextView;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = ViewIds2.timeText;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            // The FrameLayout cast runs after all ten children are found, so a root of any other
            // type throws a ClassCastException at this point.
            return new FaceItemBinding((FrameLayout) rootView, cameraName, descriptionText,
                    faceImageLayout, faceImage, faceMark, faceProgress, listLabel, listLabelName,
                    nameText, timeText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FaceItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent set to false even when the caller asked to attach. The
        // parent is still passed so the root gets layout params that suit it, and the attach
        // happens by hand below.
        View root = inflater.inflate(StringIds.faceItem, parent, false);
        // parent must be non-null whenever attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing child throws only after the root is already in
        // the parent.
        return bind(root);
    }
}
