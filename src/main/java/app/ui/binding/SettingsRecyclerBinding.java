/*
 * Binds a LinearLayout root that holds one required SettingsRecycler. inflate builds
 * StringIds.settings_recycler, optionally attaches it to a parent, and passes the root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.osd.SettingsRecycler;

import androidx.viewbinding.ViewBindings;

public final class SettingsRecyclerBinding {
    private final LinearLayout rootView;

    public final SettingsRecycler settingsRecycler;

    private SettingsRecyclerBinding(LinearLayout rootView,
            SettingsRecycler settingsRecycler) {
        this.rootView = rootView;
        this.settingsRecycler = settingsRecycler;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SettingsRecyclerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingsRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only; attaching is done below and needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(StringIds.settings_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With a single view, the chain is one check. A null lookup breaks out of the labeled block to
     * the throw with id still set to settings_recycler; otherwise the holder is returned at once.
     */
    public static SettingsRecyclerBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds2.settings_recycler;
            SettingsRecycler settingsRecycler = ViewBindings.findChildViewById(rootView, id);
            if (settingsRecycler == null) {
                break missingId;
            }

            // A root of any type other than LinearLayout fails this cast with ClassCastException.
            return new SettingsRecyclerBinding((LinearLayout) rootView, settingsRecycler);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
