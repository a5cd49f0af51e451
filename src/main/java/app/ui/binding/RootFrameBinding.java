/*
 * Wraps a view as a FrameLayout with no child lookups. bind rejects null with a
 * NullPointerException whose message is rootView, and a root that is not a FrameLayout fails the
 * cast.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public final class RootFrameBinding {
    @NonNull
    private final FrameLayout rootView;

    private RootFrameBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static RootFrameBinding bind(@NonNull View rootView) {
        if (rootView != null) {
            return new RootFrameBinding((FrameLayout) rootView);
        }
        throw new NullPointerException("rootView");
    }
}
