/*
 * Holds typed references to the ten child views of a camera item card plus its root, resolved once
 * so callers skip repeated id lookups. inflate builds the layout from StringIds.cameraItem, adds
 * it to a parent only when asked, then hands it to bind. bind looks up each child id in a fixed
 * order and either builds the holder through the private constructor or throws on the first id it
 * cannot find. Every field is final and set only in that constructor, so a binding keeps pointing
 * into the hierarchy it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import androidx.viewbinding.ViewBindings;

/**
 * Holder for the views of the camera item layout.
 */
public final class CameraItemBinding {
    /**
     * The view given to bind, kept with its card type after the cast; only getRoot exposes it.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageView cameraImage;

    @NonNull
    public final TextView cameraNameText;

    /**
     * Filled from the id ViewIds2.dotsBtn, so the field name does not match the id name.
     */
    @NonNull
    public final Button dotsButton;

    @NonNull
    public final TextView errorOverlayText;

    @NonNull
    public final TextView exportTimeframeLabel;

    @NonNull
    public final TextView groupLabel;

    @NonNull
    public final ImageView overlayIcon;

    @NonNull
    public final LinearProgressIndicator progress;

    @NonNull
    public final View progressOverlay;

    @NonNull
    public final TextView statusLabel;

    /**
     * Private, so instances come only from bind, which has already found every view. Arguments are
     * positional and five of them are TextViews, so reordering them still compiles but wires views
     * to the wrong fields.
     */
    private CameraItemBinding(
            @NonNull MaterialCardView rootView,
            @NonNull ImageView cameraImage,
            @NonNull TextView cameraNameText,
            @NonNull Button dotsBtn,
            @NonNull TextView errorOverlayText,
            @NonNull TextView exportTimeframeLabel,
            @NonNull TextView groupLabel,
            @NonNull ImageView overlayIcon,
            @NonNull LinearProgressIndicator progress,
            @NonNull View progressOverlay,
            @NonNull TextView statusLabel) {
        this.rootView = rootView;
        this.cameraImage = cameraImage;
        this.cameraNameText = cameraNameText;
        this.dotsButton = dotsBtn;
        this.errorOverlayText = errorOverlayText;
        this.exportTimeframeLabel = exportTimeframeLabel;
        this.groupLabel = groupLabel;
        this.overlayIcon = overlayIcon;
        this.progress = progress;
        this.progressOverlay = progressOverlay;
        this.statusLabel = statusLabel;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Inflate the layout this binding relates to and bind it.
     * <p>
     * If {@code attachToRoot} is {@code true}, the inflated layout will be attached
     * to {@code root} as a child.
     *
     * @param inflater The layout inflater
     * @param root The view group to attach to if {@code attachToRoot} is {@code true}
     * @param attachToRoot Whether to attach inflated layout to {@code root}
     */
    @NonNull
    public static CameraItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Passing root with false lets the inflater build layout params from root's type without
        // adding the view, and makes inflate return the layout's own root rather than root;
        // attaching is done separately below.
        View view = inflater.inflate(com.zentarix.client.StringIds.cameraItem, root, false);
        // A true attachToRoot needs a non-null root, because addView is called on it directly.
        if (attachToRoot) {
            root.addView(view);
        }
        // Binding runs after attaching, so if a child is missing the exception is thrown while the
        // view already sits in root.
        return bind(view);
    }

    /**
     * Bind the binding ({@link CameraItemBinding}) to an already inflated view hierarchy.
     *
     * @param rootView The root of the view hierarchy being bound
     * @throws NullPointerException if required view is missing
     */
    @NonNull
    public static CameraItemBinding bind(@NonNull View rootView) {
        // Each step assigns the id before looking it up, so after a break this holds the first id
        // that was not found.
        int id;
        // Success returns from inside the labeled block, so the code after it runs only when a
        // lookup broke out.
        missingId: {
            id = com.zentarix.client.ViewIds2.cameraImage;
            // The generic result is cast on assignment, so a view with this id but another class
            // throws ClassCastException rather than the error below.
            ImageView cameraImage = ViewBindings.findChildViewById(rootView, id);
            if (cameraImage == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.cameraNameText;
            TextView cameraNameText = ViewBindings.findChildViewById(rootView, id);
            if (cameraNameText == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.dotsBtn;
            Button dotsButton = ViewBindings.findChildViewById(rootView, id);
            if (dotsButton == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.errorOverlayText;
            TextView errorOverlayText = ViewBindings.findChildViewById(rootView, id);
            if (errorOverlayText == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.exportTimeframeLabel;
            TextView exportTimeframeLabel = ViewBindings.findChildViewById(rootView, id);
            if (exportTimeframeLabel == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.groupLabel;
            TextView groupLabel = ViewBindings.findChildViewById(rootView, id);
            if (groupLabel == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.overlayIcon;
            ImageView overlayIcon = ViewBindings.findChildViewById(rootView, id);
            if (overlayIcon == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.progress;
            LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.progressOverlay;
            View progressOverlay = ViewBindings.findChildViewById(rootView, id);
            if (progressOverlay == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.statusLabel;
            TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
            if (statusLabel == null) {
                break missingId;
            }
            // The root is cast only after all ten lookups succeed; a root that is not a
            // MaterialCardView throws ClassCastException.
            return new CameraItemBinding((MaterialCardView) rootView, cameraImage, cameraNameText,
                    dotsButton, errorOverlayText, exportTimeframeLabel, groupLabel, overlayIcon,
                    progress, progressOverlay, statusLabel);
        }
        // getResourceName gives the full resource name of the missing id; a layout lacking only
        // statusLabel passes the nine earlier lookups and is reported as statusLabel.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
