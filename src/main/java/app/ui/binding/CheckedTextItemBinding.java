/*
 * Wraps a layout whose root is itself the single CheckedTextView, and exposes that one view both
 * as the root and as text.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.zentarix.client.StringIds;

public final class CheckedTextItemBinding {
    private final CheckedTextView rootView;

    public final CheckedTextView text;

    private CheckedTextItemBinding(CheckedTextView rootView, CheckedTextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    public CheckedTextView getRoot() {
        return rootView;
    }

    public static CheckedTextItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is given only so the inflater can take layout params from it; attachment
        // happens separately below and needs a non-null parent.
        View root = inflater.inflate(StringIds.checked_text_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No child lookup is done, because the root view is the text view. A null root throws a
     * NullPointerException with the message rootView, and a root of another type fails the cast
     * with ClassCastException.
     */
    public static CheckedTextItemBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        CheckedTextView text = (CheckedTextView) rootView;
        return new CheckedTextItemBinding((CheckedTextView) rootView, text);
    }
}
