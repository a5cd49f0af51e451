/*
 * Binds a configuration list item layout, exposing its title, caption, radio button and
 * configuration button as typed final fields. bind resolves the four children in a fixed order and
 * throws on the first absent one. inflate builds the view tree from the layout resource and then
 * delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class ConfigurationItemBinding {
    private final ConstraintLayout root;

    public final TextView caption;

    public final Button configurationButton;

    public final RadioButton radio;

    public final TextView title;

    private ConfigurationItemBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final TextView caption,
            @NonNull final Button configurationButton,
            @NonNull final RadioButton radio,
            @NonNull final TextView title
            ) {
        this.root = rootView;
        this.caption = caption;
        this.configurationButton = configurationButton;
        this.radio = radio;
        this.title = title;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ConfigurationItemBinding bind(@NonNull final View rootView) {
        // Lookups run in the order caption, button, radio, title, each only after the previous one
        // succeeded. id tracks the current target so the error names it: a missing radio reports
        // the radio's resource name even though caption and button were found.
        int id = ViewIds2.caption;
        TextView caption = ViewBindings.findChildViewById(rootView, id);
        if (caption != null) {
            id = ViewIds2.configurationButton;
            Button configurationButton = ViewBindings.findChildViewById(rootView, id);
            if (configurationButton != null) {
                id = ViewIds2.radio;
                RadioButton radio = ViewBindings.findChildViewById(rootView, id);
                if (radio != null) {
                    id = ViewIds2.title;
                    TextView title = ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                        // The root must itself be a ConstraintLayout; the four children come from
                        // its descendants.
                        return new ConfigurationItemBinding((ConstraintLayout) rootView, caption, configurationButton, radio, title);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ConfigurationItemBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                                   @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing parent with false still gives the root layout parameters from parent. Attaching
        // is done by hand afterwards, which requires a non-null parent when attachToParent is
        // true.
        View root = layoutInflater.inflate(StringIds.configurationItemLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
