package com.zentarix.client.ui.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.util.Pair;
import androidx.lifecycle.i_2;
import androidx.recyclerview.widget.RecyclerView;
import com.zentarix.client.AttrIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.CalendarController;
import com.zentarix.client.ui.CloudArchivePromoController2;
import com.zentarix.client.ui.FileAcceptor;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.utility.DailyTips;
import com.zentarix.client.utility.DisplayUtils;
import com.zentarix.client.utility.LocalizedStrings;
import com.zentarix.client.utility.kt.NetworkCallController;
import com.zentarix.client.widget.SnapshotIndicator;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinner;
import com.zentarix.client.widget.archivespeedspinner.SpeedListener;
import com.zentarix.sdk.network.data.error.AccessDeniedError;
import com.zentarix.sdk.network.data.error.GenericError;
import com.zentarix.sdk.network.data.error.NotFoundError;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;
import com.zentarix.sdk.ui.timeline.TimelineControls;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import analytics.Analytics;
import archive.ArchiveLoader;
import archive.PlaybackRecord;
import archive.ProfileRepository;
import locator.ServiceLocator;
import logging.Logger;
import media.MediaPlayer2;
import media.PlaybackControllerKt;
import media.VideoLayout;
import network.NetworkCalls;
import player.LockMode;
import playback.PlayMode;
import playerstate.PlayerStateHolder;
import playerstate.PlayerStateListener;
import source.ArchiveSource;
import app.ext2.TariffNavigationKt;
import util.Lazy;

