/*
 * Binds a pull-to-refresh screen whose SwipeRefreshLayout root holds a ViewFlipper, four state
 * views (empty group, connect prompt, error, loading), a RecyclerView of groups, an
 * ExpandableListView for ungrouped cameras and a ComposeView promo slot. State views are wrapped
 * at once in nested binding classes, so callers see typed sub-bindings for them. bind resolves
 * children in a fixed order and throws naming the first missing one. inflate builds the tree and
 * delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class GroupsListBinding {
    private final SwipeRefreshLayout root;

    public final ViewFlipper contentFlipper;

    /**
     * The empty group state uses EmptyGroupBinding while the field named emptyState uses
     * ConnectPromptBinding, so the field names alone do not tell which nested layout each wraps.
     */
    public final EmptyGroupBinding emptyGroupState;

    public final ConnectPromptBinding emptyState;

    public final ErrorStateBinding errorState;

    public final RecyclerView groupsList;

    public final RootFrameBinding loadingState;

    public final ComposeView promoContainer;

    /**
     * Same object as root: bind sets refresher by casting the root view, not through a lookup.
     */
    public final SwipeRefreshLayout refresher;

    public final ExpandableListView ungroupedCamerasList;

    private GroupsListBinding(
            @NonNull final SwipeRefreshLayout rootView,
            @NonNull final ViewFlipper contentFlipper,
            @NonNull final EmptyGroupBinding emptyGroupState,
            @NonNull final ConnectPromptBinding emptyState,
            @NonNull final ErrorStateBinding errorState,
            @NonNull final RecyclerView groupsList,
            @NonNull final RootFrameBinding loadingState,
            @NonNull final ComposeView promoContainer,
            @NonNull final SwipeRefreshLayout refresher,
            @NonNull final ExpandableListView ungroupedCamerasList
            ) {
        this.root = rootView;
        this.contentFlipper = contentFlipper;
        this.emptyGroupState = emptyGroupState;
        this.emptyState = emptyState;
        this.errorState = errorState;
        this.groupsList = groupsList;
        this.loadingState = loadingState;
        this.promoContainer = promoContainer;
        this.refresher = refresher;
        this.ungroupedCamerasList = ungroupedCamerasList;
    }

    @NonNull
    public SwipeRefreshLayout getRoot() {
        return root;
    }

    @NonNull
    public static GroupsListBinding bind(@NonNull final View rootView) {
        // Each lookup runs only if the previous one succeeded, and id holds the current target.
        // For example, if the groups list is missing, the flipper and three state views were
        // already found and bound, and the thrown message names the groups list resource.
        int id = ViewIds2.contentFlipper;
        ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
        if (contentFlipper != null) {
            id = ViewIds2.emptyGroupState;
            View emptyGroupState = ViewBindings.findChildViewById(rootView, id);
            if (emptyGroupState != null) {
                EmptyGroupBinding emptyGroupBinding = EmptyGroupBinding.bind(emptyGroupState);
                id = ViewIds2.emptyState;
                View emptyState = ViewBindings.findChildViewById(rootView, id);
                if (emptyState != null) {
                    ConnectPromptBinding connectPromptBinding = ConnectPromptBinding.bind(emptyState);
                    id = ViewIds2.errorState;
                    View errorState = ViewBindings.findChildViewById(rootView, id);
                    if (errorState != null) {
                        ErrorStateBinding errorStateBinding = ErrorStateBinding.bind(errorState);
                        id = ViewIds2.groupsList;
                        RecyclerView groupsList = ViewBindings.findChildViewById(rootView, id);
                        if (groupsList != null) {
                            id = ViewIds2.loadingState;
                            View loadingState = ViewBindings.findChildViewById(rootView, id);
                            if (loadingState != null) {
                                RootFrameBinding rootFrameBinding = RootFrameBinding.bind(loadingState);
                                id = ViewIds2.promoContainer;
                                ComposeView promoContainer = ViewBindings.findChildViewById(rootView, id);
                                if (promoContainer != null) {
                                    // The root is cast here, after seven lookups, so a root of
                                    // another type throws ClassCastException only once those views
                                    // were found. The ungrouped list is looked up afterwards.
                                    SwipeRefreshLayout refresher = (SwipeRefreshLayout) rootView;
                                    id = ViewIds2.ungroupedCamerasList;
                                    ExpandableListView ungroupedCamerasList = ViewBindings.findChildViewById(rootView, id);
                                    if (ungroupedCamerasList != null) {
                                        return new GroupsListBinding((SwipeRefreshLayout) rootView, contentFlipper, emptyGroupBinding, connectPromptBinding, errorStateBinding, groupsList, rootFrameBinding, promoContainer, refresher, ungroupedCamerasList);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName maps the failing id to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static GroupsListBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflater is told not to attach so it returns this layout's root with parent-based
        // layout parameters. addView attaches it afterwards, which needs parent to be non-null
        // when attachToParent is true.
        View root = layoutInflater.inflate(StringIds.groupsListLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
