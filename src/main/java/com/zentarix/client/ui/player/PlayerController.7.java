package com.zentarix.client.ui.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.zentarix.client.Dimens;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.services.firebase.fcm.FcmUtils;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.FileAcceptor;
import com.zentarix.client.ui.PlaybackStatistics;
import com.zentarix.client.ui.SplashActivity;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.ui.VideoQualitySetting;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinner;
import com.zentarix.client.widget.archivespeedspinner.SpeedListener;
import com.zentarix.sdk.network.data.v4.PublicCameraInfo;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;
import app.events.SpacingItemDecoration;
import locator.ServiceLocator;
import dialogs.DialogBuilder;
import gestures.PlayerStateListener;
import gestures.TouchController;
import app.camera.CameraId;
import links.CameraReference;
import logging.Logger;
import player.CenterSnapHelper;
import player.PlayerMode;
import player.PtzController;
import video.ArchivePlayer;
import video.VideoLayout;
import video.VideoPlayer;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerController extends ToolbarActivity implements SpeedListener,
        FileAcceptor, VideoLayout.VideoLayoutListener, VideoLayout.VideoLayoutSizeListener,
        VideoPlayer.PlayerEventListener, VideoPlayer.PlayerOptionListener, ArchivePlayer.PlaybackListener,
        DefaultLifecycleObserver, PlayerStateListener, ArchiveExportRangeFragment.RangeListener {

    private static final Logger LOG = ServiceLocator.get(Logger.class);
    private Timer rosterTimer;
    private boolean rosterUpdatesEnabled;
    private View overlayView;
    private ArchiveSpeedSpinner speedSpinner;
    private ViewGroup contentContainer;
    private CameraReference cameraReference;
    private View videoView;
    private VlcVideoLayout vlcLayout;
    private ViewGroup bottomBar;
    private VideoPlayer player;
    private RelativeLayout controlsLayout;
    private VideoLayout videoLayout;
    private boolean buffering;
    private RelativeLayout playerLayout;
    private View controlsSeparator;
    private View ptzHintView;
    private ViewGroup lockLayout;
    private int fixedWidth;
    private Button archiveButton;
    private int fixedHeight;
    private TextView archiveTimeText;
    private PtzLayout ptzLayout;
    private Button modeButton;
    private String cameraId;
    private boolean isOpenEventsSet;
    private ArchivePlayer archivePlayer;
    private ViewGroup exportContainer;
    private Button pttEnableButton;
    private TouchController touchListener;
    private Button eventsButton;
    private Button closeButton;
    private Button forwardButton;
    Animation fadeInAnimation;
    private RecyclerView rosterList;
    Animation fadeOutAnimation;
    Animation slideOutAnimation;
    Animation slideInAnimation;
    private Timeline timeline;
    private ViewGroup eventContainer;
    private TextView eventText;
    private Button eventButton;
    private Button audioButton;
    private ViewGroup playerContainer;
    private String serverName;
    private final int animationDurationMillis;
    private PlayerMode playbackMode;
    private Server server;
    private Camera camera;
    private final Object lock;
    private volatile boolean cameraOnline;
    private volatile boolean cameraPaid;
    private boolean playArchive;
    private volatile boolean hasVideoData;
    private long archivePosition;
    private FeatureButtonAdapter archiveAdapter;
    private Boolean timelineEnabled;
    private boolean locked;
    private int retryCount;
    private boolean archiveRetry;
    private long successCount;
    private long errorCount;
    private boolean isLastSuccess;
    private boolean archiveLoaded;
    private long lastRosterUpdateTime;
    private final Object stateLock;
    private boolean buttonsExpanded;
    private AtomicBoolean playerEnabled;
    private boolean readOnly;
    protected boolean controlsPinned;
    private boolean inForeground;
    private View.OnClickListener clickListener;
    private Handler stateHandler;
    private AtomicInteger qualityMode;
    private AtomicInteger qualityLevel;
    private Handler progressHandler;
    private Runnable hideControlsTask;
    private boolean controlsHidden;
    private int frameCount;
    private Handler hideHandler;
    private boolean notificationShown;
    private CallStatusListener<List<Server>> rosterCallback;

    private class RosterUpdateTask extends TimerTask {
        private long interval;

        public RosterUpdateTask(long interval) {
            // Timer periods must be positive; a zero or negative interval is refused here before
            // it reaches the Timer.
            if (interval <= 0L) {
                throw new IllegalArgumentException();
            }
            this.interval = interval;
        }

        @Override
        public void run() {
            // The interval is re-read on every run, so a config change takes effect without
            // restarting the activity.
            long currentInterval = PlayerController.this.getAppConfig().getRosterUpdateInterval();
            if (this.interval != currentInterval) {
                // the configured interval changed: restart the schedule with the new one
                this.interval = currentInterval;
                // The old timer is cancelled under the roster lock before the new schedule starts
                // with zero delay. This keeps two timers from running at once.
                synchronized (PlayerController.getRosterLock(PlayerController.this)) {
                    PlayerController.cancelRosterTimer(PlayerController.this);
                    PlayerController.rescheduleRosterUpdates(PlayerController.this, 0L);
                }
            } else {
                PlayerController.requestRosterUpdate(PlayerController.this);
            }
        }
    }

    private void applyLayoutParams() {
        ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
        // Zero means no fixed size, which maps to -1 (MATCH_PARENT). The params object is changed
        // in place.
        layoutParams.width = this.fixedWidth == 0 ? -1 : this.fixedWidth;
        layoutParams.height = this.fixedHeight != 0 ? this.fixedHeight : -1;
    }

    private CameraReference parsePlaybackIntent(Intent in) {
        if (in.getBooleanExtra("publicCameraError", false)) {
            return CameraReference.error(in.getStringExtra("publicCameraUrl"), "kPublicCameraError=true");
        }
        try {
            // A camera context with camera info takes priority over anything in the intent. A
            // RuntimeException here only means no context, so parsing continues with the intent.
            CameraContext context = getCameraContext("checkIfCameraReference");
            PublicCameraInfo cameraInfo = context.getCameraInfo();
            if (cameraInfo != null) {
                return new CameraReference("camera_context", context.getServerId(), context.getCameraIdOnly(),
                        cameraInfo.getCameraName(), cameraInfo.getWidth(), cameraInfo.getHeight());
            }
        } catch (RuntimeException ignored) {
            // no camera context available, fall back to the intent data
        }
        String referrer = null;
        String schemeSpecificPart = null;
        CameraReference reference;
        boolean parsed;
        try {
            schemeSpecificPart = in.getData().getSchemeSpecificPart();
            if (schemeSpecificPart.contains("id=com.getoco.cloudclient") && schemeSpecificPart.contains("referrer")) {
                // The referrer value is the text after the first "=" following "referrer". For
                // "id=x&referrer=abc" this gives "abc".
                String referrerPart = schemeSpecificPart.substring(schemeSpecificPart.indexOf("referrer"));
                reference = CameraReference.fromReferrer(referrerPart.substring(referrerPart.indexOf("=") + 1), true);
                parsed = true;
            } else {
                parsed = false;
                reference = null;
            }
        } catch (Exception e) {
            LOG.error("exception parsing ssp: " + e);
            parsed = false;
            reference = null;
        }
        if (!parsed) {
            referrer = in.getStringExtra("referrer");
            if (referrer != null) {
                try {
                    reference = CameraReference.fromReferrer(referrer, true);
                    parsed = true;
                } catch (Exception e) {
                    LOG.error("exception parsing referrer from intent: " + e);
                }
            }
        }
        Uri data = in.getData();
        if (!parsed && data != null) {
            String lastPathSegment = data.getLastPathSegment();
            if (lastPathSegment != null) {
                String accessToken = data.getQueryParameter("accessToken");
                String cameraParam = data.getQueryParameter("camera");
                boolean isArchive = lastPathSegment.equalsIgnoreCase("archive");
                long timestamp;
                long range;
                if (isArchive) {
                    timestamp = 0L;
                    try {
                        // The link timestamp is in seconds and is stored in milliseconds. A
                        // missing or non-numeric value throws NumberFormatException, leaving
                        // timestamp 0 and range 0.
                        timestamp = Long.parseLong(data.getQueryParameter("timestamp")) * 1000L;
                        String rangeParam = data.getQueryParameter("range");
                        Matcher matcher;
                        if (rangeParam != null
                                && (matcher = Pattern.compile("(\\d+)(\\w+)").matcher(rangeParam)).matches()) {
                            long amount = Long.parseLong(matcher.group(1));
                            long unitMillis;
                            // Range is converted to milliseconds. For example "15m" is 15 * 60000
                            // = 900000 ms and "2h" is 2 * 3600000 = 7200000 ms.
                            switch (matcher.group(2)) {
                                case "ms":
                                    unitMillis = 1L;
                                    break;
                                case "m":
                                    unitMillis = 60000L;
                                    break;
                                case "h":
                                    unitMillis = 3600000L;
                                    break;
                                case "d":
                                    unitMillis = 86400000L;
                                    break;
                                default:
                                    // seconds, also used for unknown units
                                    unitMillis = 1000L;
                                    break;
                            }
                            range = amount * unitMillis;
                        } else {
                            range = 0L;
                        }
                    } catch (NumberFormatException e) {
                        range = 0L;
                    }
                } else {
                    timestamp = 0L;
                    range = 0L;
                }
                // Live links need only a token and a camera. Archive links are also rejected when
                // the timestamp stayed 0.
                if (accessToken != null && cameraParam != null && (!isArchive || timestamp != 0L)) {
                    CameraId parsedId = CameraId.parse(cameraParam);
                    parsed = true;
                    reference = new CameraReference(data.toString(), parsedId.getServerId(), parsedId.getCameraId(),
                            "Example Cloud Viewer", 0, 0, null, accessToken, timestamp, range);
                    LOG.debug("BTSTRP parsed uri=" + data.getPath() + ", accessToken=<hidden>, cid="
                            + cameraReference.getCameraId() + ", title=Example Cloud Viewer, timestamp=" + timestamp
                            + ", range=" + range + ", ");
                }
            }
        }
        // Null comes back only when the intent had neither a scheme-specific part nor a referrer
        // extra and nothing parsed. A missing data Uri throws inside the first try and leaves the
        // scheme-specific part null. Any other unparsed input becomes an error reference carrying
        // the scheme-specific part.
        if (schemeSpecificPart == null && referrer == null || parsed) {
            return reference;
        }
        return CameraReference.error(schemeSpecificPart, "invalid url");
    }

    private void loadStatistics() {
        PlaybackStatistics statistics = new PlaybackStatistics(this);
        successCount = statistics.getSuccessCount();
        errorCount = statistics.getErrorCount();
        LOG.debug(String.format("nSuccess = %d, nErrors = %d, isLastSuccess = %b", Long.valueOf(successCount),
                Long.valueOf(errorCount), Boolean.valueOf(isLastSuccess)));
    }

    private void setArchiveControlsEnabled(boolean enabled, boolean showNoRecords) {
        timeline.setEnabled(enabled);
        eventButton.setEnabled(enabled);
        audioButton.setEnabled(enabled);
        if (showNoRecords) {
            View view = (LinearLayout) findViewById(ViewIds.archiveProgressLayout);
            TextView messageView = (TextView) findViewById(ViewIds.archiveMessageText);
            TextView detailsView = (TextView) findViewById(ViewIds.archiveDetailsText);
            view.setVisibility(8);
            messageView.setText(getString(ResourceIds.noArchiveRecords));
            messageView.setVisibility(0);
            // With no records, archive playback falls back to live when the camera is online and
            // paid, and otherwise shows state message 6.
            if (playArchive) {
                setPlayArchive(false);
                if (cameraOnline && cameraPaid) {
                    setPlaybackMode(PlayerMode.MODE_LIVE);
                    LOG.debug("doRequestVideoStream 15");
                    requestVideoStream();
                } else {
                    stateHandler.sendEmptyMessage(6);
                }
            }
        }
    }

    private void updateTimelineState() {
        synchronized (lock) {
            refreshArchiveState();
            boolean hasArchive = camera.isRemoteArchiveActive() || server.hasLocalArchive();
            if (!readOnly && hasArchive) {
                boolean archiveViewAllowed = isArchiveViewAllowed();
                LOG.debug("TimelineState: locked=" + locked + " archiveViewAllowed=" + archiveViewAllowed
                        + " hasRemoteArchive=" + camera.isRemoteArchiveActive() + " hasLocalArchive="
                        + server.hasLocalArchive());
                if (locked) {
                    disableArchiveControls();
                    // Marking the timeline disabled here makes the next unlocked pass reload the
                    // records.
                    this.timelineEnabled = Boolean.FALSE;
                    return;
                }
                if (!archiveViewAllowed) {
                    timeline.clearSelection();
                    timeline.clearRecords();
                    hideArchiveControls();
                    View view = playerLayout;
                    if (view != null) {
                        // The relayout is posted to the view's queue, so it runs later on the UI
                        // thread and outside the lock.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                LOG.debug("relayoutPlayerElements <- updateTimelineState");
                                PlayerController.relayoutPlayerElements(PlayerController.this);
                                PlayerController.updateControlsLayout(PlayerController.this);
                            }
                        });
                    }
                    return;
                }
                archiveButton.setEnabled(true);
                showBottomBar();
                Boolean enabled = this.timelineEnabled;
                // Null means the timeline was never disabled, so no reload happens. Only a FALSE
                // left by the locked branch triggers a reload once the timeline becomes usable
                // again.
                if (enabled != null && !enabled) {
                    this.timelineEnabled = Boolean.TRUE;
                    LOG.debug("timeline SPAM 4");
                    timeline.reloadRecords();
                }
                return;
            }
            hideArchiveControls();
        }
    }

    private void hideControls() {
        // Acts only when the buttons are expanded and not in read-only mode. The collapsed bar
        // shows either the export button or, for owners, push-to-talk, but never both.
        if (buttonsExpanded && !readOnly) {
            buttonsExpanded = false;
            if (canExportArchive()) {
                pttEnableButton.setVisibility(View.GONE);
                setExportButtonVisibility(View.VISIBLE);
            } else {
                pttEnableButton.setVisibility(!readOnly && server.isOwner() ? View.VISIBLE : View.GONE);
                setExportButtonVisibility(View.GONE);
            }
            eventsButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            eventText.setVisibility(View.VISIBLE);
            if (playbackMode == PlayerMode.MODE_ARCHIVE) {
                archiveTimeText.setVisibility(View.VISIBLE);
            } else {
                archiveTimeText.setVisibility(View.GONE);
            }
        }
    }

    private void showLockOverlay() {
        this.lockLayout.setVisibility(0);
        LOG.debug("loutLock is set to be visible");
        this.lockLayout.bringToFront();
        LOG.debug("loutLock is brought to front (1)");
        // The locked flag must be set before updateTimelineState so that the call disables the
        // archive controls.
        this.locked = true;
        updateTimelineState();
        this.controlsLayout.setVisibility(8);
    }

    private void stopRosterScheduling() {
        // The enabled flag and the cancel change together under stateLock, the same lock
        // startRosterScheduling uses.
        synchronized (stateLock) {
            rosterUpdatesEnabled = false;
            cancelRosterUpdates();
        }
    }

    private void setViewVisible(View view, boolean value) {
        int mode = value ? View.VISIBLE : View.GONE;
        // Animation starts only when visibility really changes, so repeated calls do not restart a
        // fade.
        if (view.getVisibility() != mode) {
            view.startAnimation(value ? fadeInAnimation : fadeOutAnimation);
            view.setVisibility(mode);
        }
    }

    private void requestVideoStream() {
        LOG.debug(null);
        // Only the instance that holds the player manager may start a stream; ownership is given
        // up by the release in setPlayerEnabled(false).
        if (!ZentarixVlcPlayerSdk.getManager().isOwner(this)) {
            LOG.warn("VideoLayout-- request aborted, not owner");
            return;
        }
        // Live mode without live permission shows a state message instead of requesting a stream.
        if (!canWatchLive() && playbackMode == PlayerMode.MODE_LIVE) {
            stateHandler.sendEmptyMessage(5);
            return;
        }
        // A stream is requested only once a player exists and the archive is loaded. The pending
        // hide-controls task is removed so controls stay visible during loading.
        if (player != null && archiveLoaded) {
            resetBufferTimers();
            archiveRetry = false;
            LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - doRequestVideoStream");
            stateHandler.sendEmptyMessage(0);
            progressHandler.removeCallbacks(hideControlsTask);
            runPlayerTask(2);
        }
    }

    private int computeVideoSize() {
        final int w, h;
        // Read-only mode uses the size from the camera reference. Otherwise the camera's size is
        // read under the lock.
        if (readOnly) {
            CameraReference reference = cameraReference;
            w = reference.width;
            h = reference.height;
        } else {
            synchronized (lock) {
                w = camera.getWidth();
                h = camera.getHeight();
            }
        }
        return getInSampleSize(this, w, h);
    }

    private void setupRosterList() {
        rosterList = (RecyclerView) findViewById(ViewIds.rosterList);
        new CenterSnapHelper().attachToRecyclerView(rosterList);
        rosterList.i(new SpacingItemDecoration(getResources().getDimensionPixelSize(Dimens.rosterItemSpacing), 0));
        rosterList.setHasFixedSize(true);
        rosterList.setAdapter(archiveAdapter);
        setupButtonBar();
    }

    private void scheduleRosterUpdates(long delay) {
        // Does nothing while a timer exists, so repeated calls never stack timers; the existing
        // schedule must be cancelled first.
        if (rosterTimer == null) {
            long interval = getAppConfig().getRosterUpdateInterval();
            rosterTimer = new Timer();
            rosterTimer.schedule(new RosterUpdateTask(interval), delay, interval);
            LOG.debug(String.format("Roster updates have been scheduled with interval of %d ms, delay=%s", interval,
                    String.format("%d ms", delay)));
        }
    }

    private void startRosterRequest() {
        LOG.debug("Starting roster update...");
        getApiClient().requestServers(rosterCallback);
    }

    private void stopPushToTalkIfActive() {
        PushToTalkFragment pushToTalkFragment = getPushToTalkFragment();
        // Stops only an active talk session; an idle fragment is left alone.
        if (pushToTalkFragment != null && pushToTalkFragment.isTalking()) {
            pushToTalkFragment.stopTalking();
        }
    }

    private void setPlayerEnabled(boolean enabled) {
        // Returns at once when the requested state is already set, so repeated calls neither
        // recreate nor dispose twice.
        if (playerEnabled.get() == enabled) {
            return;
        }
        LOG.debug("Setup player: enabled = " + enabled);
        playerEnabled.set(enabled);
        if (enabled) {
            if (player != null) {
                setPlayerEnabled(false);
            }
            LOG.debug("Create vlc player");
            VlcVideoLayout layout = vlcLayout;
            videoLayout = layout;
            videoView = layout;
            player = ZentarixVlcPlayerSdk.getManager().createPlayer(this, vlcLayout);
            videoView.setVisibility(View.VISIBLE);
            applyVideoQuality();
            videoView.setOnTouchListener(touchListener);
            player.setEventListener(this);
            player.setOptionListener(this);
            videoLayout.setSurfaceReadyListener(this);
            videoLayout.setSurfaceLayoutChangedListener(this);
            videoLayout.attach();
        } else if (player != null) {
            // Listeners are detached before dispose so no callback reaches this activity from a
            // disposed player. The manager is released last.
            videoLayout.detach();
            videoLayout.setSurfaceReadyListener(null);
            videoLayout.setSurfaceLayoutChangedListener(null);
            archivePlayer = null;
            player.setArchiveListener(null);
            player.setEventListener(null);
            player.setOptionListener(null);
            player.dispose();
            player = null;
            videoLayout = null;
            ZentarixVlcPlayerSdk.getManager().release(this);
        }
    }

    private void startRosterScheduling() {
        long interval = getAppConfig().getRosterUpdateInterval();
        synchronized (stateLock) {
            rosterUpdatesEnabled = true;
            long ts = System.currentTimeMillis();
            // Example with a 30000 ms interval and the last update 10000 ms ago: the first run
            // waits 30000 - 10000 = 20000 ms. A last update time of 0 means never updated, which
            // runs at once, as does one older than the interval.
            if (lastRosterUpdateTime == 0 || (ts - lastRosterUpdateTime > interval)) {
                scheduleRosterUpdates(0);
            } else if ((ts - lastRosterUpdateTime) <= interval) {
                scheduleRosterUpdates(interval - (ts - lastRosterUpdateTime));
            }
        }
    }

    private void startPushToTalk() {
        PushToTalkFragment pushToTalkFragment = getPushToTalkFragment();
        if (pushToTalkFragment != null) {
            pushToTalkFragment.startTalking();
        }
    }

    /**
     * Returns true only when PTZ is available and its controls were wired up; otherwise the PTZ
     * views are hidden.
     */
    private boolean setupPtzControls() {
        ptzHintView = findViewById(ViewIds.ptzHint);
        ptzLayout = (PtzLayout) findViewById(ViewIds.ptzLayout);
        controlsSeparator = findViewById(ViewIds.controlsSeparator);
        if (!isPtzAvailable()) {
            ptzLayout.setVisibility(View.GONE);
            controlsSeparator.setVisibility(View.GONE);
            return false;
        } else {
            ptzLayout.applyFeatures(camera.getPtzFeatures(), new PtzController(getDeviceApi(), this), this::getArchiveSession);
            controlsSeparator.setOnClickListener(clickListener);
            ptzHintView.setOnClickListener(clickListener);
            return true;
        }
    }

    private void showBottomBar() {
        // The export container stays hidden while the archive export fragment is shown.
        if (!hasArchiveExportFragment()) {
            exportContainer.setVisibility(View.VISIBLE);
        }
        setControlButtonsVisibility(View.VISIBLE);
        eventContainer.setVisibility(View.VISIBLE);
        timeline.setIsDrawingDate(true);
        timeline.invalidate();
    }

    private void showControls() {
        // Acts only on the collapsed-to-expanded transition, so the shown event is tracked once
        // per expansion.
        if (!buttonsExpanded && !readOnly) {
            buttonsExpanded = true;
            closeButton.setVisibility(View.GONE);
            pttEnableButton.setVisibility(!readOnly && server.isOwner() ? View.VISIBLE : View.GONE);
            setExportButtonVisibility(View.VISIBLE);
            eventsButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            // The seek bar refresh is posted 20 ms later instead of being run inline.
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerController.refreshSeekBar(PlayerController.this);
                }
            }, 20);
            getActivityTracker().trackControlsShown();
        }
    }

    private void setForegroundNotification(boolean start) {
        NotificationManager systemService = (NotificationManager) this.getSystemService("notification");
        if (start) {
            // The guard keeps the notification from being posted again and the shutdown hook from
            // being registered more than once per shown notification.
            if (!notificationShown) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                // FLAG_IMMUTABLE is required for PendingIntents on newer Android releases.
                PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                Notification build = FcmUtils.createBuilder(this, this.getString(ResourceIds.playerNotificationChannel),
                        System.currentTimeMillis(), "Example Cloud Viewer",
                        this.getString(ResourceIds.playerNotificationText), activity).b();
                // A flags value of 2 is FLAG_ONGOING_EVENT, so the user cannot swipe the
                // notification away. It is removed by cancel with the same id.
                build.flags = 2;
                systemService.notify(46379, build);
                // remove the ongoing notification when the process goes down
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LOG.warn("Shutdown called");
                        PlayerController.updateForegroundNotification(PlayerController.this, false);
                    }
                });
                Runtime.getRuntime().addShutdownHook(thread);
            }
        } else {
            // The id must match the one used in notify, or the ongoing notification stays.
            systemService.cancel(46379);
        }
        notificationShown = start;
    }

    private PushToTalkFragment getPushToTalkFragment() {
        return (PushToTalkFragment) this.getSupportFragmentManager().findFragmentById(ViewIds.pushToTalkContainer);
    }

    private void applyQualityMode(int newMode, int newLevel, String modeName) {
        // The new mode is saved before the in-memory state is updated and applied.
        VideoQualitySetting.saveQuality(newMode, this);
        qualityMode.set(newMode);
        qualityLevel.set(newLevel);
        modeButton.setText(modeName);
        applyVideoQuality();
        notifyHandler();
    }

    private void setControlsVisible(boolean isVisible, boolean force) {
        // Any pending delayed hide (message 1) is dropped first so it cannot undo this change.
        hideHandler.removeMessages(1);

        // Pinned controls can only be hidden with force.
        if (controlsPinned && !force) {
            isVisible = true;
        }

        View bottombar = bottomBar;
        // Animates only on a real transition: the visibility differs from the request and the
        // request flips controlsHidden. The bar is set visible in both directions so the slide-out
        // animation can be drawn.
        if ((bottombar.getVisibility() == View.VISIBLE) != isVisible && isVisible == controlsHidden) {
            bottombar.setVisibility(View.VISIBLE);
            bottombar.startAnimation(isVisible ? slideInAnimation : slideOutAnimation);
        }
        animatePanel(isVisible);
        controlsHidden = !isVisible;

        showVideoButtons(isVisible, force);

        if (isVisible) {
            setFullscreenLayout(true);
        }
        postRefreshMessage();
    }

    @Override
    public void onBuffering(VideoPlayer player, float percent) {
        // Any positive buffering progress proves data arrived. In live mode this also marks the
        // camera online.
        if (percent > 0.0F) {
            this.hasVideoData = true;
            if (!this.cameraOnline && this.playbackMode == PlayerMode.MODE_LIVE) {
                this.cameraOnline = true;
            }
        }

        LOG.debug("Buffering: " + percent + "; mIsBuffering=" + this.buffering);
        // The buffering flag makes state message 3 go out once per buffering episode; reaching
        // 100% clears it and sends message 1.
        if (!this.buffering) {
            this.buffering = true;
            this.stateHandler.sendEmptyMessage(3);
        }

        if (percent >= 100.0F) {
            this.buffering = false;
            this.stateHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onSurfaceReady(VideoLayout videoLayout) {
        // In read-only mode an error reference never starts playback. Otherwise the start message
        // is delayed by 200 ms.
        if (this.player != null && (!this.readOnly || !this.cameraReference.isError())) {
            LOG.debug("VideoLayout-- - onSurfaceReady");
            this.stateHandler.sendEmptyMessageDelayed(7, 200L);
        }
    }

    public String getStreamKey() {
        boolean isLiveMode = playbackMode == PlayerMode.MODE_LIVE;
        // Archive keys include the selected speed; speed 4 gives "archive_4".
        return isLiveMode ? "live" : String.format("archive_%d", Integer.valueOf(speedSpinner.getSelectedSpeed()));
    }

    @Override
    public void onArchivePosition(ArchivePlayer.PositionRecord position) {
        LOG.debug(String.format("onArchivePosition position: %s, duration: %d, actualSpeed: %d, requestedSpeed: %d",
                new Date(position.getPosition()).toString(), Long.valueOf(position.getDuration()),
                position.getActualSpeed(), Integer.valueOf(position.getRequestedSpeed())));
        this.setSeekPosition(position.getPosition());
        this.speedSpinner.bindRecord(position);
        this.applyArchiveTime();
    }

    public void showConfirmDialog() {
        new DialogBuilder(this)
                .setMessage(getString(ResourceIds.confirmDialogMessage, server.getName()))
                .setNegativeButton(ResourceIds.confirmDialogCancel, null)
                .setPositiveButton(ResourceIds.confirmDialogOk, (dialog, which) -> onConfirmDialogClick(dialog, which))
                .setCancelable(false)
                .show();
    }

    @Override
    public void K(LifecycleOwner owner) {
        // Acts only on the transition out of the foreground, so background tracking fires once per
        // transition.
        if (this.inForeground) {
            LOG.debug("App in background");
            this.getActivityTracker().trackBackground();
            this.inForeground = false;
        }
    }

    public boolean removePushToTalkFragment() {
        FragmentManager manager = this.getSupportFragmentManager();
        PushToTalkFragment pushToTalkFragment = this.getPushToTalkFragment();
        // Returns true only when a fragment existed and the transaction did not throw.
        // onPushToTalkRemoved runs only in that case.
        if (pushToTalkFragment != null) {
            try {
                manager.beginTransaction().s(pushToTalkFragment).j();
                onPushToTalkRemoved();
                return true;
            } catch (Exception exception) {
                LOG.warn(exception);
            }
        }

        return false;
    }
}
