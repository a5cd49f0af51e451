/*
 * Builds the camera action menus, duration pickers, confirmation and error dialogs, and result
 * snackbars for power and notification changes. showCameraActionsDialog lists only the action ids
 * that CameraActionsHelper allows. The tapped row is then mapped back to an id, which either opens
 * another screen or goes through powerCamera into togglePower. togglePower turns a feature on at
 * once, but turning it off first shows a duration picker; the picked row index selects an entry of
 * durationHoursOptions before CameraRequestView is called. Mode 0 means power and 1 means
 * notifications throughout. showCommandDialog runs the same duration step for batch CameraCommand
 * objects.
 */
package com.zentarix.client.utility.cameras;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StyleIds;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.ui.events.EventsStandaloneActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.CameraContextManager;
import com.zentarix.client.utility.LocalizedStrings;
import com.zentarix.client.utility.NoSwipeDismissBehavior;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.camera.CameraId;
import app.devices.Camera2;
import dialog.AlertDialogBuilder;
import locator.ServiceLocator;
import logging.Logger;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;
import user.model.UserSlice;
import app.weblinks.WebLinkBuilder;

public class CameraActionDialogs {
    private static final Logger log = (Logger) ServiceLocator.get(Logger.class);

    /**
     * Mode 0 takes the power plural from the platform resources. Every other mode, not only 1,
     * takes the notifications plural through LocalizedStrings. The count both chooses the plural
     * form and fills its format argument.
     */
    public static String getCameraCountText(Context context, int mode, int count) {
        return (mode == 0)
                ? context.getResources().getQuantityString(StyleIds.cameraCountPower, count, count)
                : LocalizedStrings.getQuantityString(context, StyleIds.cameraCountNotifications, count, count);
    }

    /**
     * which is a row index in the filtered dialog list, not an action id, so it is first used to
     * look up the id in actions. Ids 0 to 3 follow the label order in CameraActionsHelper: power
     * off, power on, notifications off, notifications on. For example, with actions [1, 4, 5] a
     * tap on row 0 yields id 1 and powers the camera on. The dialog argument is not used.
     */
    private static void onCameraActionSelected(List actions,
                                               BaseActivity activity,
                                               CameraRequestView camerasView,
                                               Server server,
                                               Camera camera,
                                               CameraContextManager cameraContextManager,
                                               CamerasProvider camerasProvider,
                                               DialogInterface dialog,
                                               int which) {
        // An index outside the list is only logged instead of reading past the end of actions.
        if (which >= 0 && which < actions.size()) {
            switch ((Integer) actions.get(which)) {
                case 0:
                    powerCamera(activity, camerasView, 0, false, server, camera);
                    break;
                case 1:
                    powerCamera(activity, camerasView, 0, true, server, camera);
                    break;
                case 2:
                    powerCamera(activity, camerasView, 1, false, server, camera);
                    break;
                case 3:
                    powerCamera(activity, camerasView, 1, true, server, camera);
                    break;
                case 4:
                    // The settings screen receives one id built from the server and camera ids by
                    // CameraId.format.
                    CameraSettingsController.open(
                        activity,
                        CameraId.format(server.getId(), camera.getId()),
                        CameraActionDialogs.class,
                        cameraContextManager,
                        camerasProvider);
                    break;
                case 5:
                    activity.startActivity(EventsStandaloneActivity.newIntent(activity, server.getId(), camera.getId()));
                    break;
                case 6:
                    openCameraTariff(activity, server, camera);
                    break;
                default:
                    log.warn("unknown camera action: " + actions.get(which));
                    break;
            }
        } else {
            log.warn("unknown selected camera action: " + which + "! available actions count: " + actions.size());
        }
    }

    /**
     * Creates a new timed command of the same kind carrying the picked duration, then passes it on
     * to the unsupported-cameras step. Any timed command that is not a TimedPowerCommand becomes a
     * notifications command. For example, which 3 picks 8 hours, giving 28,800,000 ms, while which
     * 0 gives 0 ms, the permanent choice.
     */
    private static void applyDurationToCommand(CameraCommand command, CameraCommandView callback, Collection unsupportedCameras, DialogInterface dialog, int which) {
        final long duration = TimeUnit.HOURS.toMillis(CameraActionsHelper.durationHoursOptions[which]);
        CameraCommand actionWithTimeRequired = (command instanceof CameraCommand.TimedCommand.TimedPowerCommand)
                ? new CameraCommand.TimedCommand.TimedPowerCommand(command.getCameras(), duration)
                : new CameraCommand.TimedCommand.TimedNotificationsCommand(command.getCameras(), duration);
        callback.showUnsupportedCameras(actionWithTimeRequired, unsupportedCameras);
    }

    private static void onPowerDurationSelected(int mode,
                                                CameraRequestView camerasView,
                                                Server server,
                                                Camera camera,
                                                DialogInterface dialog,
                                                int which) {
        // Only the turn-off picker in togglePower leads here, so enable is always false. which
        // indexes the same array the labels were built from, so row order and hour values stay in
        // step.
        long duration = TimeUnit.HOURS.toMillis(CameraActionsHelper.durationHoursOptions[which]);
        switch (mode) {
            case 0:
                camerasView.setPower(false, duration, server, camera, null);
                break;
            case 1:
                camerasView.setNotifications(false, duration, server, camera, null);
                break;
            default:
                log.warn("wrong mode: " + mode);
                break;
        }
    }

