package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

/**
 * Holder for the views of the web view layout.
 */
public final class WebViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ViewFlipper contentFlipper;

    @NonNull
    public final LoadingStateBinding loadingState;

    @NonNull
    public final WebView webView;

    private WebViewBinding(
            @NonNull LinearLayout rootView,
            @NonNull ViewFlipper contentFlipper,
            @NonNull LoadingStateBinding loadingState,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.contentFlipper = contentFlipper;
        this.loadingState = loadingState;
        this.webView = webView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate the layout this binding relates to and bind it, without attaching it.
     */
    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the result has no parent and no layout
        // parameters taken from one.
        return inflate(inflater, null, false);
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
    public static WebViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Always inflated unattached; a non-null root only supplies layout parameters. A null root
        // with attachToRoot true throws NullPointerException from addView.
        View view = inflater.inflate(com.zentarix.client.StringIds.webView, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    /**
     * Bind the binding ({@link WebViewBinding}) to an already inflated view hierarchy.
     *
     * @param rootView The root of the view hierarchy being bound
     * @throws NullPointerException if required view is missing
     */
    @NonNull
    public static WebViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = com.zentarix.client.ViewIds2.contentFlipper;
            ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
            if (contentFlipper == null) {
                break missingId;
            }
            // Only the root of the included loading state is looked up here.
            // LoadingStateBinding.bind resolves that part's own children from it.
            View viewLoadingState = rootView;
            id = com.zentarix.client.ViewIds2.loadingState;
            View viewLoadingState1 = ViewBindings.findChildViewById(viewLoadingState, id);
            if (viewLoadingState1 == null) {
                break missingId;
            }
            // The nested binding is built before webView is looked up, so anything it raises
            // surfaces before a missing webView could be reported.
            LoadingStateBinding loadingState = LoadingStateBinding.bind(viewLoadingState1);
            id = com.zentarix.client.ViewIds2.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }
            // The root is cast to LinearLayout only after all lookups succeed; a root of another
            // type fails with ClassCastException here.
            return new WebViewBinding((LinearLayout) rootView, contentFlipper, loadingState, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
