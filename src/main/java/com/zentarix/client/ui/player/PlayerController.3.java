package com.zentarix.client.ui.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.i_2;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zentarix.client.R;
import com.zentarix.client.di.NetworkSdkProvider;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.model.cache.userdata.UserDataCache;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.MainActivity;
import com.zentarix.client.ui.TimelineHost;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.ui.events.EventsStandaloneActivity;
import com.zentarix.client.widget.HintPopup;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinner;
import com.zentarix.client.widget.archivespeedspinner.SpeedListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.SoftwareVersionUpdateInfo;
import com.zentarix.sdk.network.data.v5.ImageQuality;
import com.zentarix.sdk.network.data.v5.VideoUrl;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.network.service.v5.Api5Service;
import com.zentarix.sdk.player.vlc.VlcPlayerManager;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import control.PlayerStateListener;
import control.TouchListener;
import deeplink.PlaybackState;
import app.camera.CameraId;
import kotlin.text.StringsKt;
import locator.ServiceLocator;
import logging.Logger;
import pair.ServerCameraPair;
import player.PlayerMode;
import record.PlaybackRecord;
import video.MediaPlayer2;
import video.PlaybackController;
import video.VideoLayout;

/**
 * Player screen for one camera. It handles live and archive playback, PTZ, push-to-talk layout,
 * timeline and export range.
 */