    /**
     * A failure sentence appears when any camera failed. The count sentence appears only when some
     * cameras are unsupported, and it counts failed plus unsupported. For example, 2 failed and 3
     * unsupported give the failure text, a space, and the count text for 5. 2 failed and none
     * unsupported give only the failure text, and 0 and 0 give an empty string.
     */
    public static String buildFailureSummary(Context context, int mode, int failedCount, int unsupportedCount) {
        StringBuilder result = new StringBuilder();
        if (failedCount > 0) {
            result.append(context.getString(ResourceIds.requestFailed));
        }
        if (unsupportedCount > 0) {
            if (result.length() != 0) {
                result.append(" ");
            }
            result.append(getCameraCountText(context, mode, unsupportedCount + failedCount));
        }
        return result.toString();
    }

    private static void openCameraTariff(Activity activity, Server server, Camera camera) {
        // Builds a one-entry map from the server id to a one-element list holding the camera id as
        // a string, the shape handed to withCameras.
        final Map cameras = MapUtilsKt.mapOf(server.getId(), ListUtilsKt.listOf(String.valueOf(camera.getId())));
        final String url = new WebLinkBuilder(activity, "my-tariff")
                .withAction("configure", WebLinkBuilder.AnalyticsEvent.CameraConfigure)
                .withCameras(cameras)
                .build()
                .toString();
        // The link is opened with a generic ACTION_VIEW intent, so the system chooses which app
        // handles it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showCameraActionsDialog(final BaseActivity activity,
                                               final CameraRequestView camerasView,
                                               final Server server,
                                               final Camera camera,
                                               final NotificationSettings ns,
                                               final CameraContextManager cameraContextManager,
                                               final CamerasProvider camerasProvider,
                                               final UserSlice user) {
        // items is indexed by action id, and actions holds the allowed ids in rising order.
        // actionItems therefore lines up row for row with actions, and that alignment lets
        // onCameraActionSelected turn a row index back into an id.
        final List<CharSequence> items = CameraActionsHelper.getActionLabels(activity);
        final List actions = CameraActionsHelper.getAvailableActions(server, camera, ns, user);
        final List<CharSequence> actionItems = new ArrayList<>();
        for (Integer i : (List<Integer>) actions) {
            actionItems.add(items.get(i));
        }
        final AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        // The negative button has a null listener, so Cancel only closes the dialog.
        builder
                .setTitle(camera.getName())
                .setItems(actionItems.toArray(new CharSequence[0]), (dialog1, which) -> onCameraActionSelected(actions, activity, camerasView, server, camera, cameraContextManager, camerasProvider, dialog1, which))
                .setNegativeButton(ResourceIds.cancel, null)
                .show();
    }

    /**
     * @param isOn toggled to true or false
     * @param camerasAffected affected cameras count (no Snackbar if zero)
     */
    public static void showCamerasAffectedSnackbar(
            final View rootView,
            final int mode,
            final boolean isOn,
            final int camerasAffected)
    {
        // Nothing is shown for a zero or negative count.
        if (camerasAffected > 0) {
            Resources resources = rootView.getResources();
            String messageText;
            // Mode picks the power or notifications plural, and isOn picks the on or off wording.
            // Any other mode throws, whereas the other mode switches here only log.
            switch (mode) {
                case 0:
                    messageText = resources.getQuantityString(isOn
                            ? StyleIds.powerOnAffected
                            : StyleIds.powerOffAffected, camerasAffected, camerasAffected);
                    break;
                case 1:
                    messageText = resources.getQuantityString(isOn
                            ? StyleIds.notificationsOnAffected
                            : StyleIds.notificationsOffAffected, camerasAffected, camerasAffected);
                    break;
                default:
                    throw new RuntimeException("Unknown camera param mode");
            }
            // A positive duration passed to Snackbar.make is read as milliseconds, so the message
            // stays for 4 seconds. Its behavior is taken from NoSwipeDismissBehavior.
            Snackbar
                    .make(rootView, messageText, 4000)
                    .setBehavior(NoSwipeDismissBehavior.INSTANCE.getBehavior())
                    .show();
        }
    }

    /**
     * Untimed commands skip the picker and go straight to the unsupported-cameras step. Timed
     * commands first get a duration picker, titled with a plural built from the camera count. A
     * command of neither kind shows nothing.
     */
    public static void showCommandDialog(Context context,
                                  CameraCommandView callback,
                                  CameraCommand command,
                                  Collection<Camera2> unsupportedCameras) {
        if (command instanceof CameraCommand.UntimedCommand) {
            callback.showUnsupportedCameras(command, unsupportedCameras);
        } else if (command instanceof CameraCommand.TimedCommand) {
            final int camerasCount = command.getCameras().size();
            final String titleFormat = context.getResources().getQuantityString(
                    (command instanceof CameraCommand.TimedCommand.TimedPowerCommand) ? StyleIds.timedPowerTitle : StyleIds.timedNotificationsTitle,
                    camerasCount,
                    camerasCount
            );
            final AlertDialogBuilder builder = new AlertDialogBuilder(context);
            // Choosing a row rebuilds the command in applyDurationToCommand. Cancel drops the
            // command without calling the callback.
            builder
                    .setTitle(titleFormat)
                    .setItems(CameraActionsHelper.getDurationLabels(context), (dialogInstance, which) -> applyDurationToCommand(command, callback, unsupportedCameras, dialogInstance, which))
                    .setNegativeButton(ResourceIds.cancel, null)
                    .show();
        }
    }

