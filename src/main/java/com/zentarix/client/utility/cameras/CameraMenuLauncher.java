package com.zentarix.client.utility.cameras;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getoco.cloudclient.R;
import com.zentarix.client.model.CameraMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.binding.HiddenCamerasBinding;
import app.ui.binding.MessagePanelBinding;

/**
 * The older camera list's dialogs and list headers: the power and notification changes of a
 * batch of cameras, and the sign-up, do-not-disturb and hidden-cameras headers above the list.
 */
public class CameraMenuLauncher {

    /**
     * Turning on, or off without askDuration, is requested at once; turning off first asks for how
     * long (CameraActionsHelper's durations, 0: until turned on again).
     */
    public static <T extends Activity & CameraListListener> void confirmParamChange(
            final T activity, final int mode, final boolean isOn, final CameraMap cameras, boolean askDuration) {
        if (isOn || !askDuration) {
            activity.onParamChangeRequested(mode, isOn, 0, cameras);
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(CameraActionDialogs.getCameraCountText(activity, mode, cameras.size()));
        builder.items((CharSequence[]) CameraActionsHelper.getDurationLabels(activity));
        builder.itemsCallback((dialog, view, position, text) -> activity.onParamChangeRequested(mode, false,
                TimeUnit.HOURS.toMillis(CameraActionsHelper.durationHoursOptions[position]), cameras));
        builder.negativeText(R.string.vProgress_btnCancel);
        builder.show();
    }

    /**
     * The actions for the cameras chosen in selection mode: power and notifications on or off.
     * With nothing chosen there is nothing to act on.
     */
    public static <T extends Activity & CameraListListener> void showSelectionActions(
            final T activity, final CameraMap cameras, boolean isEmptyActivation) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        if (isEmptyActivation) {
            builder.content(activity.getString(R.string.vCameras_txtNoCameras));
            builder.negativeText(R.string.vError_btnOk);
            builder.show();
            return;
        }
        final int count = cameras.size();
        List<String> options = new ArrayList<>();
        options.add(activity.getResources().getQuantityString(R.plurals.Cameras_QuickActions_turn_on_title_n, count));
        options.add(activity.getResources().getQuantityString(R.plurals.Cameras_QuickActions_turn_off_title_n, count));
        options.add(activity.getString(R.string.Cameras_CameraActionsDialog_notifications_on));
        options.add(activity.getString(R.string.Cameras_CameraActionsDialog_notifications_off));
        builder.title(R.string.Cameras_QuickActions_title);
        builder.items(options);
        // Rows: 0 power on, 1 power off, 2 notifications on, 3 notifications off.
        builder.itemsCallback((dialog, view, position, text) ->
                confirmParamChange(activity, position / 2, position % 2 == 0, cameras, true));
        builder.negativeText(R.string.vProgress_btnCancel);
        builder.show();
    }

    public static View createSignupHeader(Context context, final Runnable onSignup) {
        MessagePanelBinding binding = MessagePanelBinding.inflate(LayoutInflater.from(context), null, false);
        binding.getRoot().setId(R.id.cameras_signup_header);
        binding.message.setText(R.string.vCameras_txtDemo);
        binding.button.setText(R.string.vSignUp_btnSignUp);
        binding.button.setOnClickListener(v -> onSignup.run());
        return binding.getRoot();
    }

    public static View createDndHeader(Context context) {
        MessagePanelBinding binding = MessagePanelBinding.inflate(LayoutInflater.from(context), null, false);
        binding.getRoot().setId(R.id.dnd_on_notification);
        return binding.getRoot();
    }

    /**
     * Says that notifications are off (do-not-disturb); the button, turning them on, runs
     * onToggle.
     */
    public static void bindDndHeader(View header, final Runnable onToggle) {
        MessagePanelBinding binding = MessagePanelBinding.bind(header);
        binding.message.setText(R.string.tm_notification_status_turned_off_short);
        binding.button.setText(R.string.Cameras_CameraActionsDialog_notifications_on);
        binding.button.setOnClickListener(v -> onToggle.run());
    }

    public static View createHiddenCamerasHeader(Context context) {
        HiddenCamerasBinding binding = HiddenCamerasBinding.inflate(LayoutInflater.from(context), null, false);
        binding.getRoot().setId(R.id.hidden_cameras_hint);
        return binding.getRoot();
    }

    public static void bindHiddenCamerasHeader(View header, Context context, int hiddenCount) {
        TextView hint = HiddenCamerasBinding.bind(header).hiddenCamerasHint;
        hint.setText(context.getResources().getQuantityString(R.plurals.hidden_cameras, hiddenCount, hiddenCount));
    }
}
