/*
 * Binds six SettingsToggleItem views under a LinearLayout root, all of them required. Callers
 * either inflate StringIds.notification_settings, with or without a parent, or pass an existing
 * root to bind. bind looks up each toggle by id and throws a NullPointerException naming the first
 * missing one. The constructor stores the toggles in final fields, through which callers reach
 * each one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.widget.SettingsToggleItem;

import androidx.viewbinding.ViewBindings;

public final class NotificationSettingsBinding {
    private final LinearLayout rootView;

    public final SettingsToggleItem doorbellToggle;

    public final SettingsToggleItem emailToggle;

    public final SettingsToggleItem motionToggle;

    public final SettingsToggleItem onlineToggle;

    public final SettingsToggleItem pushToggle;

    public final SettingsToggleItem soundToggle;

    /**
     * All six toggle arguments share one type, so a swapped pair compiles and silently binds the
     * wrong toggle. Keep this order the same as the call in bind.
     */
    private NotificationSettingsBinding(LinearLayout rootView,
            SettingsToggleItem doorbellToggle, SettingsToggleItem emailToggle,
            SettingsToggleItem motionToggle, SettingsToggleItem onlineToggle,
            SettingsToggleItem pushToggle, SettingsToggleItem soundToggle) {
        this.rootView = rootView;
        this.doorbellToggle = doorbellToggle;
        this.emailToggle = emailToggle;
        this.motionToggle = motionToggle;
        this.onlineToggle = onlineToggle;
        this.pushToggle = pushToggle;
        this.soundToggle = soundToggle;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NotificationSettingsBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from one and stays unattached until the
        // caller adds it.
        return inflate(inflater, null, false);
    }

    public static NotificationSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only; attachment is done separately below and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(StringIds.notification_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookup order is doorbell, email, motion, online, push, then sound. For example, with
     * only motion_toggle and sound_toggle missing, the message names motion_toggle.
     */
    public static NotificationSettingsBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds2.doorbell_toggle;
            SettingsToggleItem doorbellToggle = ViewBindings.findChildViewById(rootView, id);
            if (doorbellToggle != null) {
                id = ViewIds2.email_toggle;
                SettingsToggleItem emailToggle = ViewBindings.findChildViewById(rootView, id);
                if (emailToggle != null) {
                    id = ViewIds2.motion_toggle;
                    SettingsToggleItem motionToggle = ViewBindings.findChildViewById(rootView, id);
                    if (motionToggle != null) {
                        id = ViewIds2.online_toggle;
                        SettingsToggleItem onlineToggle = ViewBindings.findChildViewById(rootView, id);
                        if (onlineToggle != null) {
                            id = ViewIds2.push_toggle;
                            SettingsToggleItem pushToggle = ViewBindings.findChildViewById(rootView, id);
                            if (pushToggle != null) {
                                id = ViewIds2.sound_toggle;
                                SettingsToggleItem soundToggle = ViewBindings.findChildViewById(rootView, id);
                                if (soundToggle != null) {
                                    // Requires a LinearLayout root, and any other type throws
                                    // ClassCastException.
                                    return new NotificationSettingsBinding((LinearLayout) rootView, doorbellToggle, emailToggle, motionToggle, onlineToggle, pushToggle, soundToggle);
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
