/*
 * Runs the settings screen for one camera. It shows or hides each settings row based on the
 * current camera context, the user's permissions and the camera's feature flags, and sends row
 * clicks to network calls or to other screens. configureUi builds the rows and is run from
 * onCreate, from every onResume and from updateLoadingDialog once the camera feed has a config
 * map, so its steps must hold up when repeated over rows already wired. One SensorItemController
 * per sensor type, kept in sensorControllers, follows the motion and sound detector state through
 * LiveData and holds clicks back while that state loads. The alerts and online-mode toggles only
 * send power requests when their updating flag is clear, and failed requests set toggles back
 * silently.
 */
package com.zentarix.client.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LifecycleKt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import player.analytics.PlayerAnalytics;
import archive.ArchiveRecordingMode;
import archive.ArchiveRecordingState;
import bootstrap.CameraBootstrap;
import app.ext2.TariffNavigationKtKt;
import androidx.activity.result.contract.ActivityResultContracts;
import dialog.AlertDialogBuilder;
import cache.CachedBitmap;
import locator.ServiceLocator;
import logging.Logger;
import settings.CameraSettingsScreen;
import app.preview.ImageLoadCallback;
import app.archive.CameraArchiveRecording;
import app.api.CloudInfoRepository;
import app.api.NotificationSettingsRepository;
import kotlin.Unit;
import sensors.SensorType;
import app.devices.Camera2;
import app.devices.ServerSlice;
import app.devices.WifiInfo;
import app.ui.common.AsyncLiveDataKtKt;
import tracking.AnalyticsEvent;
import user.model.UserSlice;
import com.zentarix.client.ui.wizard.utils.ChangeConnectionMethod;

import com.google.android.material.snackbar.Snackbar;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.model.GroupSharedCameraDeleteUnavailable;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.model.PermissionGrantHelper;
import com.zentarix.client.model.cache.userdata.CamerasLocalCache;
import com.zentarix.client.model.usecases.NotificationSettingsViewModel;
import com.zentarix.client.ui.archiverecording.ArchiveRecordingSettingsActivity;
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.MotionDetectorActivity;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.ui.camerasettings.video.VideoConfigurationActivity;
import com.zentarix.client.ui.debug.DebugSettingsController;
import com.zentarix.client.ui.events.EventsAdCardsHelper;
import com.zentarix.client.ui.osd.OsdSettingsActivity;
import com.zentarix.client.ui.player.PlayerController;
import com.zentarix.client.ui.recordingschedule.RecordingScheduleActivity;
import com.zentarix.client.ui.wizard.methods.wifi.CameraWifiReconnectionActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.utility.CameraContextManager;
import com.zentarix.client.utility.CameraStreamConfigUtilsKt;
import com.zentarix.client.utility.LedUpdateUtilsKt;
import com.zentarix.client.utility.LocalizedStrings;
import com.zentarix.client.utility.MotionDetectorKtKt;
import com.zentarix.client.utility.SnackbarUtilsKt;
import com.zentarix.client.utility.cameras.CameraNotifications;
import com.zentarix.client.utility.cameras.CameraActionDialogs;
import com.zentarix.client.utility.cameras.CameraPowerPresenter;
import com.zentarix.client.utility.kt.CameraCapabilities;
import com.zentarix.client.utility.kt.DebouncedClickListener;
import com.zentarix.client.utility.kt.NetworkCallController;
import com.zentarix.client.widget.StatusIndicator;
import com.zentarix.client.widget.MutableCheckListener;
import com.zentarix.client.widget.SettingsCaption;
import com.zentarix.client.widget.SettingsGroup;
import com.zentarix.client.widget.SettingsItem;
import com.zentarix.client.widget.SettingsLabel;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.error.OperationRestrictedError;
import com.zentarix.sdk.network.data.error.SharedFolderGrantError;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.Camera;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.Led;
import com.zentarix.sdk.network.data.v5.MotionDetector;
import com.zentarix.sdk.network.data.v5.NetworkType;
import com.zentarix.sdk.network.data.v5.SoundDetector;
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsUtil;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.networkcall.NetworkCallState;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import kotlinx.coroutines.CoroutineScope;

public class CameraSettingsController extends BaseCameraSwitchActivity<CameraPowerPresenter>  {
    /**
     * Static so the static open, startSettingsActivity and onCameraFetched paths can log before
     * any instance of the screen exists.
     */
    private static final Logger logger = ServiceLocator.get(Logger.class);
    
