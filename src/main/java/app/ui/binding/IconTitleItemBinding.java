/*
 * Binds a FrameLayout-rooted item layout made of an icon and two text lines. inflate creates the
 * view from StringIds.iconTitleItem, optionally adds it to a parent, and passes it to bind. bind
 * returns a binding only when all three children are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import androidx.viewbinding.ViewBindings;

public final class IconTitleItemBinding {
    private final FrameLayout rootView;

    public final ImageView icon;

    public final TextView subtitle;

    public final TextView title;

    private IconTitleItemBinding(FrameLayout rootView, ImageView icon, TextView subtitle,
            TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.subtitle = subtitle;
        this.title = title;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passing the parent to the inflater with attachment off still gives the root parent-derived
     * layout params. addView then attaches it only when attachToParent asks for it.
     */
    public static IconTitleItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View view = inflater.inflate(StringIds.iconTitleItem, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The lookup order is icon, subtitle, title. If the icon is found but both text views are
     * absent, only subtitleTextView is named in the exception. Because bind casts the root to
     * FrameLayout, a root of any other type fails with ClassCastException even when all children
     * exist.
     */
    public static IconTitleItemBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds2.subtitleTextView;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = ViewIds2.titleTextView;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new IconTitleItemBinding((FrameLayout) rootView, icon, subtitle, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
