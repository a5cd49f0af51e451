/*
 * Wraps a layout whose root is the TextView itself, and exposes that view as title.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

public final class TitleTextBinding {
    private final TextView rootView;

    public final TextView title;

    private TitleTextBinding(TextView rootView, TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    /**
     * A null root throws a NullPointerException, and a root that is not a TextView fails the cast.
     */
    public static TitleTextBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        TextView title = (TextView) rootView;
        return new TitleTextBinding((TextView) rootView, title);
    }
}
