/*
 * Binds a group of five SettingsToggleItem permission rows (administration, archive, events, live,
 * PTZ) under a LinearLayout root. Instances come only from bind, which takes an already inflated
 * view that must contain these ids. bind resolves the rows in a fixed order, throws naming the
 * first missing one, and otherwise returns an immutable holder.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.zentarix.client.ViewIds2;
import com.zentarix.client.widget.SettingsToggleItem;

import androidx.viewbinding.ViewBindings;

public final class PermissionTogglesBinding {
    private final LinearLayout root;

    public final SettingsToggleItem administrationItem;

    public final SettingsToggleItem archiveItem;

    public final SettingsToggleItem eventsItem;

    public final SettingsToggleItem liveItem;

    public final SettingsToggleItem ptzItem;

    private PermissionTogglesBinding(
            @NonNull final LinearLayout rootView,
            @NonNull final SettingsToggleItem administrationItem,
            @NonNull final SettingsToggleItem archiveItem,
            @NonNull final SettingsToggleItem eventsItem,
            @NonNull final SettingsToggleItem liveItem,
            @NonNull final SettingsToggleItem ptzItem
            ) {
        this.root = rootView;
        this.administrationItem = administrationItem;
        this.archiveItem = archiveItem;
        this.eventsItem = eventsItem;
        this.liveItem = liveItem;
        this.ptzItem = ptzItem;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PermissionTogglesBinding bind(@NonNull final View rootView) {
        // Field names drop the itemPermission prefix of their ids; for example, administrationItem
        // comes from ViewIds2.itemPermissionAdministration.
        int id = ViewIds2.itemPermissionAdministration;
        SettingsToggleItem administrationItem = ViewBindings.findChildViewById(rootView, id);
        if (administrationItem != null) {
            id = ViewIds2.itemPermissionArchive;
            SettingsToggleItem archiveItem = ViewBindings.findChildViewById(rootView, id);
            if (archiveItem != null) {
                id = ViewIds2.itemPermissionEvents;
                SettingsToggleItem eventsItem = ViewBindings.findChildViewById(rootView, id);
                if (eventsItem != null) {
                    id = ViewIds2.itemPermissionLive;
                    SettingsToggleItem liveItem = ViewBindings.findChildViewById(rootView, id);
                    if (liveItem != null) {
                        // PTZ is looked up last, so its absence is reported only once the other
                        // four rows were all found.
                        id = ViewIds2.itemPermissionPtz;
                        SettingsToggleItem ptzItem = ViewBindings.findChildViewById(rootView, id);
                        if (ptzItem != null) {
                            // The root must be a LinearLayout; the cast runs only after all five
                            // rows are found.
                            return new PermissionTogglesBinding((LinearLayout) rootView, administrationItem, archiveItem, eventsItem, liveItem, ptzItem);
                        }
                    }
                }
            }
        }
        // getResourceName turns the id that failed into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
