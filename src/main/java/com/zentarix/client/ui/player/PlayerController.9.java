package com.zentarix.client.ui.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.i_2;
import com.zentarix.client.R;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.SnapshotHost;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.PermissionRequest;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinner;
import com.zentarix.client.widget.archivespeedspinner.SpeedListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.ui.timeline.Timeline;

import d8.PlaybackState;
import locator.ServiceLocator;
import player.ButtonStyle;
import player.PlayerMode;
import i7.SettingsHolder;
import tb.Lazy;
import tb.Pair;
import logging.Logger;
import va.PlayerStateListener;
import wa.PlaybackController;
import wa.VideoLayout;
import wa.VideoPlayer;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerController extends ToolbarActivity implements SpeedListener, SnapshotHost,
        VideoLayout.VideoLayoutListener, VideoLayout.VideoLayoutSizeListener, VideoPlayer.EventListener,
        VideoPlayer.StateListener, PlaybackController.PlaybackListener, i_2, PlayerStateListener,
        ArchiveExportRangeFragment.RangeListener {
    private static Handler sUiHandler;
    private static final Logger LOG = ServiceLocator.get(Logger.class);
    private static final long SEEK_STEP_MILLIS;
    private static final long SEEK_STEP_LARGE_MILLIS;
    private TextView subtitleView;
    private int selectedQuality;
    private Button archiveButton;
    private Button liveButton;
    private Timer rosterTimer;
    private boolean hasEvents;
    private ViewGroup pushToTalkContainer;
    private Button pushToTalkButton;
    private ImageView previewImage;
    private View headerView;
    private ArchiveSpeedSpinner speedSpinner;
    private PlaybackState playbackState;
    private View loadingView;
    private SurfaceView surfaceView;
    protected int playerState;
    private ViewGroup controlsContainer;
    private VideoPlayer player;
    private RelativeLayout playerLayout;
    private VideoLayout videoLayout;
    private View controlsShadow;
    private View errorView;
    private RelativeLayout rootLayout;
    private volatile boolean previewRequested;
    private Button pauseButton;
    private View hintView;
    private TextView statusText;
    private View bottomShadow;
    private View topShadow;
    private ViewGroup lockLayout;
    private TextView dateText;
    private Button calendarButton;
    private Button settingsButton;
    private PtzLayout ptzLayout;
    private boolean audioEnabled;
    private String cameraName;
    private boolean isTablet;
    private PlaybackController playbackController;
    private LinearLayout actionBar;
    private Button eventsButton;
    private RelativeLayout controlsPanel;
    private Button snapshotButton;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    private Timeline timeline;
    Animation slideAnimation;
    private boolean isLandscape;
    private ViewGroup bottomBar;
    private TextView titleView;
    private Lazy<SettingsHolder> settingsProvider = ServiceLocator.getLazy(SettingsHolder.class);
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private List<NetworkCall<?>> pendingCalls;
    private PlayerMode playerMode;
    private Server server;
    private Camera camera;
    private String serverId;
    private Integer cameraIndex;
    private boolean readOnly;
    private boolean canChangeArchiveSpeed;
    private boolean playArchive;
    private long archiveStartTime;
    private AtomicBoolean destroyed;
    private long requestedTime;
    private long currentTime;
    private Long cachedStart;
    private Long cachedEnd;
    private Pair<Long, Long> timeRange;
    private FeatureButtonAdapter featureAdapter;
    private boolean fullscreen;
    private boolean speedChanged;
    private boolean isSeeking;
    private boolean hasPreview;
    private boolean canStartPlayback;
    private long lastSeekTime;
    private final Object stateLock;
    private boolean wasPlaying;
    private boolean restartPending;
    private AtomicBoolean cancelled;
    private boolean singleStreamMode;
    private boolean controlsLocked;
    private Handler progressHandler;
    protected boolean canSeek;
    protected boolean canZoom;
    protected boolean canPause;
    private boolean resumed;
    private View.OnClickListener clickListener;
    private Handler stateHandler;
    private long lastUpdateTime;
    private long lastProgressTime;
    private boolean isLoading;
    private long lastArchiveTime;
    private int progressValue;
    private AtomicInteger attemptCounter;
    private AtomicInteger activeRequests;
    private long bufferStartMs;
    private long bufferEndMs;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private boolean eventClipsEnabled;
    private boolean controlsVisible;
    private volatile boolean rosterUpdatesEnabled;
    protected boolean streamRequested;
    /**
     * Holds the timeline day saved in onPause for onStart to restore. Integer.MAX_VALUE means
     * nothing is pending.
     */
    private int pendingDayIndex;
    /**
     * Holds the day on which a speed above 1 was chosen. It is used to report a return to speed 1
     * on a different day. Integer.MAX_VALUE means no such day.
     */
    private int archiveRateIncreasedDayIndex;
    private Handler hideHandler;
    private boolean mutedInBackground;
    private boolean isDoorbell;

    /**
     * Routes feature-bar clicks to the matching action. PTT opens the doorbell call flow, and
     * other features are ignored.
     */
    private class FeatureSelectionListener implements FeatureButtonAdapter.FeatureClickListener {
        @Override
        public void onFeatureClick(FeatureButtonAdapter.ButtonFeature feature) {
            switch (feature) {
                case Events:
                    PlayerController.callOpenEvents(PlayerController.this);
                    break;
                case Snapshot:
                    PlayerController.callStartSnapshot(PlayerController.this);
                    break;
                case PTT:
                    PlayerController.callOpenDoorbellCall(PlayerController.this);
                    break;
                case PTZ:
                    PlayerController.callTogglePtz(PlayerController.this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the camera-settings item is handled here; all other items go to the superclass.
        if (item.getItemId() == R.id.menu_camera_settings) {
            openCameraSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.log(null);
        if (!singleStreamMode) {
            // Timeline playback is paused, and the selected day is kept so onStart can restore it.
            this.timeline.pause();
            Timeline timeline = this.timeline;
            pendingDayIndex = timeline != null ? timeline.getSelectedDayIndex() : 0;
        }
    }

    @Override
    protected void onPostResume() {
        boolean recreated = isRecreated();
        super.onPostResume();
        Server server = this.server;
        ServerInfo serverInfo = server != null ? server.getServerInfo() : null;
        boolean doorbell = serverInfo != null && serverInfo.isDoorbell();
        isDoorbell = doorbell;
        // The call opens automatically only on a fresh start from a doorbell, never after
        // recreation. openDoorbellCall also removes the "kFromDoorbell" extra, so later resumes do
        // not open it again.
        if (!recreated && doorbell && getIntent().getBooleanExtra("kFromDoorbell", false)) {
            openDoorbellCall();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.log(null);
        settingsProvider.getValue().setPlayerActive(true);
        ZentarixVlcPlayerSdk.getInstance().setActivity(this);
        if (!singleStreamMode) {
            // If the camera is no longer in the roster, the rest of onResume is skipped, including
            // unmuting and resuming PTZ.
            if (!checkCameraInRoster()) {
                return;
            }
            timeline.resume();
        }
        setForegroundNotification(false);
        // Fullscreen hides the status bar again on each resume.
        if (fullscreen) {
            LOG.log("hideStatusBar");
            hideStatusBar(this);
        }
        // Sound that was muted on going to the background is turned back on.
        if (mutedInBackground) {
            LOG.log("soundMute(false) in onResume");
            setMuted(false);
        }
        ptzLayout.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the position, the archive flag and the selected timeline day.
        outState.putLong("CURRENT_TIME", currentTime);
        outState.putBoolean("PLAY_ARCHIVE", playArchive);
        outState.putInt("DAY_INDEX", timeline.getSelectedDayIndex());
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.log(null);
        LOG.log("VideoLayout-- - onStart - own player");
        ZentarixVlcPlayerSdk.getInstance().setActivity(this);
        LOG.log("preview - null - onStart");
        // The last frame is cleared to plain black before a new preview is requested.
        previewImage.setImageBitmap(null);
        previewImage.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        if (!singleStreamMode) {
            // A camera missing from the roster ends onStart here, before canStartPlayback is set
            // and before any stream or roster request.
            if (!checkCameraInRoster()) {
                return;
            }
            requestPreviewIfNeeded(true);
        } else if (!playbackState.isStarted()) {
            scheduleInitialPreview();
        }
        // Set before the stream request below, so the request runs with playback allowed.
        canStartPlayback = true;
        if (!singleStreamMode) {
            long time;
            // Integer.MAX_VALUE in pendingDayIndex means no day is pending. When onPause stored a
            // day, playback restarts at the start of that day and the marker is cleared, so a
            // later onStart falls back to currentTime.
            if (pendingDayIndex == Integer.MAX_VALUE) {
                time = currentTime;
                if (time == 0L) {
                    // Continue from the archive position reached by the player, if any
                    if (requestedTime != 0L && player != null && PlayerMode.MODE_ARCHIVE == playerMode) {
                        // The player position is multiplied by the spinner speed before it is
                        // added to the requested start. For example, requestedTime 1,000,000 with
                        // position 5,000 at speed 4 gives 1,020,000.
                        time = requestedTime + player.getPosition() * speedSpinner.getSpeed();
                    } else {
                        // With no saved position and no archive position, the timeline is placed
                        // at the current wall-clock time.
                        time = System.currentTimeMillis();
                    }
                }
            } else {
                timeline.setSelectedDayIndex(pendingDayIndex);
                time = timeline.getSelectedDayStartTime();
                pendingDayIndex = Integer.MAX_VALUE;
            }
            LOG.log("timeline SPAM 6");
            timeline.setCurrentTime(time);
        }
        if (videoLayout != null) {
            LOG.log("VideoLayout - restartPlayback");
            videoLayout.restartPlayback();
        }
        LOG.log("doRequestVideoStream 2-1, can start: " + canStartPlayback);
        requestVideoStream();
        // The roster is fetched once right away, then periodic updates are scheduled with no
        // initial delay.
        if (!singleStreamMode && rosterUpdatesEnabled) {
            requestRoster();
            scheduleRosterUpdates(0L);
        }
        if (!singleStreamMode) {
            updateFeatureButtons();
            updatePtzAvailability();
        }
    }

    @Override
    protected void onStop() {
        LOG.log(null);
        settingsProvider.getValue().setPlayerActive(false);
        cancelPreviewRequest();
        boolean playInBackground = false;
        if (!singleStreamMode) {
            stopRosterScheduling();
            timeline.stop();
            playInBackground = isBackgroundSoundAllowed();
        }
        // With background sound allowed, the player and pending calls keep running under a
        // foreground notification. Otherwise the timeout is cancelled, the player stopped, and
        // every pending network call cancelled and dropped. In single-stream mode background sound
        // is never checked, so playback always stops.
        if (playInBackground) {
            setForegroundNotification(true);
        } else {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            if (player != null) {
                LOG.log("VideoLayout-- - onStop");
                player.stop();
            }
            for (NetworkCall<?> call : pendingCalls) {
                call.cancel();
            }
            pendingCalls.clear();
        }
        // canStartPlayback stays true only when playback was stopped here. While sound keeps
        // playing in the background it is false.
        canStartPlayback = !playInBackground;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // In fullscreen the status bar is hidden again on every focus change.
        if (fullscreen) {
            LOG.log("hideStatusBar");
            hideStatusBar(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void scheduleInitialPreview() {
        // Once layout happens, message 0 goes to the delay handler and the listener unregisters
        // itself.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                PlayerController.getLogger8().log(null);
                Message message = PlayerController.getDelayHandler(PlayerController.this).obtainMessage(0);
                PlayerController.getDelayHandler(PlayerController.this).sendMessage(message);
                AppUtils.removeLayoutListener(PlayerController.getControlPanel(PlayerController.this).getViewTreeObserver(),
                        this);
            }
        });
        // The layout may not be ready yet, so the request is repeated a few times
        int[] delays = {20, 200, 600, 2000};
        // Message 0 is posted to hideHandler after 20, 200, 600 and 2000 ms. The four posts are
        // independent, and none cancels the others.
        for (int i = 0; i < 4; i++) {
            int delay = delays[i];
            Message message = hideHandler.obtainMessage(0);
            if (delay > 0) {
                hideHandler.sendMessageDelayed(message, delay);
            } else {
                hideHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onCropChanged(int left, int top, int right, int bottom) {
        LOG.log(String.format("Set crop: left=%d top=%d right=%d bottom=%d", left, top, right, bottom));
        player.setCrop(left, top, right, bottom);
        // An all-zero crop means no crop, and only then is the crop indicator hidden.
        boolean cropped = left != 0 || top != 0 || right != 0 || bottom != 0;
        videoLayout.setCropVisible(cropped);
        getAnalytics().trackCropChanged();
    }

    @Override
    public boolean takeSnapshot(File file) {
        LOG.log("VideoLayout-- - snapshot");
        String absolutePath = file.getAbsolutePath();
        VideoPlayer player = this.player;
        boolean taken = false;
        // Success needs a player, a true result from takeSnapshot and the file present on disk.
        // Analytics count only successful snapshots.
        if (player != null && player.takeSnapshot(absolutePath, 0, 0) && file.exists()) {
            taken = true;
        }
        LOG.log("Snapshot taken: " + taken);
        if (taken) {
            getAnalytics().trackSnapshot("inapp");
        }
        return taken;
    }

    void closePushToTalk() {
        // 8 is View.GONE.
        pushToTalkContainer.setVisibility(8);
        setPushToTalkMode(false);
        setHeaderVisible(true);
        // Controls are unlocked and the header restored before the video margins are recalculated.
        setControlsLocked(false);
        updateVideoLayoutMargins();
    }

    @Override
    public void onArchiveSpeedSelected(int speed) {
        LOG.log("onArchivePosition onArchiveSpeedSelected: " + speed);
        // When speed changes are not allowed, only a choice above 1 is undone. Choosing 1 is
        // accepted without a message.
        if (canChangeArchiveSpeed) {
            speedChanged = true;
            if (PlayerMode.MODE_ARCHIVE == playerMode) {
                LOG.log(String.format("Retry request with new speed = %d", speedSpinner.getSpeed()));
                LOG.log("doRequestVideoStream 11");
                // The stream is re-requested only if one was already requested, so choosing a
                // speed before playback does not start it.
                if (streamRequested) {
                    retryVideoStream();
                }
                // A return to speed 1 reports a day change only when the day marked while sped up
                // differs from the selected day, and only then clears the mark. Staying on the
                // same day keeps the mark.
                if (speedSpinner.getSpeed() == 1) {
                    int selectedDayIndex = timeline.getSelectedDayIndex();
                    LOG.log("PLANL RESET mArchiveRateIncreasedDayIndex: " + archiveRateIncreasedDayIndex
                            + ", mSelectedDayIndex: " + selectedDayIndex);
                    int increasedDayIndex = archiveRateIncreasedDayIndex;
                    if (increasedDayIndex != Integer.MAX_VALUE && increasedDayIndex != selectedDayIndex) {
                        getAnalytics().trackArchiveSpeedDayChanged();
                        archiveRateIncreasedDayIndex = Integer.MAX_VALUE;
                    }
                } else {
                    // Any speed above 1 records the current day, overwriting an earlier mark.
                    archiveRateIncreasedDayIndex = timeline.getSelectedDayIndex();
                    LOG.log("PLANL RESET mArchiveRateIncreasedDayIndex: " + archiveRateIncreasedDayIndex);
                }
            }
        } else if (speed > 1) {
            // A faster archive speed is not available here: reset it and explain why
            speedSpinner.setSpeed(1);
            new n4.b_2(this).G(R.string.archive_speed_unavailable).P(R.string.ok, null).C(false).x();
        }
    }

    /**
     * Static accessors through which the inner listener and anonymous callbacks in this class
     * reach its private fields and methods.
     */
    static boolean isPreviewRequested(PlayerController controller) {
        return controller.previewRequested;
    }

    static void setPlayer(PlayerController controller, VideoPlayer player) {
        controller.player = player;
    }

    static void callShowArchiveControls(PlayerController controller, boolean value) {
        controller.showArchiveControls(value);
    }

    private void keepScreenOn() {
        getWindow().addFlags(524288);
    }

    static long getBufferEndMs(PlayerController controller) {
        return controller.bufferEndMs;
    }

    static void setIsLoading(PlayerController controller, boolean value) {
        controller.isLoading = value;
    }

    static void callUpdateArchiveButtons(PlayerController controller) {
        controller.updateArchiveButtons();
    }

    static long getBufferStartMs(PlayerController controller) {
        return controller.bufferStartMs;
    }

    static void setLastSeekTime(PlayerController controller, long time) {
        controller.lastSeekTime = time;
    }

    static void callUpdatePlayButton(PlayerController controller) {
        controller.updatePlayButton();
    }

    static ViewGroup getBottomBar(PlayerController controller) {
        return controller.bottomBar;
    }

    static void setSelectedQuality(PlayerController controller, int quality) {
        controller.selectedQuality = quality;
    }

    static void callOpenDoorbellCall(PlayerController controller) {
        controller.openDoorbellCall();
    }

    static TextView getSubtitleView(PlayerController controller) {
        return controller.subtitleView;
    }

    static void setControlsVisible(PlayerController controller, boolean controlsVisible) {
        controller.controlsVisible = controlsVisible;
    }

    static void callSetPushToTalkMode(PlayerController controller, boolean show) {
        controller.setPushToTalkMode(show);
    }

    private void openDoorbellCall() {
        // Posted to the UI thread since it changes views and commits a fragment transaction.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing happens unless push-to-talk is available and no push-to-talk fragment is
                // shown yet.
                if (PlayerController.this.isPushToTalkAvailable()
                        && !PlayerController.callHasPttFragment(PlayerController.this)) {
                    // Removing the extra keeps onPostResume from opening the call again.
                    PlayerController.this.getIntent().removeExtra("kFromDoorbell");
                    PlayerController.this.setPendingPermission(PermissionRequest.recordAudio(110));
                    PlayerController.this.getPermissionManager().requestPermission(PlayerController.this, new Runnable() {
                        @Override
                        public void run() {
                            // The fragment is checked again inside the permission callback, so a
                            // second grant cannot add a second fragment.
                            if (PlayerController.callGetPushToTalkFragment(PlayerController.this) != null) {
                                return;
                            }
                            FragmentManager manager = PlayerController.this.getSupportFragmentManager();
                            PushToTalkFragment fragment = PushToTalkFragment.newInstance(
                                    PlayerController.getPushToTalkTarget(PlayerController.this));
                            manager.beginTransaction().t(R.id.push_to_talk_container, fragment).l();
                            // 0 is View.VISIBLE.
                            PlayerController.getVideoContainer(PlayerController.this).setVisibility(0);
                            PlayerController.callSetPushToTalkMode(PlayerController.this, true);
                            PlayerController.setPushToTalkShown(PlayerController.this, true);
                            PlayerController.getDelayHandler(PlayerController.this).removeMessages(4);
                            PlayerController.getDelayHandler(PlayerController.this).removeMessages(1);
                            PlayerController.callSetSeekVisible(PlayerController.this, false);
                            PlayerController.setPushToTalkOpened(PlayerController.this, true);
                            PlayerController controller = PlayerController.this;
                            PlayerController.setViewVisible(controller, PlayerController.getRightPanel(controller), false);
                            PlayerController.setViewVisible(controller, PlayerController.getPushToTalkButton(controller),
                                    false);
                            PlayerController.setControlsVisible(PlayerController.this, false);
                            PlayerController.callUpdateLayout(PlayerController.this);
                            PlayerController.this.getAnalytics().trackPushToTalkOpened();
                        }
                    });
                }
            }
        });
    }

    static TextView getTitleView(PlayerController controller) {
        return controller.titleView;
    }

    static void setSpeedChanged(PlayerController controller, boolean speedChanged) {
        controller.speedChanged = speedChanged;
    }

    static void callSetSeekVisible(PlayerController controller, boolean show) {
        controller.setSeekVisible(show);
    }

    public static Handler getUiHandler() {
        return sUiHandler;
    }

    static boolean isEventClipsEnabled(PlayerController controller) {
        return controller.eventClipsEnabled;
    }

    static void setSeeking(PlayerController controller, boolean isSeeking) {
        controller.isSeeking = isSeeking;
    }

    static void callToggleFullscreen(PlayerController controller) {
        controller.toggleFullscreen();
    }

    static boolean isPlayArchive(PlayerController controller) {
        return controller.playArchive;
    }

    static void setTimeRange(PlayerController controller, Pair timeRange) {
        controller.timeRange = timeRange;
    }

    static void callShowVideoButtons(PlayerController controller, boolean value, boolean force) {
        controller.showVideoButtons(value, force);
    }

    static long getLastUpdateTime(PlayerController controller) {
        return controller.lastUpdateTime;
    }

    static void setCachedEnd(PlayerController controller, Long cachedEnd) {
        controller.cachedEnd = cachedEnd;
    }

    static void callRequestVideoStream(PlayerController controller) {
        controller.requestVideoStream();
    }

    static PlaybackState getPlaybackState(PlayerController controller) {
        return controller.playbackState;
    }

    static void callStopPlayback(PlayerController controller) {
        controller.stopPlayback();
    }

    static Boolean callOnControlsMessage(PlayerController controller, int what) {
        return controller.onControlsMessage(what);
    }

    static long getArchiveStartTime(PlayerController controller) {
        return controller.archiveStartTime;
    }

    static void callCancelArchiveCalls(PlayerController controller) {
        controller.cancelArchiveCalls();
    }

    static void callSetArchiveExportMode(PlayerController controller, Pair timeRange) {
        controller.setArchiveExportMode(timeRange);
    }

    private void postRefreshMessage() {
        hideHandler.sendEmptyMessage(5);
    }

    static PlaybackController getPlaybackController(PlayerController controller) {
        return controller.playbackController;
    }

    static void callRetryVideoStream(PlayerController controller) {
        controller.retryVideoStream();
    }

    static void callSetPlayerMode(PlayerController controller, PlayerMode mode) {
        controller.setPlayerMode(mode);
    }

    static VideoPlayer getPlayer(PlayerController controller) {
        return controller.player;
    }

    static void callScheduleRosterUpdates(PlayerController controller, long delay) {
        controller.scheduleRosterUpdates(delay);
    }

    static void callStartSnapshot(PlayerController controller) {
        controller.startSnapshot();
    }

    static Handler getStateHandler(PlayerController controller) {
        return controller.stateHandler;
    }

    static void callOnControlsTimeout(PlayerController controller) {
        controller.onControlsTimeout();
    }

    static void callTogglePtz(PlayerController controller) {
        controller.togglePtz();
    }

    static FeatureButtonAdapter getFeatureAdapter(PlayerController controller) {
        return controller.featureAdapter;
    }

    static AtomicBoolean getCancelled(PlayerController controller) {
        return controller.cancelled;
    }

    static void callOnPreviewLoaded(PlayerController controller) {
        controller.onPreviewLoaded();
    }

    static void callOpenCameraSettings(PlayerController controller) {
        controller.openCameraSettings();
    }

    static Long getCachedStart(PlayerController controller) {
        return controller.cachedStart;
    }

    static AtomicBoolean getDestroyed(PlayerController controller) {
        return controller.destroyed;
    }

    static PushToTalkFragment callGetPushToTalkFragment(PlayerController controller) {
        return controller.getPushToTalkFragment();
    }

    static void callSetPreviewAsBackground(PlayerController controller, boolean v, boolean u) {
        controller.setPreviewAsBackground(v, u);
    }

    static RelativeLayout getControlsPanel(PlayerController controller) {
        return controller.controlsPanel;
    }

    static ImageView getPreviewImage(PlayerController controller) {
        return controller.previewImage;
    }

    static void callHideControls(PlayerController controller) {
        controller.hideControls();
    }

    static void callShowArchive(PlayerController controller) {
        controller.showArchive();
    }

    static ArchiveSpeedSpinner getSpeedSpinner(PlayerController controller) {
        return controller.speedSpinner;
    }

    static PtzLayout getPtzLayout(PlayerController controller) {
        return controller.ptzLayout;
    }

    static void callShowControls(PlayerController controller) {
        controller.showControls();
    }

    static void callStyleButton(PlayerController controller, View view, boolean value, ButtonStyle style) {
        controller.styleButton(view, value, style);
    }

    static long getRequestedTime(PlayerController controller) {
        return controller.requestedTime;
    }

    static Object getStateLock(PlayerController controller) {
        return controller.stateLock;
    }

    static void callHideOverlay(PlayerController controller) {
        controller.hideOverlay();
    }

    static void callUpdateVideoLayoutMargins(PlayerController controller) {
        controller.updateVideoLayoutMargins();
    }

    private void startSnapshot() {
        // Goes through the storage-permission request with code 113, using registerOverlay as the
        // action.
        runWithStoragePermission(113, this::registerOverlay);
    }

    static Button getSettingsButton(PlayerController controller) {
        return controller.settingsButton;
    }

    static boolean getHasEvents(PlayerController controller) {
        return controller.hasEvents;
    }

    static void callSetLoading(PlayerController controller, boolean value) {
        controller.setLoading(value);
    }

    static void callUpdateServerState(PlayerController controller, boolean isServerUpdateAvailable,
            boolean isServerOnline, boolean isOnline, boolean isPaid) {
        controller.updateServerState(isServerUpdateAvailable, isServerOnline, isOnline, isPaid);
    }

    /**
     * A seek sets both the requested and the current time to the target, so later position
     * calculations start from it.
     */
    private void setSeekPosition(long toTime) {
        requestedTime = toTime;
        currentTime = toTime;
    }

    static Button getPauseButton(PlayerController controller) {
        return controller.pauseButton;
    }

    static Server getServer(PlayerController controller) {
        return controller.server;
    }

    static boolean callIsArchiveAvailable(PlayerController controller) {
        return controller.isArchiveAvailable();
    }

    static void callUpdateTimelinePosition(PlayerController controller, long time) {
        controller.updateTimelinePosition(time);
    }

    static Button getLiveButton(PlayerController controller) {
        return controller.liveButton;
    }

    static String getServerId(PlayerController controller) {
        return controller.serverId;
    }

    static boolean callHasPttFragment(PlayerController controller) {
        return controller.hasPttFragment();
    }

    static void callUpdateTitle(PlayerController controller) {
        controller.updateTitle();
    }

    private void refreshControls() {
        // Forces the buttons to match the current controlsVisible state again.
        showVideoButtons(controlsVisible, true);
    }

    static Button getArchiveButton(PlayerController controller) {
        return controller.archiveButton;
    }

    static boolean isReadOnly(PlayerController controller) {
        return controller.readOnly;
    }

    static boolean callIsInArchive(PlayerController controller, Long time) {
        return controller.isInArchive(time);
    }

    static void callUpdateStatus(PlayerController controller) {
        controller.updateStatus();
    }

    private void requestPreviewIfNeeded(boolean requestPreviewIfNotSet) {
        setPreviewAsBackground(requestPreviewIfNotSet, false);
    }

    static Button getPushToTalkButton(PlayerController controller) {
        return controller.pushToTalkButton;
    }

    static View getLoadingView(PlayerController controller) {
        return controller.loadingView;
    }

    static void callOnArchiveClicked(PlayerController controller) {
        controller.onArchiveClicked();
    }

    static void callOnVideoSizeChanged(PlayerController controller, int width, int height) {
        controller.onVideoSizeChanged(width, height);
    }

    private boolean hasArchiveExportFragment() {
        // The export fragment is looked up by its tag alone.
        return getSupportFragmentManager().findFragmentByTag("fragment_archive_export_tag") != null;
    }

    static Button getEventsButton(PlayerController controller) {
        return controller.eventsButton;
    }

    static Runnable getTimeoutRunnable(PlayerController controller) {
        return controller.timeoutRunnable;
    }

    static void callOnSpeedClicked(PlayerController controller) {
        controller.onSpeedClicked();
    }

    static void callUpdateSpeedSpinner(PlayerController controller) {
        controller.updateSpeedSpinner();
    }

    static List getPendingCalls(PlayerController controller) {
        return controller.pendingCalls;
    }

    static Handler getTimeoutHandler(PlayerController controller) {
        return controller.timeoutHandler;
    }

    static void callOnExportClicked(PlayerController controller) {
        controller.onExportClicked();
    }

    static void callUpdateExportButton(PlayerController controller) {
        controller.updateExportButton();
    }

    static Camera getCamera(PlayerController controller) {
        return controller.camera;
    }

    static View getErrorView(PlayerController controller) {
        return controller.errorView;
    }

    static void callOpenEvents(PlayerController controller) {
        controller.openEvents();
    }

    static long getSeekStepLargeMillis() {
        return SEEK_STEP_LARGE_MILLIS;
    }

    static Integer getCameraIndex(PlayerController controller) {
        return controller.cameraIndex;
    }

    static Handler getProgressHandler(PlayerController controller) {
        return controller.progressHandler;
    }

    static void callOnLiveClicked(PlayerController controller) {
        controller.onLiveClicked();
    }

    static Logger getLogger8() {
        return LOG;
    }

    private boolean hasPttFragment() {
        return getPushToTalkFragment() != null;
    }
}
