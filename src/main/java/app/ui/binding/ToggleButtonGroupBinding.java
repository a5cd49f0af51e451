/*
 * Binds a MaterialButtonToggleGroup root and its two buttons to typed fields. bind looks up the
 * left ID and then the right ID, throws with the resource name of the first one that is absent,
 * and casts the root only after both are found. inflate builds the layout from
 * StringIds.toggleButtonGroup, optionally attaches it, and then runs bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

/**
 * Хранилище view разметки.
 */
public final class ToggleButtonGroupBinding {
    @NonNull
    private final MaterialButtonToggleGroup root;

    @NonNull
    public final Button leftButton;

    @NonNull
    public final Button rightButton;

    private ToggleButtonGroupBinding(@NonNull MaterialButtonToggleGroup rootView,
        @NonNull Button leftButton, @NonNull Button rightButton) {
        this.root = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @NonNull
    public MaterialButtonToggleGroup getRoot() {
        return root;
    }

    @NonNull
    public static ToggleButtonGroupBinding bind(@NonNull View rootView) {
        // Break out on the first missing view to report its ID.
        int id;
        missingId: {
            // The buttons are found under ViewIds2.leftText and rightText, which do not match the
            // field names leftButton and rightButton.
            id = ViewIds2.leftText;
            Button leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) {
                break missingId;
            }

            id = ViewIds2.rightText;
            Button rightButton = ViewBindings.findChildViewById(rootView, id);
            if (rightButton == null) {
                break missingId;
            }

            // If the root is not a MaterialButtonToggleGroup, this cast throws a
            // ClassCastException after both buttons have been found.
            return new ToggleButtonGroupBinding((MaterialButtonToggleGroup) rootView, leftButton,
                    rightButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ToggleButtonGroupBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is always false for the inflater. A caller that passes true must also
        // pass a non-null parent, because addView is called on it without a check.
        View root = inflater.inflate(StringIds.toggleButtonGroup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
