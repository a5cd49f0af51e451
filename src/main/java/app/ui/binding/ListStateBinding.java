package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

/**
 * Holder for the views of the list state layout; its root is also the content flipper.
 */
public final class ListStateBinding {
    /**
     * rootView and contentFlipper always hold the same ViewFlipper instance, so getRoot and
     * contentFlipper are interchangeable.
     */
    @NonNull
    private final ViewFlipper rootView;

    @NonNull
    public final ViewFlipper contentFlipper;

    @NonNull
    public final EmptyStateBinding emptyState;

    @NonNull
    public final ErrorStateBinding errorState;

    @NonNull
    public final LoadingStateBinding loadingState;

    @NonNull
    public final EmptyStateBinding noFilterResultState;

    @NonNull
    public final EventsListBinding normalState;

    private ListStateBinding(
            @NonNull ViewFlipper rootView,
            @NonNull ViewFlipper contentFlipper,
            @NonNull EmptyStateBinding emptyState,
            @NonNull ErrorStateBinding errorState,
            @NonNull LoadingStateBinding loadingState,
            @NonNull EmptyStateBinding noFilterResultState,
            @NonNull EventsListBinding normalState) {
        this.rootView = rootView;
        this.contentFlipper = contentFlipper;
        this.emptyState = emptyState;
        this.errorState = errorState;
        this.loadingState = loadingState;
        this.noFilterResultState = noFilterResultState;
        this.normalState = normalState;
    }

    @NonNull
    public ViewFlipper getRoot() {
        return rootView;
    }

    /**
     * Inflate the layout this binding relates to and bind it.
     * <p>
     * If {@code attachToRoot} is {@code true}, the inflated layout will be attached
     * to {@code root} as a child.
     *
     * @param inflater The layout inflater
     * @param root The view group to attach to if {@code attachToRoot} is {@code true}
     * @param attachToRoot Whether to attach inflated layout to {@code root}
     */
    @NonNull
    public static ListStateBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup root,
            boolean attachToRoot) {
        View view = inflater.inflate(com.zentarix.client.StringIds.listState, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    /**
     * Bind the binding ({@link ListStateBinding}) to an already inflated view hierarchy.
     *
     * @param rootView The root of the view hierarchy being bound
     * @throws NullPointerException if required view is missing
     */
    @NonNull
    public static ListStateBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The root itself serves as the content flipper, so it needs no lookup and no ID. The
            // cast runs before any child lookup, so a root of another type fails with
            // ClassCastException before a missing child could be reported.
            ViewFlipper contentFlipper = (ViewFlipper) rootView;
            id = com.zentarix.client.ViewIds2.emptyState;
            View viewEmptyState = ViewBindings.findChildViewById(rootView, id);
            if (viewEmptyState == null) {
                break missingId;
            }
            // emptyState and noFilterResultState are separate views bound with the same
            // EmptyStateBinding type. They are told apart only by their IDs.
            EmptyStateBinding emptyState = EmptyStateBinding.bind(viewEmptyState);
            // The alias points at rootView; every nested state is searched from the flipper root.
            View viewErrorState = rootView;
            id = com.zentarix.client.ViewIds2.errorState;
            View viewErrorState1 = ViewBindings.findChildViewById(viewErrorState, id);
            if (viewErrorState1 == null) {
                break missingId;
            }
            ErrorStateBinding errorState = ErrorStateBinding.bind(viewErrorState1);
            View viewLoadingState = rootView;
            id = com.zentarix.client.ViewIds2.loadingState;
            View viewLoadingState1 = ViewBindings.findChildViewById(viewLoadingState, id);
            if (viewLoadingState1 == null) {
                break missingId;
            }
            LoadingStateBinding loadingState = LoadingStateBinding.bind(viewLoadingState1);
            View viewNoFilterResultState = rootView;
            id = com.zentarix.client.ViewIds2.noFilterResultState;
            View viewNoFilterResultState1 = ViewBindings.findChildViewById(viewNoFilterResultState, id);
            if (viewNoFilterResultState1 == null) {
                break missingId;
            }
            EmptyStateBinding noFilterResultState = EmptyStateBinding.bind(viewNoFilterResultState1);
            View viewNormalState = rootView;
            id = com.zentarix.client.ViewIds2.normalState;
            View viewNormalState1 = ViewBindings.findChildViewById(viewNormalState, id);
            if (viewNormalState1 == null) {
                break missingId;
            }
            // Each nested binding is built right after its root is found and before the next
            // lookup. Anything it raises therefore surfaces before later missing views are
            // reported.
            EventsListBinding normalState = EventsListBinding.bind(viewNormalState1);
            // The flipper is passed twice because it fills both the root and contentFlipper.
            return new ListStateBinding(contentFlipper, contentFlipper, emptyState, errorState,
                    loadingState, noFilterResultState, normalState);
        }
        // Runs only after a break. The message names the first missing state root by its full
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
