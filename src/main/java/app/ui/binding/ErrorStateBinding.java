/*
 * Binds an existing error-state view tree, looking up its description, image, retry button and
 * title by id and returning them with the ConstraintLayout root. There is no inflate here, so the
 * caller supplies an already inflated view. Lookups run in a fixed order, and the first missing
 * one aborts with an exception that names its id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zentarix.client.ViewIds2;

public final class ErrorStateBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView description;

    @NonNull
    public final ImageView image;

    @NonNull
    public final Button retryButton;

    @NonNull
    public final TextView title;

    private ErrorStateBinding(@NonNull ConstraintLayout rootView, @NonNull TextView description, @NonNull ImageView image, @NonNull Button retryButton, @NonNull TextView title) {
        this.rootView = rootView;
        this.description = description;
        this.image = image;
        this.retryButton = retryButton;
        this.title = title;
    }

    @NonNull
    public static ErrorStateBinding bind(@NonNull View rootView) {
        int i = ViewIds2.description;
        TextView description = ViewBindings.findChildViewById(rootView, i);
        if (description != null) {
            i = ViewIds2.image;
            ImageView image = ViewBindings.findChildViewById(rootView, i);
            if (image != null) {
                i = ViewIds2.retry_button;
                Button retryButton = ViewBindings.findChildViewById(rootView, i);
                if (retryButton != null) {
                    i = ViewIds2.title;
                    TextView title = ViewBindings.findChildViewById(rootView, i);
                    if (title != null) {
                        // The cast to ConstraintLayout happens only after all four children are
                        // found. A root of another type therefore fails with ClassCastException
                        // rather than with the missing-view message.
                        return new ErrorStateBinding((ConstraintLayout) rootView, description, image, retryButton, title);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