// The player screen's controller.
public class PlayerController extends ToolbarActivity implements SpeedListener, FileAcceptor,
        VideoLayout.VideoLayoutListener, VideoLayout.VideoLayoutSizeListener, MediaPlayer2.PlayerEventListener,
        MediaPlayer2.PlayerOptionListener, PlaybackControllerKt.PlaybackListener, i_2, PlayerStateListener,
        ArchiveExportRangeFragment.RangeListener {
    private static final Logger LOG = (Logger) ServiceLocator.get(Logger.class);
    private String archiveTitle;
    private TextView elapsedText;
    private Button fullscreenButton;
    private Button pauseButton;
    private View controlsPanel;
    private Button exportButton;
    private View infoPanel;
    private Button exportButton2;
    private boolean stateRestored;
    private ViewGroup overlayContainer;
    private Button buttonsToggle;
    private View bottomBar;
    private ImageView previewImage;
    private View overlayView;
    private RelativeLayout controlsLayout;
    private View errorOverlay;
    private ArchiveSpeedSpinner speedSpinner;
    private ViewGroup archiveContainer;
    private ViewGroup mVideoContainer;
    private ViewGroup contentContainer;
    private ProgressBar progressBar;
    private ArchiveSource archiveSource;
    private ViewGroup infoContainer;
    private ViewGroup controlContainer;
    private RelativeLayout archiveLayout;
    private SurfaceView surfaceView;
    private LinearLayout archiveBar;
    protected int currentState;
    private VlcVideoLayout vlcLayout;
    private ViewGroup bottomBar2;
    private MediaPlayer2 mediaPlayer;
    private RelativeLayout controlsLayout2;
    private View archiveView;
    private View controlsDivider;
    private boolean surfaceReady;
    private RelativeLayout loutPlayer;
    private String streamUrl;
    /**
     * volatile, so a write from one thread is seen by readers on others.
     */
    private volatile boolean isTransitioning;
    private Button calendarButton;
    private View hintView;
    private TextView archiveExportView;
    private ViewGroup loutLock;
    private TextView infoText;
    private Button cloudArchiveButton;
    private Button cameraSettingsButton;
    private TextView cloudArchiveHint;
    private Button archiveButton;
    private TextView timeText;
    private Button archiveModeButton;
    private TextView cameraNameText;
    private boolean controlsVisible;
    private Button liveButton;
    private String serverName;
    private boolean archiveTimeSet;
    private Button eventsButton;
    private LinearLayout actionBar;
    private ViewGroup exportContainer;
    private int initialOffset;
    private Button eventsButton2;
    private Button pttEnableButton;
    private PlayerStateHolder stateHolder;
    private Button exportButton3;
    private View cameraButton;
    private Button eventsButton3;
    private Button closeButton;
    VideoLoadTask loadTask;
    private Button forwardButton;
    Animation fadeInAnimation;
    private RecyclerView rosterList;
    Animation fadeOutAnimation;
    Animation slideInAnimation;
    Animation slideInAnimation2;
    private Timeline timeline;
    Animation zoomInAnimation;
    private ViewGroup eventContainer;
    Animation zoomOutAnimation;
    private TextView eventText;
    private Button eventButton;
    private List<Pair<Integer, String>> qualityOptions;
    private Button audioButton;
    private ViewGroup audioContainer;
    private TextView titleText;
    private final int instanceId;
    private PlayMode playMode;
    private Server server;
    private Camera camera;
    private final Object lock;
    private String serverId;
    private Integer cameraId;
    private boolean started;
    /**
     * volatile for the same reason: it may be read off the main thread.
     */
    private volatile boolean destroyed;
    private volatile boolean isOwnerView;
    private boolean playArchive;
    private AtomicBoolean requestInProgress;
    private volatile boolean paused;
    private long archiveStart;
    private long archiveEnd;
    private Long pendingSeekTime;
    private Long lastRecordTime;
    private Lazy<Long, Long> timeRange;
    private boolean hideTouch;
    private SnapshotIndicator archiveBar2;
    private boolean dragging;
    private long lastTouchTime;
    private long lastSwitchTime;
    private boolean pttActive;
    private long requestStartTime;
    private final Object streamLock;
    private boolean zoomed;
    private boolean readOnly;
    private Handler uiHandler;
    private long statsStart;
    private long statsEnd;
    private AtomicInteger retryCount;
    private long playStartTime;
    private long bufferStartTime;
    protected boolean archiveRequested;
    private boolean muted;
    private CallStatusListener<List<Server>> serversListener;

    /**
     * Routes feature taps to the same handlers the individual buttons use, so both entry points
     * behave the same. Unknown features are ignored.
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
     * Binds every view of the player screen and wires its listeners. The order matters: fields
     * read inside later listeners and helpers (timeline, speedSpinner, the animations) are
     * assigned here, so this must finish before any of those callbacks can fire. server,
     * archiveSource, serverId and cameraId must already be set when it runs.
     */
    private void initViews() {

        // Orientation is forced before any view is bound, so the layout lookups below see the
        // landscape configuration.
        DisplayUtils.ScreenOrientation.forceLandscape(this);

        setupToolbar();

        // An intent extra can force the lock screen open before the rest of the UI is built.
        if (getIntent().getBooleanExtra("kForceShowLocked", false)) {
            showLockScreen();
        }

        setupRosterList();

        contentContainer = (ViewGroup) findViewById(ViewIds2.contentContainer);
        infoContainer = (ViewGroup) findViewById(ViewIds2.infoContainer);
        // Reset on every call so a rebuilt screen starts with controls hidden and no archive time
        // set.
        controlsVisible = false;
        archiveTimeSet = false;
        cameraButton = findViewById(ViewIds2.cameraButton);
        loutLock = (ViewGroup) findViewById(ViewIds2.loutLock);
        // consumes clicks so they don't reach the views below the lock overlay
        loutLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Entries are (key, label) pairs kept in the order written here, which is not sorted by
        // key. The anonymous subclass's initializer uses the outer activity to resolve the
        // strings. The list is filled before initQualityButton() is called.
        qualityOptions = new ArrayList<Pair<Integer, String>>() {
            {
                add(new Pair<>(2, PlayerController.this.getString(ResourceIds.qualityOption2)));
                add(new Pair<>(1, PlayerController.this.getString(ResourceIds.qualityOption1)));
                add(new Pair<>(0, PlayerController.this.getString(ResourceIds.qualityOption0)));
                add(new Pair<>(3, PlayerController.this.getString(ResourceIds.qualityOption3)));
            }
        };
        initQualityButton();

        eventsButton = (Button) findViewById(ViewIds2.eventsButton);
        eventsButton.setOnClickListener(view -> requestHideControls(view));
        updateExportButton(null);

        NetworkCallController cameraFeed = getCameraContext().getCameraFeed();
        // The observer is registered before the call may be restarted, so a result that arrives
        // right away is not missed.
        cameraFeed.getResult().observe(this, (camera) -> onCameraLoaded(camera));

        // Restarts only when there is no cached camera and no call already running, which avoids a
        // duplicate request when the screen is recreated.
        if (cameraFeed.getResult().getValue() == null && !NetworkCalls.isInProgress(cameraFeed)) {
            cameraFeed.restartCall();
        }

        cameraSettingsButton = (Button) findViewById(ViewIds2.cameraSettingsButton);
        cameraSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked before navigating away.
                getTracker().track(Analytics.Event.TARIFF_BUTTON);
                TariffNavigationKt.openCameraTariff(PlayerController.this, getCameraContext().getApi5Camera());
            }
        });
        infoText = (TextView) findViewById(ViewIds2.infoText);
        // readOnly short-circuits, so server is not dereferenced for read-only playback. Owners,
        // and read-only playback, keep the tariff button unless isOwnerView is false. A shared,
        // non-owner viewer always loses it.
        if (readOnly || server.isOwner()) {
            if (!isOwnerView) {
                infoText.setText(LocalizedStrings.getFormattedString(this, ResourceIds.tariffUnavailable));
                cameraSettingsButton.setVisibility(View.GONE);
            }
        }
        else {
            infoText.setText(getResources().getString(ResourceIds.sharedAccessNoOwner));
            cameraSettingsButton.setVisibility(View.GONE);
        }

        cameraNameText = (TextView) findViewById(ViewIds2.cameraNameText);
        // Title source: the camera's full name for normal playback, empty for a local file, and
        // archiveTitle for any other read-only source.
        if (!readOnly) {
            setCameraTitle(getCameraNames().getFullName(getCameraContext().getCameraId()));
        }
        else if (archiveSource.isLocalFile()) {
            setCameraTitle("");
        }
        else {
            setCameraTitle(archiveTitle);
        }

        updateTitle();

        archiveButton = (Button) findViewById(ViewIds2.archiveButton);
        calendarButton = (Button) findViewById(ViewIds2.calendarButton);
        exportContainer = (ViewGroup) findViewById(ViewIds2.exportContainer);

        // One listener is shared by the archive and calendar buttons. The calendar opens on the
        // timeline's current day for this server and camera. Its result comes back with request
        // code 0.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled before the calendar is launched.
                PlayerController.getDoorbellButton(PlayerController.this).setEnabled(false);
                Intent intent = new Intent(PlayerController.this, CalendarController.class);
                intent.putExtra("timestamp", PlayerController.getTimeline(PlayerController.this).getCurrentDayStart());
                intent.putExtra("sid", PlayerController.getServerKey(PlayerController.this));
                intent.putExtra("cid", PlayerController.getCameraIndex(PlayerController.this));
                startActivityForResult(intent, 0);
                getPlayerEvents().onCalendarOpened();
            }
        };
        archiveButton.setOnClickListener(listener);
        calendarButton.setOnClickListener(listener);

        timeText = (TextView) findViewById(ViewIds2.timeText);
        archiveModeButton = (Button) findViewById(ViewIds2.archiveModeButton);
        // onPlaybackStart is always reported, but onModeChanged only when leaving a non-live mode.
        // Pressing it while already live does not count as a mode change.
        archiveModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerEvents().onPlaybackStart();
                if (PlayerController.getPlayMode(PlayerController.this) != PlayMode.MODE_LIVE) {
                    getPlayerEvents().onModeChanged();
                }
                switchToLive();
            }
        });

        actionBar = (LinearLayout) findViewById(ViewIds2.actionBar);
        eventsButton2 = (Button) findViewById(ViewIds2.eventsButton2);
        pttEnableButton = (Button) findViewById(ViewIds2.pttEnableButton);
        exportButton3 = (Button) findViewById(ViewIds2.exportButton3);
        eventsButton3 = (Button) findViewById(ViewIds2.eventsButton3);
        closeButton = (Button) findViewById(ViewIds2.closeButton);
        forwardButton = (Button) findViewById(ViewIds2.forwardButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.handleIdle(PlayerController.this);
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.updateTimeline(PlayerController.this);
            }
        });

        eventsButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.openSettings(PlayerController.this);
            }
        });

        controlsPanel = findViewById(ViewIds2.controlsPanel);
        infoPanel = findViewById(ViewIds2.infoPanel);

        audioContainer = (ViewGroup) findViewById(ViewIds2.audioContainer);
        titleText = (TextView) findViewById(ViewIds2.titleText);
        elapsedText = (TextView) findViewById(ViewIds2.elapsedText);

        surfaceView = (SurfaceView) findViewById(ViewIds2.surfaceView);
        vlcLayout = (VlcVideoLayout) findViewById(ViewIds2.vlcLayout);
        previewImage = (ImageView) findViewById(ViewIds2.previewImage);
        mVideoContainer = (ViewGroup) findViewById(ViewIds2.videoContainer);
        progressBar = (ProgressBar) findViewById(ViewIds2.progressBar);
        controlContainer = (ViewGroup) findViewById(ViewIds2.controlContainer);
        archiveLayout = (RelativeLayout) findViewById(ViewIds2.archiveLayout);
        archiveExportView = (TextView) findViewById(ViewIds2.archiveExportView);
        eventText = (TextView) findViewById(ViewIds2.eventText);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayerController.onArchivePlaying(PlayerController.this);
            }
        };

        // Checked once at setup. If availability changes later, the button's visibility is not
        // updated here.
        boolean isEventsAvailable = isEventsAvailable();

        pttEnableButton.setOnClickListener(onClickListener);
        if (!isEventsAvailable) {
            pttEnableButton.setVisibility(View.GONE);
        }

        archiveBar2 = new SnapshotIndicator(this);

        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.openSnapshotFeature(PlayerController.this);
            }
        };
        eventsButton2.setOnClickListener(onClickListener2);
        eventsButton2.setVisibility(canUseSnapshot() ? View.VISIBLE : View.GONE);
        // The snapshot button is locked with KEEP_LOCK before the other buttons' lock flag is
        // cleared.
        applyButtonLock(eventsButton2, false, LockMode.KEEP_LOCK);
        setButtonsKeepLock(false);
        exportButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.startPushToTalk(PlayerController.this);
            }
        });
        // PTT visibility is set after the PTT button's listener is attached.
        setPttVisibility(View.VISIBLE);

        fullscreenButton = (Button) findViewById(ViewIds2.fullscreenButton);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.setMenuVisible(PlayerController.this, false);
                PlayerController.getSeekHandler(PlayerController.this).sendEmptyMessage(1);
            }
        });
        pauseButton = (Button) findViewById(ViewIds2.pauseButton);

        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayerController.getSeekHandler(PlayerController.this).sendEmptyMessage(2);
            }
        });
        exportButton = (Button) findViewById(ViewIds2.exportButton);
        // Controls start disabled until playback state allows them.
        setControlsEnabled(false, true);

        controlsLayout = (RelativeLayout) findViewById(ViewIds2.controlsLayout);
        exportButton2 = (Button) findViewById(ViewIds2.exportButton2);
        exportButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag reported to analytics is the inverse of the one applied: applying
                // fullscreen true reports false, and buttonsToggle below does the opposite.
                applyFullscreen(true);
                getPlayerEvents().onFullscreenToggled(false, false);
            }
        });
        buttonsToggle = (Button) findViewById(ViewIds2.buttonsToggle);
        buttonsToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyFullscreen(false);
                getPlayerEvents().onFullscreenToggled(true, false);

            }
        });
        eventButton = (Button) findViewById(ViewIds2.eventButton);
        eventButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayerController.getTimeline(PlayerController.this).nudge(true);
            }
        });
        audioButton = (Button) findViewById(ViewIds2.audioButton);
        audioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayerController.getTimeline(PlayerController.this).nudge(false);
            }
        });
        cloudArchiveHint = (TextView) findViewById(ViewIds2.cloudArchiveHint);
        cloudArchiveButton = (Button) findViewById(ViewIds2.cloudArchiveButton);
        cloudArchiveButton.setText(DailyTips.getRandomTip(this));
        cloudArchiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking needs an access token for the owner id. Without one the promo is still
                // shown, just not tracked.
                RawAccessToken token = PlayerController.getAuthRepository(PlayerController.this).getAccessToken();
                if (token != null) {
                    String label = "Player " + DailyTips.getDailyTip(PlayerController.this);
                    getTracker().trackEvent("Android", "Connect cloud archive Button Pressed", label, token.getOwnerId());
                }
                User owner = getUserRepository().getUserOrNull();
                if (owner != null) {
                    owner.getAccountType();
                }
                CloudArchivePromoController2.show(PlayerController.this);
            }
        });
        // The bar height is recalculated after all its buttons have been bound and their
        // visibility set.
        updateButtonBarHeight();
        archiveView = findViewById(ViewIds2.archiveView);
        controlsDivider = findViewById(ViewIds2.controlsDivider);

        timeline = (Timeline) findViewById(ViewIds2.timeline);
        eventContainer = (ViewGroup) findViewById(ViewIds2.eventContainer);
        // serverId and cameraId must be set before this call, because they are passed to the
        // timeline as values.
        timeline.init(
                (ProfileRepository) ServiceLocator.get(ProfileRepository.class),
                60000L, serverId, cameraId, null
        );
        timeline.setDelegate(new TimelineControls() {

            // Message fields only hold ints, so the boolean is packed into arg1 as 1 or 0.
            @Override
            public void onUpdatingChanged(boolean isUpdating) {
                Message message = PlayerController.getPlaybackHandler(PlayerController.this)
                        .obtainMessage(0, isUpdating ? 1 : 0, 0);
                PlayerController.getPlaybackHandler(PlayerController.this).sendMessage(message);
            }

            @Override
            public void onRecordsLoaded(boolean isUpdating, boolean haveRecords) {
                // Message 2 means records were found and 3 means none were found, both for the
                // playback handler.
                if (haveRecords) {
                    PlayerController.getPlaybackHandler(PlayerController.this).sendEmptyMessage(2);
                }
                else {
                    PlayerController.getPlaybackHandler(PlayerController.this).sendEmptyMessage(3);
                }
            }

            @Override
            public void onRecordSelected(PlaybackRecord record, int index, long time, boolean byUser) {
                PlayerController.getLogger().debug("onArchiveRecordSelected time = " + new Date(time));

                PlayerController.setArchiveMode(PlayerController.this, false);
                if (byUser) {
                    PlayerController.setMenuVisible(PlayerController.this, false);
                }

                if (!record.hasRecording()) {
                    final int stringId = PlayerController.getServer(PlayerController.this).isOwner()
                            ? ResourceIds.recordingNotActivatedOwner
                            : ResourceIds.recordingNotActivatedGuest;
                    PlayerController.getTitleText(PlayerController.this).setText(ResourceIds.recordingNotActivatedTitle);
                    PlayerController.getElapsedText(PlayerController.this).setText(stringId);
                    PlayerController.showOverlay(PlayerController.this);
                    // Read once into a local so the null check and cancel act on the same task
                    // even if the field is reassigned meanwhile.
                    AsyncTask task = PlayerController.this.loadTask;
                    if (task != null) {
                        task.cancel(true);
                    }
                    PlayerController.getPlayer(PlayerController.this).stop();
                    PlayerController.getSeekHandler(PlayerController.this).sendEmptyMessage(9);
                }
                PlayerController.getSpeedSpinner(PlayerController.this).reset();
                PlayerController.seekToTime(PlayerController.this, time);
                PlayerController.getControlsContainer(PlayerController.this)
                        .setVisibility(record.hasRecording() ? View.GONE : View.VISIBLE);

                if (PlayerController.getPlayMode(PlayerController.this) == PlayMode.MODE_LIVE) {
                    // live mode was selected
                    PlayerController.setPlayMode(PlayerController.this, PlayMode.MODE_ARCHIVE);
                    PlayerController.this.getPlayerEvents().onModeChanged();
                }

                PlayerController.this.archiveRequested = record.hasRecording();

                PlayerController.setPttActive(PlayerController.this, record.hasRecording());

                PlayerController.this.getPlayerEvents().onPlaybackStart();
                // Playback-end handling runs before a new stream is requested, so state from the
                // previous stream is reset first.
                PlayerController.onVideoEnded(PlayerController.this);

                if (record.hasRecording()) {
                    PlayerController.getLogger().debug("doRequestVideoStream 7");
                    PlayerController.requestVideoStream(PlayerController.this);
                }

                PlayerController.this.getPlayerEvents().onArchivePlayback(
                        PlayerController.getTimeline(PlayerController.this).getScaleFactor(), record.getDate());
            }

            @Override
            public void onScaleChanged(double value, boolean byUser) {
                PlayerController.getLogger().debug("onScaleChanged value " + value);
                PlayerController.this.getPlayerEvents().onScaleChanged(byUser ? "gesture" : "button");
            }

            // A null error posts message 1 with no payload. On failure message 1 carries the text
            // to show. The detailed, code-specific text is used only when the timeline has no data
            // and this is not an incremental update. 403 and 404 map to their own error types;
            // every other code becomes a generic error.
            @Override
            public void onLoadFinished(boolean isUpdating, ArchiveLoader.LoadError networkError) {
                if (networkError == null) {
                    PlayerController.getPlaybackHandler(PlayerController.this).sendEmptyMessage(1);
                }
                else {
                    final String message = !PlayerController.getTimeline(PlayerController.this).hasData() && !isUpdating ?
                            NetworkErrorMessage.getMessageForCalendar(networkError.getCode() == 403 ?
                                    new AccessDeniedError(
                                            networkError.getCode(), networkError.getMessage(), networkError.getDetails()) :
                                    networkError.getCode() == 404 ?
                                            new NotFoundError(
                                                    networkError.getCode(), networkError.getMessage(), networkError.getDetails()) :
                                            new GenericError(
                                                    networkError.getCode(), networkError.getMessage(), networkError.getDetails()
                                            ), PlayerController.this) :
                            PlayerController.this.getString(ResourceIds.archiveLoadError);
                    Message msg = Message.obtain(PlayerController.getPlaybackHandler(PlayerController.this), 1, message);
                    PlayerController.getPlaybackHandler(PlayerController.this).sendMessage(msg);
                }
            }

            // Called when the timeline reaches the end of the archive. now is taken once, before
            // any branch, so the synthetic record's duration below uses the time of this callback
            // rather than the moment getDuration is later asked.
            @Override
            public void onArchiveEnd(final long time) {
                final long now = System.currentTimeMillis();
                // When archive is not playing, only the zoomed flag changes: it becomes true
                // exactly when the end time equals the last seek time, and false when there was no
                // seek.
                if (!PlayerController.isPlayingArchive(PlayerController.this)) {
                    PlayerController controller = PlayerController.this;
                    PlayerController.setZoomed(controller, PlayerController.getLastSeekTime(controller) != null
                            && time == PlayerController.getLastSeekTime(controller).longValue());
                }

                if (PlayerController.isPlayingArchive(PlayerController.this)) {
                    // Falls back to live only when the day is out of range and the end time is not
                    // the spot the user last seeked to. Otherwise the archive keeps playing from
                    // this point as a fresh record.
                    if (!PlayerController.isDayInRange(PlayerController.this, time)
                            && (PlayerController.getLastSeekTime(PlayerController.this) == null
                            || time != PlayerController.getLastSeekTime(PlayerController.this).longValue())) {
                        PlayerController.setArchiveMode(PlayerController.this, false);
                        PlayerController.setPlayMode(PlayerController.this, PlayMode.MODE_LIVE);
                        PlayerController.getLogger().debug("doRequestVideoStream 8");
                        PlayerController.requestVideoStream(PlayerController.this);
                    }
                    else {
                        PlayerController.getLogger().debug("forced to play very fresh archive");
                        PlayerController.setCachedEnd(PlayerController.this, time);
                        // Replays through onRecordSelected with a made-up record that always has a
                        // recording, so that path requests a stream. Its duration is capped by the
                        // large seek step; for example, an end time 10000 ms before now with a
                        // larger step gives 10000. Passing false for byUser keeps the menu as it
                        // is.
                        onRecordSelected(new PlaybackRecord() {
                            @Override
                            public Date getDate() {
                                return new Date(time);
                            }

                            @Override
                            public long getDuration() {
                                return Math.min(PlayerController.getSeekStepLargeMillis(), now - time);
                            }

                            @Override
                            public Boolean hasRecording() {
                                return Boolean.TRUE;
                            }

                            @Override
                            public int getType() {
                                return 0;
                            }
                        }, Integer.MAX_VALUE, time, false);
                    }
                }
            }

            @Override
            public void onMarkChanged(long newMark) {
            }

            @Override
            public void onUserAction() {
                PlayerController.this.getPlayerEvents().onTimelineAction();
            }

            @Override
            public void onPositionChanged(int position) {
            }

            @Override
            public void onDayChanged(int diff) {
                PlayerController.this.getPlayerEvents().onDayChanged();
            }
        });

        overlayContainer = (ViewGroup) findViewById(ViewIds2.overlayContainer);
        bottomBar = findViewById(ViewIds2.bottomBar);
        errorOverlay = findViewById(ViewIds2.errorOverlay);
        archiveContainer = (ViewGroup) findViewById(ViewIds2.archiveContainer);
        // Only a non-read-only session that starts in archive mode jumps to the initial day
        // offset.
        if (!readOnly && playArchive) {
            timeline.switchToDay(initialOffset);
        }

        overlayView = findViewById(ViewIds2.overlayView);
        bottomBar2 = (ViewGroup) findViewById(ViewIds2.bottomBar2);
        archiveBar = (LinearLayout) findViewById(ViewIds2.archiveBar);
        // bringToFront raises the lock overlay above its siblings, so its empty click listener
        // takes the touches meant for views beneath it.
        if (!readOnly && hideTouch) {
            loutLock.bringToFront();
            LOG.debug("loutLock is brought to front (2)");
        }
        controlsLayout2 = (RelativeLayout) findViewById(ViewIds2.controlsLayout2);
        loutPlayer = (RelativeLayout) findViewById(ViewIds2.loutPlayer);
        loutPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullscreen();
            }
        });
        isTransitioning = false;

        hintView = findViewById(ViewIds2.hintView);

        liveButton = (Button) findViewById(ViewIds2.liveButton);
        // The spinner wraps liveButton, and speed changes come back through this activity's
        // SpeedListener methods.
        speedSpinner = new ArchiveSpeedSpinner(this, liveButton);
        speedSpinner.setListener(this);

        findFullscreenBar();

        setupPtzControls();

        // Read-only sessions never have the mode set here; the timeline then drives playback.
        if (!readOnly) {
            setMode(playArchive ? PlayMode.MODE_ARCHIVE : PlayMode.MODE_LIVE);
        }

        fadeInAnimation = AnimationUtils.loadAnimation(this, AttrIds.fadeIn);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, AttrIds.fadeOut);
        // This uses the fade-out resource despite its name. The panels are hidden only in
        // landscape; in portrait they stay VISIBLE after the fade.
        slideInAnimation = AnimationUtils.loadAnimation(this, AttrIds.fadeOut);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    PlayerController.getTimelinePanel(PlayerController.this).setVisibility(View.GONE);
                    PlayerController.getLiveView(PlayerController.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The panels are made visible at the start of the fade-in, not at its end, so they are on
        // screen while it plays.
        slideInAnimation2 = AnimationUtils.loadAnimation(this, AttrIds.fadeIn);
        slideInAnimation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                PlayerController.getTimelinePanel(PlayerController.this).setVisibility(View.VISIBLE);
                PlayerController.getLiveView(PlayerController.this).setVisibility(View.VISIBLE);
                PlayerController.showControlsAfterDelay(PlayerController.this);
            }
        });
        // The top bar is hidden only in landscape. Either way the controls are scheduled to
        // reappear.
        zoomInAnimation = AnimationUtils.loadAnimation(this, AttrIds.fadeOut);
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    PlayerController.getTopBar(PlayerController.this).setVisibility(View.GONE);
                }
                PlayerController.showControlsAfterDelay(PlayerController.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        zoomOutAnimation = AnimationUtils.loadAnimation(this, AttrIds.fadeIn);
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // While the timeline is being dragged, the overlay container is raised instead and the
            // top bar stays as it is.
            @Override
            public void onAnimationStart(Animation animation) {
                if (PlayerController.isTimelineDragging(PlayerController.this)) {
                    PlayerController.getOverlayContainer(PlayerController.this).bringToFront();
                    PlayerController.getLogger().debug("loutLock is brought to front (4)");
                }
                else {
                    PlayerController.getTopBar(PlayerController.this).setVisibility(View.VISIBLE);
                    PlayerController.getTopBar(PlayerController.this).bringToFront();
                }
            }
        });

        // Phone layouts in landscape do not get the fullscreen layout at setup.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isPhoneLayout()) {

            setFullscreenLayout(true);
        }

        // Read-only playback hides the live, export and navigation controls. This runs after every
        // listener has been attached, so it overrides visibilities set earlier.
        if (readOnly) {
            timeText.setVisibility(View.GONE);
            eventText.setVisibility(View.GONE);
            archiveModeButton.setVisibility(View.GONE);
            exportContainer.setVisibility(View.GONE);
            controlsLayout2.setVisibility(View.GONE);
            eventsButton3.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            archiveView.setVisibility(View.GONE);
        }

        // Runs last, once every view it may touch has been bound.
        updateTimelineState();
    }
}
