/*
 * Binds a two-text item layout, exposing name and status TextViews under a ConstraintLayout root.
 * bind finds name, then status, and throws on the first absent one. inflate creates the tree and
 * delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class NameStatusItemBinding {
    private final ConstraintLayout root;

    public final TextView name;

    public final TextView status;

    private NameStatusItemBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final TextView name,
            @NonNull final TextView status
            ) {
        this.root = rootView;
        this.name = name;
        this.status = status;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static NameStatusItemBinding bind(@NonNull final View rootView) {
        // If name is present but status is not, id has moved on to the status id, so the message
        // names the status resource.
        int id = ViewIds2.name;
        TextView name = ViewBindings.findChildViewById(rootView, id);
        if (name != null) {
            id = ViewIds2.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status != null) {
                // The root must be a ConstraintLayout; the cast happens only after both lookups
                // succeed.
                return new NameStatusItemBinding((ConstraintLayout) rootView, name, status);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static NameStatusItemBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                                @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated without attaching so parent supplies layout parameters; the manual addView
        // requires a non-null parent when attachToParent is true.
        View root = layoutInflater.inflate(StringIds.nameStatusItemLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
