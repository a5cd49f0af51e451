/*
 * Plays one camera's video in an activity, live or from the archive, through either a WebRTC or a
 * VLC player that setupPlayer builds and wires back to this class as listener and callback.
 * handleIntent turns the launch intent into camera and server objects. requestVideoStream then
 * asks the current player for a stream and reports progress by sending stateHandler messages. A
 * Timer-driven PositionPollTask refreshes the roster, and rosterLock guards awaitingRoster and the
 * timer across startRoster, stopRoster and the task. PTZ and push-to-talk overlays, clip buttons
 * and the control bar are switched through shared flags such as autoPlay2 and isLandscapeLocked,
 * with delayed hides queued on messageHandler.
 */
package com.zentarix.client.ui;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.u;
import com.getoco.cloudclient.R;
import com.zentarix.client.launch.BootstrapState;
import com.zentarix.client.model.cache.userdata.UserDataCache;
import com.zentarix.client.services.firebase.fcm.NotificationFactory;
import com.zentarix.client.ui.player.PlaybackMode;
import com.zentarix.client.ui.player.PtzController;
import com.zentarix.client.ui.player.PtzLayout;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.utility.MessageCatalog;
import com.zentarix.client.widget.view.PlayerControlsListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.utils.CamerasObjectedArray;
import com.zentarix.sdk.player.vlc.VlcPlayerProvider;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.player.vlc.hardware.DeviceCapabilities;
import com.zentarix.sdk.player.webrtc.WebrtcPlayerFactory;
import com.zentarix.sdk.player.webrtc.WebrtcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;
import locator.ServiceLocator;
import app.analytics.AnalyticsTracker;
import lib.video.core.data.model.CameraRef;
import lib.video.core.gesture.GestureHandler;
import lib.video.core.gesture.PlayerEventListener;
import lib.video.core.player.ArchiveRequest;
import lib.video.core.player.MediaPlayer;
import lib.video.core.player.SurfaceCallbacks;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.text.StringsKt;

