/*
 * Binds a FrameLayout-rooted layout holding one TextView. inflate creates it from
 * StringIds.simpleText and optionally attaches it. bind looks up the text view by id and either
 * returns a binding or throws with the id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import androidx.viewbinding.ViewBindings;

public final class SimpleTextBinding {
    private final FrameLayout rootView;

    public final TextView text;

    private SimpleTextBinding(FrameLayout rootView, TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The inflater is given false for attachment, so only layout params come from the parent.
     * addView then attaches the view on request, which needs the parent to be non-null.
     */
    public static SimpleTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View view = inflater.inflate(StringIds.simpleText, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static SimpleTextBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // The cast requires the root to be a FrameLayout; any other root type throws
            // ClassCastException here.
            return new SimpleTextBinding((FrameLayout) rootView, text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
