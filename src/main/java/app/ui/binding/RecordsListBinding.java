/*
 * Binds a FrameLayout root that holds an extended floating button, a RecyclerView and a
 * SwipeRefreshLayout to typed fields. bind looks up the three IDs in a fixed order and throws on
 * the first one that is absent, naming it by resource name, and only then builds the instance
 * through the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zentarix.client.ViewIds2;

/**
 * Хранилище view разметки.
 */
public final class RecordsListBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final ExtendedFloatingActionButton newRecordsButton;

    @NonNull
    public final RecyclerView recordsList;

    @NonNull
    public final SwipeRefreshLayout refresher;

    private RecordsListBinding(@NonNull FrameLayout rootView,
        @NonNull ExtendedFloatingActionButton newRecordsButton, @NonNull RecyclerView recordsList,
        @NonNull SwipeRefreshLayout refresher) {
        this.root = rootView;
        this.newRecordsButton = newRecordsButton;
        this.recordsList = recordsList;
        this.refresher = refresher;
    }

    /**
     * The lookups run in the order newRecordsButton, recordsList, refresher, and the reported ID
     * is the first missing one in that order.
     */
    @NonNull
    public static RecordsListBinding bind(@NonNull View rootView) {
        // Break out on the first missing view to report its ID.
        int id;
        missingId: {
            id = ViewIds2.newRecordsButton;
            ExtendedFloatingActionButton newRecordsButton = ViewBindings.findChildViewById(rootView, id);
            if (newRecordsButton == null) {
                break missingId;
            }

            id = ViewIds2.recordsList;
            RecyclerView recordsList = ViewBindings.findChildViewById(rootView, id);
            if (recordsList == null) {
                break missingId;
            }

            // findChildViewById finds the view under this ID anywhere it is placed below the root,
            // so refresher can sit in a different part of the tree from recordsList.
            id = ViewIds2.refresher;
            SwipeRefreshLayout refresher = ViewBindings.findChildViewById(rootView, id);
            if (refresher == null) {
                break missingId;
            }

            // The FrameLayout cast runs last, so a wrong root type shows up as a
            // ClassCastException only after all three children are found.
            return new RecordsListBinding((FrameLayout) rootView, newRecordsButton, recordsList,
                    refresher);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