public class PlayerController extends BaseActivity implements PlayerControlsListener, PlayerCallbacks,
        SurfaceCallbacks.VideoRendererListener, SurfaceCallbacks.VideoRendererCallback,
        MediaPlayer.VideoPlayerListener, MediaPlayer.VideoPlayerCallback, ArchiveRequest.ArchiveRequestListener,
        u, PlayerEventListener, ArchiveExportRangeFragment.ExportRangeListener {
    /**
     * Shared logger taken from the service locator when the class loads, so every instance and the
     * static maxQualityFor write to the same tracker.
     */
    private static final AnalyticsTracker LOG = ServiceLocator.get(AnalyticsTracker.class);
    private LinearLayout timelineLayout;
    private String cameraName;
    private TextView ptzButtonText;
    private TextView cloudRecordingDeniedView;
    private LinearLayout controlsLayout;
    private View archiveWrapper;
    private View controlsOverlay;
    private TextView archiveLabel;
    private View featureViewB;
    private String serverName;
    /**
     * Set elsewhere; nothing in the methods here reads or writes it.
     */
    private boolean pendingOptionsChange;
    private ArchiveRequest archiveFragment;
    private LinearLayout bottomControlsLayout;
    /**
     * Clip waiting for an action; its presence decides which of the clip-action and export buttons
     * updateClipButtons shows.
     */
    TimeSpan pendingClip;
    private PtzLayout ptzLayout;
    private ImageButton ownerActionButton;
    private GestureHandler gestureListener;
    private TextView statusText;
    private ImageButton playButton2;
    private ImageButton fullscreenButton;
    private ConstraintLayout infoLayout;
    private ImageButton fullscreenButton2;
    private Timeline timeline;
    private ViewGroup contentContainer;
    private TextView timeLabel;
    private View clipActionsView;
    private View zoomInView;
    Animation fadeAnimation;
    private View zoomOutView;
    Animation bottomBarFadeOut;
    Animation bottomBarFadeIn;
    private ImageButton exportButton;
    /**
     * Not read or written in the methods here.
     */
    private int cameraIndex;
    private ImageButton controlButton;
    private View dividerTop;
    private View dividerBottom;
    private Timer rosterTimer;
    private ViewGroup pttContainer;
    private boolean awaitingRoster;
    private RelativeLayout videoButtonsLayout;
    private ViewGroup overlayContainer;
    private View archiveBarView;
    private FrameLayout controlsFrame;
    private View backgroundView;
    private RelativeLayout sidePanelLayout;
    private WebrtcVideoLayout webrtcLayout;
    private VlcVideoLayout vlcLayout;
    private int defaultBackgroundColor;
    private MediaPlayer mediaPlayer;
    private View borderView;
    private BootstrapState bootstrap;
    private SurfaceCallbacks videoLayout;
    private RelativeLayout headerLayout;
    /**
     * Resolved lazily, so the WebRTC factory is only fetched the first time setupPlayer builds a
     * WebRTC player.
     */
    private final Lazy<WebrtcPlayerFactory> webRtcModule = ServiceLocator.inject(WebrtcPlayerFactory.class);
    private PlaybackMode playMode = PlaybackMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    /**
     * Guards reads of the camera's width and height in computeQuality against concurrent
     * replacement of the camera.
     */
    private final Object cameraLock = new Object();
    private Integer cameraId = 0;
    private boolean dialogActive = false;
    /**
     * Changed through setPlayArchive when handleIntent finds a non-zero "time" extra.
     */
    private boolean playArchive = false;
    /**
     * Archive start time taken from the "time" extra; 0 means no archive position was supplied.
     */
    private long archivePosition = 0L;
    /**
     * Range from the "highlighted_range" extra, left null when the intent has none.
     */
    private Pair<Long, Long> exportRange = null;
    private boolean isLandscape = false;
    /**
     * Cleared by requestVideoStream each time a new stream request starts.
     */
    private boolean streamReady = false;
    /**
     * When false, requestVideoStream skips the request even if a player exists.
     */
    private boolean canStartStream = true;
    private long lastRosterTime = 0L;
    /**
     * Guards awaitingRoster and roster timer changes, which the UI thread and the Timer thread
     * both make.
     */
    private final Object rosterLock = new Object();
    /**
     * True while the expanded button set is shown; collapseControls only acts when it is true and
     * autopause only when it is false, so repeated calls do nothing.
     */
    private boolean autoPlay2 = true;
    /**
     * Whether a player is currently set up; setupPlayer compares it with the requested state to
     * skip redundant work.
     */
    private AtomicBoolean hasSource2 = new AtomicBoolean(false);
    /**
     * Selects the player type: true builds the WebRTC player, false the VLC player.
     */
    private boolean forceFlv = false;
    /**
     * Set by handleIntent when the intent resolves to launch parameters; most control changes and
     * sizing then follow the bootstrap data instead of the server.
     */
    private boolean embedded = false;
    /**
     * When true, setControlsVisible shows the controls unless the caller forces the change.
     */
    protected boolean allowAutoShow = false;
    /**
     * Toggles the PTZ panel from its current visibility, so all three PTZ buttons that share it
     * act as one switch.
     */
    private View.OnClickListener ptzClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PlayerController.this.ptzLayout.getVisibility() == View.VISIBLE) {
                PlayerController.this.hidePtz();
            } else {
                // Reports the opening before showPtz runs; closing reports nothing.
                PlayerController.this.getEventServiceBinder().onPtzOpened();
                PlayerController.this.showPtz();
            }
        }
    };
    /**
     * Defaults to 3; setStreamState replaces it and saves it through QualityPreferences.
     */
    private AtomicInteger maxRetries = new AtomicInteger(3);
    /**
     * Defaults to 2; setStreamState replaces it.
     */
    private AtomicInteger imageQuality = new AtomicInteger(2);
    /**
     * Created with the constructing thread's looper; it carries positionTicker, which
     * requestVideoStream removes.
     */
    private Handler delayHandler = new Handler();
    private boolean isLandscapeLocked = false;
    /**
     * Cleared when the push-to-talk panel opens.
     */
    private boolean autoPlayEnabled = false;
    private boolean keepPttSound = false;
    /**
     * Keeps setBackgroundNotification from posting the notification and registering a second
     * shutdown hook when asked to show it again.
     */
    private boolean notificationShown = false;
    /**
     * Hook registered with the runtime while the background notification is shown; null otherwise.
     */
    private Thread shutdownHook;

    // Refreshes the roster periodically and reschedules itself when the interval changes.
    private class PositionPollTask extends TimerTask {
        /**
         * Interval this task was scheduled with, compared on every run against the current setting
         * to spot a change.
         */
        private long lastPosition;

        public PositionPollTask(long interval) {
            // A period of zero or less is rejected here, before it reaches Timer.schedule.
            if (interval <= 0L) {
                throw new IllegalArgumentException();
            }
            lastPosition = interval;
        }

        @Override
        public void run() {
            // Reads the setting on each run, so a changed interval is noticed within one tick. For
            // example, with a 30000 ms timer and a new 10000 ms setting, the next run cancels the
            // timer and, if updates are still wanted, starts a new one at once with a 10000 ms
            // period.
            long interval = PlayerController.this.getRosterSettings().getIntervalMs();
            if (lastPosition != interval) {
                lastPosition = interval;
                // The change branch requests no update itself; the new timer, scheduled with no
                // delay, runs one immediately. If stopRoster has cleared awaitingRoster, no new
                // timer is started.
                synchronized (PlayerController.this.rosterLock) {
                    PlayerController.this.cancelRosterUpdates();
                    if (PlayerController.this.awaitingRoster) {
                        PlayerController.this.scheduleRoster(0L);
                    }
                }
            } else {
                PlayerController.this.requestRosterUpdate();
            }
        }
    }

    /**
     * Returns early when both the enabled state and the player type already match. To switch types
     * while a player exists, the call first tears the old player down recursively and then builds
     * the new one.
     */
    private void setupPlayer(boolean forceFlv, boolean enabled) {
        if (hasSource2.get() == enabled && this.forceFlv == forceFlv) {
            return;
        }
        AnalyticsTracker log = PlayerController.LOG;
        log.log("Setup player: useWebrtc = " + forceFlv + "; enabled = " + enabled);
        hasSource2.set(enabled);
        this.forceFlv = forceFlv;
        if (enabled) {
            if (mediaPlayer != null) {
                setupPlayer(forceFlv, false);
                hasSource2.set(true);
            }
            if (forceFlv) {
                log.log("Create webrtc player");
                WebrtcVideoLayout webrtcLayout = this.webrtcLayout;
                videoLayout = webrtcLayout;
                backgroundView = webrtcLayout;
                mediaPlayer = webRtcModule.getValue().createPlayer(this, this.webrtcLayout);
                this.vlcLayout.setVisibility(View.GONE);
            } else {
                log.log("Create vlc player");
                VlcVideoLayout vlcLayout = this.vlcLayout;
                videoLayout = vlcLayout;
                backgroundView = vlcLayout;
                mediaPlayer = VlcPlayerProvider.getInstance().createPlayer(this, this.vlcLayout);
                this.webrtcLayout.setVisibility(View.GONE);
            }
            backgroundView.setVisibility(View.VISIBLE);
            initVideoRenderer();
            // The touch listener goes on the visible video view, so gestures follow whichever
            // layout was chosen.
            backgroundView.setOnTouchListener(gestureListener);
            mediaPlayer.setStateListener(this);
            mediaPlayer.setCallback(this);
            videoLayout.setSurfaceReadyListener(this);
            videoLayout.setSurfaceLayoutChangedListener(this);
            // Attached last, after both surface listeners are registered, so surface events can
            // reach this class.
            videoLayout.attachSurface();
        } else if (mediaPlayer != null) {
            videoLayout.detachSurface();
            videoLayout.setSurfaceReadyListener(null);
            videoLayout.setSurfaceLayoutChangedListener(null);
            archiveFragment = null;
            mediaPlayer.setArchiveRequest(null);
            mediaPlayer.setStateListener(null);
            mediaPlayer.setCallback(null);
            mediaPlayer.dispose();
            mediaPlayer = null;
            videoLayout = null;
            VlcPlayerProvider.getInstance().release(this);
        }
    }

    private void collapseControls() {
        // Only acts in the expanded state and never in embedded mode; it flips autoPlay2 so a
        // second call does nothing.
        if (autoPlay2 && !embedded) {
            autoPlay2 = false;
            // With push-to-talk available the owner button is hidden. Otherwise the owner button
            // shows only for owned servers.
            if (canPushToTalk()) {
                ownerActionButton.setVisibility(View.GONE);
                setFullscreen(View.VISIBLE);
            } else {
                ownerActionButton.setVisibility(!embedded && server.isOwner() ? View.VISIBLE : View.GONE);
                setFullscreen(View.GONE);
            }
            playButton2.setVisibility(View.GONE);
            fullscreenButton2.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.VISIBLE);
            timeLabel.setVisibility(View.VISIBLE);
            // The archive label follows the playback mode, so it only appears while playing from
            // the archive.
            if (playMode == PlaybackMode.MODE_ARCHIVE) {
                archiveLabel.setVisibility(View.VISIBLE);
            } else {
                archiveLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false after hiding the panel and both PTZ buttons when the camera cannot be
     * controlled. Otherwise the panel is built from the camera's PTZ features, a PtzController and
     * a supplier that reads the camera settings whenever it is called.
     */
    private boolean initPtzControls() {
        ptzButtonText = (TextView) findViewById(R.id.btnPtzText);
        featureViewB = findViewById(R.id.loutHorizonalHidePtz);
        controlsLayout = (LinearLayout) findViewById(R.id.btnPtz);
        ptzLayout = (PtzLayout) findViewById(R.id.ptz_layout);
        controlsOverlay = findViewById(R.id.btnTopPtz);
        if (!canControlPtz()) {
            ptzLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            controlsOverlay.setVisibility(View.GONE);
            return false;
        }
        ptzButtonText.setTypeface(AppFonts.getTypeface(this));
        ((TextView) findViewById(R.id.hidePtzTopText)).setTypeface(AppFonts.getTypeface(this));
        ptzLayout.init(camera.getPtzFeatures(), new PtzController(getPtzService(), this), () -> getCameraSettings());
        controlsOverlay.setOnClickListener(ptzClickListener);
        controlsLayout.setOnClickListener(ptzClickListener);
        featureViewB.setOnClickListener(ptzClickListener);
        return true;
    }

    /**
     * Clears awaitingRoster under the same lock the poll task uses, so a task that sees an
     * interval change during the stop does not start a new timer.
     */
    private void stopRoster() {
        synchronized (rosterLock) {
            awaitingRoster = false;
            cancelRosterUpdates();
        }
    }

    /**
     * Embedded launches have no server camera to read, so the size comes from the bootstrap data.
     * Otherwise the camera's size is read under cameraLock.
     */
    private int computeQuality() {
        int width;
        int height;
        if (embedded) {
            BootstrapState bootstrap = this.bootstrap;
            width = bootstrap.width;
            height = bootstrap.height;
        } else {
            synchronized (cameraLock) {
                width = camera.getWidth();
                height = camera.getHeight();
            }
        }
        return maxQualityFor(this, width, height);
    }

    /**
     * Reports whether a message with code 1 is still queued; setControlsVisible and showPtz remove
     * such messages.
     */
    private boolean isHideScheduled() {
        return messageHandler.hasMessages(1);
    }

    private void requestVideoStream() {
        AnalyticsTracker log = PlayerController.LOG;
        log.log(null);
        // Only applies to the VLC path: when this activity does not own the VLC provider, the
        // request stops here. WebRTC requests skip this check.
        if (!forceFlv && !VlcPlayerProvider.getInstance().isOwner(this)) {
            log.warn("VideoLayout-- request aborted, not owner");
            return;
        }
        // An offline camera only blocks live mode; archive playback still goes on to request a
        // stream.
        if (!isCameraOnline() && playMode == PlaybackMode.MODE_LIVE) {
            stateHandler.sendEmptyMessage(5);
        } else if (mediaPlayer != null && canStartStream) {
            prepareStreamRequest();
            streamReady = false;
            log.log("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - doRequestVideoStream");
            stateHandler.sendEmptyMessage(0);
            delayHandler.removeCallbacks(positionTicker);
            runReleaseTask(2);
        }
    }

    /**
     * Returns 2 when the stream is at most 640x480 or the device is high-end, and 1 otherwise. For
     * example, 1920x1080 on a device that is not high-end gives 1, while 640x480 gives 2 on any
     * device. It never returns 0.
     */
    public static int maxQualityFor(Context context, int width, int height) {
        int quality = 1;
        if ((width <= 640 && height <= 480 ? 0 : 1) == 0 || DeviceCapabilities.isHighEnd(context)) {
            quality = 2;
        }
        LOG.log("max quality: " + quality);
        return quality;
    }

    /**
     * Showing again while already shown does nothing, so only one notification and one hook exist
     * at a time. Hiding always cancels the notification and removes any registered hook.
     * notificationShown is updated to match the argument in either case.
     */
    private void setBackgroundNotification(boolean shown) {
        NotificationManager systemService = (NotificationManager) getSystemService("notification");
        if (shown) {
            if (!this.notificationShown) {
                // The notification opens the app through its launcher entry, SplashActivity,
                // rather than this activity.
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 0);
                Notification notification = NotificationFactory.create(this,
                        getString(R.string.camera_events_channel_event_unknown),
                        System.currentTimeMillis(), "Video Viewer",
                        getString(R.string.vSettings_streamInBgNotificationText), activity).b();
                notification.flags = 2;
                systemService.notify(46379, notification);
                // Removes the notification when the process goes down.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerController.LOG.warn("Shutdown called");
                        // The field is cleared before the nested call, so that call skips
                        // removeShutdownHook, which the runtime rejects once shutdown has begun.
                        PlayerController.this.shutdownHook = null;
                        PlayerController.this.setBackgroundNotification(false);
                    }
                });
                Runtime.getRuntime().addShutdownHook(thread);
                this.shutdownHook = thread;
            }
        } else {
            systemService.cancel(46379);
            if (this.shutdownHook != null) {
                Runtime.getRuntime().removeShutdownHook(this.shutdownHook);
                this.shutdownHook = null;
            }
        }
        this.notificationShown = shown;
    }

    /**
     * Does nothing while a timer already exists. The new timer runs after the given delay and then
     * repeats at the current interval with fixed-delay timing; that interval is handed to the task
     * so it can spot later changes.
     */
    private void scheduleRoster(long delay) {
        if (rosterTimer == null) {
            long interval = getRosterSettings().getIntervalMs();
            (rosterTimer = new Timer()).schedule(new PositionPollTask(interval), delay, interval);
            LOG.log(String.format("Roster updates have been scheduled with interval of %d ms, delay=%s", Long.valueOf(interval),
                    String.format("%d ms", Long.valueOf(delay))));
        }
    }

    private void cancelPushToTalk() {
        PushToTalkFragment fragment = getPushToTalkFragment();
        // The talk is cancelled only when a push-to-talk fragment is attached and its own check
        // passes.
        if (fragment != null && fragment.O0()) {
            fragment.cancelTalk();
        }
    }

    private void setControlsVisible(boolean visible, boolean force) {
        // A pending message with code 1 is removed first, so a queued hide cannot undo this call.
        messageHandler.removeMessages(1);
        if (allowAutoShow && !force) {
            visible = true;
        }
        if (controlsFrame.getVisibility() == View.VISIBLE != visible && visible == isLandscapeLocked) {
            controlsFrame.setVisibility(View.VISIBLE);
            controlsFrame.startAnimation(visible ? bottomBarFadeIn : bottomBarFadeOut);
        }
        animateControls(visible);
        isLandscapeLocked = !visible;
        updateControlsVisibility(visible, force);
        if (visible) {
            showBottomPanel(true);
        }
        requestUiRefresh();
    }

    // Starts roster updates, delaying the first one if the last update was recent.
    private void startRoster() {
        // Example: with a 60000 ms interval and a last update 20000 ms ago, the first run waits
        // 40000 ms. Before any update has been recorded (time 0), or once more than the interval
        // has passed, it runs at once.
        long interval = getRosterSettings().getIntervalMs();
        synchronized (rosterLock) {
            // Setting awaitingRoster under the lock lets the poll task restart the timer after an
            // interval change.
            awaitingRoster = true;
            long currentTimeMillis = System.currentTimeMillis();
            long lastRosterTime = this.lastRosterTime;
            long elapsed = currentTimeMillis - lastRosterTime;
            if (lastRosterTime != 0L && elapsed <= interval) {
                if (elapsed <= interval) {
                    scheduleRoster(interval - elapsed);
                }
            } else {
                scheduleRoster(0L);
            }
        }
    }

    private void refreshPushToTalk() {
        PushToTalkFragment fragment = getPushToTalkFragment();
        if (fragment != null) {
            fragment.refresh();
        }
    }

    private void updateClipButtons(boolean visible) {
        // Each button needs visible to be true, and at most one shows: the clip actions when a
        // clip is pending, the export button when none is. With visible false both are hidden.
        clipActionsView.setVisibility(pendingClip != null && visible ? View.VISIBLE : View.GONE);
        exportButton.setVisibility(pendingClip != null || !visible ? View.GONE : View.VISIBLE);
    }

    private void showTimelineControls() {
        LOG.log(null);
        findViewById(R.id.separatorZoomInZoomOut).setVisibility(View.VISIBLE);
        zoomOutView.setVisibility(View.VISIBLE);
        zoomInView.setVisibility(View.VISIBLE);
        // The default color is stored before applyBackgroundColor runs, so that call paints white.
        defaultBackgroundColor = ContextCompat.getColor(this, android.R.color.white);
        applyBackgroundColor();
        borderView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBorderOnWhite));
        // The info panel is only brought back when it has not been hidden; the archive bar and
        // timeline are shown either way.
        if (!isInfoPanelHidden()) {
            infoLayout.setVisibility(View.VISIBLE);
        }
        archiveBarView.setVisibility(View.VISIBLE);
        timelineLayout.setVisibility(View.VISIBLE);
        timeline.refresh();
        // After the refresh the timeline is set to draw the date and then invalidated, so the next
        // draw uses both.
        timeline.setIsDrawingDate(true);
        timeline.invalidate();
    }

    private void applyHeaderStyle() {
        // Returns early when headerLayout is null.
        if (headerLayout == null) {
            return;
        }
        LOG.log(null);
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        dividerTop.setVisibility(View.VISIBLE);
        dividerBottom.setVisibility(View.VISIBLE);
    }

    private void autopause() {
        // The counterpart of collapseControls: it only acts in the collapsed state and never in
        // embedded mode, and it restores the expanded button set.
        if (!autoPlay2 && !embedded) {
            autoPlay2 = true;
            fullscreenButton.setVisibility(View.GONE);
            ownerActionButton.setVisibility(!embedded && server.isOwner() ? View.VISIBLE : View.GONE);
            setFullscreen(View.VISIBLE);
            playButton2.setVisibility(View.VISIBLE);
            fullscreenButton2.setVisibility(View.VISIBLE);
            // The time label update is posted to run 20 ms later instead of being made here.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerController.this.updateTimeLabelVisibility();
                }
            }, 20L);
            getEventServiceBinder().onControlsExpanded();
        }
    }

    private void showPtz() {
        // The PTZ layout is reset and the gesture scale and offset are set to zero before the
        // panel appears.
        ptzLayout.reset();
        gestureListener.setScale(0.0F);
        gestureListener.setOffset(0.0F, 0.0F);
        UserDataCache cache = getUserDataCache();
        // The help hint is shown only the first time, because the cache records that it was shown.
        if (!cache.isPtzHelpShowed(this)) {
            MessageHelper.showHint(this, R.string.vPlayer_ptzHelpMessage);
            cache.markPtzHelpShowed(this);
        }
        closeOverlays();
        ptzLayout.setVisibility(View.VISIBLE);
        ptzButtonText.setText(R.string.vPlayer_btnHidePtz);
        updateControlsVisibility(false, false);
        // In landscape, the control bar fades out and any pending hide is removed. The side panel
        // is then shown without the bottom controls, and the hide-PTZ button is made visible.
        if (isLandscape) {
            messageHandler.removeMessages(1);
            if (controlsFrame.getVisibility() == View.VISIBLE) {
                controlsFrame.startAnimation(bottomBarFadeOut);
            }
            sidePanelLayout.clearAnimation();
            if (sidePanelLayout.getVisibility() != View.VISIBLE) {
                sidePanelLayout.setVisibility(View.VISIBLE);
            }
            bottomControlsLayout.setVisibility(View.GONE);
            featureViewB.setVisibility(View.VISIBLE);
        }
        LOG.log("PTZ shown");
    }

    private PushToTalkFragment getPushToTalkFragment() {
        // Returns null when nothing is in the ptt_container slot, which callers test before using
        // it.
        return (PushToTalkFragment) getSupportFragmentManager().findFragmentById(R.id.ptt_container);
    }

    /**
     * The retry count is saved through QualityPreferences before the in-memory values change.
     * After the status text is set, the video renderer is set up again and a refresh is requested.
     */
    private void setStreamState(int maxRetries, int imageQuality, String status) {
        QualityPreferences.save(maxRetries, this);
        this.maxRetries.set(maxRetries);
        this.imageQuality.set(imageQuality);
        this.statusText.setText(status);
        initVideoRenderer();
        sendRefreshMessage();
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns false for a null intent. Launch parameters, when present, switch to embedded mode
     * with a single-camera server built from the bootstrap size and name. Otherwise the extras
     * choose archive mode and the export range, and the camera is loaded from the intent.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        BootstrapState state = this.bootstrap = resolveLaunchParams(intent);
        String queryParameter = null;
        if (state != null) {
            this.embedded = true;
            Uri data = intent.getData();
            if (data != null) {
                queryParameter = data.getQueryParameter("ssid");
            }
            // With an ssid query parameter the camera gets id 0. The method returns before the
            // public camera is registered or the analytics event is sent.
            if (queryParameter != null) {
                BootstrapState bootstrap = this.bootstrap;
                this.camera = new Camera(0, bootstrap.name, bootstrap.width, bootstrap.height);
                this.server = new Server("foo", new CamerasObjectedArray(Arrays.asList(new Camera[]{this.camera})));
                LOG.log("ssid: " + queryParameter);
                return true;
            }
            CameraRef ref = this.bootstrap.getCameraRef();
            getPublicCameras().add(ref.getServerId(), ref.getCameraId());
            BootstrapState bootstrap = this.bootstrap;
            this.camera = new Camera(ref.getCameraId(), bootstrap.name, bootstrap.width, bootstrap.height);
            this.server = new Server(ref.getServerId(), new CamerasObjectedArray(Arrays.asList(new Camera[]{this.camera})));
            // The analytics event carries the bootstrap error message when there is one, and
            // "success" otherwise.
            String str = this.bootstrap.hasError() ? this.bootstrap.errorMessage : "success";
            getAnalytics().trackEvent("Player.PublicCameraUrl", this.bootstrap.url, str);
            return true;
        }
        this.embedded = false;
        // A normal launch clears any pending clip left from before.
        setPendingClip(null);
        this.dialogActive = isDialogActive();
        long longExtra = intent.getLongExtra("time", 0L);
        LOG.log("BTSTRP play archive? " + longExtra);
        // Only a non-zero "time" value switches to archive playback at that position.
        if (longExtra != 0L) {
            this.archivePosition = longExtra;
            intent.getLongExtra("range", 0L);
            setPlayArchive(true);
        }
        if (intent.hasExtra("highlighted_range")) {
            // The extra is cast to a Pair without checking its type.
            this.exportRange = (Pair) intent.getSerializableExtra("highlighted_range");
        }
        return loadCameraFromIntent();
    }

    private void showPushToTalk() {
        // The work is moved to the UI thread because fragment and view changes must run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check for an existing fragment keeps the panel from being added twice when
                // the method is called again.
                if (PlayerController.this.canPushToTalk() && !PlayerController.this.hasPushToTalkFragment()) {
                    PlayerController.this.getIntent().removeExtra("kFromDoorbell");
                    PlayerController.this.setPendingMessage(MessageCatalog.get(110));
                    PlayerController.this.getPermissionHelper().requestMicrophone(PlayerController.this, new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the microphone callback, because a fragment may
                            // have been added since the outer check.
                            if (PlayerController.this.getPushToTalkFragment() != null) {
                                return;
                            }
                            FragmentManager manager = PlayerController.this.getSupportFragmentManager();
                            String name = PushToTalkFragment.class.getName();
                            Bundle bundle = new Bundle();
                            // Forwards keepPttSound to the fragment as the KEEP_PTT_SOUND
                            // argument.
                            bundle.putBoolean("KEEP_PTT_SOUND", PlayerController.this.keepPttSound);
                            FragmentTransaction transaction = manager.m();
                            transaction.s(R.id.ptt_container,
                                    Fragment.instantiate(PlayerController.this, name, bundle), name);
                            transaction.k();
                            manager.f0();
                            PlayerController.this.pttContainer.setVisibility(View.VISIBLE);
                            PlayerController.this.setOverlayVisible(true);
                            PlayerController.this.lockFeatureButtons(true);
                            // Pending messages with codes 4 and 1 are removed so queued work
                            // cannot change the controls while the panel is open.
                            PlayerController.this.messageHandler.removeMessages(4);
                            PlayerController.this.messageHandler.removeMessages(1);
                            PlayerController.this.animateControls(false);
                            // Matches the state setControlsVisible leaves after hiding the
                            // controls, so a later show request will animate the frame back in.
                            PlayerController.this.isLandscapeLocked = true;
                            PlayerController controller = PlayerController.this;
                            controller.setViewVisibleAnimated(controller.videoButtonsLayout, false);
                            PlayerController controller1 = PlayerController.this;
                            controller1.setViewVisibleAnimated(controller1.controlButton, false);
                            PlayerController.this.autoPlayEnabled = false;
                            PlayerController.this.requestUiRefresh();
                            PlayerController.this.getEventServiceBinder().onPushToTalkOpened();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a quality code with its label. Codes 0, 1 and 2 map to the low, normal and high names
     * inside the auto-with-parameter label; for example, code 1 gives the auto label with "normal"
     * filled in. Any other code has no name, so the plain auto label is returned.
     */
    private c.g.p.d_2<Integer, String> getQualityOption() {
        String str;
        int clampQuality = clampQuality(3);
        if (clampQuality == 0) {
            str = getString(R.string.video_quality_low);
        } else if (clampQuality != 1) {
            str = clampQuality != 2 ? null : getString(R.string.video_quality_high);
        } else {
            str = getString(R.string.video_quality_normal);
        }
        // A null or blank name falls back to the plain auto label instead of an empty parameter.
        if (str == null || StringsKt.isBlank(str)) {
            return new c.g.p.d_2<>(clampQuality, getString(R.string.video_quality_auto));
        }
        return new c.g.p.d_2<>(clampQuality, getString(R.string.video_quality_auto_w_param, str));
    }
}
