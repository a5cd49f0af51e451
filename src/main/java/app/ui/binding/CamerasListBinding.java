/*
 * Wraps a view tree that must hold an expandable cameras list and an action button. bind checks
 * both by id before building the holder, and a missing one throws a NullPointerException that
 * names it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class CamerasListBinding {
    private final RelativeLayout rootView;

    public final ExpandableListView camerasList;

    public final Button chooseActionButton;

    private CamerasListBinding(RelativeLayout rootView, ExpandableListView camerasList,
            Button chooseActionButton) {
        this.rootView = rootView;
        this.camerasList = camerasList;
        this.chooseActionButton = chooseActionButton;
    }

    /**
     * Both views are required, and the list is checked first, so if both are absent the message
     * names cameras_list. The root is cast to RelativeLayout, so any other root type throws
     * ClassCastException.
     */
    public static CamerasListBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds2.cameras_list;
            ExpandableListView camerasList = ViewBindings.findChildViewById(rootView, id);
            if (camerasList != null) {
                id = ViewIds2.choose_action_button;
                Button chooseActionButton = ViewBindings.findChildViewById(rootView, id);
                if (chooseActionButton != null) {
                    return new CamerasListBinding((RelativeLayout) rootView, camerasList, chooseActionButton);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
