package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

/**
 * Holder for the views of the cloud info layout.
 */
public final class CloudInfoBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView cloudId;

    @NonNull
    public final TextView cloudName;

    @NonNull
    public final TextView cloudUrl;

    /**
     * Private, so only bind constructs it, after confirming all three TextViews exist. All three
     * arguments share a type, so the compiler cannot catch a swap at the call site.
     */
    private CloudInfoBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView cloudId,
            @NonNull TextView cloudName,
            @NonNull TextView cloudUrl) {
        this.rootView = rootView;
        this.cloudId = cloudId;
        this.cloudName = cloudName;
        this.cloudUrl = cloudUrl;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate the layout this binding relates to and bind it.
     * <p>
     * If {@code attachToRoot} is {@code true}, the inflated layout will be attached
     * to {@code root} as a child.
     *
     * @param inflater The layout inflater
     * @param root The view group to attach to if {@code attachToRoot} is {@code true}
     * @param attachToRoot Whether to attach inflated layout to {@code root}
     */
    @NonNull
    public static CloudInfoBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Inflated unattached; a non-null root only supplies layout parameters. Attaching is done
        // by addView below, which needs a non-null root when attachToRoot is true.
        View view = inflater.inflate(com.zentarix.client.StringIds.cloudInfo, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    /**
     * Bind the binding ({@link CloudInfoBinding}) to an already inflated view hierarchy.
     *
     * @param rootView The root of the view hierarchy being bound
     * @throws NullPointerException if required view is missing
     */
    @NonNull
    public static CloudInfoBinding bind(@NonNull View rootView) {
        int id;
        // id keeps the latest ID looked up, so after a break it names the first missing TextView.
        // The checks run in the order cloudId, cloudName, cloudUrl.
        missingId: {
            id = com.zentarix.client.ViewIds2.cloudId;
            TextView cloudId = ViewBindings.findChildViewById(rootView, id);
            if (cloudId == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.cloudName;
            TextView cloudName = ViewBindings.findChildViewById(rootView, id);
            if (cloudName == null) {
                break missingId;
            }
            id = com.zentarix.client.ViewIds2.cloudUrl;
            TextView cloudUrl = ViewBindings.findChildViewById(rootView, id);
            if (cloudUrl == null) {
                break missingId;
            }
            // Casting the root throws ClassCastException if the layout root is not a LinearLayout.
            return new CloudInfoBinding((LinearLayout) rootView, cloudId, cloudName, cloudUrl);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
