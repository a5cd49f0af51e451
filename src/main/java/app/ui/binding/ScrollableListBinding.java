/*
 * Binds a layout whose ScrollView root holds a single SimpleUiList, exposed as list. bind finds
 * that one child by the signUpForm id and throws, naming it, when it is absent. inflate creates
 * the tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.simpleui.SimpleUiList;

import androidx.viewbinding.ViewBindings;

public final class ScrollableListBinding {
    private final ScrollView root;

    public final SimpleUiList list;

    private ScrollableListBinding(
            @NonNull final ScrollView rootView,
            @NonNull final SimpleUiList signUpForm
            ) {
        this.root = rootView;
        // The constructor parameter is named signUpForm after the id it is looked up by, but it is
        // stored in the field list.
        this.list = signUpForm;
    }

    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ScrollableListBinding bind(@NonNull final View rootView) {
        int id = ViewIds2.signUpForm;
        SimpleUiList list = ViewBindings.findChildViewById(rootView, id);
        if (list != null) {
            // The ScrollView cast happens only after the list is found, so a missing list is
            // reported before a wrong root type.
            return new ScrollableListBinding((ScrollView) rootView, list);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ScrollableListBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                                @Nullable final ViewGroup parent, final boolean attachToParent) {
        View root = layoutInflater.inflate(StringIds.scrollableListLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
