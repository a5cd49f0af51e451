package com.zentarix.client.ui.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.i_2;
import androidx.recyclerview.widget.RecyclerView;
import app.camera.CameraId;
import controls.PlayerStateListener;
import controls.TouchListener;
import locator.ServiceLocator;
import cache.CachedBitmap;
import logging.Logger;
import media.MediaPlayer2;
import media.PlaybackController;
import media.VideoLayout;
import app.preview.ImageLoadCallback;
import com.zentarix.client.Dimens;
import com.zentarix.client.MenuIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.ui.AppRater;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.ui.FileAcceptor;
import com.zentarix.client.ui.VideoQualitySetting;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.kt.CameraPermissionsKt;
import com.zentarix.client.widget.PlayerOverlay;
import com.zentarix.client.widget.archivespeedspinner.SpeedListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraFeature;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v5.CameraServices;
import com.zentarix.sdk.ui.timeline.Timeline;
import network.state.ConnectivityReceiver;
import player.PlayerMode;
import records.PlaybackRecord;
import sync.cache.SyncCache;
import util.ServerCameraPair;
import user.model.UserSlice;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Player screen for one camera, switching between live and archive playback and the archive export
 * mode; most camera and server fields are filled by parseIntent.
 */
public class PlayerController extends ToolbarActivity implements SpeedListener, FileAcceptor,
        VideoLayout.VideoLayoutListener, VideoLayout.VideoLayoutSizeListener,
        MediaPlayer2.PlayerEventListener, MediaPlayer2.PlayerOptionListener, PlaybackController.PlaybackListener, i_2, PlayerStateListener, ArchiveExportRangeFragment.RangeListener  {

    private static final Logger LOG = (Logger) ServiceLocator.get(Logger.class);

    private static final long DEFAULT_WINDOW_MS;
    private static final String ARCHIVE_EXPORT_FRAGMENT = "fragment_archive_export_tag";

    private static final String ACTION_KILL_DUPLICATE_PLAYER = "com.getoco.cloudclient.KILL_DUPLICATE_PLAYER";
    private static final String EXTRA_MESSAGE = "message";
    private final Object lock;
    private boolean imitatingOffline;
    private Timeline timeline;
    private ViewGroup exportContainer;
    private View controlsDivider;
    private View overlayView;

    private ViewGroup archiveContainer;
    private ViewGroup eventContainer;
    private RecyclerView rosterList;
    private Timer rosterTimer;
    private boolean controlsVisible3;
    private ViewGroup audioContainer;
    private ViewGroup bottomBar2;
    private RelativeLayout controlsLayout2;
    private Button pttEnableButton;
    protected int playerState;
    private boolean serverOnline;
    private volatile boolean cameraOnline;
    private volatile boolean isOwnerView;
    private String serverName;
    private View bottomBar;
    private Button exportButton2;
    private TextView timeText;
    private Button audioButton;
    private PlaybackController archivePlayer;
    private Server server;
    private Camera camera;
    private String archiveTitle;
    private boolean isSeeking;
    private TouchListener touchListener;
    private PlayerMode playbackMode;
    private volatile boolean buffering2;
    private SyncCache archiveLoader;
    private long archivePosition2;
    private AtomicInteger qualityCounter;
    private String serverId;
    private Integer cameraId2;
    private Button liveButton;
    protected boolean controlsVisible2;
    private String cameraId;
    private int retryCount;
    private Handler hideHandler;
    private int seekBoost;
    private boolean isLastSuccess;
    private long successCount;
    private long lastSeekTime;
    private boolean archiveSeekPending;
    private long errorCount;

    private boolean alertsMuted;
    private Button archiveModeButton;

    TimeRange cameraInfo;
    private long bufferStartMs;

    private boolean eventClipsEnabled;

    private volatile boolean released;

    private long bufferEndMs;
    private PtzLayout ptzLayout;

    Animation slideInAnimation2;
    private boolean archiveLoaded;

    private final int playerIndex;
    private Button fullscreenButton;

    private Button qualityButton;
    private PlayerOverlay playerOverlay;
    private volatile boolean cameraPaid;
    private long lastUpdateTime;
    private boolean readOnly;
    private boolean fullscreenTransition;
    protected boolean archiveRequested;

    /**
     * Sends each feature button to its static helper; any other feature is ignored.
     */
    private class FeatureSelectionListener implements FeatureButtonAdapter.FeatureClickListener {

        @Override
        public void onFeatureClick(FeatureButtonAdapter.ButtonFeature feature) {
            switch (feature) {
                case Events:
                    PlayerController.onArchivePlaying(PlayerController.this);
                    break;
                case Snapshot:
                    PlayerController.openSnapshotFeature(PlayerController.this);
                    break;
                case PTT:
                    PlayerController.startPushToTalk(PlayerController.this);
                    break;
                case PTZ:
                    PlayerController.togglePtz(PlayerController.this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Time span with a start and a duration. For example, start 1000 and duration 500 give an end
     * of 1500. getEndTime unboxes both fields, so a null duration throws.
     */
    static class TimeRange {
        public Long startTime = -1L;
        public Long duration;

        TimeRange(Long startTime, Long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }

        public long getEndTime() {
            return startTime + duration;
        }
    }

    private void setArchiveExportMode(ServerCameraPair<Long, Long> range) {
        // True when the export fragment is already attached, so this call leaves export mode.
        // False means it enters export mode. A null camera forces the leave path, because entering
        // needs the camera's export duration.
        boolean isExportContainer = hasArchiveExportFragment();
        applyFullscreen(false);
        com.zentarix.sdk.network.data.v5.Camera cameraV5 = getCameraContext().getCameraFeed().getCameraData().getValue();

        if (cameraV5 == null) {
            LOG.warning("Camera is null, this sould not happen");
            isExportContainer = true;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        // The bottom bar is anchored above the roster list when leaving export mode and above the
        // archive container when entering it.
        layoutParams.addRule(RelativeLayout.ABOVE, isExportContainer ? rosterList.getId() : archiveContainer.getId());

        rosterList.setVisibility(isExportContainer ? View.VISIBLE : View.GONE);
        exportContainer.setVisibility(isExportContainer ? View.VISIBLE : View.GONE);
        controlsDivider.setVisibility(isExportContainer ? View.VISIBLE : View.GONE);
        // переопределяем размер бара
        eventContainer.getLayoutParams().height = getResources().getDimensionPixelSize(isExportContainer ? Dimens.event_bar_add_size : Dimens.event_bar_size);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().p();
        if (isExportContainer) {
            Fragment ArchiveExportFragment = getSupportFragmentManager().findFragmentByTag(ARCHIVE_EXPORT_FRAGMENT);
            if (ArchiveExportFragment != null) {
                fragmentTransaction.s(ArchiveExportFragment);
            }
            timeline.clearRangeHighlight();
            timeline.setVisibleRange(0, 0);
            timeline.setNeedToDrawUnAvailableRecords(true);
            exportButton2.setVisibility(View.VISIBLE);
        } else {

            // With no range given, a default one is built. In live mode it is a window ending at
            // the end of the last record, or now if there is none. In archive mode it is centred
            // on archivePosition2. For example, a record starting at 10:00 and lasting 30 min
            // gives an end of 10:30 and a range of 10:30 minus DEFAULT_WINDOW_MS to 10:30.
            if (range == null) {
                PlaybackRecord lastRecord = timeline.getLastRecord();

                long defaultTime = Calendar.getInstance().getTimeInMillis();
                if (playbackMode == PlayerMode.MODE_LIVE) {
                    range = new ServerCameraPair<>(
                            lastRecord == null ? defaultTime - DEFAULT_WINDOW_MS : lastRecord.getStartDate().getTime() + lastRecord.getDuration() - DEFAULT_WINDOW_MS,
                            lastRecord == null ? defaultTime : lastRecord.getStartDate().getTime() + lastRecord.getDuration()
                    );
                } else { //in archive mode
                    range = new ServerCameraPair<>(
                            archivePosition2 - DEFAULT_WINDOW_MS / 2,
                            Math.min(archivePosition2 + DEFAULT_WINDOW_MS / 2, defaultTime)
                    );
                }
            }
            Fragment exportFragment = ArchiveExportRangeFragment.newInstance(
                    range.getFirst(),
                    range.getSecond(),
                    getCameraContext().getCameraId(),
                    CameraServices.getArchiveExportDuration(cameraV5)
            );

            // The export fragment is placed in archiveContainer, which is why that container is
            // shown further down only when entering.
            fragmentTransaction.c(
                    archiveContainer.getId(),
                    exportFragment,
                    ARCHIVE_EXPORT_FRAGMENT
            );
            // Applies the starting range right away so it matches the fragment's initial values.
            onRangeChanged(range.getFirst(), range.getSecond());
            timeline.setNeedToDrawUnAvailableRecords(false);
            exportButton2.setVisibility(View.GONE);
        }

        // Both branches share this one transaction, so the remove and the add only take effect
        // here.
        fragmentTransaction.l();
        archiveContainer.setVisibility(isExportContainer ? View.GONE : View.VISIBLE);
        updateTitle();
        updateBottomButtons();

        if (!isExportContainer) {
            applyStatusBarColorWithTheme(MenuIds.exportStatusBarColor);
            applyToolbarColorWithTheme(MenuIds.exportToolbarColor);
            setNavigationIcon(ViewIds.exportNavigationIcon);
        } else {
            applyStatusBarColorWithTheme(android.R.attr.statusBarColor);
            resetToolbarColor();
            setNavigationIcon(ViewIds.defaultNavigationIcon);
        }
        invalidateOptionsMenu();

        // Entering export locks the orientation to NOSENSOR; leaving hands rotation back to the
        // sensor.
        if (!isExportContainer) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }


    /**
     * Returns false when the server/camera pair cannot be resolved or either half is null. In that
     * case the fields stay as they were. All fields are written under lock.
     */
    private boolean parseIntent() {
        synchronized (lock) {
            ServerCameraPair<Server, Camera> sc;
            try {
                sc = createCameraContext("parseIntent")
                        .getCameraAndServer(getUserId());
            } catch (NoSuchElementException e) {
                return false;
            }


            server = sc.getFirst();
            camera = sc.getSecond();

            if (server == null || camera == null) {
                return false;
            }

            serverId = server.getId();
            cameraId2 = camera.getId();
            serverName = server.getName();

            archiveTitle = camera.getName();
            cameraOnline = camera.isOnline();
            // serverOnline and controlsVisible3 both start from the server's online flag.
            controlsVisible3 = serverOnline = server.isOnline();
            alertsMuted = camera.isAlertsMuted();
            imitatingOffline = camera.isImitatingOffline();
            Boolean eventClipsState = CameraMapKt.getEventClipsState(camera, getUserSession().getUserOrNull());
            // A null event clips state counts as disabled.
            eventClipsEnabled = eventClipsState == null ? false : eventClipsState.booleanValue();
            cameraPaid = camera.isPaid();
            ServerInfo serverInfo = server.getServerInfo();
            List<CameraFeature> features = serverInfo != null ? serverInfo.getFeatures() : null;
            // Missing server info or a missing feature list gives false.
            isSeeking = features != null &&  features.contains(CameraFeature.SPEED_UP_PLAYBACK);

            UserSlice api5User = getUserSession().getApi5User();
            // Requires all four at once: an unpaid camera, a server owned by the user, an API v5
            // user, and plan manager enabled on that user.
            isOwnerView = !camera.isPaid() && server.isOwner() && api5User != null && api5User.isPlanManagerEnabled();
        }

        LOG.debug("NSEE hunt - " + serverId + ":" + cameraId2);

        return true;
    }

    private void resetBufferTimers() {
        bufferStartMs = 0L;
        bufferEndMs = 0L;
        lastUpdateTime = System.currentTimeMillis();
    }

    private void setMode(PlayerMode value) {
        LOG.debug("switchMode: " + value);

        // The player is re-enabled and fullscreenTransition set only on an actual mode change. The
        // visibility updates below run on every call.
        if (playbackMode != value) {
            setPlayerEnabled(true);
            playbackMode = value;
            fullscreenTransition = true;
        }

        boolean isLiveMode = value == PlayerMode.MODE_LIVE;
        int visibility = (value == PlayerMode.MODE_ARCHIVE) ? View.VISIBLE : View.GONE;

        archiveModeButton.setVisibility(visibility);
        liveButton.setVisibility(visibility);
        timeText.setVisibility(visibility);
        updatePtzButton();
        setPttVisibility(View.VISIBLE);

        // Going live drops any export range and marks the archive as loaded and not requested.
        if (isLiveMode) {
            setExportRange(null);
            archiveRequested = false;
            archiveLoaded = true;
        } else {
            hidePtzControls();
        }

        setControlsEnabled(true, false);

        updatePtzState();

        if (playbackMode == PlayerMode.MODE_LIVE) {
            audioContainer.setVisibility(View.GONE);
        }
    }

    private void handlePttLandscape(boolean opened) {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (opened && isLandscape) {
            // Drops queued messages with what 1 on hideHandler, so none of them runs after the
            // controls are shown here.
            hideHandler.removeMessages(1);
            showVideoButtons(false, true);
            controlsLayout2.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(View.GONE);
        }
    }

    private void cancelRosterUpdates() {
        // A cancelled Timer cannot be reused. Nulling it makes a second call a no-op.
        if (rosterTimer != null) {
            rosterTimer.cancel();
            rosterTimer.purge();
            rosterTimer = null;
            LOG.debug("Roster updates cancelled.");
        }
    }

    private void setupQualityButton() {
        // The button is built while holding qualityCounter, so the text and the enabled state come
        // from one counter value.
        synchronized (qualityCounter) {
            qualityButton = (Button) findViewById(ViewIds2.qualityButton);
            qualityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerController controller = PlayerController.this;
                    controller.showQualityDialog(PlayerController.getQualityCounter(controller).get());
                }
            });
            qualityButton.setText(VideoQualitySetting.getQualityTitle(qualityCounter.get()));
            // the quality can't be changed while the player is in states 5, 6 or 8
            qualityButton.setEnabled(playerState != 5 && playerState != 6 && playerState != 8);
        }
    }

    private void togglePtzLayout() {
        if (ptzLayout.getVisibility() == View.VISIBLE) {
            hidePtzControls();
        } else {
            getUiEvents().onPtzShown();
            showPtzControls();
        }
    }

    // Requests the stream again when the video keeps buffering for 150 checks of 100 ms.
    private void startBufferingWatchdog() {
        // 150 passes of 100 ms make at least 15 000 ms. The loop returns early if the activity is
        // destroyed. An interrupt only cuts one sleep short and the loop carries on.
        buffering2 = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 150L; i++) {
                    if (PlayerController.isDestroyed(PlayerController.this)) {
                        return;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        // keep waiting
                    }
                }
                PlayerController.getLogger8()
                        .debug("seems to buffer infinitely, requesting video again (canStartVideo = )"
                        + PlayerController.isPttActive(PlayerController.this));
                // The retry runs on the UI thread and only when the player reports itself stopped.
                PlayerController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PlayerController.isStopped(PlayerController.this)) {
                            PlayerController.getLogger8().debug("doRequestVideoStream 30");
                            PlayerController.stopArchiveRetry(PlayerController.this);
                        }
                    }
                });
            }
        }).start();
    }

    // Reports the archive source or the live mode to analytics.
    private void trackVideoQuality() {
        String label;
        // The cloud archive label wins over the local one. Archive mode gets an empty label unless
        // archive was requested and both camera and server are set.
        switch (playbackMode) {
            case MODE_ARCHIVE:
                if (archiveRequested) {
                    Camera camera = this.camera;
                    if (camera != null && server != null) {
                        if (camera.isRemoteArchiveActive()) {
                            label = "\u041e\u0431\u043b\u0430\u0447\u043d\u044b\u0439 \u0430\u0440\u0445\u0438\u0432";
                            break;
                        }
                        if (server.hasLocalArchive()) {
                            label = "\u041b\u043e\u043a\u0430\u043b\u044c\u043d\u044b\u0439 \u0430\u0440\u0445\u0438\u0432\u0430";
                            break;
                        }
                    }
                }
                label = "";
                break;
            case MODE_LIVE:
                label = "\u0416\u0438\u0432\u043e\u0435 \u0432\u0438\u0434\u0435\u043e";
                break;
            default:
                label = "";
                break;
        }
        getAnalytics().sendEvent("\u041f\u043b\u0435\u0435\u0440",
                "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u0438\u0434\u0435\u043e", label);
    }

    private boolean isArchiveAvailable() {
        // Dereferences server and camera, so parseIntent must have succeeded first.
        return !readOnly && server.isOwner() && !camera.isRemoteArchiveActive() && !hasArchiveExportFragment();
    }

    private void openCameraSettings() {
        synchronized (lock) {
            CameraSettingsController.open(this, getCameraContext().getCameraId(),
                    PlayerController.class, getSourceScreen(), getUserId());
            getUiEvents().onSettingsOpened();
        }
    }

    private void cancelPreviewRequest() {
        if (archiveLoader != null) {
            // Nulling the loader makes a repeated call a no-op.
            archiveLoader.flushAndClear();
            archiveLoader = null;
        }
    }

    private void logStatistics() {
        final AppRater appRater = new AppRater(this);

        long newSuccessCount = appRater.getSuccessCount();
        long newErrorCount = appRater.getErrorCount();
        boolean isNewLastSuccess = appRater.isLastSuccess();

        // Writes to AppRater only when the local counters are ahead of the stored ones or the
        // last-success flag differs. For example, stored successes 3 and local 5 trigger a write.
        if ((successCount > newSuccessCount) || (errorCount > newErrorCount) || (isLastSuccess != isNewLastSuccess)) {
            // A new error, or no pending archive seek, records the last result as not successful.
            if (errorCount > newErrorCount) isLastSuccess = false;
            if (!archiveSeekPending) isLastSuccess = false;
            appRater.recordResult(successCount, errorCount, isLastSuccess);
            LOG.debug(String.format("nSuccess = %d, nErrors = %d, isLastSuccess = %b", successCount, errorCount, isLastSuccess));
        }
    }

    @SuppressLint("NewApi")
    private void setPreviewAsBackground(final boolean isStartState, final boolean retryOnError) {
        ImageLoadCallback imageLoadCallback = new ImageLoadCallback() {
            @Override
            public void onLoadStarted(ImageLoadCallback.PreviewSource previewSource, String s) {

            }

            @Override
            public void onLoadFailed(ImageLoadCallback.PreviewSource from, String s) {
                LOG.debug("preview - FAILED - trySetPreviewAsBackground - from " + from);
                // With retries on, a failure reschedules the initial preview. Without retries,
                // only the start state falls back to setPreviewState.
                if (retryOnError) {
                    scheduleInitialPreview();
                } else {
                    if (isStartState) {
                        setPreviewState(PlayerController.this, isStartState, true);
                    }
                }
            }

            @Override
            public void onLoaded(CachedBitmap cachedBitmap, String s, ImageLoadCallback.PreviewSource from) {
                if (cachedBitmap.hasBitmap()) {
                    final Bitmap previewBitmap = cachedBitmap.getBitmap();

                    LOG.debug("VideoLayout - preset sizes: " + previewBitmap.getWidth() + "x" + previewBitmap.getHeight());
                    // Gives the video layout the preview's size before any video frame arrives.
                    getPlayerCore(PlayerController.this).setPresetSize(previewBitmap.getWidth(), previewBitmap.getHeight());
                    scheduleInitialPreview();

                    // Rotate the preview of an upside-down camera
                    Bitmap rotatablePreviewBitmap = previewBitmap;
                    int rotation = createCameraContext("get rotation").getCamera().getRotationAngle();
                    // Only a 180-degree angle is rotated; any other angle is shown as loaded.
                    if(rotation == 180){
                        rotatablePreviewBitmap = AppUtils.rotateBitmap(previewBitmap, rotation);
                    }

                    getPreviewImage(PlayerController.this).setImageBitmap(rotatablePreviewBitmap);
                    // Clears the background so it does not show around the bitmap.
                    getPreviewImage(PlayerController.this).setBackground(null);
                    LOG.debug("preview - " + rotatablePreviewBitmap + " - trySetPreviewAsBackground - from " + from);

                }
            }
        };

        // The preview key comes from serverId and cameraId2, which parseIntent sets.
        CameraId cameraId = CameraId.create(serverId, cameraId2);
        getPreviewLoader().load(cameraId.toString(), imageLoadCallback, retryOnError);
    }

    private boolean canWatchLive() {
        // Read-only mode allows live video without checking permissions.
        if (readOnly) {
            return true;
        }

        synchronized (lock) {
            return CameraPermissionsKt.hasPermissions(camera, CameraPermissionTypes.LIVE);
        }
    }

    private void setExportRange(final TimeRange timeRange) {
        cameraInfo = timeRange;
        // Passing null clears cameraInfo but leaves the button listeners attached.
        if (timeRange != null) {
            findViewById(ViewIds2.rangeGoToButton).setOnClickListener(new View.OnClickListener() {

                // Captured when the listener is created, so the close button setting cameraInfo to
                // null later does not affect it.
                private final long startMillis = cameraInfo.startTime;

                @Override
                public void onClick(View v) {
                    setMenuVisible(PlayerController.this, false);
                    showControls(PlayerController.this, false);
                    // The last position wins; the range start is used only when there is none.
                    getTimeline(PlayerController.this).selectTime(getLastPosition(PlayerController.this) != null ? getLastPosition(PlayerController.this) : startMillis);
                }
            });

            findViewById(ViewIds2.rangeCloseButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMenuVisible(PlayerController.this, false);
                    showControls(PlayerController.this, false);
                    cameraInfo = null;
                    getSeekHandler(PlayerController.this).sendEmptyMessage(1);
                    updateButtonState(PlayerController.this, false, true);
                }
            });
        }
    }

    private void killDuplicatePlayer(final String thisPlayerId) {
        final Intent intent = new Intent(ACTION_KILL_DUPLICATE_PLAYER);
        // Limits the broadcast to this app's package. Receivers read the sender's id under
        // EXTRA_MESSAGE.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_MESSAGE, thisPlayerId);
        sendBroadcast(intent);
    }

    /**
     * Возвращает то значание до которого обрезали значение запрошенного
     * качества видео согласно стандартным правилам (минимум), подсчету
     * качества связи и настройкам устройства
     *
     * @param currentVideoQualityMode запрошенный режим качества видео
     * @return то значание до которого обрезали значение запрошенного
     */
    private int clampQualityMode(final int currentVideoQualityMode) {
        // The result never exceeds this device limit. For example, a requested 2 on a device
        // limited to 1 gives 1.
        int maxQualityForDevice = computeVideoSize();

        // mode 3 picks the quality from the connection type
        if (currentVideoQualityMode == 3) {
            // Wi-Fi gives 2 and any other connection 1, then the device limit applies. For
            // example, mode 3 on mobile data with a device limit of 2 gives 1.
            int connectionQ = ConnectivityReceiver.isWifi() ? 2 : 1;

            // Read-only mode returns the same value, just without the debug line.
            if (readOnly) {
                return Math.min(connectionQ, maxQualityForDevice);
            }

            LOG.debug(String.format("connectionQ = %d, maxQForDevice = %d", connectionQ, maxQualityForDevice));

            return Math.min(connectionQ, maxQualityForDevice);
        }

        return Math.min(currentVideoQualityMode, maxQualityForDevice);
    }

}
