package com.zentarix.client.ui.player;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.lifecycle.a0_2;
import androidx.lifecycle.i_2;
import androidx.lifecycle.q0_2;
import player.analytics.PlayerAnalytics;
import com.zentarix.client.LayoutIds;
import com.zentarix.client.MenuIds;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.FileAcceptor;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.ui.VideoQualitySetting;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.utility.kt.CameraPermissionsKt;
import com.zentarix.client.utility.ScreenOrientation;
import com.zentarix.client.widget.MenuBottomSheetDialog;
import com.zentarix.client.widget.archivespeedspinner.SpeedListener;
import com.zentarix.sdk.network.data.v4.camera.AutoValue;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraFeature;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.PtzFeature;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;
import common.ServerCameraPair;
import locator.ServiceLocator;
import dates.DateFormats;
import app.camera.CameraId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import launch.PlaybackState;
import logging.Logger;
import playback.PlayerStateListener;
import player.LockMode;
import player.PlayerMode;
import videoplayer.MediaPlayer2;
import videoplayer.PlaybackController;
import videoplayer.VideoLayout;

/**
 * The default controller for the player activity.
 */
public class PlayerController extends ToolbarActivity implements SpeedListener,
        FileAcceptor, VideoLayout.VideoLayoutListener, VideoLayout.VideoLayoutSizeListener, MediaPlayer2.PlayerEventListener,
        MediaPlayer2.PlayerOptionListener, PlaybackController.PlaybackListener, i_2, PlayerStateListener,
        ArchiveExportRangeFragment.RangeListener {

    private static Handler mainHandler2;
    private static final Logger LOG = (Logger) ServiceLocator.get(Logger.class);
    private static final long DEFAULT_DELAY;
    private String cameraName;
    private View infoPanel;
    private Button fullscreenButton;
    private Button exitFullscreenButton;
    private View overlayView;
    private RelativeLayout landscapeControls;
    private ViewGroup mVideoContainer;
    private PlaybackState archiveSource;
    private RelativeLayout controlsLayout;
    private SurfaceView surfaceView;
    protected int playerState;
    private VlcVideoLayout vlcLayout;
    private MediaPlayer2 player;
    private RelativeLayout pushToTalkLayout;
    private VideoLayout archiveController;
    private RelativeLayout playerLayout;
    private String playerInstanceId;
    private volatile boolean videoCropped;
    private View ptzButton;
    private int frameWidth;
    private Button archiveButton;
    private int frameHeight;
    private PtzLayout ptzLayout;
    private MenuBottomSheetDialog mQualityDialog;
    private int surfaceWidth;
    private int surfaceHeight;
    private String archiveTitle;
    private boolean archiveGuard;
    private Button exportButton;
    private PlaybackController archivePlayer;
    private int initialOffset;
    private RelativeLayout overlayLayout;
    ReleasePlayerTask loadTask;
    private Timeline timeline;
    private List<Pair<Integer, String>> mQualityOptions;
    private String serverName;
    private final int initialMode;
    private final int initialQuality;
    private final int initialOrientation;
    private PlayerMode playbackMode;
    private Server server;
    private Camera camera;
    private final Object lock;
    private String serverId;
    private Integer cameraId2;
    private boolean isRunning;
    private volatile boolean cameraOnline;
    private volatile boolean cameraPaid;
    private long archivePosition2;
    private ServerCameraPair<Long, Long> timeRange;
    private FeatureButtonAdapter featureAdapter;
    private boolean isFullscreen;
    private long successCount;
    private long errorCount;
    private boolean archiveSeekPending;
    private boolean isLastSuccess;
    private boolean intentUpdated;
    private boolean isBackPressed;
    private boolean readOnly;
    private Handler uiHandler;
    protected boolean restartPending;
    private boolean inForeground;
    private Handler stateHandler;
    private AtomicInteger attemptLimit;
    private AtomicInteger activeRequests;
    private Handler progressHandler;
    private boolean hasStarted;
    private boolean panelHidden;
    private volatile boolean cameraStateChanged;
    private Handler mHandler;
    private boolean muted;
    private final BroadcastReceiver networkReceiver;

    /**
     * Maps each feature button to its action; features not listed are ignored.
     */
    private class FeatureClickListener implements FeatureButtonAdapter.OnFeatureClickListener {
        @Override
        public void onFeatureClick(FeatureButtonAdapter.Feature feature) {
            switch (feature) {
                case Events:
                    PlayerController.openEvents(PlayerController.this);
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
     * Opens the quality picker, dismissing any dialog already shown so only one is open.
     * mQualityOptions must hold at least one entry, since its last slot is overwritten by the
     * status entry; an empty list makes set(-1) throw.
     */
    public void showQualityDialog(int qualityMode) {
        updateStatusLabel();

        if (mQualityDialog != null) {
            mQualityDialog.dismiss();
        }

        List<Integer> values = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();

        for (Pair<Integer, String> entity : mQualityOptions) {
            values.add((Integer) entity.first);
            texts.add((String) entity.second);
        }

        // the last entry is replaced by the current status entry
        int statusPosition = mQualityOptions.size() - 1;
        Pair<Integer, String> statusEntry = getStatusMessage();
        values.set(statusPosition, (Integer) statusEntry.first);
        texts.set(statusPosition, (String) statusEntry.second);

        // Defaults to row 1 when qualityMode matches no value. Mode 3 always selects the status
        // row instead of searching.
        int position = 1;
        if (qualityMode != 3) {
            for (int i = 0; i < values.size(); i++) {
                if (qualityMode == values.get(i)) {
                    position = i;
                    break;
                }
            }
        } else {
            position = statusPosition;
        }

        MenuBottomSheetDialog.Builder builder = new MenuBottomSheetDialog.Builder(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(builder.getContext(), LayoutIds.choice_item, ViewIds.text, texts);
        mQualityDialog = builder
                .setTitle(StringIds.quality_title)
                .setSingleChoiceItems(adapter, position, (dialogInterface, menuId) -> delayDialogClick(values, dialogInterface, menuId))
                .show();
    }

    public void setMuted(boolean flag) {
        if (player != null) {
            final int volume = player.getVolume();
            if (flag) {
                LOG.debug("Mute sound, current volume = " + volume);
            } else {
                LOG.debug("Unmute sound, current volume = " + volume);
            }
            LOG.debug("VideoLayout-- - sound mute: " + flag);
            // Volume is either 0 or 100. With no player, muted is left unchanged.
            this.player.setVolume(flag ? 0 : 100);

            this.muted = flag;
        }
    }

    public void switchToLive() {
        LOG.debug("Switch to LIVE mode!");
        setMode(PlayerMode.MODE_LIVE);
        LOG.debug("doRequestVideoStream 4");
        requestVideoStream();
    }

    /**
     * Only one load task is kept. The previous one is cancelled under the monitor before the new
     * one starts with the given action.
     */
    void runPlayerTask(int action) {
        synchronized (this) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new ReleasePlayerTask();
            loadTask.execute(new Integer[]{Integer.valueOf(action)});
        }
    }

    @Override
    public void onRangeChanged(long startTime, long endTime) {
        timeline.setSelectionRange(startTime, endTime);
        timeline.scrollToRange(startTime, endTime);
    }

    @Override
    public void onVideoClick() {
        PushToTalkFragment fragment = getPushToTalkFragment();
        boolean show = false;
        // Orientation 2 is landscape. The panel toggle here applies only in fullscreen landscape.
        // hasStarted is set to the inverse of the push-to-talk panel visibility.
        if (getResources().getConfiguration().orientation == 2 && isFullscreen) {
            if (fragment != null) {
                if (pushToTalkLayout.getVisibility() != View.VISIBLE) {
                    show = true;
                }
                setPushToTalkPanelVisible(show);
                hasStarted = !show;
                setInfoPanelVisible(!panelHidden, true);
            } else {
                if (!hasStarted) {
                    setControlsVisible(false, true);
                    return;
                }
                setControlsVisible(true, true);
            }
        } else {
            setInfoPanelVisible(!(controlsLayout.getVisibility() == View.VISIBLE), true);
        }
    }

    public boolean canShowEvents() {
        // readOnly always disables events. Otherwise the camera must be paid, and the user must be
        // the owner or hold the EVENTS permission.
        return !readOnly && (server.isOwner() || CameraPermissionsKt.hasPermissions(camera, CameraPermissionTypes.EVENTS))
                && camera.isPaid();
    }

    @Override
    public boolean isVideoReady() {
        // Ready only in player states 1, 7 or 2 with positive video dimensions. A null
        // archiveController means not ready.
        boolean ok = playerState == 1 || playerState == 7 || playerState == 2;

        boolean ready = archiveController != null
                && archiveController.getVideoWidth() > 0
                && archiveController.getVideoHeight() > 0;
        return ok && ready;
    }

    public void showArchiveTime(long mark) {
        final String time = DateFormats.getTimeFormat().format(new Date(mark));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerController.getArchiveTimeText(PlayerController.this).setText("(" + time + ")");
            }
        });
    }

    @Override
    public void onVideoLayoutSizeChanged(VideoLayout videoLayout, int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight) {
        if (playerLayout == null) {
            LOG.debug("mLoutPlayer is unset");
            return;
        }
        // All four sizes must be positive. Otherwise the call is only logged, and the stored sizes
        // and layouts stay unchanged.
        if (frameWidth > 0 && frameHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            LOG.debug(String.format("mIsFullscreen: %b", Boolean.valueOf(isFullscreen)));
            LOG.debug(String.format("Layout size: %dx%d (%dx%d)", Integer.valueOf(frameWidth), Integer.valueOf(frameHeight),
                    Integer.valueOf(surfaceWidth), Integer.valueOf(surfaceHeight)));
            // Orientation 1 is portrait. There the video counts as cropped when the surface is
            // narrower than the frame, and extra controls are hidden only while running and
            // online. Any other orientation always hides them.
            if (getResources().getConfiguration().orientation == 1) {
                if (surfaceWidth < frameWidth) {
                    videoCropped = true;
                    if (isRunning && cameraOnline) {
                        hideExtraControls();
                    }
                } else {
                    videoCropped = false;
                    showExtraControls();
                }
            } else {
                hideExtraControls();
            }
            if (ptzLayout.getVisibility() == View.VISIBLE) {
                updatePtzLayout();
            }
            View[] views = {mVideoContainer, surfaceView, controlsLayout, ptzLayout.getLayout(), overlayLayout};
            // The bound 5 must match the length of views.
            for (int i = 0; i < 5; i++) {
                ViewGroup.LayoutParams layoutParams = views[i].getLayoutParams();
                layoutParams.width = surfaceWidth;
                layoutParams.height = surfaceHeight;
            }
            updateOverlayPosition();
            View logo = findViewById(ViewIds.logo);
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logo.getLayoutParams();
            // Logo scales with the surface. At 1080 px wide it gets 196 px width and 45 px right
            // and top margins.
            logoParams.width = (int) (surfaceWidth / 5.5F);
            logoParams.rightMargin = logoParams.topMargin = surfaceWidth / 24;
            logo.setLayoutParams(logoParams);
            vlcLayout.invalidate();
            LOG.debug(String.format("layout player: w = %d, h = %d", Integer.valueOf(playerLayout.getWidth()),
                    Integer.valueOf(playerLayout.getHeight())));
            // Sizes are stored before onPlayerSizesChanged so it sees the new values.
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.surfaceWidth = surfaceWidth;
            this.surfaceHeight = surfaceHeight;
            onPlayerSizesChanged();
            return;
        }
        LOG.debug(String.format("Invalid sizes: %dx%d (%dx%d)", Integer.valueOf(frameWidth),
                Integer.valueOf(frameHeight), Integer.valueOf(surfaceWidth), Integer.valueOf(surfaceHeight)));
    }

    public boolean canUsePtz() {
        if (readOnly) {
            return false;
        }
        ServerInfo serverInfo = server.getServerInfo();
        List<CameraFeature> features;
        if (serverInfo != null) {
            features = serverInfo.getFeatures();
        } else {
            features = null;
        }
        Collection ptzFeatures = camera.getPtzFeatures();
        List cameraPermissions = camera.getCameraPermissions();
        LOG.debug("Permissions: " + cameraPermissions);
        // Owners skip the permission check; others need both PTZ and LIVE. The server features
        // must include PTZ, and the camera must offer PTZ features other than CENTER alone. A null
        // server info gives false.
        return (server.isOwner() ? true
                : CameraPermissionsKt.hasPermissions(camera, CameraPermissionTypes.PTZ, CameraPermissionTypes.LIVE))
                && features != null && features.contains(CameraFeature.PTZ) && ptzFeatures != null
                && !ptzFeatures.isEmpty() && (ptzFeatures.size() != 1 || !ptzFeatures.contains(PtzFeature.CENTER));
    }

    public boolean canUsePushToTalk() {
        if (readOnly) {
            return false;
        }
        // Uses the latest camera value from the feed. Null, before any value arrives, gives false.
        com.zentarix.sdk.network.data.v5.Camera value = (com.zentarix.sdk.network.data.v5.Camera) getCameraContext()
                .getCameraFeed().asLiveData().getValue();
        if (value == null) {
            return false;
        }
        return (server.isOwner() || value.getPermissions().contains(CameraPermissionTypes.LIVE.getValue()))
                && CameraFeatures.getHasPushToTalkFeature(value);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch hides an open popup, and the event is still dispatched normally.
        if (isPopupShown()) {
            hidePopup(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void e(a0_2 owner) {
        // Logs only on the first transition to foreground.
        if (!inForeground) {
            LOG.debug("App in foreground");
            inForeground = true;
        }
    }

    public boolean isTabletLayout() {
        // Any tag other than "phone" counts as tablet. The tag must be set, or equals is called on
        // null.
        return !((String) playerLayout.getTag()).equals("phone");
    }

    @Override
    public float getNumDenRatio() {
        if (archiveController != null) {
            return archiveController.getNumDenRatio();
        }
        // 1.0 is the neutral ratio when no controller exists.
        return 1.0F;
    }

    @Override
    public int getVideoBottomPadding() {
        if (archiveController != null) {
            return archiveController.getVideoBottomPadding();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (archiveController != null) {
            return archiveController.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (archiveController != null) {
            return archiveController.getVideoWidth();
        }
        return 0;
    }

    /**
     * On tablets fullscreen is applied directly, and message 2 is rescheduled 5 s ahead unless the
     * export fragment is shown. Removing it first leaves at most one pending. On phones fullscreen
     * is expressed only through orientation.
     */
    void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            if (getResources().getConfiguration().orientation != 2) {
                setLandscape(true);
            }
            if (isTabletLayout()) {
                applyFullscreen(true);
                mHandler.removeMessages(2);
                if (!hasArchiveExportFragment()) {
                    mHandler.sendEmptyMessageDelayed(2, 5000L);
                }
            }
        } else if (isTabletLayout()) {
            applyFullscreen(false);
        } else {
            setLandscape(false);
        }
    }

    @Override
    public CameraContext requireCameraContext(String caller) {
        Intent intent = getIntent();
        String playerCaller;
        if (intent != null) {
            playerCaller = intent.getStringExtra("player-caller");
        } else {
            playerCaller = null;
        }
        // The caller is prefixed with the "player-caller" extra, or with a placeholder when that
        // extra is absent or empty.
        return super.requireCameraContext((playerCaller == null || playerCaller.isEmpty() ? "<unknown_activity>" : playerCaller)
                + " :: " + caller);
    }

    /**
     * Only the first result is counted while archiveSeekPending is set. Later calls are ignored
     * until the flag is cleared.
     */
    protected void recordResult(boolean success) {
        if (archiveSeekPending) return;

        if (success) {
            successCount += 1L;
        } else {
            errorCount += 1L;
        }
        this.archiveSeekPending = true;
        this.isLastSuccess = success;
    }

    @Override
    public void onPlayerReleased(MediaPlayer2 player) {
        LOG.debug(null);
        // Release handling is deferred to stateHandler as message 4.
        stateHandler.sendEmptyMessage(4);
    }

    public void updatePtzAvailability() {
        boolean available;
        if (playbackMode == PlayerMode.MODE_LIVE) {
            // PTZ is available only in live mode and player states 1 or 7. Disabling it also hides
            // the PTZ layout.
            available = playerState == 1 || playerState == 7;
        } else {
            available = false;
        }
        featureAdapter.setFeatureEnabled(FeatureButtonAdapter.Feature.PTZ, available);
        setViewEnabled(ptzButton, available, LockMode.KEEP_LOCK);
        if (!available) {
            hidePtzLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug(null);
        switch (requestCode) {
            // The archive button is re-enabled for any result of request 0.
            case 0:
                archiveButton.setEnabled(true);
                if (resultCode == RESULT_OK && data != null) {
                    if (hasStarted) {
                        setControlsVisible(true, false);
                    }

                    // Day index is read before setDate so the difference gives the days moved. For
                    // example, index 5 before and 3 after gives shiftDays(2). A missing timestamp
                    // falls back to 0.
                    long timestamp = data.getLongExtra("timestamp", 0);
                    int dayIndex = timeline.getSelectedDayIndex();

                    timeline.setDate(timestamp);

                    dayIndex -= timeline.getSelectedDayIndex();
                    getCameraStateValue().shiftDays(dayIndex);
                    LOG.debug("timeline SPAM 3");
                    timeline.scheduleArchiveUpdateNow();
                    break;
                }
        }
    }

    /**
     * Order matters. An open export fragment consumes the press first. In readOnly mode the
     * activity finishes and the start scenario runs, but the method continues so the player is
     * still released. With a live player the release task runs with action 1 and isBackPressed is
     * set, instead of handleBackPress being called here.
     */
    @Override
    public void onBackPressed() {
        if (hasArchiveExportFragment()) {
            setArchiveExportMode(null);
            return;
        }

        removePushToTalkFragment();

        if (readOnly) {
            finish();
            getLoginScenarioHandler().runAppStartScenario(this, true);
            LOG.debug("onBackPressed: closing application");
        }

        if (player != null) {
            LOG.debug("ON-RELEASE-PLAYER on back pressed");
            LOG.debug("BACKPRS_HUNT send release, player=" + player);
            this.isBackPressed = true;
            runPlayerTask(1);
            LOG.debug("AFTER-RELEASE-PLAYER on back pressed");
            return;
        }

        LOG.debug("BACKPRS_HUNT done! go back - onBackPressed");
        handleBackPress();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With the export fragment open, a non-portrait change only requests orientation 5 and
        // skips the layout reset.
        if (hasArchiveExportFragment() && newConfig.orientation != 1) {
            setRequestedOrientation(5);
            return;
        }
        ViewGroup.LayoutParams layoutParams = mVideoContainer.getLayoutParams();
        // -1 is MATCH_PARENT, so the container is unsized until the next size callback.
        layoutParams.width = -1;
        layoutParams.height = -1;
        LOG.debug("VideoLayout - reset");
        if (archiveController != null) {
            archiveController.reset();
        }
        resetLayouts();
        boolean isPortrait = newConfig.orientation != 2;
        LOG.debug(String.format("onConfigurationChanged, isPortrait = %d", Integer.valueOf(isPortrait ? 1 : 0)));
        if (isPortrait) {
            fullscreenButton.setVisibility(hasArchiveExportFragment() ? View.GONE : View.VISIBLE);
            exitFullscreenButton.setVisibility(View.GONE);
            landscapeControls.setVisibility(View.GONE);
        } else {
            fullscreenButton.setVisibility(View.GONE);
            exitFullscreenButton.setVisibility(View.VISIBLE);
        }
        if (!isTabletLayout()) {
            applyFullscreen(!isPortrait);
            mHandler.removeMessages(2);
            if (!hasArchiveExportFragment()) {
                mHandler.sendEmptyMessageDelayed(2, 5000L);
            }
        } else if (isPortrait || !isFullscreen) {
            // Passing through fullscreen and back leaves the tablet layout non-fullscreen.
            applyFullscreen(true);
            applyFullscreen(false);
        }
        refreshLayout();
        refreshButtons();
        getCameraStateValue().setPortrait(isPortrait, true);
        // The flag is cleared before message 1 is sent, so a pending restart fires once.
        if (restartPending) {
            setRestartPending(false);
            stateHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.debug(null);
        q0_2.i().f().a(this);
        mainHandler2 = mHandler;

        // The id combines a random value and the current time. killDuplicatePlayer runs before
        // this instance registers its own receiver. A failed registration is only logged.
        playerInstanceId = Math.random() + "@" + System.currentTimeMillis();
        killDuplicatePlayer(playerInstanceId);
        try {
            this.registerReceiver(this.networkReceiver, new IntentFilter("com.getoco.cloudclient.KILL_DUPLICATE_PLAYER"));
        } catch (Exception e) {
            LOG.error("cannot register receiver for \"other player started\" broadcasts");
        }

        // Without usable intent data the activity cancels its result and finishes before any view
        // setup.
        if (!handleIntent(getIntent())) {
            LOG.warn("Not enough setup information supplied.");

            setResult(RESULT_CANCELED);
            cancelPreviewRequest();
            finish();
            return;
        }

        if (readOnly) {
            LOG.debug("trying to avoid showing start screen");
            final Intent intent = new Intent("com.getoco.cloudclient.CANCEL_START_SCREEN_ACTION");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            LOG.debug("cancel start screen broadcast sent");

            // In readOnly mode a non-empty archive source supplies the camera identity and name.
            // Frame and surface sizes both start from its dimensions.
            if (!archiveSource.isEmpty()) {
                CameraId cameraIdData = archiveSource.getCameraId();
                LOG.debug("datadump: " + cameraIdData + ", " + archiveSource.cameraName + " " + archiveSource.width + " "
                        + archiveSource.height + " ");

                this.serverId = cameraIdData.getServerId();
                this.cameraId2 = cameraIdData.getCameraIndex();
                this.cameraName = archiveSource.cameraName;
                this.frameWidth = this.surfaceWidth = archiveSource.width;
                this.frameHeight = this.surfaceHeight = archiveSource.height;
            }
        }

        // Saved position, archive flag and day index are restored only outside readOnly mode.
        if (!readOnly && savedInstanceState != null) {
            archivePosition2 = savedInstanceState.getLong("CURRENT_TIME");
            setPlayArchive(savedInstanceState.getBoolean("PLAY_ARCHIVE"));
            initialOffset = savedInstanceState.getInt("DAY_INDEX");
        }

        if (!readOnly) {
            incrementUsageCounter();
        }

        // The saved quality goes into attemptLimit unchanged; activeRequests receives its clamped
        // form.
        attemptLimit.set(VideoQualitySetting.getSavedQuality(this));
        activeRequests.set(clampQualityMode(attemptLimit.get()));

        loadStatistics();
        logStatistics();

        setContentView(LayoutIds.activity_player);
        ScreenOrientation.reapplyLock(this);

        if (server != null) {
            server.getServerInfo();
        }

        initViews();

        setPlayerEnabled(true);
        loadStatistics();

        // && binds tighter than ||, so this reads (readOnly with a non-empty archive source and no
        // startTime) or (not readOnly, camera online and paid).
        if (readOnly && !archiveSource.isEmpty() && archiveSource.startTime == null || !readOnly && cameraOnline && cameraPaid) {
            restartVideoIfBuffering();
        }
        if (timeRange != null) {
            stateHandler.sendEmptyMessage(10);
        }

        getAccountManager().trackScreen(this, "\u041f\u043b\u0435\u0435\u0440 Live");
        setCameraStateValue(new PlayerAnalytics(this));

        getAuthState().getLogoutLiveData().asLiveData().observe(this, authState -> onAccessTokenChanged(authState));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // No menu in readOnly or export mode, but true is still returned.
        if (!readOnly && !hasArchiveExportFragment()) {
            getMenuInflater().inflate(MenuIds.player, menu);
        }

        return true;
    }

    @Override
    protected void onDestroy() {

        LOG.debug(null);

        cancelPreviewRequest();

        try {
            unregisterReceiver(this.networkReceiver);
        } catch (Exception e) {
            LOG.error("cannot register receiver for \"other player started\" broadcasts");
        }

        setForegroundNotification(false);

        logStatistics();

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (player != null) {
            // dispose runs on a separate thread. The player field is cleared from that thread
            // after dispose returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlayerController.getLogger8().debug("player stopping - destroy");
                    PlayerController.getLogger8().debug("VideoLayout-- - onDestroy (in thread)");
                    PlayerController.getPlayer(PlayerController.this).dispose();
                    PlayerController.setPlayer(PlayerController.this, null);
                    PlayerController.getLogger8().debug("player stopped - destroy");
                }
            }).start();
        }

        progressHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);

        uiHandler.removeCallbacksAndMessages(null);
        stateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CameraContext context = null;
        LOG.debug(null);
        // The whole intent update runs under lock. The early return on a null camera leaves
        // cameraStateChanged untouched.
        synchronized (lock) {
            String cameraId = getCameraContext().getCameraId();
            if (intent != null) {
                this.serverName = getCameraContext().getServer().getName();
                cameraName = getCameraContext().getCamera().getName();
                setCameraTitle(getNameProvider().getFullName(cameraId));
                intentUpdated = true;
                try {
                    // A RuntimeException here leaves context null, so the online state is not
                    // updated.
                    context = requireCameraContext("player.onNewIntent");
                } catch (RuntimeException e) {
                    // no camera context available, the intent is not applied
                }
                if (context != null && context.isCameraPresent(getCameraRepository())) {
                    Camera camera = context.getCamera();
                    if (camera == null) {
                        return;
                    }
                    // AUTO counts as offline. Otherwise the camera is online only when its mode is
                    // ON.
                    if (camera.getOnlineMode() == AutoValue.AUTO) {
                        cameraOnline = false;
                    } else {
                        cameraOnline = camera.getOnlineMode() == AutoValue.ON;
                    }
                    cameraStateChanged = true;
                }
            }
        }
    }
}
