/*
 * Wraps a layout whose root is a LinearLayout holding one required button, exposing the root as
 * emptyGroup and the button as moveBackButton.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.zentarix.client.ViewIds2;

public final class EmptyGroupBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout emptyGroup;

    @NonNull
    public final Button moveBackButton;

    private EmptyGroupBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout emptyGroup, @NonNull Button moveBackButton) {
        this.rootView = rootView;
        this.emptyGroup = emptyGroup;
        this.moveBackButton = moveBackButton;
    }

    @NonNull
    public static EmptyGroupBinding bind(@NonNull View rootView) {
        // The root is cast before any lookup, so a root of another type fails with
        // ClassCastException. emptyGroup and rootView end up as the same object.
        LinearLayout emptyGroup = (LinearLayout) rootView;
        int i = ViewIds2.move_back_button;
        Button moveBackButton = ViewBindings.findChildViewById(rootView, i);
        if (moveBackButton != null) {
            return new EmptyGroupBinding(emptyGroup, emptyGroup, moveBackButton);
        }
        // Reached only when move_back_button is absent under the root.
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
