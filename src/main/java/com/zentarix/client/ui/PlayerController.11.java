/*
 * Drives a camera video player screen in live and archive modes. Lifecycle callbacks attach the
 * VLC library, restore the timeline position, restart playback and start or stop a periodic roster
 * refresh. ArchiveTask stops the player on a background thread, then on the UI thread either
 * releases the player and leaves, or requests a stream URL and plays it. Results go back to the UI
 * through stateHandler messages with codes 5 (error), 7 and 8, and through messageHandler message
 * 0. Camera data is shared under cameraLock, and roster rescheduling runs under rosterLock.
 */
package com.zentarix.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.u;
import com.getoco.cloudclient.R;
import com.zentarix.client.analytics.AnalyticsSession;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.auth.AuthStateHolder;
import com.zentarix.client.bootstrap.BootstrapState;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.promo.PromoUrlBuilder;
import com.zentarix.client.ui.player.LockMode;
import com.zentarix.client.ui.player.PlaybackMode;
import com.zentarix.client.ui.player.PtzLayout;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.widget.playback.ArchiveSpeedSelector;
import com.zentarix.client.widget.playback.PlaybackControlsListener;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.AutoValue;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.VideoUrl;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.player.vlc.VlcLibrary;
import com.zentarix.sdk.ui.timeline.Timeline;
import app.analytics.AnalyticsTracker;
import media.engine.core.gesture.GestureHandler;
import media.engine.core.gesture.PlayerEventListener;
import media.engine.core.player.MediaPlayer;
import media.engine.core.player.StreamSession;
import media.engine.core.player.SurfaceCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerController extends BaseActivity
        implements PlaybackControlsListener, PlayerCallbacks,
        SurfaceCallbacks.SurfaceListener, SurfaceCallbacks.VideoStateProvider,
        MediaPlayer.PlaybackListener, MediaPlayer.ProgressListener, StreamSession.Listener, u,
        PlayerEventListener, ArchiveExportRangeFragment.ExportRangeListener {

    /**
     * Shared logger; every lifecycle step and player operation below writes its debug and error
     * trace here.
     */
    private static final AnalyticsTracker LOG = i.a.f.a.a(AnalyticsTracker.class);

    /**
     * Bound to this activity at construction; the media-load step passes it to PromoUrlBuilder to
     * get the access token.
     */
    private final ZentarixNetworkSdk networkSdk = ApiHolder.getSdk(this);

    /**
     * Lazy, so the session is only built on the first getValue(), which happens when onResume or
     * onStop toggles the foreground flag.
     */
    private kotlin.Lazy<AnalyticsSession> analyticsLazy = i.a.f.a.f(AnalyticsSession.class);

    /**
     * Calls that onStop cancels and then clears when playback is not kept alive in the background.
     */
    private List<NetworkCall<?>> pendingCalls = new ArrayList<NetworkCall<?>>(2);

    /**
     * Starts in live mode; archive mode changes how onStart computes the timeline position and
     * whether a media load goes ahead.
     */
    private PlaybackMode playMode = PlaybackMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    /**
     * Guards the camera context read in onNewIntent and the camera rotation read during a media
     * load.
     */
    private final Object cameraLock = new Object();
    private Integer cameraId = 0;

    private boolean autoPlay = true;
    /**
     * Volatile so the value written in onNewIntent is visible to other threads.
     */
    private volatile boolean cameraOnline = true;
    private boolean dialogActive = false;

    private boolean playArchive = false;
    /**
     * Saved in instance state under PLAY_ARCHIVE alongside the position.
     */
    private long lastArchiveTime = 0;

    /**
     * When true, a completed URL request is dropped instead of starting playback.
     */
    private AtomicBoolean isBusy = new AtomicBoolean(false);

    /**
     * Base of the archive timeline; onStart adds the player position scaled by speed to it.
     */
    private long archiveBaseTime = 0;
    /**
     * Archive timeline position, saved as CURRENT_TIME; onStart and the media load use it as the
     * timeline position in archive mode.
     */
    private long archivePosition = 0;
    private boolean controlsVisible = false;

    private String accessToken;
    /**
     * Reset to false before each stream request.
     */
    private boolean allowSuccess = false;
    /**
     * Set true in onStart; onStop leaves it true only when playback was stopped rather than kept
     * alive.
     */
    private boolean canStartStream = true;
    private PlayerTouchHelper playbackController;

    private RelativeLayout backgroundLayout;
    /**
     * Held in PositionPollTask so the cancel and the immediate reschedule of roster updates happen
     * as one step.
     */
    private final Object rosterLock = new Object();
    /**
     * When true, a media load skips the URL request and calls loadStreamDirectly().
     */
    private boolean forceFlv = false;
    /**
     * When true, timeline handling, roster refresh and camera info refresh are skipped throughout.
     */
    private boolean embedded = false;
    /**
     * Starts at 2; the media load logs the current value.
     */
    private AtomicInteger imageQuality = new AtomicInteger(2);
    private List<c.g.p.d_2<Integer, String>> qualityOptions;
    private Timeline timeline;
    private ViewGroup modeContainer;
    private View leftNavView;
    private View bottomBarView;
    private Handler delayHandler = new Handler();
    private View controlsOverlay;
    /**
     * Set by onNewIntent; the next onStart then cancels roster updates and schedules one
     * immediately.
     */
    private volatile boolean needsRestart = false;
    /**
     * In archive mode, a media load does nothing while this is false.
     */
    protected boolean archiveAvailable = false;
    private SurfaceCallbacks videoLayout;
    private MediaPlayer mediaPlayer;
    private View fullscreenView;
    private ImageButton controlButton;
    private View videoOverlayView;
    private PtzLayout ptzLayout;
    private ViewGroup pttContainer;
    private ImageView previewImage;
    private LinearLayout controlsLayout;
    private ArchiveSpeedSelector speedController;
    private GestureHandler gestureListener;
    /**
     * Integer.MAX_VALUE marks "no pending day"; onPause stores the selected day and onStart
     * consumes it and resets the marker.
     */
    private int pendingDayIndex = Integer.MAX_VALUE;
    private String cameraName;
    private String cameraName2;
    private boolean soundMuted = false;
    private TextView statusText2;
    private BootstrapState bootstrap;
    private boolean isDoorbell = false;
    /**
     * States 1, 7 and 2 count as video ready; only 1 and 7 allow live controls.
     */
    protected int playerState;

    /**
     * A finished task clears this field only if it still points at itself, so a newer task stored
     * here is kept.
     */
    ArchiveTask archiveTask;
    private int cachedStartHour;

    /**
     * Timer task that compares the end of the current time range with the last value seen: a
     * change triggers an immediate roster reschedule, no change only requests an update.
     */
    private class PositionPollTask extends TimerTask {
        private long lastPosition;

        /**
         * Rejects a non-positive start, so a position of 0 throws IllegalArgumentException.
         */
        public PositionPollTask(long pos) {
            if (pos <= 0) {
                throw new IllegalArgumentException();
            }
            lastPosition = pos;
        }

        @Override
        public void run() {
            // end() is start plus duration, e.g. start 1000 and duration 500 give 1500.
            long secondsPosition = PlayerController.this.currentTimeRange().end();
            if (lastPosition != secondsPosition) {
                lastPosition = secondsPosition;
                // Holding rosterLock keeps another thread from scheduling between the cancel and
                // the new schedule.
                synchronized (PlayerController.this.rosterLock) {
                    PlayerController.this.cancelRosterUpdates();
                    PlayerController.this.scheduleRoster(0);
                }
            } else {
                PlayerController.this.requestRosterUpdate();
            }
        }
    }

    /**
     * Under cameraLock, refreshes the title and the camera name, resolves the camera context
     * again, derives the online flag and sets needsRestart so the next onStart reschedules the
     * roster.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LOG.debug(null);
        synchronized (cameraLock) {
            String s3 = getCameraContext().getCameraId();
            if (intent == null) {
                return;
            }

            getCameraContext().getServer().getName();
            cameraName2 = getCameraContext().getCamera().getName();
            setPlayerTitle(getCameraRegistry().getFullName(s3));
            CameraContext cameraContext = null;
            // A RuntimeException from obtainCameraContext is treated like an absent camera, so the
            // method returns.
            try {
                cameraContext = obtainCameraContext("player.onNewIntent");
            } catch (RuntimeException e) {
                // the context stays null
            }
            if (cameraContext == null || !cameraContext.isCameraPresent(getCameraList())) {
                return;
            }
            Camera camera = cameraContext.getCamera();
            if (camera == null) {
                return;
            }
            // AUTO counts as offline, ON as online and any other mode as offline; for example,
            // AUTO gives false.
            cameraOnline = (camera.getOnlineMode() == AutoValue.AUTO)
                    ? false
                    : (camera.getOnlineMode() == AutoValue.ON);

            needsRestart = true;

        }//synchronized
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens camera settings and Home acts as Back; both return true to
        // consume the event.
        switch (item.getItemId()) {

            case R.id.action_settings:
                openCameraSettings();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.debug(null);
        // Pauses the playback controller. When not embedded, it also pauses the timeline and keeps
        // the selected day so onStart can restore it.
        playbackController.setPaused(true);
        if (!embedded) {
            timeline.pause();
            pendingDayIndex = (timeline != null)? timeline.getSelectedDayIndex() : 0;
        }
    }

    @Override
    protected void onPostResume() {
        // Captured before super.onPostResume() runs.
        boolean fromPause = isResumedFromPause();
        super.onPostResume();
        // A null server or missing server info counts as not a doorbell.
        boolean isDoorbell = (server == null) ? false : server.getServerInfo() != null && server.getServerInfo().isDoorbell();
        this.isDoorbell = isDoorbell;
        // Push-to-talk opens only when the activity did not resume from a pause, the server is a
        // doorbell and the intent carries kFromDoorbell set to true.
        if (fromPause || !isDoorbell || !getIntent().getBooleanExtra("kFromDoorbell", false)) {
            return;
        }

        showPushToTalk();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.debug(null);
        // Marks analytics as foreground; onStop sets it back to false.
        analyticsLazy.getValue().setForeground(true);

        VlcLibrary.getInstance().attach(this);

        // When not embedded and the camera is no longer in the roster, the method returns early
        // and skips the notification clear, the unmute and the PTZ refresh.
        if (!embedded) {
            if (!isCameraInRoster()) {
                return;
            }
            timeline.resume();
            playbackController.setPaused(false);
        }
        setBackgroundNotification(false);

        if (controlsVisible) {
            LOG.debug("hideStatusBar");
            setImmersiveMode(this);
        }

        // Resuming always unmutes sound that was muted.
        if (soundMuted) {
            LOG.debug("soundMute(false) in onResume");
            setSoundMuted(false);
        }

        ptzLayout.refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys CURRENT_TIME, PLAY_ARCHIVE and DAY_INDEX hold the archive position, the archive
        // flag and the timeline day.
        outState.putLong("CURRENT_TIME", archivePosition);
        outState.putBoolean("PLAY_ARCHIVE", playArchive);
        outState.putInt("DAY_INDEX", timeline.getSelectedDayIndex());
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.debug(null);

        LOG.debug("VideoLayout-- - onStart - own player");

        VlcLibrary.getInstance().attach(this);

        LOG.debug("preview - null - onStart");
        // Clears the old frame and shows a grey background until new video arrives.
        previewImage.setImageBitmap(null);
        previewImage.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreyVideoBg));
        // When not embedded, the method leaves if the camera is not in the roster and otherwise
        // loads the preview; when embedded, it waits for layout if bootstrap is not ready.
        if (!embedded) {
            if (!isCameraInRoster()) return;
            loadPreviewBackground(true);
        } else if (embedded && !bootstrap.isLayoutReady()) {
            waitForLayout();
        }
        canStartStream = true;

        // Update the timeline date and position
        long newPosition;
        if (!embedded) {
            // Priority: a day kept by onPause, then a saved archive position, then a position
            // computed in archive mode, then now. For example, a base of 1,000,000 with player
            // position 30,000 at speed 2 gives 1,060,000.
            if (pendingDayIndex != Integer.MAX_VALUE) {
                timeline.setSelectedDayIndex(pendingDayIndex);
                newPosition = timeline.getSelectedDayStart();
                pendingDayIndex = Integer.MAX_VALUE;
            } else if (archivePosition != 0) {
                newPosition = archivePosition;
            } else if (archiveBaseTime != 0 && mediaPlayer != null && PlaybackMode.MODE_ARCHIVE == playMode) {
                newPosition = archiveBaseTime + mediaPlayer.getPosition() * speedController.getSpeed();
            } else {
                // initial timeline position is always a live mode
                newPosition = System.currentTimeMillis();
            }
            LOG.debug("timeline SPAM 6");
            timeline.setPosition(newPosition);
        }

        // The existing layout restarts its playback before startAfterResume() requests the stream.
        if (videoLayout != null) {
            LOG.debug("VideoLayout - restartPlayback");
            videoLayout.restartPlayback();
        }

        LOG.debug("doRequestVideoStream 2-1, can start: " + canStartStream);
        startAfterResume();

        // A new intent seen since the last start forces an immediate roster refresh.
        if (!embedded && needsRestart) {
            cancelRosterUpdates();
            scheduleRoster(0);
        }

        if (!embedded) {
            startRoster();
            checkFirmwareUpdateNotice();
        }
    }

    /**
     * Posts message 0 once on the next global layout pass, through a listener that removes itself,
     * and also after 20, 200, 600 and 2000 ms, so the handler gets it even when no layout pass
     * occurs.
     */
    public void waitForLayout() {
        backgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                LOG.debug(null);
                Message globalLayout = messageHandler.obtainMessage(0);
                messageHandler.sendMessage(globalLayout);
                ActivityUtils.removeOnGlobalLayoutListener(backgroundLayout.getViewTreeObserver(), this);
            }
        });

        // Repeat the layout message in case no layout pass happens
        int[] delays = {20, 200, 600, 2000};
        for (int delayMs : delays) {
            Message globalLayout = messageHandler.obtainMessage(0);
            if (delayMs > 0) messageHandler.sendMessageDelayed(globalLayout, delayMs);
            else messageHandler.sendMessage(globalLayout);
        }
    }

    @Override
    protected void onStop() {
        LOG.debug(null);

        // Embedded screens always stop playback, because the background streaming check runs only
        // when not embedded.
        analyticsLazy.getValue().setForeground(false);

        releasePlaybackSession();
        boolean inhibitPlaybackKill = false;

        LOG.debug("mOverlayTutorialHelper.finishAll()");
        playbackController.finishAll();
        if (!embedded) {
            stopRoster();
            timeline.stop();
            inhibitPlaybackKill = isBackgroundStreamingAllowed();
        }

        // When background streaming is allowed, a notification is shown and the player keeps
        // running; otherwise the position ticker, the player and every pending call are stopped.
        if (inhibitPlaybackKill) {
            setBackgroundNotification(true);
        } else {
            // Cancel any pending API calls
            delayHandler.removeCallbacks(positionTicker);
            if (mediaPlayer != null) {
                LOG.debug("VideoLayout-- - onStop");
                mediaPlayer.stop();
            }
            for (NetworkCall<?> networkCall : pendingCalls) {
                networkCall.cancel();
            }
            pendingCalls.clear();
        }
        canStartStream = !inhibitPlaybackKill;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (controlsVisible) {
            LOG.debug("hideStatusBar");
            setImmersiveMode(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // Player callbacks

    @Override
    public void onSurfaceReady(SurfaceCallbacks layout) {
        // Schedules state message 7 after 200 ms when a player exists, unless the screen is
        // embedded and bootstrap layout is already ready.
        if (mediaPlayer != null && (!embedded || !bootstrap.isLayoutReady())) {
            LOG.debug("VideoLayout-- - onSurfaceReady");

            stateHandler.sendEmptyMessageDelayed(7, 200);
        }
    }

    @Override
    public boolean isVideoReady() {
        // True only in states 1, 7 or 2 with a layout reporting positive width and height; for
        // example, state 7 with a 0x0 video gives false.
        return (playerState == 1 ||
                playerState == 7 ||
                playerState == 2)
                &&
                (videoLayout != null) &&
                (videoLayout.getVideoWidth() > 0 && videoLayout.getVideoHeight() > 0);
    }

    public void refreshControlsVisibility() {
        // Live controls show only in live mode with state 1 or 7; otherwise the PTZ panel is
        // hidden as well.
        boolean showLiveControl = playMode == PlaybackMode.MODE_LIVE &&
                (playerState == 1 || playerState == 7);
        applyFeatureLock(controlsLayout, showLiveControl, LockMode.KEEP_LOCK);
        applyFeatureLock(controlsOverlay, showLiveControl, LockMode.KEEP_LOCK);
        if (!showLiveControl) hidePtz();
    }

    @Override
    public void setCrop(final int left, final int top, final int right, final int bottom) {
        LOG.debug(String.format("Set crop: left=%d top=%d right=%d bottom=%d", left, top, right, bottom));
        // Forwards the crop rectangle to the player, then records the crop in analytics.
        mediaPlayer.setCrop(left, top, right, bottom);
        getAnalytics().trackCrop();
    }

    @Override
    public boolean takeSnapshot(File file) {
        LOG.debug("VideoLayout-- - snapshot");
        // Returns false without a player; only a successful snapshot is tracked, with the source
        // "inapp".
        boolean result = false;
        String path = file.getAbsolutePath();
        if (mediaPlayer != null) {
            result = mediaPlayer.takeSnapshot(path, 0, 0);
        }
        LOG.debug("Snapshot taken: " + result);
        if (result) {
            getAnalytics().trackSnapshot("inapp");
        }
        return result;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Stops the player on a background thread, then finishes on the UI thread. The single argument
     * picks the follow-up: 1 releases the player and leaves the screen, 2 loads the media, and any
     * other value only stops the player.
     */
    private class ArchiveTask extends AsyncTask<Integer, Void, Void> {
        // 1 releases the player, 2 loads the media
        private int operation = -1;

        @Override
        protected Void doInBackground(Integer... integers) {
            operation = integers[0];
            // Message 8 carries arg1 = 1 when releasing and 0 otherwise.
            int releasing = operation == 1 ? 1 : 0;
            Message message = PlayerController.this.stateHandler.obtainMessage(8, releasing, 0);
            PlayerController.this.stateHandler.sendMessage(message);
            LOG.debug("VideoLayout-- - Stop player async - stop()");
            // A local copy keeps the null check and the stop() call on the same player even if the
            // field changes meanwhile.
            MediaPlayer player = PlayerController.this.mediaPlayer;
            if (player != null) {
                LOG.debug("player stopping - operation");
                try {
                    LOG.debug("BACKPRS_HUNT done! StopPlayerAsync - progress - stop started");
                    player.stop();
                    LOG.debug("BACKPRS_HUNT done! StopPlayerAsync - progress - stop done");
                } catch (Exception e) {
                    // Errors from stop() are logged and swallowed so that onPostExecute still
                    // runs.
                    LOG.error(e);
                }
                LOG.debug("player stopped - operation");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Sets RESULT_OK and goes back even when releasePlayer throws.
            if (operation == 1) {
                try {
                    LOG.debug("OPERATION_MEDIA_RELEASE");
                    PlayerController.this.releasePlayer(false, false);
                    LOG.debug("BACKPRS_HUNT done! StopPlayerAsync - player unset");
                } catch (Exception e) {
                    LOG.debug("BACKPRS_HUNT done! StopPlayerAsync - player unset error: "
                            + e.getLocalizedMessage());
                    LOG.error(e);
                }
                PlayerController.this.setResult(RESULT_OK);
                LOG.debug("BACKPRS_HUNT done! go back - StopPlayerAsync");
                PlayerController.this.goBack();
            } else if (operation == 2) {
                LOG.debug("OPERATION_MEDIA_LOAD");
                // In archive mode with no archive available, nothing is loaded.
                if (PlayerController.this.playMode == PlaybackMode.MODE_ARCHIVE
                        && !PlayerController.this.archiveAvailable) {
                    LOG.debug("archive-update archive mode & no archive avaliable");
                } else {
                    if (!PlayerController.this.embedded) {
                        // The timeline goes to now in live mode, or to archivePosition in archive
                        // mode.
                        PlayerController.this.updateTimelinePosition(PlaybackMode.MODE_LIVE == PlayerController.this.playMode
                                ? System.currentTimeMillis() : PlayerController.this.archivePosition);
                    }
                    if (PlayerController.this.videoLayout != null) {
                        PlayerController.this.videoLayout.prepare();
                    }
                    // Gestures are attached to the overlay before the stream starts.
                    PlayerController.this.videoOverlayView.setOnTouchListener(PlayerController.this.gestureListener);
                    LOG.debug("Current quality level: " + PlayerController.this.imageQuality.get());
                    try {
                        PlayerController.this.accessToken = PromoUrlBuilder.getAccessToken(PlayerController.this.networkSdk);
                        // Without a network, state message 5 carries the no-internet text.
                        if (AuthStateHolder.isNetworkAvailable()) {
                            PlayerController.this.allowSuccess = false;
                            if (!PlayerController.this.embedded) {
                                PlayerController.this.refreshCameraInfo();
                                int rotationAngle;
                                synchronized (PlayerController.this.cameraLock) {
                                    // The rotation is read under cameraLock; only a 180-degree
                                    // rotation is passed to the player.
                                    rotationAngle = PlayerController.this.camera.getRotationAngle();
                                }
                                LOG.debug("setting video rotation " + rotationAngle);
                                if (rotationAngle == 180) {
                                    LOG.debug("VideoLayout-- - OPERATION_MEDIA_LOAD - setRotation()");
                                    PlayerController.this.mediaPlayer.setRotation(rotationAngle);
                                }
                            }
                            LOG.debug("VideoLayout-- - OPERATION_MEDIA_LOAD - load()");
                            if (PlayerController.this.forceFlv) {
                                PlayerController.this.loadStreamDirectly();
                            } else {
                                CallStatusListener<VideoUrl> listener = new CallStatusListener<VideoUrl>() {
                                    @Override
                                    public void onChanged(NetworkCall<VideoUrl> call,
                                            final CallStatusListener.CallStatus status, final VideoUrl videoUrl,
                                            final NetworkError error) {
                                        // Acts only when a player exists, the activity is at least
                                        // RESUMED and the call has completed, then moves to the UI
                                        // thread.
                                        if (PlayerController.this.mediaPlayer != null
                                                && PlayerController.this.getLifecycle().getCurrentState()
                                                .isAtLeast(Lifecycle.State.RESUMED) && status.isCompleted()) {
                                            PlayerController.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (PlayerController.this.isBusy.get()) {
                                                        LOG.debug("stream is ready, but player paused");
                                                        return;
                                                    }
                                                    // SUCCEEDED plays the returned URL, FAILED posts
                                                    // error message 5 with the network-unavailable text,
                                                    // and any other status is ignored.
                                                    if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                                                        PlayerController.this.playUrl(videoUrl.getUrl());
                                                    } else if (status == CallStatusListener.CallStatus.FAILED) {
                                                        LOG.error("FLV URL ERROR: " + String.valueOf(error));
                                                        Message errorMessage = Message.obtain(PlayerController.this.stateHandler,
                                                                5,
                                                                PlayerController.this.getString(R.string.errNetwUnavailable));
                                                        PlayerController.this.stateHandler.sendMessage(errorMessage);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };
                                PlayerController.this.requestVideoUrl(listener);
                            }
                        } else {
                            LOG.debug("STATE_PLAYER_ERR2");
                            Message message = Message.obtain(PlayerController.this.stateHandler, 5,
                                    PlayerController.this.getString(R.string.errNoInternetDefault));
                            PlayerController.this.stateHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LOG.debug(e.getLocalizedMessage());
                        LOG.debug("STATE_PLAYER_ERR3: " + e);
                        PlayerController.this.stateHandler.sendEmptyMessage(5);
                    }
                }
            }
            // Cleared only if the field still holds this task, so a task started later stays
            // referenced.
            if (PlayerController.this.archiveTask == this) {
                PlayerController.this.archiveTask = null;
            }
        }

        @Override
        protected void onPreExecute() {}
    }

    /**
     * Start and duration are boxed and default to -1; end() unboxes both, so a null field throws
     * NullPointerException.
     */
    static class TimeRange {
        public Long start = -1L;
        public Long duration = -1L;

        TimeRange(Long start, Long duration) {
            this.start = start;
            this.duration = duration;
        }

        public long end() {
            return start + duration;
        }
    }
}
