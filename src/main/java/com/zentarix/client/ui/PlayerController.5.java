/*
 * Drives video playback for one camera in either live or archive mode. It builds stream URL
 * requests from a chosen codec, quality and time interval, then hands the camera id to the
 * MediaPlayer together with an optional ArchiveRequest carrying the current speed, and mirrors
 * start and pause into the playback session. In archive mode it steps through timeline records and
 * only moves on to a record that starts on the same day of the month. Control, PTZ and
 * push-to-talk visibility follow the player state and delayed handler messages. Camera and server
 * state read from the roster is compared with cached flags, and onRosterState is called when any
 * of them differ.
 */
package com.zentarix.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.u;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.bootstrap.BootstrapState;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.ui.cameras.CamerasListController;
import com.zentarix.client.ui.player.PlaybackMode;
import com.zentarix.client.ui.player.PtzLayout;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.widget.player.PlayerControlsListener;
import com.zentarix.client.widget.player.SpeedController;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.SoftwareVersionUpdateInfo;
import com.zentarix.sdk.network.data.v5.ImageQuality;
import com.zentarix.sdk.network.data.v5.StreamingFormat;
import com.zentarix.sdk.network.data.v5.VideoUrl;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.network.service.v5.Api5Service;
import com.zentarix.sdk.player.vlc.hardware.HardwareDecoding;
import com.zentarix.sdk.ui.timeline.Timeline;
import com.zentarix.sdk.ui.timeline.record.TimelineRecord;
import app.analytics.AnalyticsTracker;
import media.sdk.core.events.PlayerEventListener;
import media.sdk.core.video.ArchiveRequest;
import media.sdk.core.video.MediaPlayer;
import media.sdk.core.video.SurfaceCallbacks;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * View Controller или "ядро" для плеера
 */
