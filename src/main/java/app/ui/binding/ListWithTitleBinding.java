/*
 * Binds a layout whose LinearLayout root holds a title TextView and a ListView, exposing both plus
 * the root itself as body. One inflate overload supplies no parent and no attaching; the other
 * inflates against a parent and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class ListWithTitleBinding {
    private final LinearLayout root;

    public final ListView list;

    /**
     * Same object as root: bind casts the root view to LinearLayout and passes it for both root
     * and body.
     */
    public final LinearLayout body;

    public final TextView title;

    private ListWithTitleBinding(
            @NonNull final LinearLayout rootView,
            @NonNull final ListView list,
            @NonNull final LinearLayout body,
            @NonNull final TextView title
            ) {
        this.root = rootView;
        this.list = list;
        this.body = body;
        this.title = title;
    }

    @NonNull
    public static ListWithTitleBinding bind(@NonNull final View rootView) {
        int id = ViewIds2.list;
        ListView list = ViewBindings.findChildViewById(rootView, id);
        if (list != null) {
            // This cast runs after the list is found but before the title lookup, so a root that
            // is not a LinearLayout throws ClassCastException even if the title is missing.
            LinearLayout body = (LinearLayout) rootView;
            id = ViewIds2.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                return new ListWithTitleBinding(body, list, body, title);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ListWithTitleBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // With a null parent the inflated root gets no layout parameters from a parent, and
        // nothing is attached.
        return ListWithTitleBinding.inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ListWithTitleBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                               @Nullable final ViewGroup parent, final boolean attachToParent) {
        View root = layoutInflater.inflate(StringIds.listWithTitleLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
