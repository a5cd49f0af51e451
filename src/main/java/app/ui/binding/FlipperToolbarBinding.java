/*
 * Binds a layout that combines a toolbar, a ViewFlipper and two sub-layouts, binding the
 * sub-layouts through LoadingStateBinding and EventSearchBinding so callers get nested holders.
 * bind resolves the flipper first, then finds each sub-layout's root view by id and hands it to
 * that class's bind, and finally resolves the toolbar. Any absent required view ends in a
 * NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class FlipperToolbarBinding {
    private final LinearLayout rootView;

    public final ViewFlipper flipper;

    public final LoadingStateBinding loadingState;

    public final EventSearchBinding normalState;

    public final MaterialToolbar toolbar;

    private FlipperToolbarBinding(LinearLayout rootView, ViewFlipper flipper,
            LoadingStateBinding loadingState, EventSearchBinding normalState,
            MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.flipper = flipper;
        this.loadingState = loadingState;
        this.normalState = normalState;
        this.toolbar = toolbar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FlipperToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(StringIds.flipper_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FlipperToolbarBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds2.flipper;
            ViewFlipper flipper = ViewBindings.findChildViewById(rootView, id);
            if (flipper != null) {
                id = ViewIds2.loading_state;
                View viewloading_state = ViewBindings.findChildViewById(rootView, id);
                if (viewloading_state != null) {
                    // The sub-layout is bound right after its lookup, so that class's own checks
                    // run before normal_state and toolbar are even looked for.
                    LoadingStateBinding loadingState = LoadingStateBinding.bind(viewloading_state);
                    id = ViewIds2.normal_state;
                    View viewnormal_state = ViewBindings.findChildViewById(rootView, id);
                    if (viewnormal_state != null) {
                        // A view missing inside the search form throws from
                        // EventSearchBinding.bind with that inner id, such as search_button,
                        // rather than normal_state. The normal_state view must also be a
                        // ConstraintLayout to pass that method's cast.
                        EventSearchBinding normalState = EventSearchBinding.bind(viewnormal_state);
                        id = ViewIds2.toolbar;
                        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                        if (toolbar != null) {
                            // The root must be a LinearLayout for this cast to succeed.
                            return new FlipperToolbarBinding((LinearLayout) rootView, flipper, loadingState, normalState, toolbar);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
