/*
 * Binds a ViewFlipper root with three child states, and gives each child its own nested binding:
 * EmptyStateBinding, RootFrameBinding and FacesListBinding. bind finds each child by ID, throws
 * with the resource name if it is absent, and runs that child's nested bind at once, so a failure
 * there stops the later lookups. The root is kept both as root and as contentFlipper. inflate
 * builds the layout from StringIds.stateFlipper, optionally attaches it, and then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

/**
 * Хранилище view разметки.
 */
public final class StateFlipperBinding {
    @NonNull
    private final ViewFlipper root;

    @NonNull
    public final EmptyStateBinding emptyState;

    @NonNull
    public final RootFrameBinding loadingState;

    @NonNull
    public final FacesListBinding normalState;

    /**
     * The same object as root, both taken from the cast of rootView, so either reference switches
     * the same flipper.
     */
    @NonNull
    public final ViewFlipper contentFlipper;

    private StateFlipperBinding(@NonNull ViewFlipper rootView,
        @NonNull EmptyStateBinding emptyState, @NonNull RootFrameBinding loadingState,
        @NonNull FacesListBinding normalState, @NonNull ViewFlipper contentFlipper) {
        this.root = rootView;
        this.emptyState = emptyState;
        this.loadingState = loadingState;
        this.normalState = normalState;
        this.contentFlipper = contentFlipper;
    }

    @NonNull
    public ViewFlipper getRoot() {
        return root;
    }

    /**
     * The order is fixed as emptyState, loadingState, normalState. A missing child is reported
     * here, but a missing view inside a child is reported by that child's own bind.
     */
    @NonNull
    public static StateFlipperBinding bind(@NonNull View rootView) {
        // Break out on the first missing view to report its ID.
        int id;
        missingId: {
            id = ViewIds2.emptyState;
            View emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }
            // The nested bind is called straight after the null check. Any exception from it
            // propagates out of this method at once, before loadingState or normalState is looked
            // up.
            EmptyStateBinding binding_emptyState = EmptyStateBinding.bind(emptyState);

            id = ViewIds2.loadingState;
            View loadingState = ViewBindings.findChildViewById(rootView, id);
            if (loadingState == null) {
                break missingId;
            }
            RootFrameBinding binding_loadingState = RootFrameBinding.bind(loadingState);

            id = ViewIds2.normalState;
            View normalState = ViewBindings.findChildViewById(rootView, id);
            if (normalState == null) {
                break missingId;
            }
            FacesListBinding binding_normalState = FacesListBinding.bind(normalState);

            // No lookup is needed: the flipper is the root itself, so a root of another type fails
            // with a ClassCastException here.
            ViewFlipper contentFlipper = (ViewFlipper) rootView;

            return new StateFlipperBinding((ViewFlipper) rootView, binding_emptyState,
                    binding_loadingState, binding_normalState, contentFlipper);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static StateFlipperBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(StringIds.stateFlipper, parent, false);
        // parent must be non-null if attachToParent is true, because it is used without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
