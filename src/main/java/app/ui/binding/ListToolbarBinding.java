/*
 * Binds a layout made of a RecyclerView list, a search button and a toolbar inside a
 * ConstraintLayout root. inflate builds it from StringIds.list_toolbar and passes the root to
 * bind. bind requires all three views and throws a NullPointerException naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class ListToolbarBinding {
    private final ConstraintLayout rootView;

    public final RecyclerView list;

    public final Button searchButton;

    public final MaterialToolbar toolbar;

    private ListToolbarBinding(ConstraintLayout rootView, RecyclerView list, Button searchButton,
            MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.list = list;
        this.searchButton = searchButton;
        this.toolbar = toolbar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ListToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is given with attach false so layout params come from it, while attaching is
        // done below. Passing attachToParent as true with a null parent throws at addView.
        View root = inflater.inflate(StringIds.list_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The checks run in the order list, search_button, toolbar, so a layout lacking both the
     * button and the toolbar reports search_button. EventSearchBinding uses the same search_button
     * id, but each lookup only searches beneath its own root.
     */
    public static ListToolbarBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds2.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list != null) {
                id = ViewIds2.search_button;
                Button searchButton = ViewBindings.findChildViewById(rootView, id);
                if (searchButton != null) {
                    id = ViewIds2.toolbar;
                    MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                    if (toolbar != null) {
                        // The root must be a ConstraintLayout, and any other type throws
                        // ClassCastException.
                        return new ListToolbarBinding((ConstraintLayout) rootView, list, searchButton, toolbar);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
