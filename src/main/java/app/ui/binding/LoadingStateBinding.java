package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The loading state included by the state flippers: a frame with a progress indicator, nothing
 * looked up by id.
 */
public final class LoadingStateBinding {
    @NonNull
    private final FrameLayout rootView;

    private LoadingStateBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingStateBinding bind(@NonNull View rootView) {
        if (rootView != null) {
            return new LoadingStateBinding((FrameLayout) rootView);
        }
        throw new NullPointerException("rootView");
    }
}
