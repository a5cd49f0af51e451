/*
 * Binds a ConstraintLayout-rooted screen frame made of an AppBarLayout, a MaterialToolbar and a
 * FrameLayout content container. inflate creates it from StringIds.toolbarContainer and calls
 * bind, which resolves the three children by id and returns a binding only when all of them are
 * present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import androidx.viewbinding.ViewBindings;

public final class ToolbarContainerBinding {
    private final ConstraintLayout rootView;

    public final AppBarLayout appBar;

    public final FrameLayout container;

    public final MaterialToolbar toolbar;

    private ToolbarContainerBinding(ConstraintLayout rootView, AppBarLayout appBar, FrameLayout container, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.container = container;
        this.toolbar = toolbar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The view is inflated unattached and added to the parent through addView only when
     * attachToParent is true. Passing true with a null parent throws NullPointerException.
     */
    public static ToolbarContainerBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View view = inflater.inflate(StringIds.toolbarContainer, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The lookup order is app bar, container, toolbar, so a layout lacking both the container and
     * the toolbar reports the container id.
     */
    public static ToolbarContainerBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.appBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = ViewIds2.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ViewIds2.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root; any other root type passes the lookups and
            // then throws ClassCastException.
            return new ToolbarContainerBinding((ConstraintLayout) rootView, appBar, container, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
