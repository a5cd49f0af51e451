/*
 * Binds a LinearLayout-rooted layout that holds a single hint TextView. inflate builds it from
 * StringIds.hiddenCameras, and bind resolves the hint by id, so a returned binding always has both
 * its root and its hint set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import androidx.viewbinding.ViewBindings;

public final class HiddenCamerasBinding {
    private final LinearLayout rootView;

    public final TextView hiddenCamerasHint;

    private HiddenCamerasBinding(LinearLayout rootView, TextView hiddenCamerasHint) {
        this.rootView = rootView;
        this.hiddenCamerasHint = hiddenCamerasHint;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The inflater never attaches the view itself; attaching happens through addView only when
     * attachToParent is true, which needs a non-null parent.
     */
    public static HiddenCamerasBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View view = inflater.inflate(StringIds.hiddenCameras, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static HiddenCamerasBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            // The id looked up is hiddenCamerasHintText. When it is absent, the exception names
            // this resource and no binding is returned.
            id = ViewIds2.hiddenCamerasHintText;
            TextView hiddenCamerasHint = ViewBindings.findChildViewById(rootView, id);
            if (hiddenCamerasHint == null) {
                break missingId;
            }

            return new HiddenCamerasBinding((LinearLayout) rootView, hiddenCamerasHint);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
