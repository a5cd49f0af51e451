/*
 * Binds the account settings screen layout to typed view references, so callers can reach its app
 * bar, container, scroll area, toolbar and delete button without repeated lookups. inflate creates
 * the view tree and hands it to bind. bind resolves each child by id and builds the immutable
 * holder, so a binding exists only when every required child was found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class AccountSettingsBinding {
    /**
     * Root of the inflated tree, returned by getRoot. bind casts the passed view to
     * ConstraintLayout, so a root of a different type fails with ClassCastException.
     */
    private final ConstraintLayout root;

    public final AppBarLayout appBar;

    public final FrameLayout container;

    public final Button deleteAccountButton;

    public final NestedScrollView scrollContainer;

    public final MaterialToolbar toolbar;

    private AccountSettingsBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final AppBarLayout appBar,
            @NonNull final FrameLayout container,
            @NonNull final Button deleteAccountButton,
            @NonNull final NestedScrollView scrollContainer,
            @NonNull final MaterialToolbar toolbar
            ) {
        this.root = rootView;
        this.appBar = appBar;
        this.container = container;
        this.deleteAccountButton = deleteAccountButton;
        this.scrollContainer = scrollContainer;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static AccountSettingsBinding bind(@NonNull final View rootView) {
        // id is reassigned before each lookup, so when a step fails it still holds the id that was
        // not found. For example, if appBar and container resolve but the delete button does not,
        // the throw reports the delete button's resource name.
        int id = ViewIds2.appBar;
        AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
        if (appBar != null) {
            id = ViewIds2.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container != null) {
                id = ViewIds2.deleteAccountButton;
                Button deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
                if (deleteAccountButton != null) {
                    id = ViewIds2.scrollContainer;
                    NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
                    if (scrollContainer != null) {
                        id = ViewIds2.toolbar;
                        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                        if (toolbar != null) {
                            return new AccountSettingsBinding((ConstraintLayout) rootView, appBar, container, deleteAccountButton, scrollContainer, toolbar);
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the numeric id into
        // its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static AccountSettingsBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                                 @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating with attachToParent false lets the parent supply layout parameters while
        // returning the inflated root itself. The explicit addView then attaches it, so parent
        // must be non-null whenever attachToParent is true.
        View root = layoutInflater.inflate(StringIds.accountSettingsLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