    /**
     * Used for the rename call, the user fetch before sharing and the test push;
     * applyCameraSetting builds a separate SDK instance for the LED update instead of using this
     * field.
     */
    private final ZentarixNetworkSdk networkSdk = com.zentarix.client.di.ZentarixNetworkSdkKt.createZentarixNetworkSdk(this);
    /**
     * AndroidX requires registerForActivityResult to be called before the activity is started, so
     * the launcher is registered as a field initializer; results go to onWifiReconnectResult.
     */
    private final ActivityResultLauncher<Intent> wifiReconnectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onWifiReconnectResult);
    /**
     * One listener instance is reused by every refreshServers call, so each finished server-list
     * load ends in onServerListResult.
     */
    private final CallStatusListener<List<Server>> serverListListener = this::onServerListResult;
    /**
     * Shown under the online-mode toggle only while the camera is temporarily offline; clicking it
     * runs onCameraStopClick.
     */
    private SettingsLabel temporaryOfflineLabel;
    private SettingsToggleItem previewToggle;
    private SettingsToggleItem ledToggle;
    /**
     * Simple class name from the "caller" extra; onBackPressed compares it, ignoring case, with
     * PlayerController's simple name to decide whether to reopen the player.
     */
    private String caller;
    /**
     * Created in onCreate through its Factory for the current camera id; it supplies the alerts
     * toggle state and takes requestUpdate calls after power changes.
     */
    private NotificationSettingsViewModel notificationSettingsViewModel;
    /**
     * Assigned only in configureUi when the alerts section is shown, so it stays null for cameras
     * that isCameraEditable rejects.
     */
    private SettingsToggleItem alertsToggle;
    private SettingsToggleItem onlineModeToggle;

    private SettingsItem wifiItem;
    private SettingsItem microphoneItem;


    private SettingsGroup settingsGroup;
    private SettingsGroup eventsGroup;

    /**
     * Receives the camera feed's loading state and forwards it to updateLoadingDialogFor, which
     * shows or hides the loading dialog.
     */
    private Observer<Boolean> cameraStateObserver;
    /**
     * Created at most once, so repeated configureUi runs do not add more observers to the LED live
     * data.
     */
    private Observer<Led> ledObserver;
    private SettingsItem notificationsItem;
    private SettingsLabel mutedUntilLabel;


    private SettingsItem archiveItem;
    private SettingsItem recordingScheduleItem;
    /**
     * The one loading dialog this screen owns; each updateLoadingDialog run dismisses it before
     * deciding whether to show a new one, and onDestroy dismisses it too.
     */
    private Dialog currentDialog;



    /**
     * Set only after a rename succeeds; onBackPressed then passes the server and camera names on
     * to the player launch.
     */
    private boolean nameChanged = false;
    /**
     * Holds the name sent by saveCameraName until onRenameResult writes it into the in-memory
     * camera on success.
     */
    private String pendingName = "";

    /**
     * The last sensor row made visible by setAvailable; configureUi removes its mid border. Motion
     * is set up before sound, so when both are visible the sound row ends up here.
     */
    private SettingsItem activeSensorItem = null;

    /**
     * True from observeNotifications until the first Updated state arrives; while true, alert
     * toggle changes do not start a power request.
     */
    private boolean alertsUpdating = false;
    /**
     * True only while updateOnlineModeToggle runs, so the silent check changes it makes cannot
     * start an online-mode power request.
     */
    private boolean onlineModeUpdating = false;

    
    /**
     * Carries a toggle mode and value into applyToggleState for later use. Because
     * applyToggleState inverts the value, new ToggleRunnable(1, false) sets the alerts toggle
     * checked when it runs.
     */
    private class ToggleRunnable implements Runnable {
        private final int mode;
        private final boolean value;
        
        private ToggleRunnable(int mode, boolean value) {
            this.mode = mode;
            this.value = value;
        }

        @Override
        public void run() {
            applyToggleState(mode, value);
        }
    }

    /**
     * At most one controller per sensor type. It is created the first time setupSensorItem sees
     * that type and reused later, so the constructor's feed observers are registered only once.
     */
    private final HashMap<SensorType, SensorItemController> sensorControllers = new HashMap<>();
    /**
     * Starts true and only setAvailable(true) sets it to false. Once any sensor has been shown,
     * later configureUi runs that reach the sensor branch keep the section visible.
     */
    private boolean sensorsHidden = true;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread creating the
     * activity; onDestroy clears every callback still queued on it.
     */
    private final Handler handler = new Handler();

    /**
     * Tracks one detector row (motion or sound). It shows Wait, On/Off or Error from the sensor
     * state and, through pendingRequest, runs a click that arrived during loading once the state
     * is known.
     */
    class SensorItemController {

        private Observer<Object> liveDataObserver;
        private Observer<Boolean> availabilityObserver;
        private final SensorType type;
        private final SettingsItem item;
        private boolean pendingRequest = false;


        /**
         * Observes the camera feed's loading state and value for the activity's lifetime, so any
         * feed reload updates this row even before subscribeSensor adds the sensor-specific
         * observers.
         */
        SensorItemController(SensorType type, SettingsItem item) {
            this.type = type;
            this.item = item;

            currentInstance().getCameraFeed().getLoadingState().observe(CameraSettingsController.this, createAvailabilityObserver());
            currentInstance().getCameraFeed().getValueData().observe(CameraSettingsController.this, this.createValueObserver());
        }
        /**
         * Generic so the same method reference fits both the feed's value LiveData and the sensor
         * live data; onValueChanged only checks the value for null.
         */
        private <T> Observer<T> createValueObserver() {
            return this::onValueChanged;
        }

        private Observer<Boolean> createAvailabilityObserver() {
            // A null loading state carries no information and is dropped before it reaches
            // onAvailabilityChanged.
            return available -> {
                if (available == null) return;

                this.onAvailabilityChanged(available);
            };
        }



        private void showWaitState() {
            // Called through item.post so the status change runs on the row's message queue, after
            // the observer callback returns.
            item.getAltTextHelper().setStatus(StatusIndicator.Status.Wait);
        }

        /**
         * The argument is a loading flag. False does nothing here, because updateSensorView
         * replaces the Wait status once a value arrives.
         */
        private void onAvailabilityChanged(Boolean isAvailabilityLoaded) {
            if (isAvailabilityLoaded == null) return;

            // Show the wait state while loading is in progress
            if (isAvailabilityLoaded) {
                item.post(this::showWaitState);
            }
        }

        private LiveData<Boolean> getAvailability() {
            // The loading state of the sensor-specific call (motion or sound), not the camera
            // feed's.
            return getLiveData().getLoadingState();
        }

        // True while the camera feed or the sensor data is still loading
        private boolean isSensorAvailable() {
            // With no v5 camera, or with a cloud-config camera, only the feed's loading counts.
            // Otherwise the sensor call's loading also counts, e.g. feed idle and sound call
            // loading gives true.
            Camera cameraPlugin = currentInstance().getApi5Camera();
            boolean isAvailabilityLoaded = AsyncLiveDataKtKt.isInProgress(currentInstance().getCameraFeed());
            if (cameraPlugin == null) {
                return isAvailabilityLoaded;
            }
            if(CameraFeatures.getHasCloudConfigFeature(cameraPlugin)){
                return isAvailabilityLoaded;
            }
            return isAvailabilityLoaded
                    || (getAvailability().getValue() != null && getAvailability().getValue());
        }


        private void onValueChanged(Object values) {
            // Posting defers updateSensorView to the row's queue, so it reads the camera context
            // after the observer callback has returned.
            if (values == null) return;
            item.post(this::updateSensorView);
        }

        void updateSensorView() {
            // A known state shows On/Off and, if a click was waiting, runs it through
            // refreshSensor. An unknown state becomes Error only once nothing is loading, and a
            // waiting click then gets the error dialog.
            Boolean state = readSensorStateValue();

            logger.debug("Sensor update view " + state + ", type: " + type);
            if (state != null) {
                logger.debug("onLoadPluginSettingsSuccess: " + state + "; type: " + type);

                item.getAltTextHelper().setOnOff(state);
                if (pendingRequest) {
                    refreshSensor();
                }
            } else {
                // Still unknown state
                if (!isSensorAvailable()) {
                    item.getAltTextHelper().setStatus(StatusIndicator.Status.Error);
                    if (pendingRequest) {
                        showSensorError();
                    }
                }
            }
        }

        /**
         * Returns null whenever the state is not known yet. Motion reads the camera's grid
         * detector config when the type is known and grid is supported, and otherwise reads the
         * context's MotionDetector. Sound reads the cloud config for cloud-config cameras, and
         * otherwise reads the context's SoundDetector. Any other type throws.
         */
        Boolean readSensorStateValue() {
            final CameraContext cameraContext = currentInstance();
            final Camera api5Camera = currentInstance().getApi5Camera();
            if (api5Camera == null) { 
                return null; 
            }
            final boolean hasCloudConfigFeature = CameraFeatures.getHasCloudConfigFeature(api5Camera);
            final Boolean result;
            switch (type) {
                case MOTION_DETECTOR:
                    if(MotionDetectorKtKt.isEnoughInfoToGetMotionDetectorType(api5Camera) && MotionDetectorKtKt.isGridMotionDetectorSupported(api5Camera)) {
                        result = api5Camera.getMotionDetectorConfig().getMotionDetectorMainConfig().isEnabled();
                    } else {
                        MotionDetector motionDetector = cameraContext.getMotionDetector();
                        if (motionDetector == null) {
                            return null;
                        }
                        result = motionDetector.isEnabled();
                    }
                    break;
                case SOUND_DETECTOR:
                    if(hasCloudConfigFeature){
                        CameraBooleanConfig config = api5Camera.getSoundDetectorConfig().getSoundDetectorEnabledConfig();
                        // A cloud-config camera whose sound config has not arrived counts as
                        // unknown rather than off.
                        if (config == null) return null;
                        else result = config.isEnabled();
                    }else {
                        SoundDetector soundDetector = cameraContext.getSoundDetector();
                        if (soundDetector == null) {
                            return null;
                        }
                        result = soundDetector.isEnabled();
                    }
                    break;
                default:
                    // Only the two detector types have controllers, via setupSensorItem in
                    // configureUi, so reaching here means a new SensorType was wired without a
                    // branch.
                    throw new RuntimeException("unknown sensor type " + type);
            }
            return result;

        }

        void requestSensorState() {
            // Restarts the camera feed only when no v5 camera is held and no load is running, so
            // repeated requests do not stack feed reloads.
            if (currentInstance().getApi5Camera() == null
                    && !AsyncLiveDataKtKt.isInProgress(currentInstance().getCameraFeed())) {
                currentInstance().getCameraFeed().restartCall();
            }
            subscribeSensor();
        }
        private NetworkCallController<?> getLiveData(){
            // Maps the sensor type to its own call controller on the camera context; any other
            // type throws, as in readSensorStateValue.
            if(type == SensorType.MOTION_DETECTOR){
                return currentInstance().getMotionDetectorLiveData();
            }
            else if(type == SensorType.SOUND_DETECTOR){
                return currentInstance().getSoundDetectorLiveData();
            }
            throw new RuntimeException("unknown type " + type);
        }
        private void subscribeSensor() {
            // Returns early where the state comes from the camera feed, not a separate call: grid
            // motion detectors, cloud-config sound, or cameras without the sound feature. The null
            // checks register each observer at most once per controller; the call restarts only
            // when the state is unknown and nothing is loading.
            Camera api5Camera = currentInstance().getApi5Camera();
            if (api5Camera == null) return;
            if(type == SensorType.MOTION_DETECTOR){
                if(MotionDetectorKtKt.isEnoughInfoToGetMotionDetectorType(api5Camera) && MotionDetectorKtKt.isGridMotionDetectorSupported(api5Camera)) return;
            } else if(type == SensorType.SOUND_DETECTOR){
                if(CameraFeatures.getHasCloudConfigFeature(api5Camera) || !CameraFeatures.getHasSoundDetectorFeature(api5Camera)) return;
            }
            if (availabilityObserver == null) {
                availabilityObserver = createAvailabilityObserver();
                getAvailability().observe(CameraSettingsController.this, availabilityObserver);
            }

            if (liveDataObserver == null) {
                liveDataObserver = createValueObserver();
                getLiveData().getValueData().observe(CameraSettingsController.this, liveDataObserver);
            }

            // No state yet and nothing loading: request it
            if (readSensorStateValue() == null && !isSensorAvailable()) {
                getLiveData().restartCall();
            }
        }

        /**
         * Builds a fresh debounced click listener on each call, reads or requests the current
         * state, and marks this row as the latest visible sensor; false only hides the row.
         */
        public void setAvailable(boolean isAvailable) {
            logger.debug("SensorInfo with type " + type + " init with state " + isAvailable);
            if (isAvailable) {
                item.setOnClickListener(new DebouncedClickListener(300L, this::onSensorClick));
                readSensorState();
                sensorsHidden = false;
                activeSensorItem = item;
                item.setVisibility(View.VISIBLE);
                item.setMidBorder(true);
            } else {

                item.setVisibility(View.GONE);
            }
        }

        private void readSensorState() {
            // A known state shows On/Off with no request. An unknown one shows Wait and goes
            // through requestSensorState, which may reload the feed and subscribes to the sensor
            // call.
            Boolean state = this.readSensorStateValue();
            if (state != null) {
                logger.debug("SensorInfo apply setting without request " + type);
                item.getAltTextHelper().setOnOff(state);
            } else {
                logger.debug("SensorInfo apply setting requesting actual state " + type);
                item.getAltTextHelper().setStatus(StatusIndicator.Status.Wait);
                this.requestSensorState();
            }
        }

        private void onSensorClick(final View view) {
            // isSensorAvailable is true while loading, so the click is parked in pendingRequest
            // and updateSensorView finishes it when data arrives.
            if (isSensorAvailable()) {
                // Defer actions until sensor state info is available
                pendingRequest = true;
            } else {
                refreshSensor();
                // The analytics label is "sensor_" plus the lower-cased type name, and it is
                // logged only on this immediate path, not when a parked click runs later.
                logEvent((analytics) -> analytics.logCameraSettingsItem("sensor_" + type.toString().toLowerCase()));
            }
        }

        void refreshSensor() {
            // Cleared first so the value update from requestSensorState cannot run the same click
            // a second time.
            pendingRequest = false;
            if (readSensorStateValue() == null) {
                requestSensorState();
            } else {
                openSensorSettings();
            }
        }

        void openSensorSettings() {
            // Motion without enough information does nothing. Grid-capable cameras open
            // MotionDetectorActivity directly, and others go through openMotionSettingsFor, which
            // loads a preview first.
            Camera api5Camera = currentInstance().getApi5Camera();
            switch (type) {
                case MOTION_DETECTOR:
                    if(!MotionDetectorKtKt.isEnoughInfoToGetMotionDetectorType(api5Camera)) {
                        return;
                    } else if (MotionDetectorKtKt.isGridMotionDetectorSupported(api5Camera)) {
                        Intent i = new Intent(CameraSettingsController.this, MotionDetectorActivity.class);
                        startActivity(i);
                    } else {
                        openMotionSettingsFor();
                    }
                    break;
                case SOUND_DETECTOR:
                    openSoundDetectorSettings();
                    break;
                default:
                    logger.error("unknown type: " + type);
            }
        }

        private void showSensorError() {
            // Shown only for a click that was waiting when the state turned out to be unknown and
            // not loading; the dialog cannot be cancelled by tapping outside it.
            String message;
            switch (type) {
                case MOTION_DETECTOR:
                    message = getString(ResourceIds.error_motion_detector);
                    break;
                case SOUND_DETECTOR:
                    message = getString(ResourceIds.error_sound_detector);
                    break;
                default:
                    logger.error("unknown type: " + type);
                    return;
            }
            new AlertDialogBuilder(CameraSettingsController.this)
                    .setTitle(ResourceIds.error_title)
                    .setMessage(message)
                    .setPositiveButton(ResourceIds.dismiss_button, null)
                    .setCancelable(false)
                    .show();
        }

    }


    /**
     * getCameraStateValue can be null, and then the analytics action is skipped without calling
     * it.
     */
    private void logEvent(AnalyticsAction action) {
        PlayerAnalytics analytics = getCameraStateValue();
        if (analytics != null) {
            action.log(analytics);
        }
    }


    private static void logConfiguring(PlayerAnalytics analyticsLoggers) {
        analyticsLoggers.logCameraSettingsItem("configuring");
    }

    /**
     * Logs the screen-tracker event and the camera-settings item, and opens the tariff screen for
     * the v5 camera captured when configureUi attached this listener.
     */
    private void onCloudConfigClick(Camera api5Camera, View view) {
        getScreenTracker().logEvent(AnalyticsEvent.Settings.CONFIGURING);
        TariffNavigationKtKt.openCameraTariff(CameraSettingsController.this, api5Camera);

        logEvent(CameraSettingsController::logConfiguring);
    }

    private static void logAlertsOn(PlayerAnalytics PlayerAnalytics) {
        PlayerAnalytics.logCameraSettingsItem("alerts_do_not_turn_on");
    }

    /**
     * Runs for each call state. Any completed state closes the progress dialog. A failure sets the
     * toggle back to its previous value and offers Retry, which calls applyCameraSetting again
     * with the same value and camera. A success reloads whichever source the toggle reads: the
     * camera feed for cloud-config cameras, the LED live data otherwise. Returns Unit because the
     * callback is a Kotlin function type.
     */
    private Unit onLedUpdated(Dialog dialog, boolean enabled, Camera cameraPlugin, NetworkCallState callState) {
        if (callState.getStatus().isCompleted()) {
            dialog.dismiss();
        }
        if (callState.getStatus() == CallStatusListener.CallStatus.FAILED) {
            // roll back toggle
            ledToggle.setCheckedSilently(!enabled);
            // show error
            final String cause = NetworkErrorMessage.getMessage(
                    callState.getNetworkError(), ResourceIds.error_led_update, this);
            new AlertDialogBuilder(CameraSettingsController.this)
                    .setTitle(ResourceIds.error_title)
                    .setMessage(cause)
                    .setPositiveButton(ResourceIds.retry_button, (dlg, which) -> applyCameraSetting(enabled, cameraPlugin))
                    .setNegativeButton(ResourceIds.skip_button, null)
                    .show();
        } else if (callState.getStatus() == CallStatusListener.CallStatus.SUCCEEDED) {
            if(CameraFeatures.getHasCloudConfigFeature(cameraPlugin)){
                currentInstance().getCameraFeed().restartCall();
            }else {
                currentInstance().getLedLiveData().restartCall();
            }
        }
        return Unit.INSTANCE;
    }

    private String getModeTitle(ArchiveRecordingMode mode) {
        // Maps each recording mode to its label for the archive row's alt text.
        switch (mode) {
            case CONTINUOUS: return getString(ResourceIds.archive_mode_continuous); 
            case DETECTION: return getString(ResourceIds.archive_mode_detection); 
            case OFF: return getString(ResourceIds.archive_mode_off); 
            case ON_SCHEDULE: return getString(ResourceIds.archive_mode_on_schedule); 
            case SYNC_LOCAL: return getString(ResourceIds.archive_mode_sync_local); 
        }
        return getString(0);
    }

    private static void logNotificationsSettings(PlayerAnalytics PlayerAnalytics) {
        PlayerAnalytics.logCameraSettingsItem("notifications_settings");
    }

    private void observeArchiveState() {
        // The archive state flow is turned into LiveData on the activity's lifecycle coroutine
        // scope, so collection stops with the lifecycle; every emitted state goes to
        // onRecordingStateChanged.
        final CoroutineScope coroutineScope = LifecycleKt.getCoroutineScope(getLifecycle());

        FlowLiveDataConversions.asLiveData(
                ServiceLocator.get(CameraArchiveRecording.class)
                        .getCameraArchiveRecordingStateAsStateFlow(currentInstance().getCameraId(), coroutineScope),
                coroutineScope.getCoroutineContext())
                .observe(this, this::onRecordingStateChanged);
    }

    /**
     * Starts the activity.
     *
     * @param activity the activity.
     * @param cameraId the camera id.
     */
    public static void open(final BaseActivity activity, final String cameraId, final Class caller, CameraContextManager cameraContextHandler, CamerasProvider camerasProvider) {
        // The camera context handler is pointed at cameraId first, so the loader read below
        // belongs to that camera. A cached camera opens the screen at once. Otherwise the feed
        // loads with progress UI, and the screen opens only after addCamera caches the result.
        logger.debug("openCameraSettings start open: " + cameraId);
        cameraContextHandler.setCameraById(cameraId);
        Runnable doOpen = () -> startSettingsActivity(cameraId, activity, caller);

        final NetworkCallController cameraLoader = cameraContextHandler.getCameraContext("openCameraSettings").getCameraFeed();
        if (camerasProvider.getCachedCamera(cameraId) != null ) {
            logger.debug("openCameraSettings got from cache: " + cameraId);
            /* обновление данных произойдет в OnResume */
            doOpen.run();
        } else {
            final CallStatusListener<Camera> listener = (call, status, result, error) -> {
                onCameraFetched(cameraId, cameraLoader, camerasProvider, doOpen, call, status, result, error);
            };
            //noinspection unchecked
            activity.<Camera>progressCallBuilder().
                    withListener(listener).
                    enqueueWithUi(cameraLoader);
            logger.debug("openCameraSettings update started: " + cameraId);
        }
    }

    private static void startSettingsActivity(String cameraId, BaseActivity activity, Class caller) {
        logger.debug("openCameraSettings do open: "+ cameraId);
        // Only the caller's simple name goes into the intent. The camera is chosen through the
        // context handler that open set, so caller must not be null.
        Intent i = new Intent(activity, CameraSettingsController.class);
        i.putExtra("caller", caller.getSimpleName());
        activity.startActivity(i);
    }

    /**
     * Forwards the fetched camera to the loader's own listener so the feed holds it, then caches
     * it; doOpen runs through addCamera.
     */
    private static void onCameraFetched(String cameraId,
                                            NetworkCallController cameraLoader,
                                            CamerasProvider camerasProvider,
                                            Runnable doOpen,
                                            NetworkCall call,
                                            CallStatus status,
                                            Camera result,
                                            NetworkError error) {
        // Any status other than a non-null success does nothing, so a failed fetch leaves the user
        // where they were and the screen does not open.
        if (status == CallStatus.SUCCEEDED && result != null) {
            logger.debug("openCameraSettings updated: " + cameraId);
            // Feeding the result to the loader's own listener stores it in the camera feed, as if
            // the loader had run the call itself.
            cameraLoader.getListener().onChanged(call, status, result, error);
            /* обновление данных произойдет в OnResume */
            camerasProvider.addCamera(result, doOpen);
        }
    }

    private void onRenameClick(final View view) {
        renameCamera();
        logEvent((analytics) -> analytics.logCameraSettingsItem("rename"));
    }

    private void onShareClick(final View view) {
        updateUserForSharing();
        logEvent((analytics) -> analytics.logCameraSettingsItem("share"));
    }

    /**
     * Dialog button callback that starts the rename screen again with the current camera name.
     */
    private void onRenameRetry(DialogInterface dlg,
                               int buttonId) {
        renameCamera();
    }

    private void renameCamera() {
        // The current name is passed in to prefill the rename screen; its result comes back
        // through onActivityResult.
        final String oldName = currentInstance().getCamera().getName();
        RenameCameraController.startForResult(this, oldName);
    }

    private void saveCameraName(String name) {
        // Stored before the call so onRenameResult can apply the exact name sent; the v4 rename
        // call takes the server id and the camera id on its own.
        pendingName = name;
        @SuppressWarnings("unchecked")
        NetworkCall<Void> networkCall =
            networkSdk.getApi4Service().renameCamera(currentInstance().getServerId(), currentInstance().getCameraIdOnly(), name);
        final CallStatusListener<Void> listener = this::onRenameResult;
        this.<Void>progressCallBuilder().
            withMessage(ResourceIds.renaming_camera).
            withListener(listener).
            enqueue(networkCall);
    }

    private void onRenameResult(NetworkCall<Void> call, CallStatus status, Void ignored, NetworkError error) {
        // On success the in-memory camera is renamed through the provider's updater and the group
        // title is redrawn from it. On failure a non-cancellable dialog appears whose only button
        // runs onRenameRetry and reopens the rename screen.
        if (status == CallStatus.SUCCEEDED) {
            nameChanged = true;
            currentInstance().getCameraInMemoryUpdater(camerasProvider()).setName(pendingName);
            updateNameLabel();
        } else if (status == CallStatus.FAILED) {
            new AlertDialogBuilder(CameraSettingsController.this)
                .setTitle(ResourceIds.error_title)
                .setMessage(ResourceIds.error_rename_camera)
                .setNegativeButton(ResourceIds.dismiss_button, this::onRenameRetry)
                .setCancelable(false)
                .show();
        }
    }

    private void onDeleteCameraResult(NetworkCall<Void> call, CallStatus status, Void ignored, NetworkError error) {
        // On success the server list is reloaded with progress, and finishOnCompleted closes the
        // screen when that load ends. On failure the message is chosen in order: restricted
        // operation, shared-folder grant (HTML with folder and owner names), group-shared camera
        // (group and grant names), else describeNetworkError.
        if (status == CallStatus.SUCCEEDED) {
            // перезагрузка списка камер
            final CallStatusListener<List<Server>> listener = this::finishOnCompleted;
            StickyProgressDialog.CallEnqueueBuilder stickyProgressBuilder = progressCallBuilder();
            camerasProvider().loadServersFor(stickyProgressBuilder, listener);
        } else if (status == CallStatus.FAILED) {
                CharSequence cause = error instanceof OperationRestrictedError
                    ? LocalizedStrings.getText(ResourceIds.error_operation_restricted, this)
                                : error instanceof SharedFolderGrantError
                                ? HtmlCompat.fromHtml(LocalizedStrings.getFormattedString(this, ResourceIds.error_shared_folder_grant,
                                        ((SharedFolderGrantError) error).getFolder().getName(), ((SharedFolderGrantError) error).getFolder().getOwnerName()),
                                    0)
                                : error instanceof GroupSharedCameraDeleteUnavailable
                                ? getString(ResourceIds.error_group_shared_camera_delete,
                                        ((GroupSharedCameraDeleteUnavailable) error).getGroupName(), ((GroupSharedCameraDeleteUnavailable) error).getGrantName())
                                : describeNetworkError(error);
            new AlertDialogBuilder(CameraSettingsController.this)
                    .setTitle(ResourceIds.delete_camera_error_title)
                    .setMessage(cause)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private boolean isWifiSetupSupported(ServerSlice server, Camera api5Camera) {
        // All four checks must hold. A null server or v5 camera returns false before any feature
        // check runs, so callers that pass this may dereference both.
        return server != null &&
                api5Camera != null &&
                CameraCapabilities.isWifiConfigurable(api5Camera) &&
                CameraFeatures.getHasWifiSetupFeature(api5Camera);
    }

    private void onWifiClick(View view) {
        final ServerSlice serverSlice = camerasProvider().getServerInfo(
                currentInstance().getServerId());
        final Camera api5Camera = currentInstance().getApi5Camera();
        // Parsed as "not supported, or connected but not reconfigurable": a connected camera that
        // cannot be reconfigured is ignored, while a disconnected one still goes on to the
        // reconnect flow.
        if (!isWifiSetupSupported(serverSlice, api5Camera) || serverSlice.isConnected() && !serverSlice.canReconfigure()) {
            logger.debug("Ignore opening camera settings");
            logEvent((analytics) -> analytics.logCameraSettingsItem("wifi_ignored"));
            return;
        }

        final NetworkType networkType = serverSlice.getNetworkType();
        final ChangeConnectionMethod type;

        // A disconnected camera always gets RECONNECT, whatever its network type. A connected one
        // picks the method from its current link, Wi-Fi or wired, and any other type is logged and
        // ignored.
        if (!serverSlice.isConnected()) {
            type = ChangeConnectionMethod.RECONNECT;
        } else if (networkType == NetworkType.WIFI) {
            type = ChangeConnectionMethod.WIFI_WIFI;
        } else if (networkType == NetworkType.WIRED) {
            type = ChangeConnectionMethod.ETHERNET_WIFI;
        } else {
            logger.warning("Unknown re-attachment type");
            logEvent((analytics) -> analytics.logCameraSettingsItem("wifi_ignored_error"));
            return;
        }

        final Intent intent = CameraWifiReconnectionActivity.createIntent(
                this,
                type,
                api5Camera.getId(),
                api5Camera.getDeviceModel() != null ? api5Camera.getDeviceModel().get("id") : null);

        wifiReconnectLauncher.launch(intent);
        logEvent((analytics) -> analytics.logCameraSettingsItem("wifi"));
    }

    private void onMicrophoneClick(final View view) {
        openMicrophoneSettings();
        logEvent((analytics) -> analytics.logCameraSettingsItem("microphone"));
    }

    private void setupSensorItem(final SensorType type, int sensorItemViewId,
            boolean isViewAvailable) {

        SettingsItem item = (SettingsItem)findViewById(sensorItemViewId);
        SensorItemController controller;
        if (sensorControllers.containsKey(type)) {
            controller = sensorControllers.get(type);
        } else {
            controller = new SensorItemController(type, item);
            sensorControllers.put(type, controller);
        }
        controller.setAvailable(isViewAvailable);
    }

    private void onNotificationsClick(final View view) {
        openNotificationOptions();
    }

    private void openNotificationOptions() {
        // Opens notification options for the current camera id and logs the notifications-settings
        // analytics item.
        NotificationsOptionsController.launchFor(this, currentInstance().getCameraId());
        logEvent(CameraSettingsController::logNotificationsSettings);
    }

    private void onRecordingScheduleClick(View view) {
        // Unlike the other row clicks, this one logs no analytics.
        RecordingScheduleActivity.Companion.launch(this);
    }

    private void onIrLedClick(final View view) {
        startActivity(new Intent(this, IrLedSettingsController.class));
        logEvent((analytics) -> analytics.logCameraSettingsItem("ir_led"));
    }

    private void onFirmwareUpdateClick(final View view) {
        startActivity(new Intent(this, SoftwareUpdatesController.class));
        logEvent((analytics) -> analytics.logCameraSettingsItem("firmware_update"));
    }

    private static void logArchive(PlayerAnalytics PlayerAnalytics) {
        PlayerAnalytics.logCameraSettingsItem("archive");
    }

    private void onMutedClick(final View view) {
        // mode 1: alerts toggle
        switchPowerWithNotifications(false, 0L, currentInstance().getServer(), currentInstance().getCamera(), this::refreshState, new ToggleRunnable(1, false));
        logEvent(CameraSettingsController::logAlertsOn);
    }

    private static void logTestNotification(PlayerAnalytics PlayerAnalytics) {
        PlayerAnalytics.logCameraSettingsItem("test_notification");
    }

    private void onNotificationStateChanged(NotificationSettingsViewModel.NotificationUiState notificationUiState) {
        // Loading blanks the subtitle, shows wait and makes the notifications row unclickable.
        // Updated clears alertsUpdating, so later check changes on the toggle start power
        // requests.
        if (notificationUiState instanceof NotificationSettingsViewModel.NotificationUiState.Loading) {
            alertsToggle.setSubtitle((String)null);
            alertsToggle.setWaitStatus(true);
            notificationsItem.setClickable(false);
        } else if (notificationUiState instanceof NotificationSettingsViewModel.NotificationUiState.Updated) {
            alertsToggle.setWaitStatus(false);
            notificationsItem.setClickable(true);
            alertsUpdating = false;

            NotificationSettings state = ((NotificationSettingsViewModel.NotificationUiState.Updated) notificationUiState).getSettings();
            // The toggle shows checked only when alerts are not muted and at least one channel is
            // on; anything else shows unchecked.
            boolean muted = NotificationSettingsUtil.isAlertsMuted(state);
            if (!muted) {
                mutedUntilLabel.setVisibility(View.GONE);
            }
            if (!muted && NotificationSettingsUtil.getAnyNotificationChannelTurnedOn(state)) {
                alertsToggle.setCheckedSilently(true);
                alertsToggle.setSubtitle((String)null);
            } else {
                alertsToggle.setCheckedSilently(false);
                // Only a temporary mute shows the until-label. A permanent mute sets neither
                // subtitle nor label visibility, so the label keeps whatever visibility it had.
                if (NotificationSettingsUtil.isAlertsTemporaryMuted(state)) {
                    alertsToggle.setSubtitle(AppUtils.getMuteText(state, CameraSettingsController.this));
                    mutedUntilLabel.setVisibility(View.VISIBLE);

                    // The mute end is treated as seconds and multiplied to milliseconds, e.g. 90
                    // becomes 90000, before it is formatted.
                    long timerValue = state.getMuteUntil();
                    String time = AppUtils.formatTimestamp(CameraSettingsController.this, timerValue * 1000, false, true);
                    mutedUntilLabel.setText(getString(ResourceIds.alerts_muted_until, time));
                } else {
                    alertsToggle.setSubtitle((String)null);
                }
            }
        }
    }

    private boolean isCameraEditable() {
        // Needs both a cached camera and a v5 user before asking CameraNotifications. The result
        // gates the alerts section, observeNotifications and the onResume refresh.
        Camera2 camera = camerasProvider().getCachedCamera(currentInstance().getCameraId());
        UserSlice user = userManager().getApi5User();
        return camera != null && user != null && CameraNotifications.isCameraNotifiable(camera, user);
    }

    private void observeNotifications() {
        // Nothing is observed for cameras without editable notifications, so the alerts widgets,
        // which configureUi leaves unassigned in that case, are never touched.
        if (!isCameraEditable()) return;

        // Set before observing, so check changes made from the first states cannot start a request
        // until an Updated state clears it.
        alertsUpdating = true;
        Observer<NotificationSettingsViewModel.NotificationUiState> changeObserver = notificationUiState -> {
            onNotificationStateChanged(notificationUiState);
        };

        FlowLiveDataConversions.asLiveData(notificationSettingsViewModel.getNotificationUiState()).observe(this, changeObserver);
    }

    private void runWithRefresh(final Runnable runnable) {
        // The runnable runs right after refreshServers returns, not from the server-list callback;
        // the list result arrives separately in onServerListResult.
        refreshServers();
        runnable.run();
    }

    private void refreshState() {
        // Asks the view model for fresh settings; the result comes back through the observed UI
        // state.
        notificationSettingsViewModel.requestUpdate();
    }

    private void updateWifiItem() {
        // Hidden when Wi-Fi setup is not supported. A camera connected over Wi-Fi shows its SSID
        // (null when no WifiInfo) with limited or available status. Otherwise it shows "not
        // connected", with the limited status only when the camera is connected but cannot be
        // reconfigured, e.g. wired.
        final ServerSlice serverSlice = camerasProvider().getServerInfo(
                currentInstance().getServerId());
        if (!isWifiSetupSupported(serverSlice, currentInstance().getApi5Camera())) {
            wifiItem.setVisibility(View.GONE);
            return;
        }
        wifiItem.setVisibility(View.VISIBLE);
        if (serverSlice.isConnected() && serverSlice.getNetworkType() == NetworkType.WIFI) {
            final WifiInfo wifiInfo = serverSlice.getWifiInfo();
            final String wifiName = wifiInfo != null ? wifiInfo.getSsid() : null;
            wifiItem.setAltText(wifiName);
            if (!serverSlice.canReconfigure()) {
                wifiItem.setSubText(ResourceIds.wifi_status_limited);
            } else {
                wifiItem.setSubText(ResourceIds.wifi_status_available);
            }
        } else {
            wifiItem.setAltText(ResourceIds.wifi_not_connected);
            if (serverSlice.isConnected() && !serverSlice.canReconfigure()) {
                wifiItem.setSubText(ResourceIds.wifi_status_limited);
            } else {
                wifiItem.setSubText((String)null);
            }
        }
    }

    private void updateOnlineModeToggle() {
        // The flag is cleared in finally, so an exception from the camera lookups still leaves the
        // online toggle able to send requests afterwards.
        onlineModeUpdating = true;
        try {
            findViewById(ViewIds2.online_mode_section).setVisibility(View.VISIBLE);
            temporaryOfflineLabel.setVisibility(View.GONE);
            // Three cases: not imitating offline gives checked; connected server and imitating
            // offline gives unchecked, with status and until-time if temporarily offline; anything
            // else hides the whole section.
            if (!currentInstance().getCamera().isImitatingOffline()) {
                onlineModeToggle.setCheckedSilently(true);
                onlineModeToggle.setSubtitle((String)null);
            } else if (currentInstance().getServer().isConnected() && currentInstance().getCamera().isImitatingOffline()) {
                onlineModeToggle.setCheckedSilently(false);
                if (currentInstance().getCamera().isTemporaryOffline()) {
                    onlineModeToggle.setSubtitle(AppUtils.getCapitalizedCameraStatus(currentInstance().getCamera(), camerasProvider(), CameraSettingsController.this));
                    temporaryOfflineLabel.setVisibility(View.VISIBLE);

                    Long dateTill = currentInstance().getCamera().getTemporaryOfflineUntil();
                    // getTemporaryOfflineUntil is already in milliseconds and is passed unchanged; no
                    // date gives 0.
                    long timerValue = dateTill != null ? dateTill : 0;
                    String time = AppUtils.formatTimestamp(CameraSettingsController.this, timerValue, false, true);
                    temporaryOfflineLabel.setText(getString(ResourceIds.camera_offline_until, time));
                } else {
                    onlineModeToggle.setSubtitle((String)null);
                }
            } else {
                // no online mode update for offline server
                logger.warning("not showing online mode menu for offline cameras");
                findViewById(ViewIds2.online_mode_section).setVisibility(View.GONE);
            }
        } finally {
            onlineModeUpdating = false;
        }
    }

    /**
     * Closes the screen whether the server reload after deletion succeeded or failed; in-progress
     * states are ignored.
     */
    private void finishOnCompleted(NetworkCall<List<Server>> call,
                                   CallStatus status,
                                   List<Server> servers,
                                   NetworkError error) {
        if (status.isCompleted()) {
            finish();
        }
    }

    /**
     * Lets callers describe one analytics call that logEvent runs only when a PlayerAnalytics
     * instance exists.
     */
    public interface AnalyticsAction {
        void log(PlayerAnalytics analytics);
    }

    private void refreshServers() {
        // load latest server list
        @SuppressWarnings("unchecked")
        StickyProgressDialog.CallEnqueueBuilder stickyProgressBuilder = progressCallBuilder().
                withMessage(ResourceIds.loading);
        camerasProvider().loadServersFor(stickyProgressBuilder, this.serverListListener);
    }

    private void onServerListResult(NetworkCall<List<Server>> call,
                                    CallStatus status,
                                    List<Server> result,
                                    NetworkError error) {
        // Three outcomes: null for statuses other than success or failure (no dialog), true when
        // the rows were refreshed, and false for a failed call or a camera missing from the list.
        // The dialog shows the HTTP code, which stays 0 in the missing-camera case.
        Boolean hasCamera = null;
        int httpCode = 0;
        if (status == CallStatus.SUCCEEDED) {
            try {
                // These read the current camera, and the catch below handles the
                // NoSuchElementException they throw when the camera has left the list.
                updateOnlineModeToggle();
                updateWifiItem();
                hasCamera = true;
            } catch (NoSuchElementException e) {
                // most probably given camera was in the list before, but no more
                logger.error(e);
                hasCamera = false;
            }
        } else if (status == CallStatus.FAILED) {
            hasCamera = false;
            httpCode = error.getHttpCode();
        }

        if (hasCamera != null && !hasCamera) {
            showOnlineModeError(httpCode);
        }
    }

    private boolean isScrollTarget(int currentId) {
        // True for sections after which the video preview divider is hidden: the settings group,
        // configuring and video preview always; the online section only while its
        // temporary-offline label shows; alerts only while the muted label shows.
        return currentId == ViewIds2.settings_group
                || currentId == ViewIds2.online_mode_section && findViewById(ViewIds2.temporary_offline_label).getVisibility() == View.VISIBLE
                || currentId == ViewIds2.alerts_section && findViewById(ViewIds2.muted_until_label).getVisibility() == View.VISIBLE
                || currentId == ViewIds2.configuring_item  // configuring
                || currentId == ViewIds2.video_preview_section; // video preview
    }

    
    private void syncAlertsToggle() {
        // Skipped while notification settings have not yet produced an Updated state; mode 1 is
        // the alerts toggle.
        if (!alertsUpdating)
            syncToggleState(1, alertsToggle, currentInstance().getServer(), currentInstance().getCamera());
    }

    private void syncOnlineToggle() {
        // Skipped while updateOnlineModeToggle is setting the toggle silently; mode 0 is the
        // online-mode toggle.
        if (!onlineModeUpdating)
            syncToggleState(0, onlineModeToggle, currentInstance().getServer(), currentInstance().getCamera());
    }

    /**
     * Sets the toggle to the opposite of isChecked without going through onChecked. Passing the
     * value the user just toggled to therefore undoes that toggle. Mode 1 is the alerts toggle and
     * mode 0 the online mode toggle; any other mode only logs and leaves both toggles as they are.
     */
    private void applyToggleState(final int type, final boolean isChecked) {
        // Only modes 0 and 1 exist; the callers pass fixed values from ToggleRunnable,
        // syncAlertsToggle and syncOnlineToggle.
        switch (type) {
            case 1: // alerts
                alertsToggle.setCheckedSilently(!isChecked);
                break;
            case 0: // online mode
                onlineModeToggle.setCheckedSilently(!isChecked);
                break;
            default:
                logger.error("wrong mode: " + type);
        }
    }

    private void syncToggleState(final int type, final SettingsToggleItem toggle,
                                 final Server server,
                                 final com.zentarix.sdk.network.data.v4.camera.Camera camera) {
        // The checked state is read once, before togglePower runs. Success marks the toggle
        // checked, and the restore path inverts it, e.g. a user turning alerts on (true) gets them
        // set back unchecked.
        final boolean isChecked = toggle.isChecked();
        CameraActionDialogs.togglePower(this, this, type, isChecked, server, camera,
                () -> setToggleChecked(toggle), () -> restoreToggleState(type, isChecked));
    }

    private void onCameraStopClick(final View view) {

        // mode 0: online mode toggle
        setPower(false, 0L, currentInstance().getServer(), currentInstance().getCamera(), new ToggleRunnable(0, false));

        logEvent(CameraSettingsController::logCameraDoNotTurnOn);
    }

    private void showOnlineModeError(int httpCode) {
        // Non-cancellable. Retry sends the online-mode toggle's current state again through
        // syncOnlineToggle, and OK redraws the toggle from the camera data as it stands.
        new AlertDialogBuilder(CameraSettingsController.this)
                .setTitle(ResourceIds.error_title)
                .setMessage(getString(ResourceIds.error_online_mode_http, httpCode))
                .setPositiveButton(ResourceIds.retry_button, this::onOnlineRetry)
                .setNegativeButton(android.R.string.ok, this::onOnlineCancel)
                .setCancelable(false)
                .show();
    }

    /**
     * Logs the analytics label for the camera-stop click from the temporary-offline label.
     */
    private static void logCameraDoNotTurnOn(PlayerAnalytics PlayerAnalytics) {
        PlayerAnalytics.logCameraSettingsItem("camera_do_not_turn_on");
    }

    private void onOnlineRetry(DialogInterface dlg, int buttonId) {
        syncOnlineToggle();
    }

    private void onOnlineCancel(DialogInterface dlg, int buttonId) {
        updateOnlineModeToggle();
    }

    private void updateUserForSharing() {
        @SuppressWarnings("unchecked")
        NetworkCall<User> networkCall =
                networkSdk.getApi4Service().getUser();
        final CallStatusListener<User> listener = this::onUserRequestResult;
        // Asks the user manager for an update and also sends its own v4 user call with progress;
        // only that call's result decides whether the sharing screen opens.
        userManager().requestUserUpdate();
                this.<User>progressCallBuilder().
                withMessage(ResourceIds.loading).
                withListener(listener).
                enqueue(networkCall);
    }

    private void onUserRequestResult(NetworkCall<User> call, CallStatus status, User user, NetworkError error) {
        // Sharing opens only after a successful user fetch; a failure shows a non-cancellable
        // error dialog and logs the error.
        if (status == CallStatus.SUCCEEDED) {
            startActivity(new Intent(this, SharingController.class));
        } else if (status == CallStatus.FAILED) {
            new AlertDialogBuilder(CameraSettingsController.this)
                    .setTitle(ResourceIds.error_title)
                    .setMessage(ResourceIds.error_user_request)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .show();
            logger.debug("requestUserProperties, err: " + error);
        }
    }

    private void onDebugClick(View view) {
        // Sends a test push of kind "motion" for this camera; configureUi wires this only for
        // owners.
        DebugSettingsController.sendTestPush(networkSdk, this, currentInstance().getCameraId(), "motion");
        logEvent(CameraSettingsController::logTestNotification);
    }

    /**
     * Success callback for syncToggleState; it marks the toggle checked without running its check
     * listener.
     */
    private static void setToggleChecked(SettingsToggleItem toggle) {
        toggle.setCheckedSilently(true);
    }

    /**
     * Failure callback for syncToggleState; through applyToggleState it sets the toggle to the
     * opposite of the state the user chose.
     */
    private void restoreToggleState(final int type, final boolean isChecked) {
        applyToggleState(type, isChecked);
    }

    private void onBootstrapFailed(NetworkError error) {
        // A null error logs an empty message; the dialog goes through runOnUiThread, which runs at
        // once when already on the UI thread.
        logger.debug("BTSTRP bootstrap failed: error " + (error == null ? "" : error.getMessage()));
        runOnUiThread(this::showFatalError);
    }

    private void showFatalError() {
        // Dismissing the dialog with OK closes the screen through onExitConfirmed; there is no way
        // to stay.
        new AlertDialogBuilder(CameraSettingsController.this)
            .setTitle(ResourceIds.error_title)
            .setMessage(ResourceIds.error_bootstrap_message)
            .setPositiveButton(android.R.string.ok, this::onExitConfirmed)
            .show();
    }

    private void onExitConfirmed(final DialogInterface ignored, int buttonClicked) {
        // Checked so a second OK, or a screen already closing, does not call finish again.
        if (!isFinishing()) {
            finish();
        }
    }

    private void onLedChanged(Led configuredState) {
        // Any value other than Led.ON, null included, leaves the LED toggle unchecked.
        ledToggle.setCheckedSilently(configuredState == Led.ON);
    }

    private void configureUi() {
        final Camera api5Camera = currentInstance().getApi5Camera();
        final List<CameraPermissionTypes> cameraPermissionTypes = currentInstance().getCamera().getPermissions();
        final boolean isOwner = currentInstance().getServer().isOwner();
        // Owners always count as admins. A null permission list gives admin rights only to owners.
        final boolean hasAdminPermissions = isOwner
                || (cameraPermissionTypes != null && cameraPermissionTypes.contains(CameraPermissionTypes.ADMIN));

        SettingsItem deleteItem = (SettingsItem) findViewById(ViewIds2.delete_item);
        deleteItem.setOnClickListener(this::onDeleteClick);

        // highBorder starts at the settings group id and moves to each later section that is
        // shown; the video preview block uses it to decide whether to hide its divider.
        settingsGroup = findViewById(ViewIds2.settings_group);

        // region device info
        int highBorder = ViewIds2.settings_group;
        updateNameLabel();

        // endregion

        //region Configuring
        SettingsToggleItem energySavingToggle = findViewById(ViewIds2.configuring_toggle);
        UserSlice user = userManager().getApi5User();
        // Shown only for an unpaid camera whose server the user owns, with a v5 user that has the
        // plan manager enabled.
        final boolean energySavingSupported = !currentInstance().getCamera().isPaid()
            && currentInstance().getServer().isOwner()
            && user != null
            && user.isPlanManagerEnabled();
        final SettingsItem energySavingItem = findViewById(ViewIds2.configuring_item);
        final SettingsCaption energySavingCaption = findViewById(ViewIds2.configuring_caption);
        // Each section that appears here also hides the settings group's divider, as the online,
        // alerts and sensor sections do below.
        if (energySavingSupported) {
            highBorder = ViewIds2.configuring_item;
            settingsGroup.setDividerVisible(false);
            energySavingItem.setOnClickListener(view -> onCloudConfigClick(api5Camera, view));
        } else {
            energySavingItem.setVisibility(View.GONE);
            energySavingCaption.setVisibility(View.GONE);
        }
        //endregion

        //region Online
        SettingsToggleItem promoItem = (SettingsToggleItem) findViewById(ViewIds2.promo_item);
        temporaryOfflineLabel = findViewById(ViewIds2.temporary_offline_label);
        onlineModeToggle = (SettingsToggleItem) findViewById(ViewIds2.online_mode_toggle);

        // Non-admins get no online section. For admins, onChecked starts a power request through
        // syncOnlineToggle unless onlineModeUpdating is set.
        if (hasAdminPermissions) {
            // registered by admin or main user
            onlineModeToggle.setOnCheckedChangeListener(new MutableCheckListener() {
                @Override
                public void onChecked(CompoundButton buttonView, boolean isChecked) {
                    syncOnlineToggle();
                    logEvent((analytics) -> analytics.logCameraSettingsItem("camera_online_" + isChecked));
                }
            });
            temporaryOfflineLabel.setOnClickListener(this::onCameraStopClick);

            if (!currentInstance().getServer().isConnected()) {
                onlineModeToggle.setVisibility(View.GONE);
            } else {
                onlineModeToggle.setVisibility(View.VISIBLE);
            }
            // updateOnlineModeToggle may hide the section, but the line after it sets the
            // section's visibility again from server connection alone, so that check decides.
            updateOnlineModeToggle();
            boolean onlineModeUiVisible = currentInstance().getServer().isConnected();
            findViewById(ViewIds2.online_mode_section).setVisibility
                (onlineModeUiVisible ? View.VISIBLE : View.GONE);
            if (onlineModeUiVisible) {
                highBorder = ViewIds2.online_mode_section;
                settingsGroup.setDividerVisible(false);
            }
        } else {
            findViewById(ViewIds2.online_mode_section).setVisibility(View.GONE);
        }
        //endregion


        //region Video
        SettingsItem videoItem = (SettingsItem) findViewById(ViewIds2.video_item);
        videoItem.setOnClickListener(this::onVideoConfigClick);
        // Needs a cloud-config camera with stream parameter configs and admin rights. The online
        // toggle's mid border follows whether this row shows below it.
        if (api5Camera != null && CameraFeatures.getHasCloudConfigFeature(api5Camera)
            && CameraStreamConfigUtilsKt.hasParameterConfigs(api5Camera)
            && hasAdminPermissions) {
            videoItem.setVisibility(View.VISIBLE);
            onlineModeToggle.setMidBorder(true);
        } else {
            videoItem.setVisibility(View.GONE);
            onlineModeToggle.setMidBorder(false);
        }

        // endregion

        //region Alerts
        final boolean alertsHidden = !isCameraEditable();
        // The alerts widgets are looked up and wired only inside the visible branch; when hidden
        // they keep their previous values, or null on a first run.
        findViewById(ViewIds2.alerts_section).setVisibility(
                alertsHidden ? View.GONE : View.VISIBLE);
        if (!alertsHidden) {
            highBorder = ViewIds2.alerts_section;
            settingsGroup.setDividerVisible(false);
            alertsToggle = (SettingsToggleItem) findViewById(ViewIds2.alerts_toggle);
            alertsToggle.setOnCheckedChangeListener(new MutableCheckListener() {
                @Override
                public void onChecked(CompoundButton buttonView, boolean isChecked) {
                    syncAlertsToggle();
                    logEvent((analytics) -> analytics.logCameraSettingsItem("alerts_switch_" + isChecked));
                }
            });

            notificationsItem = (SettingsItem) findViewById(ViewIds2.notifications_item);
            notificationsItem.setOnClickListener(this::onNotificationsClick);
            // Owners get a mid border here because the test-notification row below is shown only
            // to them.
            notificationsItem.setMidBorder(isOwner);

            mutedUntilLabel = (SettingsLabel) findViewById(ViewIds2.muted_until_label);
            mutedUntilLabel.setOnClickListener(this::onMutedClick);

            SettingsItem debugItem = (SettingsItem) findViewById(ViewIds2.test_notification_item);
            if (isOwner) {
                debugItem.setOnClickListener(this::onDebugClick);
            } else {
                debugItem.setVisibility(View.GONE);
            }
        }
        //endregion


        //region Sensors
        final View sensorContainer = findViewById(ViewIds2.sensors_section);
        final SettingsToggleItem notifyByOffline = (SettingsToggleItem) findViewById(
                ViewIds2.notify_offline_toggle);
        // Sensors need an online camera and a v5 camera. Control also needs admin rights, an
        // online server and a paid camera, plus either the feature flag or a config already
        // present on the camera.
        final boolean showSensors = currentInstance().getCamera().isOnline();
        logger.debug(" showSensors: " + showSensors);
        if (showSensors && api5Camera != null) {
            highBorder = ViewIds2.sensors_section;
            final boolean canSystemControlSensors =
                    hasAdminPermissions && currentInstance().getServer().isOnline() && currentInstance().getCamera().isPaid();
            final boolean devicePluginSupportsMotion =
                CameraFeatures.getHasMotionDetectorFeature(api5Camera) || api5Camera.getMotionDetectorConfig().getMotionDetectorMainConfig() != null;
            final boolean devicePluginSupportsSound =
                CameraFeatures.getHasSoundDetectorFeature(api5Camera) || api5Camera.getSoundDetectorConfig().getSoundDetectorEnabledConfig() != null;
            final boolean isMotionSupported = canSystemControlSensors && devicePluginSupportsMotion;
            final boolean isSoundSupported = canSystemControlSensors && devicePluginSupportsSound;
            setupSensorItem(SensorType.MOTION_DETECTOR, ViewIds2.motion_detector_item, isMotionSupported);
            setupSensorItem(SensorType.SOUND_DETECTOR, ViewIds2.sound_detector_item, isSoundSupported);
            logger.debug("sensors inited");

            // Removes the mid border from the last sensor row made visible, so the section does
            // not end with a border line.
            if (activeSensorItem != null) {
                activeSensorItem.setMidBorder(false);
            }

            // sensorsHidden only changes inside setAvailable(true), so the section appears once
            // either sensor has been marked available.
            sensorContainer.setVisibility(sensorsHidden ? View.GONE : View.VISIBLE);
            if (!sensorsHidden) {
                settingsGroup.setDividerVisible(false);
            }
        } else {
            sensorContainer.setVisibility(View.GONE);
        }

        //endregion

        //region Archive
        final User userOrNull = userManager().getUserOrNull();
        final boolean eventClipsPresent = userOrNull != null && userOrNull.isEventClipsFeatureAvailable();
        archiveItem = (SettingsItem) findViewById(ViewIds2.archive_item);
        recordingScheduleItem = (SettingsItem) findViewById(ViewIds2.recording_schedule_item);
        eventsGroup = (SettingsGroup) findViewById(ViewIds2.events_group);

        archiveItem.setOnClickListener(this::onArchiveClick);
        recordingScheduleItem.setOnClickListener(this::onRecordingScheduleClick);
        // Null means event clips do not apply to this camera and keeps the preview section hidden;
        // otherwise its value sets the toggle.
        final Boolean cameraHasEventClipsAndAdmin = CameraMapKt.getEventClipsState(currentInstance().getCamera(), userManager().getUserOrNull());

        final boolean showVideoPrev =
            eventClipsPresent
            && hasAdminPermissions
            && cameraHasEventClipsAndAdmin != null;

        View videoEvents = findViewById(ViewIds2.video_preview_section);

        if (showVideoPrev) {
            logger.debug("videoprev - prev item: " + highBorder);
            // When the section before this one is one of isScrollTarget's ids, the preview divider
            // is hidden.
            if (isScrollTarget(highBorder)) {
                    // reset mid border
                findViewById(ViewIds2.video_preview_divider).setVisibility(View.GONE);
            }
            highBorder = ViewIds2.video_preview_section;
            ((SettingsCaption)findViewById(ViewIds2.video_preview_title)).setText(
                    LocalizedStrings.getText(ResourceIds.video_preview_caption, this));
            SettingsToggleItem videoPrev = (SettingsToggleItem) findViewById(
                    ViewIds2.video_preview_toggle);
            // Unboxing is guarded: showVideoPrev is only true when this value is non-null.
            videoPrev.setCheckedSilently(cameraHasEventClipsAndAdmin);
            videoPrev.setOnCheckedChangeListener(new MutableCheckListener() {
                @Override public void onChecked(final CompoundButton buttonView,
                                        final boolean isChecked) {
                    // Nothing needs to happen on success because the toggle already shows the
                    // chosen state. A failure posts a rollback to the opposite value on the
                    // toggle's queue.
                    final Runnable onSuccess = () -> {};
                    final Runnable onFailure = () -> videoPrev.post(() -> {
                            logger.debug("videoPreviewSwitch - rollback");
                            videoPrev.setCheckedSilently(!isChecked);
                        });
                    EventsAdCardsHelper.confirmEnableEventClips(CameraSettingsController.this,
                            isChecked,
                            userManager(), camerasProvider(),
                            currentInstance().getServer(),
                            currentInstance().getCamera(),
                            onSuccess, onFailure, false);
                    logEvent((analytics) -> analytics.logCameraSettingsItem("video_preview_" + isChecked));
                }
            });
        }
        videoEvents.setVisibility(showVideoPrev ? View.VISIBLE : View.GONE);

        //endregion

        //region Day and Night
        final View dayNightTitle = findViewById(ViewIds2.day_night_title);
        // dayNightItem ends up as the last visible row in the day-and-night group (IR LED, then
        // rotation, then overlays), or null if none shows. E.g. IR and rotation visible with
        // overlays hidden leaves rotation, whose mid border is removed below.
        SettingsItem dayNightItem = (SettingsItem) findViewById(ViewIds2.ir_led_item);

        // Needs the IR LED feature or a night-vision state in the config, plus admin rights and a
        // paid, online camera.
        if (api5Camera != null &&
            (CameraFeatures.getHasIrLedFeature(api5Camera) || api5Camera.getNighVisionConfig().getNightVisionState() != null)
            && hasAdminPermissions && currentInstance().getCamera().isPaid() && currentInstance().getCamera().isOnline()) {
            dayNightItem.setOnClickListener(this::onIrLedClick);
            dayNightItem.setVisibility(View.VISIBLE);
            dayNightItem.setMidBorder(true);
        } else {
            dayNightItem.setVisibility(View.GONE);
            dayNightItem = null;
        }

        //endregion

        //region Rotation
        SettingsItem rotationItem = findViewById(ViewIds2.rotation_item);
        if (hasAdminPermissions && currentInstance().getCamera().isPaid() && currentInstance().getCamera().isOnline()) {
            rotationItem.setOnClickListener(this::onRotationClick);
            rotationItem.setVisibility(View.VISIBLE);
            rotationItem.setMidBorder(true);
            dayNightItem = rotationItem;
        } else {
            rotationItem.setVisibility(View.GONE);
        }
        //endregion

        //region Overlays
        final SettingsItem overlayItem = findViewById(ViewIds2.osd_item);
        // Needs a cloud-config camera with OSD configs, admin rights, a paid camera, and the v5
        // camera itself online.
        if (api5Camera != null
            && CameraFeatures.getHasCloudConfigFeature(api5Camera)
            && CameraStreamConfigUtilsKt.hasOsdConfig(api5Camera)
            && hasAdminPermissions && currentInstance().getCamera().isPaid()
                && api5Camera.isOnline()){
            overlayItem.setVisibility(View.VISIBLE);
            overlayItem.setMidBorder(true);
            overlayItem.setOnClickListener(new DebouncedClickListener(300L, this::onOsdClick));

            StatusIndicator.Status dateStatus = CameraStreamConfigUtilsKt.toToggleState(api5Camera.getOsdCameraConfigs().getDateOsdMainConfig());
            StatusIndicator.Status nameStatus = CameraStreamConfigUtilsKt.toToggleState(api5Camera.getOsdCameraConfigs().getNameOsdMainConfig());
            // The row shows On when either the date or the name overlay is on, and Off only when
            // neither is.
            if(dateStatus == StatusIndicator.Status.On || nameStatus == StatusIndicator.Status.On){
                overlayItem.getAltTextHelper().setStatus(StatusIndicator.Status.On);
            }else {
                overlayItem.getAltTextHelper().setStatus(StatusIndicator.Status.Off);
            }
            dayNightItem = overlayItem;
        }else {
            overlayItem.setVisibility(View.GONE);
        }
        //endregion

        if (dayNightItem != null) {
            // The group title shows only when at least one of its rows is visible; the last
            // visible row loses its mid border.
            dayNightTitle.setVisibility(View.VISIBLE);
            dayNightItem.setMidBorder(false);
        } else {
            dayNightTitle.setVisibility(View.GONE);
        }

        // endregion

        // region Wifi
        logger.debug("general prev item: " + highBorder);
        // When no section moved highBorder off the settings group, the group's divider is hidden
        // here as well.
        if (highBorder == ViewIds2.settings_group) {
            settingsGroup.setDividerVisible(false);
        }
        wifiItem = findViewById(ViewIds2.wifi_item);
        updateWifiItem();
        wifiItem.setOnClickListener(this::onWifiClick);
        // endregion

        // region Microphone
        final boolean hasSoundMutePlugin =
                (api5Camera != null && CameraFeatures.getHasMuteSoundFeature(api5Camera) || (api5Camera != null && api5Camera.getMicrophoneConfig().getMicrophoneEnabledConfig() != null));
        final boolean hasMicrophoneSensitivityPlugin =
                (api5Camera != null && CameraFeatures.getHasMicrophoneSensitivityFeature(api5Camera) || (api5Camera != null && api5Camera.getMicrophoneConfig().getMicrophoneSensitivityConfig() != null));
        logger.debug("MicrophoneSettings, hasSoundMutePlugin = " + hasSoundMutePlugin + ", hasMicrophoneSensitivityPlugin = " + hasMicrophoneSensitivityPlugin
                + ", owner = " + currentInstance().getServer().isOwner() + ", admin permissions = "
                + hasAdminPermissions + ", paid = " + currentInstance().getCamera().isPaid() + ", online"
                + currentInstance().getCamera().isOnline() + ", sound_mute = " + (api5Camera != null && !api5Camera.isSoundEnabled()));
        microphoneItem = findViewById(ViewIds2.microphone_item);
        // Requires admin rights and a paid, online camera with at least one microphone plugin.
        if (hasAdminPermissions && currentInstance().getCamera().isPaid() && currentInstance().getCamera().isOnline() && (hasSoundMutePlugin || hasMicrophoneSensitivityPlugin)) {
            if (hasSoundMutePlugin) {
                microphoneItem.getAltTextHelper().setOnOff(api5Camera.isSoundEnabled());
            }

            microphoneItem.setOnClickListener(this::onMicrophoneClick);
        } else {
            microphoneItem.setVisibility(View.GONE);
        }
        // endregion

        // region Firmware Update
        final SettingsItem fwUpdateItem = findViewById(ViewIds2.firmware_update_item);
        if (hasAdminPermissions && currentInstance().getCamera().isPaid() && currentInstance().getCamera().isOnline()) {
            fwUpdateItem.setOnClickListener(this::onFirmwareUpdateClick);
            fwUpdateItem.setVisibility(View.VISIBLE);
        } else {
            fwUpdateItem.setVisibility(View.GONE);
        }
        // endregion

        // region LED
        ledToggle = findViewById(ViewIds2.led_toggle);

        // Needs the LED switch feature or an LED config, plus admin rights and a paid, online
        // camera.
        if (api5Camera != null &&
            (CameraFeatures.getHasLedSwitchFeature(api5Camera) || api5Camera.getLedConfigMapper().getLedConfig() != null) && hasAdminPermissions && currentInstance().getCamera().isPaid() && currentInstance().getCamera().isOnline()) {

            boolean hasCloudConfig = CameraFeatures.getHasCloudConfigFeature(api5Camera);
            final CameraBooleanConfig led = api5Camera.getLedConfigMapper().getLedConfig();

            final Led configuredState = currentInstance().getLed();

            // Cloud-config cameras read the LED from the camera config and leave the toggle
            // untouched when it is missing. Others use the context's Led, or subscribe once to the
            // LED live data and start its call.
            if(hasCloudConfig) {
                if(led != null){
                    ledToggle.setCheckedSilently(led.isEnabled());
                }
            } else {
                if (configuredState != null) {
                    ledToggle.setCheckedSilently(configuredState == Led.ON);
                } else {
                    if (ledObserver == null) {
                        // subscribe only once
                        ledObserver = this::onLedChanged;
                        currentInstance().getLedLiveData().getValueData().observe(this, ledObserver);
                        currentInstance().getLedLiveData().restartCall();
                    }

                }
            }

            // Each check change sends the LED update for the v5 camera captured in this run, with
            // a progress dialog; onLedUpdated sets the toggle back on failure.
            ledToggle.setOnCheckedChangeListener(new MutableCheckListener() {
                @Override
                public void onChecked(CompoundButton buttonView, boolean isChecked) {
                    applyCameraSetting(isChecked, api5Camera);
                    logEvent((analytics) -> analytics.logCameraSettingsItem("led_" + isChecked));
                }
            });
            ledToggle.setVisibility(View.VISIBLE);
        } else {
            ledToggle.setVisibility(View.GONE);
        }
        // endregion

        // region Share
        final SettingsItem shareItem = findViewById(ViewIds2.share_item);
        // Sharing needs admin rights and a paid camera; unlike most rows here, it does not require
        // the camera to be online.
        if (hasAdminPermissions && currentInstance().getCamera().isPaid()) {
            shareItem.setOnClickListener(this::onShareClick);
            shareItem.setVisibility(View.VISIBLE);
        } else {
            shareItem.setVisibility(View.GONE);
        }
        // endregion

        // region Rename
        final SettingsItem renameItem = findViewById(ViewIds2.rename_item);
        renameItem.setOnClickListener(this::onRenameClick);
        // endregion

        // region Delete
        findViewById(ViewIds2.delete_section).setVisibility(View.VISIBLE);
        // endregion

        // region background sound
        final SettingsToggleItem backSound = findViewById(ViewIds2.background_sound_toggle);
        // The background-sound preference lives only in the local cache, keyed by the camera's
        // name, and changing it sends no network call.
        final CamerasLocalCache localCache = getUserDataCache().getCamerasLocalCache();
        final String cameraId = currentInstance().getCamera().getName();
        backSound.setChecked(localCache.isBackgroundSoundEnabled(cameraId));
        backSound.setVisibility(View.VISIBLE);
        backSound.setOnCheckedChangeListener((buttonView, isChecked) ->
                onBackgroundSoundChanged(localCache, cameraId, buttonView, isChecked));
        // endregion
    }

    private void openSoundDetectorSettings() {
        // Opens the sound detector settings screen; the motion path can instead need a preview
        // first.
        startActivity(new Intent(this, SoundDetectorSettingsController.class));
    }

    /**
     * MotionSettingsController starts only from onLoaded; a failed or cancelled preview
     * leaves the user on this screen.
     */
    private void openMotionSettingsFor() {
        loadCameraPreviewWithProgress(currentInstance().getCameraId(), ResourceIds.opening_motion_settings,
                new ImageLoadCallback() {
                    @Override
                    public void onLoadFailed(ImageLoadCallback.PreviewSource accessResult, String cameraId) {

                    }

                    @Override
                    public void onLoaded(CachedBitmap bitmap, String cameraId, ImageLoadCallback.PreviewSource itemPosition) {
                        Intent i = new Intent(CameraSettingsController.this, MotionSettingsController.class);
                        startActivity(i);
                    }

                    @Override
                    public void onPlaceholder(ImageLoadCallback.PreviewSource accessResult, String cameraId) {

                    }
                });
    }

    private void openMicrophoneSettings() {
        MicrophoneSettingsController.start(this);
    }

    private void openRotationSettings() {
        // Same pattern as openMotionSettingsFor: RotationSettingsController starts only from
        // onLoaded, and a failed preview or a placeholder leaves the user here.
        loadCameraPreviewWithProgress(currentInstance().getCameraId(), ResourceIds.opening_rotation_settings,
                new ImageLoadCallback() {
                    @Override
                    public void onLoadFailed(ImageLoadCallback.PreviewSource accessResult, String cameraId) {

                    }

                    @Override
                    public void onLoaded(CachedBitmap bitmap, String cameraId, ImageLoadCallback.PreviewSource itemPosition) {
                        Intent i = new Intent(CameraSettingsController.this, RotationSettingsController.class);
                        startActivity(i);
                    }

                    @Override
                    public void onPlaceholder(ImageLoadCallback.PreviewSource accessResult, String cameraId) {

                    }
                });
    }

    private void updateNameLabel() {
        // Formats the group title from the camera's in-memory name, which onRenameResult updates
        // before calling this.
        String name = getString(
                ResourceIds.camera_settings_group_title,
                currentInstance().getCamera().getName()
        );
        settingsGroup.setText(name);
    }

    /**
     * Enables or disables the LED on the given camera.
     * @param enabled if true, turn LED on.
     */
    private void applyCameraSetting(final boolean enabled, Camera api5Camera) {
        // The progress dialog cannot be cancelled but has a hide button; onLedUpdated closes it
        // once the call completes, whatever the outcome.
        final AlertDialogBuilder builder =
                new AlertDialogBuilder(this);
        SnackbarUtilsKt.setMessageResCompact(builder, ResourceIds.updating_led);
        final Dialog progress = builder
                .setNegativeButton(ResourceIds.progress_hide_button, null)
                .setCancelable(false)
                .show();
        // Uses a separately created SDK's v5 service; each call state goes to onLedUpdated
        // together with this dialog, the chosen value and the camera.
        LedUpdateUtilsKt.updateCameraLedMode(this, com.zentarix.client.di.ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getApi5Service(), api5Camera, enabled,
                callState -> onLedUpdated(progress, enabled, api5Camera, callState));

    }

    private void onOsdClick(View view) {
        // Opens the on-screen display settings for the current camera; the row uses a debounced
        // click listener.
        OsdSettingsActivity.Companion.start(currentInstance().getCameraId(), this);
    }

    private void updateLoadingDialogFor(Boolean isLoading) {
        // A null loading state is ignored. Others are handled after a 32 ms delay on the handler,
        // and onDestroy removes any still queued.
        if (isLoading == null) return;

        handler.postDelayed(() -> updateLoadingDialog(isLoading), 32L);
    }

    private void updateLoadingDialog(Boolean isLoading) {
        // Always dismisses the previous dialog first. Loading shows a new non-cancellable one.
        // Otherwise configureUi runs only once the feed holds a camera with a raw config map and
        // the camera is still present.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        if (isLoading) {
            final AlertDialogBuilder builder =
                new AlertDialogBuilder(this);
            SnackbarUtilsKt.setMessageRes(builder, ResourceIds.loading, false);
            currentDialog = builder.setCancelable(false).show();
        } else {
            Camera cameraPlugin = (Camera) currentInstance().getCameraFeed().getValueData().getValue();
            if (cameraPlugin == null || cameraPlugin.getRawConfigMap() == null) {
                // Wait for the camera config
                return;
            }
            if (!currentInstance().isCameraPresent(camerasProvider())) {
                return;
            }
            configureUi();
        }
    }

    @Override
    protected void onCameraPowerChanged(final com.zentarix.sdk.network.data.v4.camera.Camera cameraData,
                      final Runnable uiUpdater) {
        // Asks for fresh notification settings, then on the UI thread reloads the server list and
        // runs uiUpdater right after that call returns.
        notificationSettingsViewModel.requestUpdate();
        runOnUiThread(() -> runWithRefresh(uiUpdater));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for this request code are handled here and never reach super. Only RESULT_OK
        // with a non-empty name is saved; an empty name shows a dialog whose button reopens
        // rename.
        if (requestCode == /*RENAME_REQUEST*/ 9) {
            if (resultCode == RESULT_OK) {
                String name = RenameCameraController.getCameraName(data);
                if (name == null || name.length() == 0) {
                    new AlertDialogBuilder(CameraSettingsController.this)
                            .setMessage(ResourceIds.error_empty_camera_name)
                            .setNegativeButton(ResourceIds.dismiss_button, this::onRenameRetry)
                            .setCancelable(false)
                            .show();

                } else {
                    saveCameraName(name);
                }
                return;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        final CamerasProvider camerasProvider = camerasProvider();
        // When the player opened this screen, the player is launched again for the same server and
        // camera, with names only if a rename succeeded. The screen finishes in every case.
        if (PlayerController.class.getSimpleName().equalsIgnoreCase(caller)) {
            final String serverId = currentInstance().getServer().getId();
            final int cameraId = currentInstance().getCamera().getId();
            final PlayerLaunchBuilder playerLauncher = new PlayerLaunchBuilder("CameraSettingsController - onBackPressed()", camerasProvider, getCameraContextFactory()).forCamera(serverId, cameraId);
            if (nameChanged) {
                playerLauncher.names(currentInstance().getServer().getName(), currentInstance().getCamera().getName());
            }
            playerLauncher.start(this);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is created before anything else reads notification state, because
        // observeNotifications and onResume use it.
        NotificationSettingsViewModel.Factory notificationsFactory =
            new NotificationSettingsViewModel.Factory(
                    currentInstance().getCameraId(),
                    ServiceLocator.get(NotificationSettingsRepository.class),
                    getLogger());
        notificationSettingsViewModel =
                new ViewModelProvider(this, notificationsFactory)
                .get(NotificationSettingsViewModel.class);

        setCameraParamsRequestExecutor(new CameraPowerPresenter(this));

        logger.debug(null);
        final Intent intent = getIntent();
        caller = intent.getStringExtra("caller");

        final Uri uri = intent.getData();
        // A deep link whose last path segment is "camera-settings" carries its parameters in the
        // query. Missing accessToken or camera shows the fatal error dialog. Otherwise a
        // CameraBootstrap is created and a non-cancellable progress dialog is shown.
        if (uri != null && uri.getLastPathSegment().equalsIgnoreCase("camera-settings")) {
            final String id = uri.getQueryParameter("accessToken");
            final String name = uri.getQueryParameter("camera");
            
            if (id == null || name == null) {
                logger.debug("BTSTRP bootstrap failed for camera " + name);
                onBootstrapFailed(null);
            } else {
                logger.debug("BTSTRP bootstrap starting for camera " + name);
                new CameraBootstrap(id, name, camerasProvider(), getAuthState(), ServiceLocator.get(CloudInfoRepository.class));
                final AlertDialogBuilder builder = new AlertDialogBuilder(this);
                SnackbarUtilsKt.setMessageResCompact(builder, ResourceIds.bootstrap_in_progress);
                builder
                    .setNegativeButton(ResourceIds.progress_hide_button, null)
                    .setCancelable(false)
                    .show();
            }
        } else {
            // An explicit camera_id selects the camera and finishes when it is not present. The
            // camera_settings_screen extra can then jump straight to video configuration or
            // rename, with no transition animation.
            if (intent.hasExtra("camera_id")) {
                final String cameraId = intent.getStringExtra("camera_id");

                getCameraContextFactory().setCameraById(cameraId);
                if (!createCameraContext("CameraSettingsController.cameraId").isCameraPresent(camerasProvider())) {
                    logger.error("No camera with id " + cameraId);
                    finish();
                    return;
                }

                final CameraSettingsScreen showSettings = (CameraSettingsScreen) intent.getSerializableExtra("camera_settings_screen");
                switch (showSettings){
                    case VIDEO:
                        startActivity(new Intent(this, VideoConfigurationActivity.class));
                        overridePendingTransition(0,0);
                        break;
                    case RENAME:
                        RenameCameraController.startForResult(this, currentInstance().getCamera().getName());
                        overridePendingTransition(0,0);
                        break;
                    default:
                        break;
                }
            } else if (!createCameraContext("CameraSettingsController.normalStart").isCameraPresent(camerasProvider())) {
                logger.error("Not enough setup information supplied.");
                finish();
                return;
            }
        }

        setContentView(StringIds.activity_camera_settings);
        ActivityUtils.setupWindow(this);
        setupToolbar();
        setTitle(ResourceIds.camera_settings_title);

        // Rows are built at once only when the camera is present; otherwise configureUi waits for
        // updateLoadingDialog or onResume.
        if (createCameraContext("CameraSettingsController.starting").isCameraPresent(camerasProvider())) {
            getScreenTracker().trackScreen(this, "Настройки камеры");
            configureUi();
        }

        cameraStateObserver = this::updateLoadingDialogFor;
        // Observing the feed's loading state drives the loading dialog and the later configureUi
        // run; the feed restarts only when no v5 camera is held and nothing is loading.
        currentInstance().getCameraFeed().getLoadingState().observe(this, cameraStateObserver);
        if (currentInstance().getApi5Camera() == null && !AsyncLiveDataKtKt.isInProgress(currentInstance().getCameraFeed())) {
            currentInstance().getCameraFeed().restartCall();
        }

        previewToggle = findViewById(ViewIds2.preview_toggle);

        // Both observers are attached once here, tied to the activity lifecycle.
        observeArchiveState();
        observeNotifications();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears delayed updateLoadingDialog posts so none runs after destruction, and closes the
        // current loading dialog.
        handler.removeCallbacksAndMessages(null);
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Camera api5Camera = currentInstance().getApi5Camera();
        // A camera with no raw config map triggers a feed reload, which later runs configureUi
        // through updateLoadingDialog.
        if (api5Camera != null && api5Camera.getRawConfigMap() == null) {
            currentInstance().getCameraFeed().restartCall();
        }

        logger.debug("Configure UI by onResume");
        // Rows are rebuilt on every resume, so changes made on child settings screens show up on
        // return.
        if (currentInstance().isCameraPresent(camerasProvider())) {
            configureUi();
        }
        if (isCameraEditable()) notificationSettingsViewModel.requestNotificationUiStateUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();

        logger.debug(null);
    }

    @Override
    protected void onStop() {
        logger.debug(null);
        super.onStop();
    }

    private void onArchiveClick(View view) {
        // Opens the archive recording settings and logs the archive analytics item.
        ArchiveRecordingSettingsActivity.start(this);
        logEvent(CameraSettingsController::logArchive);
    }

    /**
     * NotAvailable hides the whole events group. The schedule item shows only for ON_SCHEDULE with
     * the schedule enabled, and the archive item's mid border follows it.
     */
    private void onRecordingStateChanged(ArchiveRecordingState state) {
        eventsGroup.setVisibility(state instanceof ArchiveRecordingState.NotAvailable ? View.GONE : View.VISIBLE);
        archiveItem.setVisibility(state instanceof ArchiveRecordingState.NotAvailable ? View.GONE : View.VISIBLE);

        if (state instanceof ArchiveRecordingState.Loaded) {
            ArchiveRecordingState.Loaded configuredState = (ArchiveRecordingState.Loaded) state;
            if (configuredState.getInfo().getMode() == ArchiveRecordingMode.ON_SCHEDULE && configuredState.isEnabled()) {
                recordingScheduleItem.setVisibility(View.VISIBLE);
                archiveItem.setMidBorder(true);
            } else {
                recordingScheduleItem.setVisibility(View.GONE);
                archiveItem.setMidBorder(false);
            }
        } else {
            recordingScheduleItem.setVisibility(View.GONE);
            archiveItem.setMidBorder(false);
        }

        // Loading shows Wait, Loaded shows the mode title, and NotSupported or Disabled show Off;
        // NotAvailable changes no status because the row is hidden.
        if (state instanceof ArchiveRecordingState.Loading) {
            archiveItem.getAltTextHelper().setStatus(StatusIndicator.Status.Wait);
        } else if (state instanceof ArchiveRecordingState.Loaded) {
            archiveItem.setAltText(getModeTitle(((ArchiveRecordingState.Loaded) state).getInfo().getMode()));
        } else if (state instanceof ArchiveRecordingState.NotSupported || state instanceof ArchiveRecordingState.Disabled) {
            archiveItem.getAltTextHelper().setStatus(StatusIndicator.Status.Off);
        }
    }


    private void onVideoConfigClick(View view) {
        // Opens the video configuration screen; like the schedule row, it logs no analytics.
        Intent i = new Intent(this, VideoConfigurationActivity.class);
        startActivity(i);
    }


    private void onDeleteClick(View view) {
        showDeleteDialog();
        logEvent((analytics) -> analytics.logCameraSettingsItem("delete"));
    }

    private void showDeleteDialog() {
        // Asks for confirmation using the camera's full name from the camera map; only the delete
        // button continues, to onDeleteConfirmed.
        final String cameraName = getCameraMap().getFullName(currentInstance().getCameraId());

        new AlertDialogBuilder(this)
                .setMessage(getString(ResourceIds.delete_camera_confirmation, cameraName))
                .setPositiveButton(ResourceIds.delete_button, this::onDeleteConfirmed)
                .setNegativeButton(ResourceIds.cancel_button, null)
                .setCancelable(false)
                .show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        requestCameraDeletion();
    }

    private void requestCameraDeletion() {
        // initialize waiter
        final CallStatusListener<Void> callStatusListener = (call, status, ignored, error) -> onDeleteCameraResult(call, status, ignored, error);
        //noinspection unchecked
        CallStatusListener statusListener = this.<Void>progressCallBuilder().
                withMessage(ResourceIds.deleting_camera).
                withListener(callStatusListener).
                createListener();

        if (currentInstance().getServer().isOwner()) {
            deleteOwnCamera(statusListener);
        } else {
            PermissionGrantHelper.INSTANCE.deleteForCamera(currentInstance().getCameraId(), statusListener);
        }
    }

    private void deleteOwnCamera(CallStatusListener<Void> callStatusListener) {
        // When the camera map has no delete call, FAILED with no error goes straight to the
        // listener, so onDeleteCameraResult falls through to describeNetworkError with null.
        final NetworkCall networkCall = getCameraMap().getDeleteCameraCall(currentInstance().getCameraId());
        if (networkCall == null) {
            callStatusListener.onChanged(null, CallStatus.FAILED, null, null);
        } else {
            logger.debug("Delete own, call: " + networkCall.request().url().encodedPath());
            networkCall.enqueue(callStatusListener);
        }
    }

    private void onRotationClick(View view) {
        // Opens rotation settings through the preview load and logs the rotation item.
        openRotationSettings();
        logEvent(CameraSettingsController::logRotation);
    }

    private void onBackgroundSoundChanged(CamerasLocalCache localCache, String cameraId, CompoundButton buttonView, boolean isChecked) {
        // Writes the new value to the local cache for the given key, then logs it.
        localCache.setBackgroundSoundEnabled(cameraId, isChecked);
        logEvent((analytics) -> CameraSettingsController.logSoundInBack(isChecked, analytics));
    }

    private static void logSoundInBack(boolean isChecked, PlayerAnalytics logger) {
        // The flag is appended with no separator, e.g. true gives "stream_sound_in_backtrue".
        logger.logCameraSettingsItem("stream_sound_in_back" + isChecked);
    }

    private static void logRotation(PlayerAnalytics logger) {
        logger.logCameraSettingsItem("rotation");
    }

    private void onWifiReconnectResult(ActivityResult result) {
        // Results with no data intent are ignored. Code 1 reads "wifi_ssid". Code 2 either shows
        // the connection-lost dialog and stops, or reads "fallback_wifi_ssid". Any other code
        // shows nothing.
        final Intent data = result.getData();
        if (data == null) {
            return;
        }

        final int resultCode = result.getResultCode();
        final String ssid;
        switch (resultCode) {
            case 1:
                ssid = data.getStringExtra("wifi_ssid");
                break;

            case 2:
                final boolean connectionLost = data
                        .getBooleanExtra("connection_lost", false);
                if (connectionLost) {
                    new AlertDialogBuilder(this)
                            .setTitle(ResourceIds.wifi_connection_lost_title)
                            .setMessage(ResourceIds.wifi_connection_lost_message)
                            .setPositiveButton(ResourceIds.dismiss_button, null)
                            .show();
                    return;
                } else {
                    ssid = data
                            .getStringExtra("fallback_wifi_ssid");
                    break;
                }

            default:
                ssid = null;
        }

        // A snackbar with a custom duration of 4000 ms confirms the network name; a null SSID
        // shows nothing.
        if (ssid != null) {
            final String message = getString(ResourceIds.wifi_connected_to, ssid);
            Snackbar.make(
                    findViewById(android.R.id.content),
                    message,
                    4000
            ).show();
        }
    }
}
