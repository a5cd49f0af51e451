/*
 * Binds the users screen, whose root LinearLayout contains a ViewFlipper and seven state subtrees,
 * each subtree wrapped in its own nested binding. inflate, or its one-argument form with no
 * parent, builds the layout from StringIds.usersScreen and passes it to bind. bind finds each
 * subtree by id under the root in a fixed order and hands it straight to the matching nested bind
 * method, so nested bindings are built as the lookups proceed. The first id not found stops the
 * walk and is reported by resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

/**
 * Holder for the views of the users screen layout.
 */
public final class UsersScreenBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AddUserBinding addUserState;

    @NonNull
    public final ViewFlipper contentFlipper;

    /**
     * disabledState and emptyState share the EmptyStateBinding type but are bound from separate
     * ids to separate subtrees.
     */
    @NonNull
    public final EmptyStateBinding disabledState;

    @NonNull
    public final UserEditBinding editUserState;

    @NonNull
    public final EmptyStateBinding emptyState;

    @NonNull
    public final ErrorStateBinding errorState;

    @NonNull
    public final LoadingStateBinding loadingState;

    /**
     * Bound from the id usersListState through LimitListBinding, so the field and the nested
     * binding type are named differently.
     */
    @NonNull
    public final LimitListBinding usersListState;

    /**
     * Private; bind supplies every argument. The two EmptyStateBinding parameters share a type, so
     * swapping disabledState and emptyState would still compile but cross the two states.
     */
    private UsersScreenBinding(
            @NonNull LinearLayout rootView,
            @NonNull AddUserBinding addUserState,
            @NonNull ViewFlipper contentFlipper,
            @NonNull EmptyStateBinding disabledState,
            @NonNull UserEditBinding editUserState,
            @NonNull EmptyStateBinding emptyState,
            @NonNull ErrorStateBinding errorState,
            @NonNull LoadingStateBinding loadingState,
            @NonNull LimitListBinding usersListState) {
        this.rootView = rootView;
        this.addUserState = addUserState;
        this.contentFlipper = contentFlipper;
        this.disabledState = disabledState;
        this.editUserState = editUserState;
        this.emptyState = emptyState;
        this.errorState = errorState;
        this.loadingState = loadingState;
        this.usersListState = usersListState;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate the layout this binding relates to and bind it, without attaching it.
     */
    @NonNull
    public static UsersScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root gets no layout params generated from one and
        // nothing is attached.
        return inflate(inflater, null, false);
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
    public static UsersScreenBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup root,
            boolean attachToRoot) {
        // root is passed only for layout params; with attach false the inflater returns the
        // layout's own root, which is what bind needs, and attaching is done below.
        View view = inflater.inflate(com.zentarix.client.StringIds.usersScreen, root, false);
        if (attachToRoot) {
            // A true attachToRoot needs a non-null root, because addView is called on it directly.
            root.addView(view);
        }
        return bind(view);
    }

    /**
     * Bind the binding ({@link UsersScreenBinding}) to an already inflated view hierarchy.
     *
     * @param rootView The root of the view hierarchy being bound
     * @throws NullPointerException if required view is missing
     */
    @NonNull
    public static UsersScreenBinding bind(@NonNull View rootView) {
        // Set before each lookup so the error path names the id that failed.
        int id;
        missingId: {
            id = com.zentarix.client.ViewIds2.addUserState;
            View viewAddUserState = ViewBindings.findChildViewById(rootView, id);
            if (viewAddUserState == null) {
                break missingId;
            }
            // The nested bind runs at once, so any exception it throws propagates before
            // contentFlipper or later ids are checked.
            AddUserBinding addUserState = AddUserBinding.bind(viewAddUserState);
            id = com.zentarix.client.ViewIds2.contentFlipper;
            // Unlike the state subtrees, the flipper is stored as found, with no nested binding.
            ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
            if (contentFlipper == null) {
                break missingId;
            }
            // Only an alias of rootView; this and the following lookups still search the whole
            // root hierarchy, not inside earlier subtrees.
            View viewDisabledState = rootView;
            id = com.zentarix.client.ViewIds2.disabledState;
            View viewDisabledState1 = ViewBindings.findChildViewById(viewDisabledState, id);
            if (viewDisabledState1 == null) {
                break missingId;
            }
            EmptyStateBinding disabledState = EmptyStateBinding.bind(viewDisabledState1);
            View viewEditUserState = rootView;
            id = com.zentarix.client.ViewIds2.editUserState;
            View viewEditUserState1 = ViewBindings.findChildViewById(viewEditUserState, id);
            if (viewEditUserState1 == null) {
                break missingId;
            }
            UserEditBinding editUserState = UserEditBinding.bind(viewEditUserState1);
            View viewEmptyState = rootView;
            id = com.zentarix.client.ViewIds2.emptyState;
            View viewEmptyState1 = ViewBindings.findChildViewById(viewEmptyState, id);
            // Example: if every id but emptyState exists, the lookups through editUserState pass,
            // id is left at emptyState and the message names it; errorState and later ids are
            // never looked up.
            if (viewEmptyState1 == null) {
                break missingId;
            }
            EmptyStateBinding emptyState = EmptyStateBinding.bind(viewEmptyState1);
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
            View viewUsersListState = rootView;
            id = com.zentarix.client.ViewIds2.usersListState;
            View viewUsersListState1 = ViewBindings.findChildViewById(viewUsersListState, id);
            if (viewUsersListState1 == null) {
                break missingId;
            }
            LimitListBinding usersListState = LimitListBinding.bind(viewUsersListState1);
            // The cast of rootView to LinearLayout happens only after all eight lookups and seven
            // nested binds succeed.
            return new UsersScreenBinding((LinearLayout) rootView, addUserState, contentFlipper,
                    disabledState, editUserState, emptyState, errorState, loadingState,
                    usersListState);
        }
        // Reached only through a break; getResourceName turns the id into its full resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
