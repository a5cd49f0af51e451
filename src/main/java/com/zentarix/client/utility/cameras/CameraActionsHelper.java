/*
 * Decides which camera actions to offer and supplies the labels and duration values that the
 * dialogs use. An action's id is its index in actionLabelIds, and getAvailableActions returns the
 * allowed ids in rising order. durationHoursOptions is indexed by the row picked in a duration
 * dialog. The checks build on each other: canWakeCamera rejects any camera that isCameraOffline
 * accepts, and both notification checks start from isEventsAvailable.
 */
package com.zentarix.client.utility.cameras;

import android.content.Context;
import android.content.res.Resources;

import com.zentarix.client.ResourceIds;
import com.zentarix.client.StyleIds;
import com.zentarix.client.utility.kt.CameraPermissionsKt;
import com.zentarix.sdk.network.data.v4.camera.AutoValue;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsUtil;
import com.zentarix.sdk.network.data.v5.user.NotificationState;
import com.zentarix.sdk.network.data.v5.user.UserExt;

import java.util.ArrayList;
import java.util.List;

import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;
import user.model.UserSlice;

public class CameraActionsHelper {
    /**
     * Positions must match getDurationLabels, which builds its labels in this order, because a
     * picked row index reads the hours straight from here. Callers turn 0, the permanent choice,
     * into a 0 ms duration.
     */
    public static final int[] durationHoursOptions = {
            0,   // permanently enabled/disabled
            1,   // 1 hour
            2,   // 2 hours
            8,   // 8 hours
            24,  // 1 day
            48,  // 2 days
    };

    @Deprecated
    public static boolean isNotificationsDisabledOrMuted(Server server, Camera camera, NotificationSettings ns, UserSlice user) {
        // Gates the notifications-on action: events must be available, settings present, and
        // either every channel off or alerts muted. A null ns makes this false.
        return isEventsAvailable(server, camera, user) && ns != null
                && (NotificationSettingsUtil.getAllNotificationChannelsTurnedOff(ns) ||
                    NotificationSettingsUtil.isAlertsMuted(ns));
    }

    private static boolean canReceiveNotifications(Server server, Camera camera, NotificationSettings ns, UserSlice user) {
        // Gates the notifications-off action: alerts not muted and at least one channel on. When
        // ns is null, both this and isNotificationsDisabledOrMuted are false, so neither
        // notification action is listed.
        return isEventsAvailable(server, camera, user) && ns != null &&
                !NotificationSettingsUtil.isAlertsMuted(ns) &&
                NotificationSettingsUtil.getAnyNotificationChannelTurnedOn(ns);
    }

    // Labels indexed by action id
    private static final List<Integer> actionLabelIds = new ArrayList<Integer>() {{
        // Index-based adds keep each label at its action id, the same ids that getAvailableActions
        // emits and onCameraActionSelected switches on.
        add(0, ResourceIds.actionPowerOff);
        add(1, ResourceIds.actionPowerOn);
        add(2, ResourceIds.actionNotificationsOff);
        add(3, ResourceIds.actionNotificationsOn);
        add(4, ResourceIds.actionCameraSettings);
        add(5, ResourceIds.actionCameraEvents);
        add(6, ResourceIds.actionCameraTariff);
    }};

    static List<CharSequence> getActionLabels(Context context) {
        List<CharSequence> labels = new ArrayList<>();
        for (Integer id : actionLabelIds) {
            // Returns every label, including unavailable actions, so callers pick entries by id.
            labels.add(context.getString(id));}
        return labels;
    }

    static List<Integer> getAvailableActions(Server server, Camera camera, NotificationSettings ns, UserSlice user) {
        // Ids are added in rising order, so the result is always sorted, and 4 (settings) is
        // always added. canWakeCamera requires isCameraOffline to be false, so 0 and 1 are never
        // both present. Action 6 needs a non-null user with plan management enabled.
        List<Integer> availableActions = new ArrayList<>();
        if (canWakeCamera(server, camera)) {
            availableActions.add(0);
        }
        if (isCameraOffline(server, camera)) {
            availableActions.add(1);
        }
        if (canReceiveNotifications(server, camera, ns, user)) {
            availableActions.add(2);
        }
        if (isNotificationsDisabledOrMuted(server, camera, ns, user)) {
            availableActions.add(3);
        }
        availableActions.add(4);
        boolean hasEventsPermission = CameraPermissionsKt.hasPermissions(camera, CameraPermissionTypes.EVENTS);
        // Needs a paid camera and either ownership or the events permission. Unlike
        // isEventsAvailable, it ignores server online state and the user's notification state.
        if ((server.isOwner() || hasEventsPermission) && camera.isPaid()) {
            availableActions.add(5);
        }
        if (user != null && user.isPlanManagerEnabled()) {
            availableActions.add(6);
        }
        return availableActions;
    }

    public static String[] getDurationLabels(Context context) {
        String[] labels = new String[durationHoursOptions.length];
        Resources resources = context.getResources();
        for (int i = 0; i < durationHoursOptions.length; i++) {
            int duration = durationHoursOptions[i];
            // 0 gets the permanent label; other values use the hours plural, so 8 yields the
            // plural form for 8.
            labels[i] = (duration == 0)
                    ? resources.getString(ResourceIds.durationPermanent)
                    : resources.getQuantityString(StyleIds.hours, duration, duration);
        }
        return labels;
    }

    private static boolean isServerSupported(Server server) {
        return true;
    }

    public static boolean isCameraOffline(Server server, Camera camera) {
        // True for an owner's paid camera on a server that is connected or imitating offline, when
        // the camera is connected but not online, or disconnected and imitating offline.
        return server.isOwner() &&
                (server.isConnected() || server.isImitatingOffline()) &&
                isServerSupported(server) &&
                camera.isPaid() &&
                ((camera.isConnected() && !camera.isOnline()) || (!camera.isConnected() && camera.isImitatingOffline()));
    }

    public static boolean canUseNotificationActions(Server server, Camera camera, UserSlice user) {
        return server.isOwner() && camera.isPaid() &&
                (canWakeCamera(server, camera)
                || isCameraOffline(server, camera)
                || isEventsAvailable(server, camera, user));
    }

    public static boolean canWakeCamera(Server server, Camera camera) {
        // The camera clause reduces to connected or not imitating offline. Example: a paid,
        // connected, not-online camera on an owner's connected server counts as offline. This
        // check then returns false, so the menu offers id 1 rather than id 0.
        return  !isCameraOffline(server, camera) &&
                server.isOwner() &&
                server.isConnected() &&
                isServerSupported(server) &&
                camera.isPaid() &&
                ((!camera.isConnected() && !camera.isImitatingOffline()) || camera.isConnected()) &&
                !camera.isTemporaryOffline() &&
                (camera.isOnline() || camera.getOnlineMode() != AutoValue.OFF);
    }

    @Deprecated
    public static boolean isEventsAvailable(Server server, Camera camera, UserSlice user) {
        // A null user is not treated as having cloud notifications off; only a TurnedOff state
        // blocks events. This check uses server online state, not connection.
        final boolean cloudNotificationsTurnedOff = (user != null) && (UserExt.getNotificationState(user) instanceof NotificationState.TurnedOff);
        return !cloudNotificationsTurnedOff && (server.isOwner() || CameraPermissionsKt.hasPermissions(camera, CameraPermissionTypes.EVENTS)) && server.isOnline() && camera.isPaid();
    }
}
