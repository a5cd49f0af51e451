/*
 * Binds a layout whose root is itself a ViewFlipper holding an error state and a loading state,
 * each wrapped in its own nested binding. bind casts the root first, then finds the two state
 * views by id and builds their bindings. inflate creates the tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class FlipperStatesBinding {
    /**
     * root and contentFlipper end up as the same ViewFlipper object, since bind passes the cast
     * root for both.
     */
    private final ViewFlipper root;

    public final ViewFlipper contentFlipper;

    public final ErrorStateBinding errorState;

    public final RootFrameBinding loadingState;

    private FlipperStatesBinding(
            @NonNull final ViewFlipper rootView,
            @NonNull final ViewFlipper contentFlipper,
            @NonNull final ErrorStateBinding errorState,
            @NonNull final RootFrameBinding loadingState
            ) {
        this.root = rootView;
        this.contentFlipper = contentFlipper;
        this.errorState = errorState;
        this.loadingState = loadingState;
    }

    @NonNull
    public ViewFlipper getRoot() {
        return root;
    }

    @NonNull
    public static FlipperStatesBinding bind(@NonNull final View rootView) {
        // The cast comes before any lookup, so a root that is not a ViewFlipper fails with
        // ClassCastException before the missing-view check.
        ViewFlipper contentFlipper = (ViewFlipper) rootView;
        int id = ViewIds2.errorState;
        View errorState = ViewBindings.findChildViewById(rootView, id);
        if (errorState != null) {
            ErrorStateBinding errorStateBinding = ErrorStateBinding.bind(errorState);
            id = ViewIds2.loadingState;
            View loadingState = ViewBindings.findChildViewById(rootView, id);
            if (loadingState != null) {
                RootFrameBinding rootFrameBinding = RootFrameBinding.bind(loadingState);
                return new FlipperStatesBinding(contentFlipper, contentFlipper, errorStateBinding, rootFrameBinding);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FlipperStatesBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                               @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated without attaching so layout parameters come from parent; the explicit addView
        // needs parent to be non-null when attachToParent is true.
        View root = layoutInflater.inflate(StringIds.flipperStatesLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