public class PlayerController extends BaseActivity implements PlayerControlsListener, PlayerCallbacks,
        SurfaceCallbacks.VideoRendererListener, SurfaceCallbacks.VideoRendererCallback,
        MediaPlayer.VideoPlayerListener, MediaPlayer.VideoPlayerCallback, ArchiveRequest.ArchiveRequestListener, u, PlayerEventListener,
        ArchiveExportRangeFragment.ExportRangeListener {

    private static final AnalyticsTracker LOG = i.a.f.a.a(AnalyticsTracker.class);

    /**
     * Static, so every instance of this class shares one handler, which getHandler exposes.
     */
    private static Handler sHandler;

    private String cameraName;

    // Views
    private ImageButton pauseButton;
    private ImageButton exportButton;
    private ImageButton controlButton;
    private LinearLayout archiveControlsLayout;
    private View featureViewB;

    private FrameLayout errorLayout;
    private LinearLayout bottomPanelStripe;

    private View bottomBarView;
    private View backgroundView;
    private View bottomInfoView;
    private View fullscreenView;

    private RelativeLayout backgroundLayout;
    private RelativeLayout videoButtonsLayout;
    private RelativeLayout archiveLayout;

    private SurfaceView surfaceView;

    private View overlayView;

    private PtzLayout ptzLayout;
    private ViewGroup overlayContainer;
    private ViewGroup landscapeContainer;

    private ViewGroup pttContainer;

    private TextView ptzButtonText;
    private Timeline timeline;

    private SpeedController speedController;

    // Player fields
    private MediaPlayer mediaPlayer;
    private SurfaceCallbacks videoLayout;

    /**
     * Frame and surface sizes that presetSurfaceSizes forwards to the video layout only when all
     * four are positive.
     */
    private int frameWidth;
    private int frameHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    private BootstrapState bootstrap;
    private boolean autoPlay = true;
    /**
     * Volatile so that a write on one thread is seen on others. resumePlayback only re-requests a
     * paused stream while this is true, and startAfterResume needs it before starting a
     * non-embedded camera.
     */
    private volatile boolean isNetworkOk = true;

    /**
     * Mapped by resolveVisibilityOverride to a forced or free visibility for the video buttons.
     */
    protected int playerState;
    private boolean controlsVisible = false;
    private boolean controlsAnimating = false;

    protected boolean archiveAvailable = false;
    private ArchiveRequest archiveFragment;

    /**
     * Advances archive playback to the next timeline record and does nothing in live mode. If no
     * record exists about 3 s ahead, the archive is marked unavailable and the position is reset
     * to 0. A record is played only when it is playable and its start falls on the same day of the
     * month as the current position. Otherwise archiveAvailable is still set, but no stream is
     * requested.
     */
    private void playNextArchiveRecord() {
        LOG.debug("playNextRecord");
        if (playMode == PlaybackMode.MODE_ARCHIVE) {
            // The 3000 ms lookahead finds the record that follows shortly after the current
            // position. For example, with the position at 10 000 and record 4 ending at 12 000,
            // the lookup for 13 000 returns record 5.
            int newIdx = timeline.findRecordIndex(archivePosition + 3000);
            if (newIdx != -1) {
                // If the lookahead still lands inside the current record (for example, record 4
                // runs past 13 000), the index is bumped so that the next record is used instead
                // of the same one again.
                if (timeline.findRecordIndex(archivePosition) == newIdx) {
                    newIdx++;
                    LOG.debug("newIdx and currentIdx are same");
                }
                TimelineRecord record = timeline.getRecord(newIdx);
                if (record != null) {
                    archiveAvailable = true;
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(archivePosition);
                    // Only the day-of-month field is compared, so the month and the year play no
                    // part in the same-day check.
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    c.setTime(record.getStartDate());
                    int newDay = c.get(Calendar.DAY_OF_MONTH);
                    if (record.isPlayable() && day == newDay) {
                        setPlaybackPosition(record.getStartDate().getTime());
                        LOG.debug("doRequestVideoStream 10");
                        requestVideoStream();
                    }
                }
            } else {
                archiveAvailable = false;
                setPlaybackPosition(0);
            }
        }
    }

    /**
     * Obtained once when the instance is constructed.
     */
    private final ZentarixNetworkSdk networkSdk = ApiHolder.get(this);
    /**
     * Collects the enqueued live stream URL calls from requestStreamUrl. The public embedded live
     * request and the archive request are not added here.
     */
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);

    private PlaybackMode playMode = PlaybackMode.MODE_LIVE;

    private Server server = null;
    private Camera  camera = null;
    private final Object cameraLock = new Object();
    private Integer cameraId = 0;

    private volatile boolean cameraOnline = true;

    private boolean isResumed = false;

    private volatile boolean needsRestart = false;
    private boolean playArchive = false;

    /**
     * Lets showVideoButtons show the buttons while the player is busy even though it is not yet
     * playing.
     */
    private AtomicBoolean isBusy = new AtomicBoolean(false);

    private boolean canStartStream = true;
    private boolean soundMuted = false;
    private boolean embedded = false;

    /**
     * Turned into an ImageQuality through ImageQuality.fromInt on each stream URL request.
     */
    private AtomicInteger qualityLevel = new AtomicInteger(2);
    /**
     * Both timing values are reset in resumePlayback whenever playback resumes.
     */
    private long lastSampleTime = 0;
    private long accumulatedMillis = 0;
    private Handler delayHandler = new Handler();

    /**
     * Puts the window's system UI back to the plain visible flag, clearing any flags set by
     * hideSystemUi.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public static void resetSystemUi(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * archiveBaseTime is the start of the requested archive interval in epoch milliseconds.
     * archivePosition is the current archive position, read through Calendar.setTimeInMillis.
     */
    private long archiveBaseTime = 0;
    private long archivePosition = 0;

    /**
     * The archive request must be set before load so that the player opens the stream with the
     * correct mode. Live mode passes null, while archive mode creates a fresh request with the
     * current speed and this object as its listener. The session source and start follow the load.
     */
    private void startPlayback(String cameraId) {
        if (isLiveMode()) {
            archiveFragment = null;
        } else {
            archiveFragment = new ArchiveRequest(speedController.getSpeed(), this);
            LOG.debug("onArchivePosition start new request, initialSpeed: " + speedController.getSpeed());
        }
        mediaPlayer.setArchiveRequest(archiveFragment);
        mediaPlayer.load(cameraId);
        getPlaybackSession().setSource(getStreamKey());
        getPlaybackSession().start();
    }

    Animation hideAnimation;
    Animation showAnimation;

    private void setOverlayVisible(boolean visible) {
        if (visible) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses the player, stops the position ticker and pauses the session, while also hiding the
     * pause button and updating the zoom buttons. An IllegalStateException from the player or
     * views is swallowed, so any steps after the throwing call are skipped.
     */
    private void pausePlayback() {
        try {
            pauseButton.setVisibility(View.GONE);
            updateZoomButtons(true);

            if (mediaPlayer != null) {
                LOG.debug("VideoLayout-- - playerPause - pause()");
                mediaPlayer.pause();
                setPlayerPaused(true);
                delayHandler.removeCallbacks(positionTicker);
                if (playMode == PlaybackMode.MODE_LIVE) {
                    // When set, the next resumePlayback requests a new stream instead of calling
                    // play on the current one.
                    archiveStreamPaused = true;
                }
                getPlaybackSession().pause();
            }
        } catch (IllegalStateException ignored) {
        }
    }

    private boolean archiveStreamPaused = false;

    /**
     * Starts the show or hide animation only when the archive controls are not already in the
     * requested state and no animation is marked as running.
     */
    private void animateControls(boolean show) {
        boolean isVisible = (archiveLayout.getVisibility() == View.VISIBLE);
        if (isVisible != show) {
            if (!controlsAnimating) {
                archiveLayout.startAnimation(show ? showAnimation : hideAnimation);
            }
        }
    }

    /**
     * Resets the timing counters, then either resumes the existing stream or, when
     * archiveStreamPaused is set, requests a fresh stream, but only while the network flag is
     * true. Resuming calls play only if canStartStream allows it, yet the position ticker is
     * posted either way.
     */
    private void resumePlayback() {
        try {
            pauseButton.setVisibility(View.VISIBLE);
            updateZoomButtons(false);

            if (mediaPlayer != null) {
                lastSampleTime = System.currentTimeMillis();
                accumulatedMillis = 0;

                if (!archiveStreamPaused) {
                    if (canStartStream) {
                        LOG.debug("calling player start");
                        LOG.debug("VideoLayout-- - playerResume - play()");
                        mediaPlayer.play();

                        // Mute is applied again after play, so that a muted user stays muted once
                        // playback restarts.
                        if (soundMuted) {
                            LOG.debug("soundMute(true) in playerResume");
                            setSoundMuted(true);
                        }
                    }
                    delayHandler.post(positionTicker);
                } else if (isNetworkOk) {
                    LOG.debug("doRequestVideoStream 9");
                    requestVideoStream();
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Returns handler for message delivery.
     */
    public static Handler getHandler() {
        return sHandler;
    }

    private boolean forceH264 = false;

    /**
     * The force flag matters only when disabling: it also hides the pause button and switches the
     * zoom buttons as pausePlayback does.
     */
    private void setButtonsEnabled(boolean enabled, boolean force) {
        exportButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        if (!enabled && force) {
            pauseButton.setVisibility(View.GONE);
            updateZoomButtons(true);
        }
    }

    /**
     * Swaps the video surface for the background view, changing each one only if it is not already
     * in the target state.
     */
    private void hideVideoSurface() {
        LOG.debug(null);

        if (surfaceView.isShown()) {
            surfaceView.setVisibility(View.GONE);
        }
        if (!backgroundView.isShown()) {
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it releases the session and finishes,
     * first opening the cameras list if the intent allows it (the default is true). The list opens
     * when a non-embedded camera's online, imitating-offline or alerts-muted flag differs from the
     * cached value or the list is forced, or when the event-clips state is known and has changed.
     * For example, an embedded player with unchanged clips never shows the list.
     */
    private void handleBackPress() {
        if (!this.isFinishing()) {
            LOG.debug("BACKPRS_HUNT done! go back, not finishing !!!");

            releasePlaybackSession();

            Boolean eventClipsEnabledInner = CameraMapKt.getEventClipsState(camera, getSession().getUserOrNull());

            if (getIntent().getBooleanExtra("kCanShowCamerasOnFinish", true)
                && (!embedded
                && (this.camera.isOnline() != this.serverReachable
                || this.camera.isImitatingOffline() != this.imitatingOffline
                || this.camera.isAlertsMuted() != this.alertsMuted
                || getIntent().getBooleanExtra("kForceShowCamerasList", false))
                || ((eventClipsEnabledInner != null) && (this.eventClipsEnabled != eventClipsEnabledInner)))) {
                CamerasListController.show(this);
            }
            finish();
        } else {
            LOG.debug("BACKPRS_HUNT done! go back, ignored :(");
        }
    }

    /**
     * Cached camera flags that handleBackPress compares against the live camera object.
     */
    private boolean serverReachable;
    private boolean alertsMuted;
    private boolean imitatingOffline;
    private boolean eventClipsEnabled;

    /**
     * If the camera is still in the roster, it reads the server and camera flags on the UI thread,
     * calls onRosterState when any of them differs from the cached copy, and always refreshes the
     * timeline. If the camera is gone, it resets the camera key, releases the session and
     * finishes. The restart check runs in both cases.
     */
    private void checkCameraState() {
        LOG.debug(null);
        if (getRoster().isCameraPresent(getCameraKey())) {
            LOG.debug("our camera was found in roster");
            // Refresh camera state values
            final Server serverInfo = getRoster().getServer();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isUpdateAvailable;
                    boolean isOnline;
                    boolean isCameraOnline;
                    boolean isNetworkOk;
                    // The server and camera reads are grouped under cameraLock so the four values
                    // come from one consistent snapshot.
                    synchronized (cameraLock) {
                        SoftwareVersionUpdateInfo info = serverInfo.getSoftwareVersionUpdateInfo();
                        String infoUpdate = (info != null) ? info.getUpdate() : null;
                        // An update counts as available only when the update string is non-null
                        // and non-empty.
                        isUpdateAvailable = (infoUpdate != null && !infoUpdate.isEmpty());
                        isOnline = serverInfo.isOnline();

                        isCameraOnline = camera.isOnline();
                        isNetworkOk = camera.isPaid();
                    }
                    if(isUpdateAvailable != server.isUpdateAvailable()
                            || isOnline != autoPlay
                            || isCameraOnline != cameraOnline
                            || isNetworkOk != PlayerController.this.isNetworkOk) {
                        PlayerController.this.onRosterState(isUpdateAvailable, isOnline, isCameraOnline, isNetworkOk);
                    }

                    updateTimelineState();
                }
            });
        } else {
            LOG.error("our camera was not found in roster");
            getCameraKey().reset(null);
            releasePlaybackSession();
            finish();
        }

        // camera needs restart, make a new request
        if (needsRestart) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LOG.debug("doRequestVideoStream 2-2");
                    startAfterResume();
                }
            });
            // Cleared on the calling thread right after posting, so the flag is already false
            // before the posted startAfterResume runs.
            needsRestart = false;
        }
    }

    /**
     * Refuses to show the buttons unless a player exists and is either playing or busy. Showing
     * them hides the PTZ panel and, if the buttons were hidden, arms the 5 s auto-hide. A state
     * override replaces the request unless allowAutoShow is on and the call is automatic. For
     * example, state 3 forces them hidden even for a manual show.
     */
    private void showVideoButtons(boolean show, boolean auto) {
        LOG.debug("showVideoButtons: " + show + (auto ? " F" : ""));

        if (show && (mediaPlayer == null || (!mediaPlayer.isPlaying() && !isBusy.get()))) {
            // player isn't in playing state
            LOG.debug("not playing, won't show video buttons");
            return;
        }

        if (show) {
            hidePtz();
        }

        if (show && !autoPlayEnabled) {
            scheduleHideControls(false);
        }

        // Resolve manual visibility
        Boolean override = resolveVisibilityOverride(playerState);
        if (override != null && (!allowAutoShow || !auto)) {
            show = override;
        }

        setViewVisibleAnimated(videoButtonsLayout, show);
        if (controlsVisible) {
            setViewVisibleAnimated(controlButton, show);
        }

        // Records the applied visibility, so a repeated show while the buttons are already visible
        // does not re-arm the hide timer.
        autoPlayEnabled = show;
    }

    protected boolean allowAutoShow = false;
    private boolean autoPlayEnabled = false;

    /**
     * Removing the pending message first keeps a single hide timer, which fires either at once or
     * after 5000 ms.
     */
    private void scheduleHideControls(boolean rightNow) {
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessageDelayed(1, rightNow ? 0 : 5000);
    }

    /**
     * Does nothing without a push-to-talk fragment. When controlsVisible is set, the container
     * fills its parent with a transparent background and bottom padding, and it hides the error
     * layout together with the bottom stripe. Otherwise it uses a fixed height with an overlay
     * color. It then moves the container to match the current orientation and refreshes the
     * fragment and the video layout.
     */
    private void updatePttLayout() {
        PushToTalkFragment pttFragment = getPushToTalkFragment();
        if (pttFragment == null) {
            return;
        }
        pttContainer.setClickable(true);
        if (controlsVisible) {
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
                bottomPanelStripe.setVisibility(View.GONE);
            }

            pttContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            pttContainer.setBackgroundColor(Color.TRANSPARENT);
            pttContainer.setPadding(0, 0, 0,
                    getResources().getDimensionPixelSize(com.getoco.cloudclient.R.dimen.ptt_landscape_bottom_padding));

        } else {
            pttContainer.getLayoutParams().height = (int) getResources().getDimension(com.getoco.cloudclient.R.dimen.ptt_fragment_height);
            pttContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(), com.getoco.cloudclient.R.color.ptt_overlay_ptt, getTheme()));
            pttContainer.setPadding(0, 0, 0, 0);
        }

        reparentPttLayout(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        pttFragment.refreshLayout();
        updateVideoLayoutParams();
    }

    /**
     * The container is detached first because a View can have only one parent, and
     * ViewGroup.addView throws an IllegalStateException for a child that is still attached.
     */
    private void reparentPttLayout(boolean landscape) {
        ViewParent parent = pttContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(pttContainer);
        }
        if (landscape) {
            landscapeContainer.addView(pttContainer);
        } else {
            overlayContainer.addView(pttContainer);
        }
    }

    private void clearOverlay() {
        LOG.debug(null);
        backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        fullscreenView.setVisibility(View.GONE);
        bottomInfoView.setVisibility(View.GONE);
    }

    /**
     * Posts message 5 to messageHandler without any delay.
     */
    private void requestUiRefresh() {
        messageHandler.sendEmptyMessage(5);
    }

    /**
     * In landscape the archive panel's measured height is passed as the vertical margin, and
     * portrait uses 0. Before the panel has been measured, its height reads as 0.
     */
    private void updateVideoBounds() {
        if (videoLayout == null) return;
        int verticalMargin = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            verticalMargin = archiveLayout.getMeasuredHeight();
        }

        Point size = videoLayout.getBounds();

        ptzLayout.setPreviewSize(size.x, size.y, verticalMargin);
    }

    /**
     * A pending archive start only shows progress (message 0). Otherwise playback may start either
     * for an embedded camera whose bootstrap is not ready, or for a non-embedded camera that is
     * online with the network flag set. With a bootstrap config it shows progress and starts the
     * bootstrap. Without one it requests the stream, except in archive mode with no archive. When
     * neither start condition holds, message 6 is sent.
     */
    private void startAfterResume() {
        if (!playArchive) {
            if ((embedded && !bootstrap.isReady()) || (!embedded && cameraOnline && isNetworkOk)) {
                if (bootstrap != null && bootstrap.config != null) {
                    LOG.debug("BTSTRP camera, show progress");

                    // Show progress
                    LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - startAfterResume - bootstrap");
                    stateHandler.sendEmptyMessage(0);
                    startBootstrap();
                } else {
                    if (PlaybackMode.MODE_ARCHIVE == playMode && !archiveAvailable) {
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

    /**
     * Restores the PTZ button label and, when controlsVisible is set, swaps the archive controls
     * back in.
     */
    private void hidePtz() {
        ptzLayout.setVisibility(View.GONE);
        ptzButtonText.setText(com.getoco.cloudclient.R.string.vPlayer_btnPtz);
        if (controlsVisible) {
            archiveControlsLayout.setVisibility(View.VISIBLE);
            featureViewB.setVisibility(View.GONE);
        }
        LOG.debug("PTZ hidden");
    }

    /**
     * The sizes are pushed only to a layout without a fixed size and with all four dimensions
     * positive. onSurfaceLayoutChanged is still called every time with the current values, even
     * when the push was skipped.
     */
    private void presetSurfaceSizes() {
        LOG.debug(null);
        if (videoLayout != null && !videoLayout.hasFixedSize()
                && frameWidth > 0 && frameHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            LOG.debug("VideoLayout - setSizes, frame: " + frameWidth + "x" + frameHeight
                    + "; surface: " + surfaceWidth + "x" + surfaceHeight);
            videoLayout.setSizes(frameWidth, frameHeight, surfaceWidth, surfaceHeight);
            LOG.debug(String.format("Views preset sizes: %dx%d (%dx%d)", frameWidth, frameHeight,
                    surfaceWidth, surfaceHeight));
        } else {
            LOG.debug(String.format("Unable preset sizes: %dx%d (%dx%d)", frameWidth, frameHeight,
                    surfaceWidth, surfaceHeight));
        }
        LOG.debug("VideoLayout - onSurfaceLayoutChanged: " + frameWidth + "x" + frameHeight
                + "; surface: " + surfaceWidth + "x" + surfaceHeight);
        onSurfaceLayoutChanged(videoLayout, frameWidth, frameHeight, surfaceWidth, surfaceHeight);
    }

    /**
     * States 0, 3, 4, 5, 6 and 8 always force the buttons hidden. Any other state forces them
     * shown when allowAutoShow is set, and otherwise returns null, which leaves the requested
     * visibility unchanged.
     */
    private Boolean resolveVisibilityOverride(int playerState) {
        switch (playerState) {
        case 0:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
            return Boolean.FALSE;

        default:
            return allowAutoShow ? Boolean.TRUE : null;
        }
    }

    /**
     * Applies a fixed combination of system UI flags to the window's decor view.
     */
    @SuppressLint("NewApi")
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(5126);
    }

    /**
     * Uses h264 when it is forced or hardware decoding is available, and flv otherwise, always
     * with aac audio. Live mode uses a public call for embedded players and an enqueued, tracked
     * call for all other players. Archive mode asks for an interval that starts at
     * archiveBaseTime.
     */
    private void requestStreamUrl(CallStatusListener<VideoUrl> listener) {
        Api5Service api5Service = networkSdk.getApi5Service();
        String videoCodec;
        if (forceH264 || HardwareDecoding.isAvailable(this)) {
            videoCodec = "h264";
        } else {
            videoCodec = "flv";
        }
        String cameraId = getRoster().getCameraId();
        ImageQuality quality = ImageQuality.fromInt(qualityLevel.get());
        if (PlaybackMode.MODE_LIVE == playMode) {
            if (embedded) {
                networkSdk.getApi4Service().requestPublicLiveStreamUrl(listener, cameraId, quality, videoCodec, "aac");
            } else {
                NetworkCall<VideoUrl> liveStreamUrl = api5Service.getLiveStreamUrl(cameraId, quality,
                        StreamingFormat.DEFAULT, videoCodec, "aac");
                liveStreamUrl.enqueue(listener);
                pendingCalls.add(liveStreamUrl);
                LOG.debug("archive-update, open live");
            }
        } else {
            Date startDate = new Date(archiveBaseTime);
            // The interval covers the playback speed in hours, capped at 32. For example, a base
            // time of 20:00 at speed 1 ends at 21:00, and at speed 8 it would end at 04:00 but is
            // cut to the end of the day below.
            long intervalEnd = archiveBaseTime + Math.min(speedController.getSpeed(), 32) * 3600000L;
            // The requested interval never goes past the end of the start day
            Calendar c = Calendar.getInstance();
            c.setTime(startDate);
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            Date endDate = new Date(Math.min(intervalEnd, c.getTimeInMillis()));
            api5Service.enqueueArchiveStreamUrl(listener, cameraId, startDate, endDate, speedController.getSpeed(),
                    quality, videoCodec, "aac");
            LOG.debug("archive-update, open for interval: " + startDate + "  --  " + endDate);
        }
    }
}
