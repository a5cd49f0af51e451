/*
 * Binds a FrameLayout root that holds a RecyclerView and two floating action buttons to typed
 * fields. bind looks up the three IDs in order and throws on the first one that is absent, naming
 * it by resource name. StateFlipperBinding uses this bind for one of its nested states.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zentarix.client.ViewIds2;

/**
 * Хранилище view разметки.
 */
public final class FacesListBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final RecyclerView facesList;

    @NonNull
    public final ExtendedFloatingActionButton newEventsButton;

    @NonNull
    public final FloatingActionButton scrollToTopButton;

    private FacesListBinding(@NonNull FrameLayout rootView,
        @NonNull RecyclerView facesList, @NonNull ExtendedFloatingActionButton newEventsButton,
        @NonNull FloatingActionButton scrollToTopButton) {
        this.root = rootView;
        this.facesList = facesList;
        this.newEventsButton = newEventsButton;
        this.scrollToTopButton = scrollToTopButton;
    }

    /**
     * The lookup order is facesList, then newEventsButton, then scrollToTopButton; when more than
     * one view is missing, only the first in this order is reported.
     */
    @NonNull
    public static FacesListBinding bind(@NonNull View rootView) {
        // Break out on the first missing view to report its ID.
        int id;
        missingId: {
            id = ViewIds2.facesList;
            RecyclerView facesList = ViewBindings.findChildViewById(rootView, id);
            if (facesList == null) {
                break missingId;
            }

            id = ViewIds2.newEventsButton;
            ExtendedFloatingActionButton newEventsButton = ViewBindings.findChildViewById(rootView, id);
            if (newEventsButton == null) {
                break missingId;
            }

            id = ViewIds2.scrollToTopButton;
            FloatingActionButton scrollToTopButton = ViewBindings.findChildViewById(rootView, id);
            if (scrollToTopButton == null) {
                break missingId;
            }

            // The cast to FrameLayout happens last, so a root of the wrong type throws a
            // ClassCastException only after all three children are found.
            return new FacesListBinding((FrameLayout) rootView, facesList, newEventsButton,
                    scrollToTopButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
