/*
 * Holds typed references to the views of the dialog card layout, so callers reach the title, body
 * and two buttons without repeated id lookups. inflate builds the layout from
 * StringIds.dialog_card and hands its root to bind. bind looks up each child by id and either
 * returns a complete binding or throws, naming the first id it could not find. getRoot returns the
 * card itself, for adding to a container or showing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

public final class DialogCardBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView body;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final TextView title;

    private DialogCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView body, @NonNull Button closeButton, @NonNull Button positiveButton, @NonNull TextView title) {
        this.rootView = rootView;
        this.body = body;
        this.closeButton = closeButton;
        this.positiveButton = positiveButton;
        this.title = title;
    }

    @NonNull
    public static DialogCardBinding bind(@NonNull View rootView) {
        // i always holds the id of the lookup in progress, so when the chain stops early the throw
        // below can name exactly that view. For example, if body and close_button are found but
        // positive_button is not, i is positive_button's id.
        int i = ViewIds2.body;
        TextView body = ViewBindings.findChildViewById(rootView, i);
        if (body != null) {
            i = ViewIds2.close_button;
            Button closeButton = ViewBindings.findChildViewById(rootView, i);
            if (closeButton != null) {
                i = ViewIds2.positive_button;
                Button positiveButton = ViewBindings.findChildViewById(rootView, i);
                if (positiveButton != null) {
                    i = ViewIds2.title;
                    TextView title = ViewBindings.findChildViewById(rootView, i);
                    if (title != null) {
                        return new DialogCardBinding((MaterialCardView) rootView, body, closeButton, positiveButton, title);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the parent supply layout params, while
        // attachment is left to the attachToParent flag. When that flag is true, parent must be
        // non-null or addView throws.
        View root = inflater.inflate(StringIds.dialog_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public MaterialCardView getRoot() {
        return this.rootView;
    }
}
