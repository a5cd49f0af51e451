/*
 * Drives a camera video player screen that switches between live and archive playback and keeps
 * its overlays, timeline and controls in step with the current camera, server and play mode. The
 * renderer reports sizes through onVideoLayoutChanged, which resizes the video views and stores
 * the sizes that applyVideoSize later reads. Timeline and archive controls are decided in one pass
 * by updateTimelineState under cameraLock, from the embedded flag, lock, permission and archive
 * sources. Speed and quality changes re-request the stream or change quality through the speed
 * selector and a quality dialog. Background work, such as a bootstrap call or a roster poll,
 * reports back through stateHandler messages or by relaunching the player.
 */
package com.zentarix.client.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.u;
import com.getoco.cloudclient.R;
import com.zentarix.client.bootstrap.BootstrapState;
import com.zentarix.client.data.bootstrap.BootstrapSource;
import com.zentarix.client.network.bootstrap.BootstrapCall;
import com.zentarix.client.ui.player.PlaybackMode;
import com.zentarix.client.ui.player.PtzLayout;
import com.zentarix.client.utility.permission.PermissionChecker;
import com.zentarix.client.widget.QualityAdapter;
import com.zentarix.client.widget.QualityDialog;
import com.zentarix.client.widget.speed.ArchiveSpeedSelector;
import com.zentarix.client.widget.speed.PlayerControlsListener;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.ui.timeline.Timeline;
import locator.ServiceLocator;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import logging.Logger;
import media.player.core.gesture.GestureListener;
import media.player.core.gesture.PlayerEventListener;
import media.player.core.video.ArchiveRequest;
import media.player.core.video.MediaPlayer;
import media.player.core.video.SurfaceCallbacks;