    /**
     * Turning on happens at once, with duration 0 and no listener. Turning power off first checks
     * canWakeCamera. If that check fails, onPowerNotSupported runs, an informational dialog
     * explains why, and no request is made. Otherwise a duration picker is shown, and both its
     * Cancel button and a cancel by back press or outside tap run onCancelDialog. Turning
     * notifications off skips the wake check.
     */
    public static void togglePower(Context context,
                                   CameraRequestView camerasView,
                                   int mode,
                                   boolean enable,
                                   Server server,
                                   Camera camera,
                                   Runnable onPowerNotSupported,
                                   Runnable onCancelDialog) {
        if (enable) {
            switch (mode) {
                case 0:
                    camerasView.setPower(true, 0, server, camera, null);
                    break;
                case 1:
                    camerasView.setNotifications(true, 0, server, camera, null);
                    break;
                default:
                    log.warn("wrong mode: " + mode);
                    break;
            }
        } else {
            if (mode == 0 && !CameraActionsHelper.canWakeCamera(server, camera)) {
                if (onPowerNotSupported != null) {
                    onPowerNotSupported.run();
                }
                // Embedded servers get their own wording. The null checks let a missing server or
                // server info fall back to the general message.
                final String message = (server != null && server.getServerInfo() != null && server.getServerInfo().isEmbedded())
                        ? context.getString(ResourceIds.powerOffNotSupportedEmbedded)
                        : LocalizedStrings.getString(ResourceIds.powerOffNotSupported, context);
                final AlertDialogBuilder builder = new AlertDialogBuilder(context);
                builder
                        .setTitle(ResourceIds.powerOffNotSupportedTitle)
                        .setMessage(message)
                        .setPositiveButton(ResourceIds.ok, null)
                        .show();
            } else {
                Resources resources = context.getResources();
                String title;
                switch (mode) {
                    case 0:
                        title = resources.getString(ResourceIds.actionPowerOff);
                        break;
                    case 1:
                        title = resources.getString(ResourceIds.actionNotificationsOff);
                        break;
                    // An unknown mode still shows the picker, with an empty title; a choice then
                    // only logs in onPowerDurationSelected.
                    default:
                        title = "";
                        log.warn("wrong mode: " + mode);
                        break;
                }
                final AlertDialogBuilder builder = new AlertDialogBuilder(context);
                builder
                        .setTitle(title)
                        .setItems(CameraActionsHelper.getDurationLabels(context), (dialog1, which) -> onPowerDurationSelected(mode, camerasView, server, camera, dialog1, which))
                        .setNegativeButton(ResourceIds.cancel, (dialogInstance, which) -> runCallback(onCancelDialog, dialogInstance, which))
                        .setOnCancelListener(dialog1 -> runDismissCallback(onCancelDialog, dialog1))
                        .show();
            }
        }
    }

    /**
     * Menu entry point that calls togglePower without the not-supported and cancel callbacks, both
     * of which togglePower null-checks before running.
     */
    private static void powerCamera(final Context context,
                                    final CameraRequestView camerasView,
                                    final int mode,
                                    final boolean enable,
                                    final Server server,
                                    final Camera camera) {
        togglePower(context, camerasView, mode, enable, server, camera, null, null);
    }

    /**
     * Joins the messages one per line and titles the dialog with the count text for the number of
     * messages. With an empty list, toArray returns the one-element array it was given, with that
     * slot set to null.
     */
    private static void showErrorDialog(Context context, int mode, List<String> messages) {
        final String message = AppUtils.joinWith(messages.toArray(new String[1]), "\n", "<unknown>");
        final String title = getCameraCountText(context, mode, messages.size());
        final AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ResourceIds.ok, null)
                .show();
    }

    /**
     * Each camera name is prefixed with the camera label and a space before the names are shown
     * one per line.
     */
    public static void showCameraNamesDialog(Context context, List<String> cameraList, int mode) {
        List<String> messages = new ArrayList<>();
        for (String name : cameraList) {
            messages.add(context.getString(ResourceIds.cameraLabel) + " " + name);
        }
        showErrorDialog(context, mode, messages);
    }

    /**
     * Adapts a click listener to an optional Runnable; the dialog and which arguments are ignored.
     */
    private static void runCallback(Runnable callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Same adapter for the cancel listener, which has no which argument.
     */
    private static void runDismissCallback(Runnable callback, DialogInterface dialog) {
        if (callback != null) {
            callback.run();
        }
    }
}
