/*
 * Binds the content screen, which pairs an app bar and toolbar with a ViewFlipper and four state
 * views: empty, error, loading and a normal records list. Each state view is found by id and
 * immediately wrapped in its own binding class, so callers reach the state children through nested
 * bindings rather than raw views. bind walks the ids in order and stops at the first missing one;
 * inflate creates the tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class ContentScreenBinding {
    private final ConstraintLayout root;

    public final AppBarLayout appBar;

    public final ViewFlipper contentFlipper;

    public final EmptyStateBinding emptyState;

    public final ErrorStateBinding errorState;

    /**
     * The loading state view is wrapped by RootFrameBinding and the normal state by
     * RecordsListBinding, so field names and binding types do not match one-to-one.
     */
    public final RootFrameBinding loadingState;

    public final RecordsListBinding normalState;

    public final MaterialToolbar toolbar;

    private ContentScreenBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final AppBarLayout appBar,
            @NonNull final ViewFlipper contentFlipper,
            @NonNull final EmptyStateBinding emptyState,
            @NonNull final ErrorStateBinding errorState,
            @NonNull final RootFrameBinding loadingState,
            @NonNull final RecordsListBinding normalState,
            @NonNull final MaterialToolbar toolbar
            ) {
        this.root = rootView;
        this.appBar = appBar;
        this.contentFlipper = contentFlipper;
        this.emptyState = emptyState;
        this.errorState = errorState;
        this.loadingState = loadingState;
        this.normalState = normalState;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ContentScreenBinding bind(@NonNull final View rootView) {
        int id = ViewIds2.appBar;
        AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
        if (appBar != null) {
            id = ViewIds2.contentFlipper;
            ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
            if (contentFlipper != null) {
                id = ViewIds2.emptyState;
                // State views are fetched as plain View and passed to the nested bind at once,
                // before the next id is looked up. An exception thrown inside a nested bind
                // propagates out of this method unchanged and skips the missing-view message
                // below.
                View emptyState = ViewBindings.findChildViewById(rootView, id);
                if (emptyState != null) {
                    EmptyStateBinding emptyStateBinding = EmptyStateBinding.bind(emptyState);
                    id = ViewIds2.errorState;
                    View errorState = ViewBindings.findChildViewById(rootView, id);
                    if (errorState != null) {
                        ErrorStateBinding errorStateBinding = ErrorStateBinding.bind(errorState);
                        id = ViewIds2.loadingState;
                        View loadingState = ViewBindings.findChildViewById(rootView, id);
                        if (loadingState != null) {
                            RootFrameBinding rootFrameBinding = RootFrameBinding.bind(loadingState);
                            id = ViewIds2.normalState;
                            View normalState = ViewBindings.findChildViewById(rootView, id);
                            if (normalState != null) {
                                RecordsListBinding recordsListBinding = RecordsListBinding.bind(normalState);
                                id = ViewIds2.toolbar;
                                MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                if (toolbar != null) {
                                    return new ContentScreenBinding((ConstraintLayout) rootView, appBar, contentFlipper, emptyStateBinding, errorStateBinding, rootFrameBinding, recordsListBinding, toolbar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // If, say, the error state view is absent, id still equals ViewIds2.errorState here and
        // the message carries that resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ContentScreenBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                               @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated with attachToParent false so the inflater returns this layout's root with
        // parent-derived layout parameters. addView then attaches it when requested, which needs a
        // non-null parent.
        View root = layoutInflater.inflate(StringIds.contentScreenLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
