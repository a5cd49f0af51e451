/*
 * Binds a LinearLayout-rooted update-status layout containing a ViewFlipper and four included
 * state layouts: error, loading, up to date and update available. Each included view is found by
 * id and wrapped by its own binding type (ErrorStateBinding, LoadingStateBinding,
 * EmptyStateBinding, UpdateInfoBinding) before being stored, so callers reach the inner views
 * through these nested bindings. inflate, with or without a parent, creates the view from
 * StringIds.updateStatus and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import androidx.viewbinding.ViewBindings;

public final class UpdateStatusBinding {
    private final LinearLayout rootView;

    public final ViewFlipper contentFlipper;

    public final ErrorStateBinding errorState;

    public final LoadingStateBinding loadingState;

    public final EmptyStateBinding upToDateState;

    public final UpdateInfoBinding updateAvailableState;

    private UpdateStatusBinding(LinearLayout rootView, ViewFlipper contentFlipper,
            ErrorStateBinding errorState, LoadingStateBinding loadingState,
            EmptyStateBinding upToDateState, UpdateInfoBinding updateAvailableState) {
        this.rootView = rootView;
        this.contentFlipper = contentFlipper;
        this.errorState = errorState;
        this.loadingState = loadingState;
        this.upToDateState = upToDateState;
        this.updateAvailableState = updateAvailableState;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and no attachment, so the root takes no layout params from a
     * parent.
     */
    public static UpdateStatusBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UpdateStatusBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(StringIds.updateStatus, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The flipper is checked first, then each state in this order: error, loading, up to date,
     * update available. Each nested bind runs right after its view is found. So when a later state
     * view turns out to be absent, the earlier nested binds have already run, and the exception
     * names that later id.
     */
    public static UpdateStatusBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.contentFlipper;
            ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
            if (contentFlipper == null) {
                break missingId;
            }

            id = ViewIds2.errorState;
            View errorStateView = ViewBindings.findChildViewById(rootView, id);
            if (errorStateView == null) {
                break missingId;
            }
            ErrorStateBinding errorState = ErrorStateBinding.bind(errorStateView);

            id = ViewIds2.loadingState;
            View loadingStateView = ViewBindings.findChildViewById(rootView, id);
            if (loadingStateView == null) {
                break missingId;
            }
            LoadingStateBinding loadingState = LoadingStateBinding.bind(loadingStateView);

            id = ViewIds2.upToDateState;
            View upToDateStateView = ViewBindings.findChildViewById(rootView, id);
            if (upToDateStateView == null) {
                break missingId;
            }
            EmptyStateBinding upToDateState = EmptyStateBinding.bind(upToDateStateView);

            id = ViewIds2.updateAvailableState;
            View updateAvailableStateView = ViewBindings.findChildViewById(rootView, id);
            if (updateAvailableStateView == null) {
                break missingId;
            }
            UpdateInfoBinding updateAvailableState = UpdateInfoBinding.bind(updateAvailableStateView);

            return new UpdateStatusBinding((LinearLayout) rootView, contentFlipper, errorState,
                loadingState, upToDateState, updateAvailableState);
        }
        // id holds the id of the failed lookup. For an absent loadingState view, for example, the
        // message ends with the resource name for ViewIds2.loadingState.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