public class PlayerController extends ToolbarActivity implements SpeedListener, TimelineHost,
        VideoLayout.VideoLayoutListener, VideoLayout.VideoLayoutSizeListener,
        MediaPlayer2.PlayerOptionListener, MediaPlayer2.PlayerEventListener,
        PlaybackController.PlaybackListener, i_2, PlayerStateListener, ArchiveExportRangeFragment.RangeListener {

    private static final Logger LOG = (Logger) ServiceLocator.get(Logger.class);
    private Button playButton;
    private Button pauseButton;
    private View controlsPanel;
    private Button exportButton;
    private View infoPanel;
    private ViewGroup overlayContainer;
    private Button buttonsToggle;
    private View overlayView;
    private ArchiveSpeedSpinner speedSpinner;
    private ViewGroup contentContainer;
    private PlaybackState archiveSource;
    private ViewGroup infoContainer;
    private View loadingView;
    private RelativeLayout archiveLayout;
    private SurfaceView surfaceView;
    protected int playerState;
    private VlcVideoLayout vlcLayout;
    private ViewGroup bottomBar2;
    private MediaPlayer2 player;
    private RelativeLayout controlsLayout2;
    private VideoLayout archiveController;
    private View controlsDivider;
    private RelativeLayout playerLayout;
    private View hintView2;
    private TextView infoText;
    private int frameWidth;
    private int frameHeight;
    private PtzLayout ptzLayout;
    private int surfaceWidth;
    private int surfaceHeight;
    private String currentUrl;
    private PlaybackController archivePlayer;
    private LinearLayout actionBar;
    ExportRange exportRange;
    private TouchListener touchListener;
    private View exportRangeView;
    Animation slideInAnimation;
    private Timeline timeline;
    Animation zoomInAnimation;
    private boolean wasOnline;
    private ViewGroup timelineContainer;
    Animation zoomOutAnimation;
    private boolean alertsMuted;
    private boolean imitatingOffline;
    private boolean eventClipsEnabled;
    private String notifyMessage;
    private final ZentarixNetworkSdk networkSdk = NetworkSdkProvider.get(this);
    private List<NetworkCall<?>> pendingCalls;
    private PlayerMode playbackMode;
    private Server server;
    private Camera camera;
    private final Object lock;
    private String serverId;
    private Integer cameraId;
    private volatile boolean cameraOnline;
    private volatile boolean cameraPaid;
    private boolean playArchive;
    private AtomicBoolean cancelled;
    private long archivePosition;
    private long archivePosition2;
    private long endTimestamp;
    private Long cachedStart;
    private ServerCameraPair<Long, Long> timeRange;
    private Boolean cachedFlag;
    private boolean controlsHidden;
    private HintPopup hintPopup;
    private boolean fullscreen;
    private boolean archiveRetry;
    private boolean archiveLoaded;
    private boolean isBackPressed;
    private boolean readOnly;
    private boolean ptzCommandActive;
    protected boolean canSeek;
    private Handler stateHandler;
    private long streamStartTime;
    private boolean serverOnline;
    private AtomicInteger activeRequests;
    private long lastSeekTime;
    private long bufferStartMs;
    private Handler progressHandler;
    private Runnable hideControlsTask;
    private boolean controlsVisible;
    private volatile boolean pendingStreamRequest;
    protected boolean archiveRequested;
    private int pendingState;
    private Handler hideHandler;
    private boolean hasStarted;

    private void startEvents() {
        if (player != null) {
            LOG.debug("VideoLayout-- - startEvents");
            // The player is stopped and unsubscribed before the events screen opens. The stream is
            // reported closed in either case.
            player.stop();
            VlcPlayerManager.getInstance().removeListener(this);
        }
        getStreamInfo().onStreamClosed();
        // cameraId must be non-null here, because it is unboxed.
        startActivity(EventsStandaloneActivity.Companion.createIntent(this, serverId, cameraId.intValue()));
    }

    private void updateCameraButtons(boolean value) {
        // At most one of these two is visible: the export range view when a range exists,
        // otherwise the play button.
        exportRangeView.setVisibility(exportRange != null && value ? View.VISIBLE : View.GONE);
        playButton.setVisibility(exportRange != null || !value ? View.GONE : View.VISIBLE);
    }

    private Pair<Integer, String> getStatusMessage() {
        // Modes 0 to 2 map to named qualities. Any other mode, or a blank name, falls back to the
        // default text.
        int mode = resolveVideoQualityMode(3);
        String qualityName;
        switch (mode) {
            case 0:
                qualityName = getString(R.string.video_quality_low);
                break;
            case 1:
                qualityName = getString(R.string.video_quality_medium);
                break;
            case 2:
                qualityName = getString(R.string.video_quality_high);
                break;
            default:
                qualityName = null;
                break;
        }
        if (qualityName != null && !StringsKt.isBlank(qualityName)) {
            return new Pair<>(mode, getString(R.string.video_quality_format, qualityName));
        }
        return new Pair<>(mode, getString(R.string.video_quality_default));
    }

    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        // archiveSource is overwritten on every intent and is null for a non-link intent. Code
        // that reads its fields checks readOnly first.
        final PlaybackState direct = archiveSource = parsePlaybackIntent(intent);

        if (direct != null) {
            readOnly = true;
            String ssid = null;
            Uri uriData = intent.getData();
            if (uriData != null) {
                ssid = uriData.getQueryParameter("ssid");
            }

            // An ssid link returns here, before the camera context is registered and before the
            // analytics event is logged. The camera gets id 0.
            if (ssid != null) {
                camera = new Camera(0, archiveSource.cameraName, archiveSource.serverName, archiveSource.cameraType);
                server = new Server("foo", Collections.singletonList(camera));
                LOG.debug("ssid: " + ssid);
                return true;
            }

            CameraId cameraIdentity = archiveSource.getCameraId();
            getCameraContextFactory().register(cameraIdentity.getServerIdValue(), cameraIdentity.getCameraIdValue());
            camera = new Camera(cameraIdentity.getCameraIdValue(), archiveSource.cameraName, archiveSource.serverName, archiveSource.cameraType);
            server = new Server(cameraIdentity.getServerIdValue(), Collections.singletonList(camera));

            String statusText = archiveSource.isPublicCamera() ? archiveSource.statusText : "success";
            getAnalytics().logEvent("Player.PublicCameraUrl", archiveSource.publicUrl, statusText);
            return true;
        }

        readOnly = false;

        setExportRange(null);
        cachedStart = intent.getLongExtra("time", 0L);

        LOG.debug("BTSTRP play archive? " + cachedStart);
        // A missing or zero "time" extra means live playback. Any other value starts archive
        // playback at that position, bounded by the "range" extra.
        if (cachedStart != 0L) {
            archivePosition2 = cachedStart;
            endTimestamp = intent.getLongExtra("range", 0L);
            setPlayArchive(true);
        }

        if (intent.hasExtra("highlighted_range")) {
            timeRange = (ServerCameraPair) intent.getSerializableExtra("highlighted_range");
        }

        return loadCameraState();
    }

    private void restoreBackground() {
        if (playerLayout == null) {
            return;
        }

        LOG.debug(null);
        View view = playerLayout;
        view.setBackgroundColor(MaterialColors.getColor(view, android.R.attr.colorBackground));
        controlsPanel.setVisibility(View.VISIBLE);
        infoPanel.setVisibility(View.VISIBLE);
    }

    private void playNextRecord() {
        LOG.debug("playNextRecord");
        if (playbackMode == PlayerMode.MODE_ARCHIVE) {
            // Looks 3000 ms ahead of the current position. If that still falls in the current
            // record, the index is advanced to the next one.
            int currentIdx = timeline.findRecordIndex(archivePosition2 + 3000L);
            // no record after the current position
            if (currentIdx != -1) {
                int newIdx = timeline.findRecordIndex(archivePosition2);
                if (newIdx == currentIdx) {
                    currentIdx++;
                    LOG.debug("newIdx and currentIdx are same");
                }
                PlaybackRecord record = timeline.getRecord(currentIdx);
                if (record == null) {
                    return;
                }
                // Set before the checks below, so it stays true even when the next record is not
                // played.
                archiveRequested = true;
                Calendar newArchiveDate = Calendar.getInstance();
                newArchiveDate.setTimeInMillis(archivePosition2);
                int curDate = newArchiveDate.get(Calendar.DATE);
                newArchiveDate.setTime(record.getStart());
                int newDate = newArchiveDate.get(Calendar.DATE);
                // Playback moves on only to a playable record whose start falls on the same day of
                // the month as the current position.
                if (record.isPlayable() && curDate == newDate) {
                    setSeekPosition(record.getStart()
                            .getTime());
                    LOG.debug("doRequestVideoStream 10");
                    requestVideoStream();
                }
            } else {
                // No record ahead clears the archive request and resets the seek position to 0.
                archiveRequested = false;
                setSeekPosition(0L);
            }
        }
    }

    private void showPtzControls() {
        // Zoom and pan are reset before PTZ is shown, so the control bounds match the unscaled
        // video.
        ptzLayout.reset();
        touchListener.setScale(0.0F);
        touchListener.setOffset(0.0F, 0.0F);

        UserDataCache userData = getUserDataCache();

        if (!userData.isPtzHelpShowed()) {
            new MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.ptz_help_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            // The help flag is stored as soon as the dialog opens, so it shows at most once even
            // if it is not acknowledged.
            userData.setPtzHelpShowed(true);
        }
        updatePtzBounds();

        ptzLayout.setVisibility(View.VISIBLE);
        showVideoButtons(false, false);

        if (fullscreen) {
            // message 1 hides the controls
            hideHandler.removeMessages(1);
            if (bottomBar2.getVisibility() == View.VISIBLE) {
                bottomBar2.startAnimation(slideInAnimation);
            }

            controlsLayout2.clearAnimation();
            if (controlsLayout2.getVisibility() != View.VISIBLE) {
                controlsLayout2.setVisibility(View.VISIBLE);
            }

            actionBar.setVisibility(View.GONE);

            hintView2.setVisibility(View.VISIBLE);
        }

        LOG.debug("PTZ shown");
    }

    private void playUrl(String url) {
        if (isLiveMode()) {
            archivePlayer = null;
        } else {
            // Each archive URL gets a new controller that starts at the spinner speed current at
            // this moment.
            archivePlayer = new PlaybackController(speedSpinner.getSpeed(), this);
            LOG.debug("onArchivePosition start new request, initialSpeed: " + speedSpinner.getSpeed());
        }
        // The archive controller, or null for live, is attached before setUrl, so it is already in
        // place when the URL is handed over.
        player.setArchiveController(archivePlayer);
        player.setUrl(url);
        getStreamInfo().start(getStreamKey());
        getStreamInfo().onStreamStarted();
    }

    private void pausePlayback() {
        try {
            pauseButton.setVisibility(View.GONE);
            updateCameraButtons(true);

            if (player != null) {
                LOG.debug("VideoLayout-- - playerPause - pause()");
                player.pause();
                setPlayerPaused(true);
                progressHandler.removeCallbacks(hideControlsTask);
                if (playbackMode == PlayerMode.MODE_LIVE) {
                    // Pausing live marks the stream for re-request, so resume asks for a fresh URL
                    // instead of calling play() on the stale one.
                    archiveRetry = true;
                }
                getStreamInfo().onStreamPaused();
            }
        } catch (IllegalStateException ignored) {
        }
    }

    private void resumePlayback() {
        try {
            pauseButton.setVisibility(View.VISIBLE);
            updateCameraButtons(false);

            if (player != null) {
                // Resets the seek and buffering timers, so measurements start from this resume.
                lastSeekTime = System.currentTimeMillis();
                bufferStartMs = 0L;
                if (archiveRetry) {
                    // When the camera is not paid, nothing is started and the pause button stays
                    // shown.
                    if (cameraPaid) {
                        LOG.debug("doRequestVideoStream 9");
                        requestVideoStream();
                    }
                } else {
                    if (archiveLoaded) {
                        LOG.debug("calling player start");
                        LOG.debug("VideoLayout-- - playerResume - play()");
                        player.play();
                        if (hasStarted) {
                            LOG.debug("soundMute(true) in playerResume");
                            setMuted(true);
                        }
                    }
                    progressHandler.post(hideControlsTask);
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public static void showSystemUi(Activity activity) {
        // A value of 0 clears every system UI flag, which shows the status and navigation bars
        // again.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    private void handleBackPress() {
        if (!isFinishing()) {
            LOG.debug("BACKPRS_HUNT done! go back, not finishing !!!");
            // The player is released before finish so that nothing keeps playing while the
            // activity goes away.
            releasePlayer();
            Boolean eventClipsState = CameraMapKt.getEventClipsState(camera, getSession().getUserOrNull());
            // the cameras list is shown again when the camera state changed while playing
            if (getIntent().getBooleanExtra("kCanShowCamerasOnFinish", true) && (!readOnly && (camera.isOnline() != wasOnline
                    || camera.isImitatingOffline() != imitatingOffline || camera.isAlertsMuted() != alertsMuted
                    || getIntent().getBooleanExtra("kForceShowCamerasList", false))
                    || eventClipsState != null && eventClipsState.booleanValue() != eventClipsEnabled)) {
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity and drops the activities above it,
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        } else {
            LOG.debug("BACKPRS_HUNT done! go back, ignored :(");
        }
    }

    private void setControlsEnabled(boolean enabled, boolean reset) {
        playButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        exportButton.setEnabled(enabled);
        // Visibility changes only when disabling with reset. Enabling never shows the pause button
        // again.
        if (!enabled && reset) {
            pauseButton.setVisibility(View.GONE);
            updateCameraButtons(true);
        }
    }

    private void setHeaderVisible(boolean visible) {
        if (visible) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    private void hideTimeline() {
        hideTimelineViews();
        setTimelineEnabled(false, false);
        // Marks the timeline as hidden for code that reads this cached flag.
        cachedFlag = Boolean.FALSE;
    }

    private void refreshCameraState() {
        LOG.debug(null);
        if (!getCameraRepository().isCameraPresent(getCameraSelection())) {
            // A camera missing from the roster clears the selection and closes the player, because
            // there is nothing left to play.
            LOG.warn("our camera was not found in roster");
            getCameraSelection().clear();
            releasePlayer();
            finish();
        } else {
            LOG.debug("our camera was found in roster");
            final Server updatedServer = getCameraRepository().getServer();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean updateAvailable;
                    boolean serverOnlineNow;
                    boolean cameraOnlineNow;
                    boolean cameraPaidNow;
                    // Server and camera fields are read under the shared lock. The comparisons and
                    // updates that follow run outside it.
                    synchronized (PlayerController.lockOf(PlayerController.this)) {
                        SoftwareVersionUpdateInfo softwareVersionUpdateInfo = updatedServer.getSoftwareVersionUpdateInfo();
                        String update;
                        if (softwareVersionUpdateInfo != null) {
                            update = softwareVersionUpdateInfo.getUpdate();
                        } else {
                            update = null;
                        }
                        updateAvailable = update != null && !update.isEmpty();
                        serverOnlineNow = updatedServer.isOnline();
                        cameraOnlineNow = PlayerController.cameraOf(PlayerController.this).isOnline();
                        cameraPaidNow = PlayerController.cameraOf(PlayerController.this).isPaid();
                    }
                    // Status is pushed only when one of the four values changed, but the controls
                    // are refreshed on every call.
                    if (updateAvailable != PlayerController.serverOf(PlayerController.this).isUpdateAvailable()
                            || serverOnlineNow != PlayerController.serverOnlineOf(PlayerController.this)
                            || cameraOnlineNow != PlayerController.cameraOnlineOf(PlayerController.this)
                            || cameraPaidNow != PlayerController.cameraPaidOf(PlayerController.this)) {
                        PlayerController.updateCameraStatus(PlayerController.this, updateAvailable, serverOnlineNow,
                                cameraOnlineNow, cameraPaidNow);
                    }
                    PlayerController.updateControls(PlayerController.this);
                }
            });
        }
        // This runs even when the camera was not found and the activity is finishing. The flag is
        // cleared after posting, not when the post runs.
        if (pendingStreamRequest) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerController.logger().debug("doRequestVideoStream 2-2");
                    PlayerController.startVideoStream(PlayerController.this);
                }
            });
            pendingStreamRequest = false;
        }
    }

    private void animatePanel(boolean visible) {
        // Animates only when the visibility actually changes and the controls are not hidden.
        if ((controlsLayout2.getVisibility() == View.VISIBLE) != visible && !controlsHidden) {
            controlsLayout2.startAnimation(visible ? zoomOutAnimation : zoomInAnimation);
        }
    }

    private void scheduleHide(boolean immediately) {
        // Removing first leaves at most one pending hide. The delay is 0 ms or 5000 ms.
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessageDelayed(1, immediately ? 0L : 5000L);
    }

    private void stopPtzCommand() {
        // The flag stays set when there is no touch listener, so a later call retries the stop.
        if (ptzCommandActive) {
            TouchListener listener = this.touchListener;
            if (listener != null) {
                listener.stopMove();
                ptzCommandActive = false;
            }
        }
    }

    private void setBlackBackground() {
        LOG.debug(null);
        playerLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        controlsPanel.setVisibility(View.GONE);
        infoPanel.setVisibility(View.GONE);
    }

    private void updateLayout() {
        PushToTalkFragment pttFragment = getPushToTalkFragment();
        if (pttFragment == null) {
            return;
        }

        overlayContainer.setClickable(true);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) overlayContainer.getLayoutParams();
        if (fullscreen) {
            if (bottomBar2.getVisibility() == View.VISIBLE) {
                bottomBar2.setVisibility(View.GONE);
                controlsDivider.setVisibility(View.GONE);
            }
            overlayContainer.setBackgroundResource(R.drawable.push_to_talk_fullscreen_background);
            // In fullscreen the panel width is taken from the display height, and the bottom
            // margin comes from a dimension resource.
            params.width = getResources().getDisplayMetrics().heightPixels;
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.push_to_talk_bottom_margin);
        } else {
            overlayContainer.setBackgroundResource(R.color.push_to_talk_background);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.bottomMargin = 0;
        }

        overlayContainer.setLayoutParams(params);
        attachFrame(getResources()
                .getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE);

        updateVideoLayoutMargins();
    }

    private void showPreviewFrame() {
        LOG.debug(null);
        if (surfaceView.isShown()) {
            surfaceView.setVisibility(View.GONE);
        }
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void showVideoButtons(boolean show, boolean force) {
        LOG.debug("showVideoButtons: " + show + (force ? " F" : ""));
        boolean playing = player != null && (player.isPlaying() || cancelled.get());

        // state 4 is the streaming state
        if (show && !playing && playerState != 4) {
            LOG.debug("not playing, won't show video buttons");
            return;
        }

        if (show) {
            hidePtzControls();
        }

        if (show && !controlsVisible) {
            scheduleHide(false);
        }

        Boolean overrideVisible = resolveButtonsVisibility(playerState);
        // The override always applies unless seeking is possible and the call is forced. Only that
        // combination lets the caller's own value through.
        if (overrideVisible != null && (!canSeek || !force)) {
            show = overrideVisible;
        }
        setViewVisible(archiveLayout, show);
        if (fullscreen) {
            setViewVisible(buttonsToggle, show);
        }

        controlsVisible = show;
    }

    private void hidePtzControls() {
        ptzLayout.setVisibility(View.GONE);

        if (fullscreen) {
            actionBar.setVisibility(View.VISIBLE);
            hintView2.setVisibility(View.GONE);
        }

        LOG.debug("PTZ hidden");
    }

    private void updatePtzBounds() {
        if (archiveController == null) {
            return;
        }
        // The controls height is reserved at the bottom only in landscape. In portrait the offset
        // is 0.
        int bottomOffset = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? controlsLayout2.getMeasuredHeight() : 0;
        Point bounds = archiveController.getBounds();
        ptzLayout.updateBounds(bounds.x, bounds.y, bottomOffset);
    }

    private void presetVideoSizes() {
        LOG.debug(null);
        VideoLayout layout = archiveController;
        // Sizes are pushed only once, and only when all four dimensions are positive. The layout
        // callback below still runs in every case.
        if (layout != null && !layout.isSizesSet() && frameWidth > 0 && frameHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            LOG.debug("VideoLayout - setSizes, frame: " + frameWidth + "x" + frameHeight + "; surface: " + surfaceWidth + "x" + surfaceHeight);
            archiveController.setSizes(frameWidth, frameHeight, surfaceWidth, surfaceHeight);
            LOG.debug(String.format("Views preset sizes: %dx%d (%dx%d)", Integer.valueOf(frameWidth), Integer.valueOf(frameHeight),
                    Integer.valueOf(surfaceWidth), Integer.valueOf(surfaceHeight)));
        } else {
            LOG.debug(String.format("Unable preset sizes: %dx%d (%dx%d)", Integer.valueOf(frameWidth), Integer.valueOf(frameHeight),
                    Integer.valueOf(surfaceWidth), Integer.valueOf(surfaceHeight)));
        }
        LOG.debug("VideoLayout - onSurfaceLayoutChanged: " + frameWidth + "x" + frameHeight + "; surface: " + surfaceWidth + "x" + surfaceHeight);
        onSurfaceLayoutChanged(archiveController, frameWidth, frameHeight, surfaceWidth, surfaceHeight);
    }

    @SuppressLint("NewApi")
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(5126);
    }

    private void attachFrame(boolean orientation) {
        View frameView = overlayContainer;
        // Removing the view first is required, because addView throws when the child still has a
        // parent.
        ViewParent container = frameView.getParent();

        // remove current frame view from parent
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).removeView(frameView);
        }

        // attach frame view as per orientation
        if (orientation) {
            contentContainer.addView(frameView);
        } else {
            infoContainer.addView(frameView);
        }
    }

    private void startAfterResume() {
        if (!playArchive) {
            // Streaming needs either a non-public link camera, or an own camera that is both
            // online and paid. Every other case sends message 6.
            if (readOnly && !archiveSource.isPublicCamera() || !readOnly && cameraOnline && cameraPaid) {
                PlaybackState source = archiveSource;
                if (source != null && source.progressText != null) {
                    LOG.debug("BTSTRP camera, show progress");
                    LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - startAfterResume - bootstrap");
                    stateHandler.sendEmptyMessage(0);
                    startBootstrap();
                } else {
                    // In archive mode, nothing is requested on resume until an archive position
                    // has been asked for.
                    if (PlayerMode.MODE_ARCHIVE == playbackMode && !archiveRequested) {
                        return;
                    }
                    LOG.debug("doRequestVideoStream 2");
                    requestVideoStream();
                }
            } else {
                stateHandler.sendEmptyMessage(6);
            }
        } else {
            LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - startAfterResume - mPlayArchive=true");
            stateHandler.sendEmptyMessage(0);
        }
    }

    private void hideTimelineViews() {
        setTimelineVisibility(View.GONE);
        timelineContainer.setVisibility(View.GONE);
        timeline.setIsDrawingDate(false);
        timeline.resetSelection();
        timeline.invalidate();
        View view = playerLayout;
        if (view != null) {
            view.invalidate();
            playerLayout.requestLayout();
        }
    }

    private void requestStreamUrl(CallStatusListener<VideoUrl> callback) {
        Api5Service api5Service = networkSdk.getApi5Service();
        String streamCameraId = getCameraRepository().getCameraId();
        // Quality comes from the current value of activeRequests, not from a stored setting.
        ImageQuality quality = ImageQuality.fromInt(activeRequests.get());
        // Codec lists are sent as comma-separated strings, for example "pcmu,pcma,aac,mp3".
        String videoCodecs = String.join(",", "h265", "h264");
        String audioCodecs = String.join(",", "pcmu", "pcma", "aac", "mp3");
        // The read-only live call goes through the v4 service. Only the v5 live call is kept in
        // pendingCalls.
        if (PlayerMode.MODE_LIVE == this.playbackMode) {
            if (readOnly) {
                networkSdk.getApi4Service().requestPublicLiveStreamUrl(callback, streamCameraId, quality, videoCodecs, audioCodecs);
            } else {
                NetworkCall<VideoUrl> liveStreamUrl = api5Service.getLiveStreamUrl(streamCameraId, quality, videoCodecs, audioCodecs);
                liveStreamUrl.enqueue(callback);
                pendingCalls.add(liveStreamUrl);
                LOG.debug("archive-update, open live");
            }
        } else {
            Date start = new Date(archivePosition);
            // Archive window length is the spinner speed in hours, capped at 32 hours. For
            // example, speed 4 from 22:30 gives 02:30 the next day, and speed 64 gives only 32
            // hours.
            long end = archivePosition + Math.min(speedSpinner.getSpeed(), 32) * 3600000L;
            // the requested interval never crosses the end of the day
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 23, 59, 59);
            Date finish = new Date(Math.min(end, calendar.getTimeInMillis()));
            api5Service.enqueueArchiveStreamUrl(callback, streamCameraId, start, finish, speedSpinner.getSpeed(), quality,
                    videoCodecs, audioCodecs);
            LOG.debug("archive-update, open for interval: " + start + "  --  " + finish);
        }
    }

    private Boolean resolveButtonsVisibility(int state) {
        switch (state) {
            case 0:
            case 3:
            case 5:
            case 6:
            case 8:
                return Boolean.FALSE;
            case 4:
                if (archiveRequested) {
                    return Boolean.FALSE;
                }
                break;
            default:
                break;
        }

        // A null result means the caller keeps the visibility it asked for. With seeking off, only
        // state 4 without an archive request still yields TRUE.
        if (!canSeek && (state != 4 || archiveRequested)) {
            return null;
        }

        return Boolean.TRUE;
    }

    private boolean isBackgroundSoundAllowed() {
        boolean backgroundSoundEnabled = getUserDataCache().getCamerasLocalCache().isBackgroundSoundEnabled(camera.getName());
        // Background sound needs the per-camera setting, looked up by camera name, and it never
        // applies after back was pressed or in archive mode.
        boolean result = backgroundSoundEnabled && !isBackPressed && playbackMode != PlayerMode.MODE_ARCHIVE;
        LOG.debug("StreamingInBackground allowed: " + backgroundSoundEnabled + ", back pressed: " + isBackPressed
                + ", live: " + (playbackMode != PlayerMode.MODE_ARCHIVE));
        return result;
    }

    private void incrementUsageCounter() {
        // The key joins server and camera ids, for example "abc_2". A null cameraId gives
        // "abc_null". apply() writes asynchronously.
        String key = serverId + "_" + cameraId;
        SharedPreferences prefs = getSharedPreferences("usageCounters", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, prefs.getInt(key, 0) + 1);
        editor.apply();
    }

    private void notifyHandler() {
        try {
            Handler handler = getUiHandler();
            handler.sendMessage(handler.obtainMessage(3));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
