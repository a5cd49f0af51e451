/*
 * Binds a ViewFlipper root whose two child states are themselves bound by nested bindings: one
 * child through RootFrameBinding, the other through EventItem2Binding. bind finds each child by
 * ID, throws with the resource name if it is absent, and hands it to the nested bind before it
 * moves on. The root is stored twice, as root and as contentFlipper. inflate builds the layout
 * from StringIds.loadingFlipper, optionally attaches it, and then runs bind.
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
public final class LoadingFlipperBinding {

    @NonNull
    private final ViewFlipper root;

    /**
     * Holds the nested binding for the child with ID ViewIds2.loadingState, and not the child view
     * itself; reach the view through that binding.
     */
    @NonNull
    public final RootFrameBinding loadingState;

    @NonNull
    public final EventItem2Binding normalState;

    /**
     * The same ViewFlipper instance as root, so switching the displayed child through either
     * reference has the same effect.
     */
    @NonNull
    public final ViewFlipper contentFlipper;

    private LoadingFlipperBinding(@NonNull ViewFlipper rootView,
        @NonNull RootFrameBinding loadingState, @NonNull EventItem2Binding normalState,
        @NonNull ViewFlipper contentFlipper) {
        this.root = rootView;
        this.loadingState = loadingState;
        this.normalState = normalState;
        this.contentFlipper = contentFlipper;
    }

    @NonNull
    public ViewFlipper getRoot() {
        return root;
    }

    @NonNull
    public static LoadingFlipperBinding bind(@NonNull View rootView) {
        // Break out on the first missing view to report its ID.
        int id;
        missingId: {
            id = ViewIds2.loadingState;
            View loadingState = ViewBindings.findChildViewById(rootView, id);
            if (loadingState == null) {
                break missingId;
            }
            // The nested bind runs before normalState is looked up, so an exception thrown from it
            // stops the method before the second child is checked.
            RootFrameBinding binding_loadingState = RootFrameBinding.bind(loadingState);

            id = ViewIds2.normalState;
            View normalState = ViewBindings.findChildViewById(rootView, id);
            if (normalState == null) {
                break missingId;
            }
            // EventItem2Binding.bind needs normalState to be a ConstraintLayout and throws its own
            // exception naming the missing child, not normalState.
            EventItem2Binding binding_normalState = EventItem2Binding.bind(normalState);

            // No lookup happens here: the root itself is cast, so a root that is not a ViewFlipper
            // fails with a ClassCastException and not with the missing-view message.
            ViewFlipper contentFlipper = (ViewFlipper) rootView;

            return new LoadingFlipperBinding((ViewFlipper) rootView, binding_loadingState,
                    binding_normalState, contentFlipper);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LoadingFlipperBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(StringIds.loadingFlipper, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it with
        // no check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
