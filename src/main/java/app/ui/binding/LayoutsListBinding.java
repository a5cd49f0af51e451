/*
 * Wraps a layout whose root is the ListView itself, and exposes that view both as the root and as
 * layoutsList.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ListView;

public final class LayoutsListBinding {
    private final ListView rootView;

    public final ListView layoutsList;

    private LayoutsListBinding(ListView rootView, ListView layoutsList) {
        this.rootView = rootView;
        this.layoutsList = layoutsList;
    }

    /**
     * No lookup by id is done. A null root throws a NullPointerException, and a root that is not a
     * ListView fails the cast.
     */
    public static LayoutsListBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ListView layoutsList = (ListView) rootView;
        return new LayoutsListBinding((ListView) rootView, layoutsList);
    }
}
