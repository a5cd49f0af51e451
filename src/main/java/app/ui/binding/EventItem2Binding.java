/*
 * Binds the children of an already inflated layout, whose root must be a ConstraintLayout, to
 * typed public fields, so callers reach each view without their own lookups. The static bind
 * method looks up thirteen child IDs from ViewIds2 in a fixed order and stops at the first one
 * that is absent. It then throws with that ID's resource name, so no half-filled binding is ever
 * built. If every lookup succeeds it passes the views to the private constructor, and getRoot
 * hands back the view that was bound. LoadingFlipperBinding reuses bind on one of its own
 * children.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zentarix.client.ViewIds2;

/**
 * Хранилище view разметки.
 */
public final class EventItem2Binding {
    /**
     * The same object that was passed to bind, after the cast in bind; getRoot returns it
     * unchanged.
     */
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView cameraName;

    @NonNull
    public final ImageView cameraNameDot;

    @NonNull
    public final TextView dateLabel;

    @NonNull
    public final TextView description;

    /**
     * Found under ViewIds2.eventFaceImageView, so the field name and the ID name differ; search
     * for the ID name when you trace it to the layout.
     */
    @NonNull
    public final ShapeableImageView eventFaceImage;

    @NonNull
    public final CircularProgressIndicator eventFaceProgress;

    @NonNull
    public final ImageView listLabel;

    @NonNull
    public final TextView listLabelName;

    /**
     * Found under ViewIds2.matchedFaceImageView, which is a different ID name from the field, just
     * as with eventFaceImage.
     */
    @NonNull
    public final ShapeableImageView matchedFaceImage;

    @NonNull
    public final CircularProgressIndicator matchedFaceProgress;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView urlText;

    @NonNull
    public final Button watchRecordButton;

    private EventItem2Binding(@NonNull ConstraintLayout rootView,
        @NonNull TextView cameraName, @NonNull ImageView cameraNameDot,
        @NonNull TextView dateLabel, @NonNull TextView description,
        @NonNull ShapeableImageView eventFaceImage,
        @NonNull CircularProgressIndicator eventFaceProgress,
        @NonNull ImageView listLabel, @NonNull TextView listLabelName,
        @NonNull ShapeableImageView matchedFaceImage,
        @NonNull CircularProgressIndicator matchedFaceProgress, @NonNull TextView nameText,
        @NonNull TextView urlText, @NonNull Button watchRecordButton) {
        this.root = rootView;
        this.cameraName = cameraName;
        this.cameraNameDot = cameraNameDot;
        this.dateLabel = dateLabel;
        this.description = description;
        this.eventFaceImage = eventFaceImage;
        this.eventFaceProgress = eventFaceProgress;
        this.listLabel = listLabel;
        this.listLabelName = listLabelName;
        this.matchedFaceImage = matchedFaceImage;
        this.matchedFaceProgress = matchedFaceProgress;
        this.nameText = nameText;
        this.urlText = urlText;
        this.watchRecordButton = watchRecordButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static EventItem2Binding bind(@NonNull View rootView) {
        // Break out on the first missing view to report its ID.
        int id;
        // The id variable always holds the ID of the lookup in progress, so after any break it
        // names the missing view; the return at the end of the block is the only normal way out.
        missingId: {
            id = ViewIds2.cameraName;
            TextView cameraName = ViewBindings.findChildViewById(rootView, id);
            if (cameraName == null) {
                break missingId;
            }

            id = ViewIds2.cameraNameDot;
            ImageView cameraNameDot = ViewBindings.findChildViewById(rootView, id);
            if (cameraNameDot == null) {
                break missingId;
            }

            id = ViewIds2.dateLabel;
            TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
            if (dateLabel == null) {
                break missingId;
            }

            id = ViewIds2.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = ViewIds2.eventFaceImageView;
            ShapeableImageView eventFaceImage = ViewBindings.findChildViewById(rootView, id);
            if (eventFaceImage == null) {
                break missingId;
            }

            id = ViewIds2.eventFaceProgress;
            CircularProgressIndicator eventFaceProgress = ViewBindings.findChildViewById(rootView, id);
            if (eventFaceProgress == null) {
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

            id = ViewIds2.matchedFaceImageView;
            ShapeableImageView matchedFaceImage = ViewBindings.findChildViewById(rootView, id);
            if (matchedFaceImage == null) {
                break missingId;
            }

            id = ViewIds2.matchedFaceProgress;
            CircularProgressIndicator matchedFaceProgress = ViewBindings.findChildViewById(rootView, id);
            if (matchedFaceProgress == null) {
                break missingId;
            }

            id = ViewIds2.nameTextView;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = ViewIds2.urlTextView;
            TextView urlText = ViewBindings.findChildViewById(rootView, id);
            if (urlText == null) {
                break missingId;
            }

            id = ViewIds2.watchRecordButton;
            Button watchRecordButton = ViewBindings.findChildViewById(rootView, id);
            if (watchRecordButton == null) {
                break missingId;
            }

            // The cast runs only after all thirteen children are found, so a root that is not a
            // ConstraintLayout fails here with a ClassCastException and not with the missing-view
            // message.
            return new EventItem2Binding((ConstraintLayout) rootView, cameraName, cameraNameDot,
                    dateLabel, description, eventFaceImage, eventFaceProgress, listLabel,
                    listLabelName, matchedFaceImage, matchedFaceProgress, nameText, urlText,
                    watchRecordButton);
        }
        // getResourceName turns the numeric ID into a readable name of the form
        // package:type/entry, which makes the thrown message point at the layout entry to fix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