public class PlayerController extends BaseActivity implements
        PlayerControlsListener, PlayerCallbacks,
        SurfaceCallbacks.VideoRendererListener, SurfaceCallbacks.VideoRendererCallback,
        MediaPlayer.VideoPlayerListener, MediaPlayer.VideoPlayerCallback,
        ArchiveRequest.ArchiveRequestListener, u, PlayerEventListener,
        ArchiveExportRangeFragment.ExportRangeListener {

    private static final Logger LOG = ServiceLocator.get(Logger.class);
    private String statusText;
    private LinearLayout bottomLeftControls;
    /**
     * Written only by onVideoLayoutChanged, and only after all four reported sizes were checked to
     * be positive.
     */
    private int layoutWidth;
    private int layoutHeight;
    private View archiveButton;
    /**
     * Video size from the same accepted layout report, stored next to the layout size.
     */
    private int videoWidth;
    private TextView archiveLabel;
    private int videoHeight;
    private boolean layoutPending;
    TimeSpan archiveSpan;
    private ImageButton playButton;
    private PtzLayout ptzLayout;
    private QualityDialog qualityDialog;
    private GestureListener mGestureListener;
    private ImageButton optionalButton;
    private RelativeLayout overlayContainer;
    private Timeline timeline;
    private TextView timeLabel;
    Animation fadeInAnimation;
    private View archiveBackView;
    Animation fadeAnimation;
    private View archiveForwardView;
    private ViewGroup modeContainer;
    private List<c.g.p.d_2<Integer, String>> qualityOptions;
    private TextView infoText;
    private int streamIndex;
    private ImageButton muteButton;
    private boolean stopRequested;
    private ViewGroup pttContainer;
    private ArchiveSpeedSelector speedController;
    private ViewGroup videoContainer;
    private View bottomSpacer;
    private RelativeLayout playerFrame;
    private RelativeLayout surfaceOverlay;
    private View noArchiveView;
    private LinearLayout bottomPanel;
    private FrameLayout videoFrame;
    private PlayerTouchHelper overlayTutorial;
    private SurfaceView surfaceView;
    private BootstrapState bootstrap;
    private SurfaceCallbacks mPlayerView;
    private RelativeLayout playerLayout;
    /**
     * Set in portrait when the video is narrower than the layout; volatile makes each write
     * visible to other threads.
     */
    private volatile boolean hasSideBars;
    private List<NetworkCall<?>> activeCalls = new ArrayList<>(2);
    /**
     * Starts live; getStreamKey, updateControlsVisibility and updateTimeLabelVisibility all branch
     * on this mode.
     */
    private PlaybackMode playMode = PlaybackMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    /**
     * Held for the whole of updateTimelineState, so its checks and view changes happen as one step
     * for anything else locking it.
     */
    private final Object cameraLock = new Object();
    private boolean autoPlay = true;
    private volatile boolean cameraOnline = true; // optimistic assumption
    private volatile boolean isNetworkOk = true; // optimistic assumption
    private boolean isResumed = false;
    private boolean dialogActive = false;
    private boolean playArchive = false;
    private long lastArchiveTime = 0L;
    /**
     * Three states: null until updateTimelineState first decides, FALSE when the timeline was
     * turned off, TRUE once an enabled timeline was reloaded.
     */
    private Boolean timelineState = null;
    private boolean timelineLocked = false;
    private boolean isFullscreen = false;
    private boolean archiveStreamPaused = false;
    private long successCount = 0L;
    private long errorCount = 0L;
    private boolean isLastSuccess = false;
    private boolean embedded = false;
    protected boolean archiveAvailable = false;
    /**
     * Day index at which archive speed was raised above 1; Integer.MAX_VALUE means no such day is
     * pending.
     */
    private int archiveRateIncreasedDayIndex = Integer.MAX_VALUE;

    /**
     * Restarts roster polling when the archive position moved since the last run.
     */
    private class PositionPollTask extends TimerTask {

        /**
         * Archive position time seen on the previous run, compared against the current one on each
         * run.
         */
        private long lastPosition;

        public PositionPollTask(long lastPosition) {
            // Zero or negative start values are rejected, so the first comparison is made against
            // a real time.
            if (lastPosition <= 0L) {
                throw new IllegalArgumentException();
            }
            this.lastPosition = lastPosition;
        }

        @Override
        public void run() {
            long t = archivePosition().getTime();
            // A moved position cancels pending roster work and reschedules it with no delay,
            // holding rosterLock across both calls.
            if (lastPosition != t) {
                lastPosition = t;
                synchronized (rosterLock) {
                    cancelRosterUpdates();
                    scheduleRoster(0L);
                }
            } else {
                // An unchanged position only asks for a normal roster update, without
                // rescheduling.
                requestRosterUpdate();
            }
        }

    }

    /**
     * Archive interval given as a start plus a duration.
     */
    static class TimeSpan {

        public Long start;
        /**
         * The chained initializer sets both fields to -1 before the constructor assigns the passed
         * values.
         */
        public Long duration = start = -1L;

        TimeSpan(Long start, Long duration) {
            this.start = start;
            this.duration = duration;
        }

        /**
         * Example: start 1000 and duration 500 give 1500; a null start or duration makes the
         * unboxing throw NullPointerException.
         */
        public long end() {
            return start + duration;
        }

    }

    private void initVideoRenderer() {
        // Needs mPlayerView to be set first, because the gesture listener is bound to its surface
        // view.
        mGestureListener = new GestureListener(mPlayerView.getSurfaceView(), this, this, LOG);
    }

    private void updateTimeLabelVisibility() {
        // Labels are hidden to keep them clear of the play button only in the fullscreen,
        // non-embedded layout.
        if (isFullscreen && !embedded) {
            int[] location = new int[2];

            int windowMargin = 0;
            playButton.getLocationInWindow(location);
            int snapshotLeft = location[0];

            timeLabel.getLocationInWindow(location);
            int timeRight = location[0] + timeLabel.getWidth();

            archiveLabel.getLocationInWindow(location);
            int dateRight = location[0] + archiveLabel.getWidth();

            // buttons are not laid out yet
            if (snapshotLeft == 0) {
                return;
            }

            // Distances from each label's right edge to the play button's left edge; for example,
            // a button at 800 and time ending at 760 give 40, which hides the time if the margin
            // dimension exceeds 40.
            int timeDistance = snapshotLeft - timeRight;
            int dateDistance = snapshotLeft - dateRight;

            LOG.debug("snapshotLeft: " + snapshotLeft + ", timeRight: " + timeRight + ", time width: " + timeLabel.getWidth() + ", timeDistance: " + timeDistance + ", dateDistance: " + dateDistance);

            boolean toHideTime = (timeDistance) < getResources().getDimensionPixelSize(
                    R.dimen.player_landscape_time_right_margin);
            // The date stays visible only in archive mode and only when it clears the same margin;
            // in live mode it is always hidden.
            boolean toHideDate = !(playMode == PlaybackMode.MODE_ARCHIVE && dateDistance >= getResources().getDimensionPixelSize(
                    R.dimen.player_landscape_time_right_margin));

            timeLabel.setVisibility(toHideTime ? View.GONE : View.VISIBLE);
            archiveLabel.setVisibility(toHideDate ? View.GONE : windowMargin);
        }
    }

    private void sendRefreshMessage(View button) {
        // Only posts message 10 to stateHandler, whose handling decides what gets refreshed.
        stateHandler.sendEmptyMessage(10);
    }

    private void updateControlsVisibility() {
        // Requires server and camera to be loaded before it is called.
        boolean isOwner = server.isOwner();

        // Owners always see the controls; other users need LIVE permission in live mode and
        // ARCHIVE permission otherwise, and the non-short-circuit | still runs the permission
        // check for owners.
        boolean hasPermission = isOwner | ((playMode == PlaybackMode.MODE_LIVE)
                ? PermissionChecker.hasPermission(camera, CameraPermissionTypes.LIVE)
                : PermissionChecker.hasPermission(camera, CameraPermissionTypes.ARCHIVE));

        int visibility = hasPermission ? View.VISIBLE : View.GONE;
        bottomLeftControls.setVisibility(visibility);
        playButton.setVisibility(visibility);
    }

    private void applyVideoSize() {
        ViewGroup.LayoutParams layoutParams = modeContainer.getLayoutParams();

        // A zero width or height, as before any accepted layout report, falls back to MATCH_PARENT
        // for that dimension.
        layoutParams.width = layoutWidth != 0 ? layoutWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = layoutHeight != 0 ? layoutHeight : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void startBootstrap() {
        // The bootstrap state must already hold a camera key and server id when this starts.
        final String cameraKey = bootstrap.getCameraKey().toString();
        final BootstrapCall bootstrapCall = new BootstrapCall(bootstrap.serverId, cameraKey, getRoster(), getApiClient(),
                ServiceLocator.get(BootstrapSource.class));
        LOG.debug("BTSTRP bootstrap starting for camera " + bootstrapCall.getCamera() + ", id " + bootstrapCall.getId());
        bootstrapCall.enqueue(new CallStatusListener<Object>() {
            @Override
            public void onChanged(NetworkCall<Object> call, CallStatusListener.CallStatus status, Object result,
                    NetworkError error) {
                // Intermediate statuses are ignored; the listener acts once the call has
                // completed.
                if (!status.isCompleted()) {
                    return;
                }
                if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                    long archiveTime = bootstrap.archiveTime;
                    Long range;
                    // A zero range becomes null so that no range is passed, and a zero archiveTime
                    // means no archive position is set on the launcher.
                    if (bootstrap.archiveRange == 0L) {
                        range = null;
                    } else {
                        range = bootstrap.archiveRange;
                    }
                    LOG.debug("BTSTRP bootstrap complete, restart player: camera " + bootstrapCall.getCamera() + ", id "
                            + bootstrapCall.getId() + ", archive: " + archiveTime + ", range " + range);
                    // On success the player is relaunched for the same camera with autoplay and
                    // clearTop, rather than reused in place.
                    PlayerLauncher launcher = new PlayerLauncher("BTSTRP-success", getRoster(), getSession());
                    launcher.setCameraKey(cameraKey);
                    launcher.enableAutoplay();
                    launcher.clearTop();
                    if (archiveTime != 0L) {
                        launcher.setArchive(archiveTime, range);
                    }
                    launcher.start(PlayerController.this);
                } else if (status == CallStatusListener.CallStatus.FAILED) {
                    String message = error.getMessage();
                    LOG.debug("BTSTRP bootstrap failed: camera " + bootstrapCall.getCamera() + ", id "
                            + bootstrapCall.getId() + ", error: " + message);
                    // Failure attaches the error to the existing state, or builds a failed state
                    // if there is none, and then posts message 5 to stateHandler.
                    bootstrap = bootstrap != null ? bootstrap.withError(message)
                            : BootstrapState.failed(cameraKey, message);
                    stateHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    private void updateTimelineState() {
        // Checks run in priority order: embedded, locked, archive not allowed, no archive source,
        // and only then is the archive enabled.
        synchronized (cameraLock) {
            refreshTimeline();
            // Embedded players never show the archive: the timeline is hidden and the controls are
            // disabled without the no-records message.
            if (embedded) {
                hideTimeline();
                setArchiveControlsEnabled(false, false);
                timelineState = Boolean.FALSE;
                archiveButton.setVisibility(View.GONE);
                return;
            }
            boolean archiveViewAllowed = isArchiveViewAllowed();
            LOG.debug("TimelineState: locked=" + timelineLocked + " archiveViewAllowed=" + archiveViewAllowed
                    + " hasRemoteArchive=" + camera.isRemoteArchiveActive() + " hasLocalArchive="
                    + server.hasLocalArchive());
            // A locked timeline is hidden, but the archive button and controls are left as they
            // were.
            if (timelineLocked) {
                hideTimeline();
                timelineState = Boolean.FALSE;
                return;
            }
            // Without archive permission the timeline data is dropped, and the no-records path may
            // switch playback back to live; the relayout is posted so it runs after these
            // visibility changes.
            if (!archiveViewAllowed) {
                timeline.cancelLoading();
                timeline.clear();
                setArchiveControlsEnabled(false, true);
                timelineState = Boolean.FALSE;
                archiveButton.setVisibility(View.GONE);
                RelativeLayout layout = playerLayout;
                if (layout != null) {
                    layout.post(new Runnable() {
                        @Override
                        public void run() {
                            LOG.debug("relayoutPlayerElements <- updateTimelineState");
                            relayoutPlayerElements();
                            showSideControls();
                        }
                    });
                }
                return;
            }
            // With neither a remote nor a local archive, the button stays visible but disabled,
            // and the free tutorial may be shown once.
            if (!camera.isRemoteArchiveActive() && !server.hasLocalArchive()) {
                noArchiveView.setVisibility(View.VISIBLE);
                setArchiveControlsEnabled(false, true);
                timelineState = Boolean.FALSE;
                archiveButton.setEnabled(false);
                if (shouldShowFreeTutorial()) {
                    overlayTutorial.showOnce("OVERLAY_PLAYER_FREE_TUTORIAL_SHOWN_KEY");
                }
                return;
            }
            archiveButton.setVisibility(View.VISIBLE);
            archiveButton.setEnabled(true);
            updateArchiveState();
            Boolean state = timelineState;
            // Reloads only when the previous state was FALSE; a null state does not reload and
            // stays null.
            if (state != null && !state) {
                timelineState = Boolean.TRUE;
                LOG.debug("timeline SPAM 4");
                timeline.reload();
            }
        }
    }

    private boolean shouldShowFreeTutorial() {
        // True only when autoplay is on, the network and camera are up, the user owns the server
        // and no dialog is active.
        return autoPlay && isNetworkOk && cameraOnline && server.isOwner() && !dialogActive;
    }

    private void onCameraLoaded(com.zentarix.sdk.network.data.v5.Camera camera) {
        applyCamera(camera);
        updateStatus(0);
        reloadPlayer();
    }

    private void setArchiveControlsEnabled(boolean enabled, boolean showNoRecords) {
        timeline.setEnabled(enabled);
        archiveBackView.setEnabled(enabled);
        archiveForwardView.setEnabled(enabled);
        // Showing the no-records message also ends archive playback: online it switches to live
        // and requests a stream, otherwise it posts message 6.
        if (showNoRecords) {
            LinearLayout loader = (LinearLayout) findViewById(R.id.loutArchLoader);
            TextView recordsMessage = (TextView) findViewById(R.id.txtArchRecordsMsg);
            TextView loadingMessage = (TextView) findViewById(R.id.txtArchLoadingMsg);
            loader.setVisibility(View.GONE);
            recordsMessage.setText(getString(R.string.msgNoArchiveRecords));
            recordsMessage.setVisibility(View.VISIBLE);
            if (playArchive) {
                setPlayArchive(false);
                if (cameraOnline && isNetworkOk) {
                    setPlaybackMode(PlaybackMode.MODE_LIVE);
                    LOG.debug("doRequestVideoStream 15");
                    requestVideoStream();
                } else {
                    stateHandler.sendEmptyMessage(6);
                }
            }
        }
    }

    private void setOptionalButtonVisibility(int visibility) {
        // The allowed check overrides the requested visibility and forces GONE whenever the button
        // is not allowed.
        optionalButton.setVisibility(!isOptionalButtonAllowed() ? View.GONE : visibility);
    }

    private boolean checkCameraInRoster() {
        String cameraId = getCameraContext("checkCameraInRoster").getCameraId();
        boolean inRoster;
        // A camera id missing from the roster closes the activity, and the caller gets false.
        if (getRoster().getCameras().get(cameraId) != null) {
            inRoster = true;
        } else {
            inRoster = false;
        }
        if (!inRoster) {
            finish();
            LOG.debug("Camera is not in roster: " + cameraId);
        }
        return inRoster;
    }

    private void loadPlaybackStats() {
        // Loads the stored success and error counters; isLastSuccess is only logged here, not read
        // from the stats.
        PlaybackStats stats = new PlaybackStats(this);
        successCount = stats.getSuccessCount();
        errorCount = stats.getErrorCount();
        LOG.debug(String.format("nSuccess = %d, nErrors = %d, isLastSuccess = %b", Long.valueOf(successCount),
                Long.valueOf(errorCount), Boolean.valueOf(isLastSuccess)));
    }

    private void setViewVisibleAnimated(View view, boolean visible) {
        final int targetVisibility = visible ? View.VISIBLE : View.GONE;
        // Animates only when the visibility actually changes, so repeated calls with the same
        // target do not restart the fade.
        if (view.getVisibility() != targetVisibility) {
            view.startAnimation(visible ? fadeInAnimation : fadeAnimation);
            view.setVisibility(targetVisibility);
        }
    }

    @Override
    public void onArchiveSpeedChanged(int speed) {
        LOG.debug("onArchivePosition onArchiveSpeedSelected: " + speed);
        // While resumed, every speed change sets the paused flag and, in archive mode, requests
        // the stream again when an archive is available.
        if (isResumed) {
            archiveStreamPaused = true;
            if (PlaybackMode.MODE_ARCHIVE == playMode) {

                LOG.debug(String.format("Retry request with new speed = %d", Integer.valueOf(speedController.getSpeed())));

                LOG.debug("doRequestVideoStream 11");
                if (archiveAvailable) {
                    requestVideoStream();
                }

                // Returning to speed 1 on a different day than where speed was raised reloads the
                // timeline and clears the marker; raised on day 3 and reset on day 5 reloads,
                // while reset on day 3 does not.
                if (speedController.getSpeed() == 1) {
                    int selectedDayIndex = timeline.getSelectedDayIndex();
                    LOG.debug("PLANL RESET mArchiveRateIncreasedDayIndex: " + archiveRateIncreasedDayIndex
                            + ", mSelectedDayIndex: " + selectedDayIndex);
                    if (archiveRateIncreasedDayIndex != Integer.MAX_VALUE
                            && archiveRateIncreasedDayIndex != selectedDayIndex) {
                        getTimelineLoader().reload();
                        archiveRateIncreasedDayIndex = Integer.MAX_VALUE;
                    }
                } else {
                    // Any speed other than 1 records the currently selected day as the marker.
                    archiveRateIncreasedDayIndex = timeline.getSelectedDayIndex();
                    LOG.debug("PLANL RESET mArchiveRateIncreasedDayIndex: " + archiveRateIncreasedDayIndex);
                }
            }
        } else if (speed > 1) {
            // When not resumed, a speed above 1 is reverted to 1 with an error message, and speed
            // 1 is accepted silently.
            speedController.setSpeed(1);
            showErrorMessage("", getString(R.string.errMsgNoArcSpeed));
        }
    }

    public void setTimelineFilter(String filter) {
        getTimelineLoader().setFilter(filter);
    }

    void hideControlsOverlay() {
        pttContainer.setVisibility(View.GONE);
        setOverlayVisible(false);
        scheduleHideControls(true);
        lockFeatureButtons(false);
        updateVideoLayoutParams();
    }

    public void showPtzError() {
        Toast.makeText(this, R.string.vPlayer_ptzErrorMessage, Toast.LENGTH_LONG).show();
    }

    public void resetPtzLayout() {
        ptzLayout.reset();
    }

    public Camera getCurrentCamera() {
        return camera;
    }

    @Override
    protected boolean isBackNavigationAllowed() {
        return !embedded;
    }

    public String getStreamKey() {
        boolean liveMode = playMode == PlaybackMode.MODE_LIVE;
        // Reads the selector's speed, not a parameter: live gives "live", and archive at speed 4
        // gives "archive_4".
        return liveMode ? "live" : String.format("archive_%d", Integer.valueOf(speedController.getSpeed()));
    }

    @Override
    public void onVideoLayoutChanged(SurfaceCallbacks player, int layoutWidth, int layoutHeight, int videoWidth,
            int videoHeight) {
        // Layout reports are ignored until playerLayout exists.
        if (playerLayout == null) {
            LOG.debug("mLoutPlayer is unset");
            return;
        }
        // All four sizes must be positive; otherwise the sizes are only logged and nothing is
        // resized.
        if (layoutWidth > 0 && layoutHeight > 0 && videoWidth > 0 && videoHeight > 0) {
            LOG.debug(String.format("mIsFullscreen: %b", Boolean.valueOf(isFullscreen)));
            LOG.debug(String.format("Layout size: %dx%d (%dx%d)", Integer.valueOf(layoutWidth),
                    Integer.valueOf(layoutHeight), Integer.valueOf(videoWidth), Integer.valueOf(videoHeight)));
            // Side controls always hide in landscape, and in portrait only when side bars exist
            // while autoplaying an online camera.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // video narrower than the layout leaves room at the sides
                if (videoWidth < layoutWidth) {
                    hasSideBars = true;
                    if (autoPlay && cameraOnline) {
                        hideSideControls();
                    }
                } else {
                    hasSideBars = false;
                    showSideControls();
                }
            } else {
                hideSideControls();
            }
            if (ptzLayout.getVisibility() == View.VISIBLE) {
                relayoutPtz();
            }
            View[] views = {videoContainer, surfaceView, surfaceOverlay, ptzLayout.getLayout(), overlayContainer};
            // The five views get the exact video size, while the frame gets the layout width but
            // the video height.
            for (int i = 0; i < 5; i++) {
                ViewGroup.LayoutParams layoutParams = views[i].getLayoutParams();
                layoutParams.width = videoWidth;
                layoutParams.height = videoHeight;
            }
            ViewGroup.LayoutParams layoutParams = playerFrame.getLayoutParams();
            layoutParams.width = layoutWidth;
            layoutParams.height = videoHeight;
            updateVideoLayoutParams();
            View logo = findViewById(R.id.viewLogo);
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logo.getLayoutParams();
            // The logo scales with video width: 1100 px gives a 200 px logo and 45 px top and
            // right margins by integer division.
            logoParams.width = (int) (videoWidth / 5.5F);
            logoParams.rightMargin = logoParams.topMargin = videoWidth / 24;
            logo.setLayoutParams(logoParams);
            videoFrame.invalidate();
            LOG.debug(String.format("layout player: w = %d, h = %d", Integer.valueOf(playerLayout.getWidth()),
                    Integer.valueOf(playerLayout.getHeight())));
            // Stored after the views are sized, so applyVideoSize below reads the new layout size.
            this.layoutWidth = layoutWidth;
            this.layoutHeight = layoutHeight;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            // One-shot listener: after the next layout pass it sizes the spacer to the panel's
            // measured height and removes itself, and each accepted report adds a new one.
            bottomPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    bottomSpacer.getLayoutParams().height = bottomPanel.getMeasuredHeight();
                    bottomPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            applyVideoSize();
            return;
        }
        LOG.debug(String.format("Invalid sizes: %dx%d (%dx%d)", Integer.valueOf(layoutWidth),
                Integer.valueOf(layoutHeight), Integer.valueOf(videoWidth), Integer.valueOf(videoHeight)));
    }

    public Server getServer() {
        return server;
    }

    public void showSoftwareUpdateDialog() {
        com.afollestad.materialdialogs.a builder = new com.afollestad.materialdialogs.a(this);
        builder.j(getString(R.string.vUpdates_msgNewSoft, server.getName()));
        builder.h(false);
        builder.l(getString(R.string.vUpdates_btnLater), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining only cancels the dialog.
                dialog.cancel();
            }
        });
        builder.o(getString(R.string.vUpdates_btnUpgrade), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Accepting cancels the dialog first, then opens the software updates screen.
                Intent intent = new Intent(PlayerController.this, SoftwareUpdatesController.class);
                startActivity(intent);
            }
        });
        builder.g().show();
    }

    public void showQualityDialog(int quality) {
        // Any earlier quality dialog is cancelled before the new one is built.
        dismissOverlays();
        Dialog dialog = qualityDialog;
        if (dialog != null) {
            dialog.cancel();
        }
        // Works on a copy, so replacing the last entry leaves qualityOptions unchanged; an empty
        // list makes the set call throw.
        final List<c.g.p.d_2<Integer, String>> options = new ArrayList<>();
        options.addAll(qualityOptions);
        // the last entry is replaced with the current custom quality
        options.set(options.size() - 1, getCustomQualityOption());
        int selection;
        // Quality 3 selects the last, custom entry; otherwise the first option with a matching
        // value wins, and no match selects index 1, so options for 1, 2, 5 and custom select 2 for
        // quality 5 and 1 for quality 7.
        if (quality != 3) {
            selection = 0;
            while (true) {
                if (selection >= options.size()) {
                    selection = 1;
                    break;
                }
                if (quality == options.get(selection).c_4.intValue()) {
                    break;
                }
                selection++;
            }
        } else {
            selection = options.size() - 1;
        }
        QualityDialog.Builder builder = new QualityDialog.Builder(this);
        builder.setTitle(R.string.translation_quality);
        builder.setAdapter(new QualityAdapter(this, options));
        builder.setChoiceMode(1);
        builder.setSelection(selection);
        (qualityDialog = builder.build()).setOnItemSelectedListener(new QualityDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int position) {
                // The choice is handled 150 ms later, using the entries at the same position in
                // the copy and in qualityOptions, which differ only at the last index.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qualityDialog.cancel();
                        c.g.p.d_2<Integer, String> option = options.get(position);
                        c.g.p.d_2<Integer, String> selected = qualityOptions.get(position);
                        changeQuality(selected.c_4, option.c_4, selected.o);
                        String label = QualityNames.getLabel(selected.c_4);
                        // Reports the label of the chosen quality to analytics.
                        getAnalytics()
                                .trackEvent("\u041f\u043b\u0435\u0435\u0440",
                                "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u0438\u0434\u0435\u043e \u0432\u044b\u0431\u0440\u0430\u043d\u043e",
                                label);
                    }
                }, 150L);
            }
        });
        qualityDialog.show();
    }
}
