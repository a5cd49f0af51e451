package com.zentarix.client.ui.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.i_2;
import archive.PlaybackRecord;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.FileAcceptor;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.SnapshotIndicator;
import com.zentarix.client.widget.archivespeedspinner.SpeedListener;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import listeners.PlayerStateListener;
import media.PlaybackCallbacks;
import media.PlayerCallbacks;
import media.VideoLayoutCallbacks;
import network.state.ConnectivityReceiver;
import player.LockMode;
import player.PlayerMode;
import session.PlayerSession;
import timeline.TimelineState;
import util.ServerCameraPair;

public class PlayerController extends ToolbarActivity implements SpeedListener, FileAcceptor,
        VideoLayoutCallbacks.VideoLayoutListener, VideoLayoutCallbacks.VideoLayoutSizeListener,
        PlayerCallbacks.PlayerEventListener, PlayerCallbacks.PlayerOptionListener,
        PlaybackCallbacks.PlaybackListener, i_2, PlayerStateListener, ArchiveExportRangeFragment.RangeListener {
    private static Handler mainHandler;
    private static final long DELAY_MILLIS;
    private Timer timer;
    private ViewGroup rootLayout;
    private PlayerSession session;
    protected int playerState;
    private ViewGroup controlsContainer;
    private View overlayView;
    private View ptzView;
    private RelativeLayout playerLayout;
    private Button exportButton;
    private View zoomOutView;
    private TextView statusText;
    private View liveButtonView;
    private ViewGroup bottomBar;
    private TextView titleText;
    private int currentWidth;
    private int currentHeight;
    private PtzLayout ptzLayout;
    private String cameraId;
    private boolean layoutReady;
    private Button retryButton;
    private ViewGroup leftPanel;
    TimeRange cameraInfo;
    private RelativeLayout errorLayout;
    private Button reloadButton;
    private TimelineState timelineState;
    PlaybackRequest pendingRequest;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    private boolean wasResumed;
    private boolean surfaceReady;
    private boolean restarting;
    private String cameraName;
    private TextView infoText;
    private final int minZoom;
    private final long archiveStartOffset;
    private final int maxZoom;
    private final int mMinQuality;
    private final int minPresetIndex;
    private final int maxPresetIndex;
    private final int defaultSpeedIndex;
    private final int minFrameRate;
    private final int maxFrameRate;
    private final int bufferLimit;
    private final int playerIndex;
    private final int mMaxQuality;
    private final int overlayAlpha;
    private final int seekStepSeconds;
    private final int stateOffline;
    private final int stateStopping;
    private final int hideDelayMillis;
    private final int animationDurationMillis;
    private final int initialMode;
    private final int initialLevel;
    private List<NetworkCall<?>> pendingCalls;
    private PlayerMode playbackMode;
    private Server server;
    private Camera camera;
    private final Object lock;
    private String serverId;
    private Integer cameraId2;
    private boolean serverOnline;
    private volatile boolean cameraOnline;
    private volatile boolean cameraPaid;
    private volatile boolean isOwnerView;
    private boolean isSeeking;
    private boolean playArchive;
    private long lastUpdateTime;
    private AtomicBoolean cancelled;
    private volatile boolean buffering2;
    private long archivePosition;
    private long archivePosition2;
    private long endTimestamp;
    private Long cachedStart;
    private Long cachedEnd;
    private ServerCameraPair<Long, Long> timeRange;
    private FeatureButtonAdapter archiveAdapter;
    private Boolean cachedFlag;
    private boolean controlsHidden;
    private SnapshotIndicator archiveBar2;
    private int retryCount;
    private boolean fullscreen;
    private boolean archiveRetry;
    private long successCount;
    private long errorCount;
    private boolean archiveSeekPending;
    private boolean isLastSuccess;
    private boolean isRecording;
    private boolean hasEvents;
    private boolean archiveLoaded;
    private long lastArchiveTime;
    private final Object stateLock;
    private boolean backPressed;
    private boolean isAttached;
    private AtomicBoolean destroyed;
    private boolean readOnly;
    private boolean fullscreenTransition;
    private Handler uiHandler;
    protected boolean canSeek;
    protected boolean canPause;
    protected boolean canZoom;
    private boolean isDragging;
    private View.OnClickListener ptzEnableListener;
    private Handler stateHandler;
    private long rosterTime;
    private long playStartTime;
    private boolean reloadRequested;
    private long lastReloadTime;
    private int tickCount;
    private AtomicInteger attemptLimit;
    private AtomicInteger activeRequests;
    private long archiveStartTime;
    private long playedTotal;
    private Handler progressHandler;
    private Runnable hideControlsTask;
    private boolean menuVisible;
    private boolean loadingShown;
    private volatile boolean requestInProgress;
    protected boolean ptzActive;
    private int maxQuality;
    private int maxBitrate;
    private Handler hideHandler;
    private boolean muted;
    private boolean zoomed;
    private boolean menuShown;
    private int lastOrientation;
    private CallStatusListener<List<Server>> rosterListener;
    private final BroadcastReceiver playerStartedReceiver;

    /**
     * This maps feature buttons to their actions. Features without a case do nothing.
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

    static class TimeRange {
        /**
         * The -1 default is always overwritten by the only constructor.
         */
        public Long startTime = -1L;
        public Long duration;

        TimeRange(Long startTime, Long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }

        /**
         * The end is start plus duration, for example 1000 + 500 = 1500. A null field throws on
         * unboxing.
         */
        public long getEndTime() {
            return startTime + duration;
        }
    }

    public PlayerController() {
        minZoom = 0;
        archiveStartOffset = 0L;
        maxZoom = 3;
        mMinQuality = 0;
        minPresetIndex = 1;
        maxPresetIndex = 2;
        defaultSpeedIndex = 3;
        minFrameRate = 0;
        maxFrameRate = 1;
        bufferLimit = 2;
        playerIndex = 9;
        mMaxQuality = 10;
        overlayAlpha = 3;
        seekStepSeconds = 4;
        stateOffline = 5;
        stateStopping = 6;
        hideDelayMillis = 7;
        animationDurationMillis = 8;
        initialMode = 1;
        initialLevel = 2;
        // The initial capacity of 2 is only a sizing hint. Calls are cancelled as a group when the
        // export UI opens.
        pendingCalls = new ArrayList<>(2);
        playbackMode = PlayerMode.MODE_LIVE;
        server = null;
        camera = null;
        lock = new Object();
        serverId = "";
        cameraId2 = 0;
        serverOnline = true;
        cameraOnline = true;
        cameraPaid = true;
        isOwnerView = true;
        isSeeking = false;
        playArchive = false;
        lastUpdateTime = 0L;
        cancelled = new AtomicBoolean(false);
        buffering2 = false;
        archivePosition = 0L;
        archivePosition2 = 0L;
        endTimestamp = 0L;
        cachedStart = null;
        cachedEnd = null;
        timeRange = null;
        archiveAdapter = new FeatureButtonAdapter(new FeatureSelectionListener());
        cachedFlag = null;
        controlsHidden = false;
        archiveBar2 = null;
        retryCount = 0;
        fullscreen = false;
        archiveRetry = false;
        successCount = 0L;
        errorCount = 0L;
        archiveSeekPending = false;
        isLastSuccess = false;
        isRecording = false;
        hasEvents = false;
        archiveLoaded = true;
        lastArchiveTime = 0L;
        stateLock = new Object();
        backPressed = false;
        isAttached = true;
        destroyed = new AtomicBoolean(false);
        readOnly = false;
        fullscreenTransition = false;
        // A no-argument Handler binds to the looper of the constructing thread. For an activity
        // that is the main thread, so these handlers may touch views.
        uiHandler = new Handler() {
            private int attempts = 0;

            @Override
            public void handleMessage(Message msg) {
                LinearLayout connectingLayout = (LinearLayout) PlayerController.this.findViewById(ViewIds2.connectingLayout);
                TextView errorText = (TextView) PlayerController.this.findViewById(ViewIds2.streamErrorText);
                TextView connectingText = (TextView) PlayerController.this.findViewById(ViewIds2.connectingText);
                switch (msg.what) {
                    case 0:
                        connectingLayout.setVisibility(View.VISIBLE);
                        errorText.setVisibility(View.GONE);
                        // `arg1` greater than 0 selects the reconnecting text. Otherwise the first
                        // message says connecting and later ones show a number. The second
                        // message, with `attempts` at 1, shows attempt 2.
                        if (msg.arg1 > 0) {
                            connectingText.setText(PlayerController.this.getString(ResourceIds.reconnectingMessage));
                        } else if (attempts == 0) {
                            connectingText.setText(PlayerController.this.getString(ResourceIds.connectingMessage));
                        } else {
                            // `attempts + 1` is shown because `attempts` still holds the count
                            // before this message.
                            connectingText.setText(String.format(
                                    PlayerController.this.getString(ResourceIds.connectingAttemptFormat), attempts + 1));
                        }
                        attempts++;
                        break;

                    case 1:
                        {
                            // On error the connecting indicator is replaced by the error text.
                            // `msg.obj`, if present, is a String that overrides the default
                            // message.
                            PlayerController.setSeekState(PlayerController.this, true, false);
                            connectingLayout.setVisibility(View.GONE);
                            String text = (String) msg.obj;
                            errorText.setText(text == null
                                    ? PlayerController.this.getString(ResourceIds.streamErrorMessage) : text);
                            errorText.setVisibility(View.VISIBLE);
                            // A failed archive stream falls back to live only when the player is
                            // both playing and stopped. Otherwise state 6 (offline) is posted.
                            if (PlayerController.isPlayingArchive(PlayerController.this)) {
                                PlayerController.setArchiveMode(PlayerController.this, false);
                                if (PlayerController.isPlaying2(PlayerController.this)
                                        && PlayerController.isStopped(PlayerController.this)) {
                                    PlayerController.setPlayMode(PlayerController.this, PlayerMode.MODE_LIVE);
                                    PlayerController.getLogger().debug("doRequestVideoStream 14");
                                    PlayerController.requestVideoStream(PlayerController.this);
                                } else {
                                    PlayerController.getSeekHandler(PlayerController.this).sendEmptyMessage(6);
                                }
                            }
                            // The connecting counter is reset on error, on success and on case 3,
                            // so the next connect starts with the plain message again.
                            attempts = 0;
                            break;
                        }

                    case 2:
                        PlayerController.setSeekState(PlayerController.this, true, false);
                        connectingLayout.setVisibility(View.GONE);
                        errorText.setVisibility(View.GONE);
                        if (PlayerController.isPlayingArchive(PlayerController.this)) {
                            int index = PlayerController.getTimeline(PlayerController.this)
                                    .findRecordIndex(PlayerController.getArchiveTime(PlayerController.this));
                            if (index != -1) {
                                PlaybackRecord record = PlayerController.getTimeline(PlayerController.this).getRecord(index);
                                long time = record.getStartDate().getTime();
                                TimeRange current = PlayerController.this.cameraInfo;
                                // The current time range is replaced only when there is none or it
                                // starts at this record's start. A different start clears the
                                // range by passing null.
                                boolean sameOrNone = current == null || current.startTime.longValue() == time;
                                PlayerController.applyTimeRange(PlayerController.this,
                                        sameOrNone ? new TimeRange(time, record.getDuration()) : null);
                            } else if (PlayerController.isDayInRange(PlayerController.this,
                                    PlayerController.getArchiveTime(PlayerController.this))) {
                                // When no record covers the archive time but its day is in range,
                                // the range runs from that time up to now.
                                PlayerController.applyTimeRange(PlayerController.this,
                                        new TimeRange(PlayerController.getArchiveTime(PlayerController.this),
                                        System.currentTimeMillis() - PlayerController.getArchiveTime(PlayerController.this)));
                            }
                            PlayerController.setArchiveMode(PlayerController.this, false);
                        }
                        attempts = 0;
                        break;

                    case 3:
                        if (PlayerController.isPlayingArchive(PlayerController.this)
                                && PlayerController.isDayInRange(PlayerController.this,
                                PlayerController.getArchiveTime(PlayerController.this))) {
                            // In archive mode with the day in range, this is handed to the
                            // playback handler as message 2. Otherwise only the seek state is
                            // updated.
                            PlayerController.getPlaybackHandler(PlayerController.this).sendEmptyMessage(2);
                        } else {
                            PlayerController.setSeekState(PlayerController.this, true, true);
                        }
                        attempts = 0;
                        break;

                    default:
                        break;
                }
            }
        };
        canSeek = false;
        canPause = true;
        canZoom = true;
        isDragging = false;
        ptzEnableListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerController.togglePtz(PlayerController.this);
            }
        };
        stateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PlayerController.setControlsVisible(PlayerController.this, false);
                PlayerController.getLogger().debug("msg.what = " + msg.what);
                PlayerController.this.playerState = msg.what;

                // play, shows video or paused
                boolean showsVideo = msg.what == 1 || msg.what == 7 || msg.what == 2;
                PlayerController.getFeatureSet(PlayerController.this)
                        .setFeatureEnabled(FeatureButtonAdapter.ButtonFeature.Snapshot, showsVideo);
                PlayerController.animateView(PlayerController.this, PlayerController.getLiveButton(PlayerController.this),
                        showsVideo, LockMode.KEEP_LOCK);
                PlayerController.getFeatureSet(PlayerController.this).setFeatureEnabled(
                        FeatureButtonAdapter.ButtonFeature.PTT, msg.what != 5 && msg.what != 6 && msg.what != 8);

                // "Playing" excludes state 2, the paused state, though paused still counts as
                // showing video.
                boolean playing = showsVideo && msg.what != 2;
                PlayerController.setLoading(PlayerController.this,
                        playing && PlayerController.getPlayer(PlayerController.this) != null
                        && PlayerController.getPlayer(PlayerController.this).isPlaying());

                // The fullscreen bar is hidden for play, shows-video, paused, buffering and the
                // two pause-for-UI states (9 and 10).
                boolean barHidden = msg.what == 1 || msg.what == 7 || msg.what == 2 || msg.what == 3
                        || msg.what == 9 || msg.what == 10;
                PlayerController.setFullscreenBarHidden(PlayerController.this, barHidden);
                // State 7 only signals that frames are visible, so it leaves the player UI as it
                // is. Every other state hides it.
                if (msg.what != 7) {
                    PlayerController.hidePlayerUi(PlayerController.this);
                }
                PlayerController.getLogger().debug("BACKPRS_HUNT state: " + msg.what);

                switch (msg.what) {
                    case 0:
                        PlayerController.resetArchive(PlayerController.this);
                        PlayerController.getLogger().debug("STATE_PLAYER_PROGRESS");
                        // `getSpeedLevel` is read as the attempt count, as the log below shows.
                        // Controls are only reset on the first loading pass, when the count is 0.
                        if (PlayerController.getSpeedLevel(PlayerController.this) == 0) {
                            if (!PlayerController.isBackPressed(PlayerController.this)
                                    && PlayerController.isSnapshotPending(PlayerController.this)) {
                                PlayerController.resetControls(PlayerController.this);
                            }
                            if (PlayerController.isPlaying2(PlayerController.this)
                                    || PlayerMode.MODE_ARCHIVE == PlayerController.getPlaybackMode(PlayerController.this)) {
                                PlayerController.updateProgress(PlayerController.this, 0, 0);
                                PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.GONE);
                            }
                        }
                        // The value stored is one more than the current attempt count, and the log
                        // and the limit check below read it back as the attempt count.
                        PlayerController.setPendingDayIndex(PlayerController.this,
                                PlayerController.getSpeedLevel(PlayerController.this) + 1);
                        PlayerController.getLogger().debug(String.format("Video stream loading, attempt:%d failed",
                                PlayerController.getSpeedLevel(PlayerController.this)));
                        PlayerController.updateState(PlayerController.this, false, false);
                        if (PlayerController.getPlaybackMode(PlayerController.this) == PlayerMode.MODE_LIVE
                                && !PlayerController.isPlaying2(PlayerController.this)) {
                            // With fewer than 3 attempts and the player stopped, loading is
                            // retried by posting state 0 again after 500 ms. Otherwise the count
                            // is reset and state 6 is posted after 500 ms.
                            if (PlayerController.getSpeedLevel(PlayerController.this) < 3
                                    && PlayerController.isStopped(PlayerController.this)) {
                                PlayerController.getLogger().debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - recursive, delayed");
                                PlayerController.getSeekHandler(PlayerController.this).sendEmptyMessageDelayed(0, 500L);
                            } else {
                                PlayerController.setPendingDayIndex(PlayerController.this, 0);
                                PlayerController.getSeekHandler(PlayerController.this).sendEmptyMessageDelayed(6, 500L);
                            }
                        }
                        PlayerController.this.canSeek = false;
                        break;

                    case 1:
                        PlayerController.resetArchive(PlayerController.this);
                        PlayerController.getLogger().debug("STATE_PLAYER_PLAY");
                        PlayerController.this.recordResult(true);
                        // A successful start clears the attempt count, so later failures get a
                        // fresh set of retries.
                        PlayerController.setPendingDayIndex(PlayerController.this, 0);
                        PlayerController.updateTimelineFrame(PlayerController.this);
                        if (!PlayerController.isBackPressed(PlayerController.this)
                                && PlayerController.isSnapshotPending(PlayerController.this)) {
                            PlayerController.resetControls(PlayerController.this);
                        }
                        PlayerController.getLogger().debug("preview - null - STATE_PLAYER_PLAY");
                        // The preview bitmap and background are dropped once real frames play, so
                        // the still image does not cover the video.
                        PlayerController.getPreviewImage(PlayerController.this).setImageBitmap(null);
                        PlayerController.getPreviewImage(PlayerController.this).setBackground(null);
                        PlayerController.updateProgress(PlayerController.this, 8, 0);
                        PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.GONE);
                        PlayerController.updateState(PlayerController.this, true, false);
                        PlayerController.updateControls(PlayerController.this);
                        PlayerController.onPlayerReset(PlayerController.this);
                        // Seeking is enabled only in the paused states (2 and 9). Every other
                        // state clears `canSeek`.
                        PlayerController.this.canSeek = false;
                        PlayerController.this.canZoom = true;
                        // The timeline is only refreshed on play in live mode.
                        if (PlayerController.getPlaybackMode(PlayerController.this) == PlayerMode.MODE_LIVE) {
                            PlayerController.onTimelineUpdated(PlayerController.this);
                        }
                        break;

                    case 2:
                        PlayerController.resetArchive(PlayerController.this);
                        PlayerController.getLogger().debug("STATE_PLAYER_PAUSED");
                        if (!PlayerController.isBackPressed(PlayerController.this)
                                && PlayerController.isSnapshotPending(PlayerController.this)) {
                            PlayerController.resetControls(PlayerController.this);
                        }
                        PlayerController.updateProgress(PlayerController.this, 8, 0);
                        PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.GONE);
                        PlayerController.updateState(PlayerController.this, true, false);
                        PlayerController.resetControls2(PlayerController.this);
                        PlayerController.this.canSeek = true;
                        break;

                    case 3:
                        PlayerController.resetArchive(PlayerController.this);
                        PlayerController.getLogger().debug("STATE_PLAYER_BUFFERING");
                        PlayerController.setControlsVisible(PlayerController.this, true);
                        if (!PlayerController.isBackPressed(PlayerController.this)
                                && PlayerController.isSnapshotPending(PlayerController.this)) {
                            PlayerController.resetControls(PlayerController.this);
                        }
                        if (PlayerController.isPlaying2(PlayerController.this)) {
                            PlayerController.updateProgress(PlayerController.this, 0, 0);
                            PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.GONE);
                        }
                        PlayerController.this.canSeek = false;
                        break;

                    case 4:
                        PlayerController.getLogger().debug("STATE_PLAYER_COMPLETED");
                        PlayerController.getIdleHandler(PlayerController.this)
                                .removeCallbacks(PlayerController.getHideRunnable(PlayerController.this));
                        if (!PlayerController.isBackPressed(PlayerController.this)
                                && PlayerController.isSnapshotPending(PlayerController.this)) {
                            PlayerController.resetControls(PlayerController.this);
                        }
                        PlayerController.updateProgress(PlayerController.this, 8, 0);
                        PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.GONE);
                        PlayerController.updateState(PlayerController.this, false, true);
                        PlayerController.setFullscreenTransition(PlayerController.this, true);
                        if (PlayerController.getPlaybackMode(PlayerController.this) == PlayerMode.MODE_ARCHIVE) {
                            PlayerController.setPendingDayIndex(PlayerController.this, 0);
                            PlayerController.onArchiveStop(PlayerController.this);
                        } else if (PlayerController.getPlaybackMode(PlayerController.this) == PlayerMode.MODE_LIVE) {
                            // `&&` binds tighter than `||`. The test reads: (archive starting and
                            // settings not failed) or (not starting, playing and stopped).
                            if (PlayerController.isArchiveStarting(PlayerController.this)
                                    && !PlayerController.getPlayerSettings(PlayerController.this).hasFailed()
                                    || !PlayerController.isArchiveStarting(PlayerController.this)
                                    && PlayerController.isPlaying2(PlayerController.this)
                                    && PlayerController.isStopped(PlayerController.this)) {
                                // A completed live stream is re-requested while the attempt count
                                // is below 3. At 3 or more it is sent to state 5, the error state.
                                if (PlayerController.getSpeedLevel(PlayerController.this) < 3) {
                                    PlayerController.getLogger().debug(String.format(
                                            "Live video completed; reconnect, attempts = %d",
                                            PlayerController.getSpeedLevel(PlayerController.this)));
                                    PlayerController.getLogger().debug("doRequestVideoStream 16");
                                    PlayerController.requestVideoStream(PlayerController.this);
                                } else {
                                    PlayerController.getLogger().debug(String.format(
                                            "Live video completed; max attempts reached (%d), so show error",
                                            PlayerController.getSpeedLevel(PlayerController.this)));
                                    PlayerController.getSeekHandler(PlayerController.this).sendEmptyMessage(5);
                                }
                            } else {
                                // Any other completion of a live stream is treated as offline
                                // (state 6).
                                PlayerController.getSeekHandler(PlayerController.this).sendEmptyMessage(6);
                            }
                        }
                        PlayerController.this.canSeek = false;
                        break;

                    case 5:
                        PlayerController.onStreamError(PlayerController.this);
                        PlayerController.resetArchive(PlayerController.this);
                        PlayerController.getLogger().debug("STATE_PLAYER_ERR");
                        PlayerController.setPlaying(PlayerController.this, false);
                        PlayerController.this.recordResult(false);
                        PlayerController.setPendingDayIndex(PlayerController.this, 0);
                        if (!PlayerController.isBackPressed(PlayerController.this)) {
                            PlayerController.hideControls(PlayerController.this);
                        }
                        PlayerController.updateProgress(PlayerController.this, 8, 0);
                        PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.VISIBLE);
                        // When the retry flag is off, the left panel is made invisible, keeping
                        // its space, instead of showing an error message.
                        if (PlayerController.getRetryFlag(PlayerController.this).get()) {
                            int exportVisibility = View.GONE;
                            // The export button is offered only when the archive is not available
                            // and `canArchive()` is true.
                            if (PlayerController.isArchiveAvailable(PlayerController.this)) {
                                String text = (String) msg.obj;
                                PlayerController.getStatusText(PlayerController.this).setText(text == null
                                        ? PlayerController.this.getString(ResourceIds.playbackErrorMessage) : text);
                            } else {
                                PlayerController.getStatusText(PlayerController.this)
                                        .setText(ResourceIds.connectionErrorMessage);
                                if (PlayerController.this.canArchive()) {
                                    exportVisibility = View.VISIBLE;
                                }
                            }
                            PlayerController.getExportButton(PlayerController.this).setVisibility(exportVisibility);
                        } else {
                            PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.INVISIBLE);
                        }
                        PlayerController.updateState(PlayerController.this, false, true);
                        PlayerController.this.canSeek = false;
                        break;

                    case 6:
                        {
                            PlayerController.onStreamError(PlayerController.this);
                            PlayerController.resetArchive(PlayerController.this);
                            PlayerController.getLogger().debug("STATE_PLAYER_OFFLINE");
                            PlayerController.setPendingDayIndex(PlayerController.this, 0);
                            if (!PlayerController.isBackPressed(PlayerController.this)) {
                                PlayerController.hideControls(PlayerController.this);
                            }
                            PlayerController.updateProgress(PlayerController.this, 8, 0);
                            PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.VISIBLE);
                            boolean showExport;
                            // A failed bootstrap shows the base message, followed by the error
                            // name and details when a name is present.
                            if (PlayerController.isArchiveStarting(PlayerController.this)
                                    && PlayerController.getPlayerSettings(PlayerController.this).hasFailed()) {
                                String message = PlayerController.this.getString(ResourceIds.bootstrapFailedMessage);
                                String text = PlayerController.getPlayerSettings(PlayerController.this).errorName != null
                                        ? message + " " + PlayerController.getPlayerSettings(PlayerController.this).errorName
                                        + " " + PlayerController.getPlayerSettings(PlayerController.this).errorDetails
                                        : message;
                                PlayerController.getStatusText(PlayerController.this).setText(text);
                                if (PlayerController.getPlayerSettings(PlayerController.this) != null
                                        && PlayerController.getPlayerSettings(PlayerController.this).error != null) {
                                    PlayerController.getLogger().debug("BTSTRP failed, "
                                            + PlayerController.getPlayerSettings(PlayerController.this).errorName);
                                }
                                showExport = false;
                            } else if (!PlayerController.isArchiveStarting(PlayerController.this)
                                    && ConnectivityReceiver.isConnected()) {
                                // Not playing and not stopped is shown as the camera being
                                // unavailable and handled as unpaid.
                                if (!PlayerController.isPlaying2(PlayerController.this)
                                        && !PlayerController.isStopped(PlayerController.this)) {
                                    PlayerController.getStatusText(PlayerController.this)
                                            .setText(PlayerController.this.getString(ResourceIds.cameraUnavailableMessage));
                                    PlayerController.onCameraNotPaid(PlayerController.this);
                                    showExport = false;
                                } else if (!PlayerController.isPlaying2(PlayerController.this)) {
                                    // Export is offered only when the archive is unavailable.
                                    // Otherwise the offline text depends on the server state and
                                    // the formatted offline time.
                                    showExport = !PlayerController.isArchiveAvailable(PlayerController.this);
                                    if (showExport) {
                                        PlayerController.getStatusText(PlayerController.this)
                                                .setText(ResourceIds.connectionErrorMessage);
                                    } else {
                                        String offlineTime = AppUtils.formatOfflineTime(
                                                PlayerController.getServer(PlayerController.this),
                                                PlayerController.this.getCamera(), PlayerController.this, false);
                                        // An empty offline time falls back to the plain
                                        // camera-offline message.
                                        if (offlineTime.length() > 0) {
                                            PlayerController.getStatusText(PlayerController.this)
                                                    .setText(!PlayerController.getServer(PlayerController.this).isConnected()
                                                    && !PlayerController.getServer(PlayerController.this).isImitatingOffline()
                                                    ? PlayerController.this.getString(ResourceIds.serverOfflineMessage)
                                                    : PlayerController.this.getString(ResourceIds.cameraOfflineFormat, offlineTime));
                                        } else {
                                            PlayerController.getStatusText(PlayerController.this)
                                                    .setText(ResourceIds.cameraOfflineMessage);
                                        }
                                    }
                                } else {
                                    // Playing but not stopped is treated as an unpaid camera.
                                    // Playing and stopped only records a failed result.
                                    if (!PlayerController.isStopped(PlayerController.this)) {
                                        PlayerController.updateProgress(PlayerController.this, 0, 8);
                                        PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.GONE);
                                        PlayerController.getLogger().debug("STATE_PLAYER_OFFLINE - NOT PAID");
                                        PlayerController.onCameraNotPaid(PlayerController.this);
                                    } else {
                                        PlayerController.this.recordResult(false);
                                    }
                                    showExport = false;
                                }
                            } else {
                                // Without network connectivity, the no-network text is shown
                                // whatever the player state.
                                PlayerController.getStatusText(PlayerController.this)
                                        .setText(PlayerController.this.getString(ResourceIds.noNetworkMessage));
                                showExport = false;
                            }
                            PlayerController.getExportButton(PlayerController.this)
                                    .setVisibility(showExport && PlayerController.this.canArchive() ? View.VISIBLE : View.GONE);
                            PlayerController.updateState(PlayerController.this, false, true);
                            PlayerController.this.canSeek = false;
                            PlayerController.getLogger().debug("STATE_PLAYER_OFFLINE - error: "
                                    + PlayerController.getStatusText(PlayerController.this).getText());
                            break;
                        }

                    case 7:
                        PlayerController.getLogger().debug("STATE_PLAYER_SHOWS_VIDEO");
                        PlayerController.setPendingDayIndex(PlayerController.this, 0);
                        PlayerController.getLoadingView(PlayerController.this).setBackground(null);
                        break;

                    case 8:
                        PlayerController.onStreamError(PlayerController.this);
                        PlayerController.resetArchive(PlayerController.this);
                        PlayerController.getLogger().debug("STATE_PLAYER_STOPPING");
                        if (!PlayerController.isBackPressed(PlayerController.this)
                                && PlayerController.isSnapshotPending(PlayerController.this)) {
                            PlayerController.resetControls(PlayerController.this);
                        }
                        if (PlayerController.isPlaying2(PlayerController.this)) {
                            PlayerController.updateProgress(PlayerController.this, 0, 0);
                            PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.GONE);
                        }
                        // `arg1` greater than 0 means playback was reached. The
                        // incomplete-fragment retry only applies when it was not.
                        boolean playbackReached = msg.arg1 > 0;
                        if (!playbackReached && PlayerController.getRecorder(PlayerController.this) != null
                                && PlayerController.getRecorder(PlayerController.this)
                                .isIncomplete(PlayerController.getArchiveTime(PlayerController.this))) {
                            PlayerController.getLogger().debug("incomplete fragment detected");
                            // an incomplete fragment is retried only once
                            if (PlayerController.this.canZoom) {
                                PlayerController.getLogger().debug("incomplete fragment do retry");
                                // `canZoom` works as a one-shot retry flag here. It is cleared
                                // before retrying and only set back to true when state 1 (play)
                                // arrives, so a fragment that stays incomplete is not retried in a
                                // loop.
                                PlayerController.this.canZoom = false;
                                PlayerController.getLogger().debug("doRequestVideoStream 2-3");
                                PlayerController.prepareStreamRequest(PlayerController.this);
                                PlayerController.getLogger().debug("doRequestVideoStream 20");
                                PlayerController.requestVideoStream(PlayerController.this);
                            }
                        }
                        PlayerController.this.canSeek = false;
                        PlayerController.getLogger().debug("BACKPRS_HUNT STATE_PLAYER_STOPPING");
                        break;

                    case 9:
                        PlayerController.resetArchive(PlayerController.this);
                        if (!PlayerController.isBackPressed(PlayerController.this)
                                && PlayerController.isSnapshotPending(PlayerController.this)) {
                            PlayerController.resetControls(PlayerController.this);
                        }
                        PlayerController.updateProgress(PlayerController.this, 0, 8);
                        PlayerController.setPreviewState(PlayerController.this, true, true);
                        PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.GONE);
                        PlayerController.getZoomOutButton(PlayerController.this).setVisibility(View.GONE);
                        PlayerController.getPreviousButton(PlayerController.this).setVisibility(View.GONE);
                        // State 9 pauses playback, shows the menu and cancels the idle task, so
                        // the player stays still while that UI is open.
                        PlayerController.getPlayer(PlayerController.this).pause();
                        PlayerController.setMenuVisible(PlayerController.this, true);
                        PlayerController.getIdleHandler(PlayerController.this)
                                .removeCallbacks(PlayerController.getHideRunnable(PlayerController.this));
                        PlayerController.this.canSeek = true;
                        break;

                    case 10:
                        PlayerController.getLogger().debug("STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI");
                        if (!PlayerController.isBackPressed(PlayerController.this)
                                && PlayerController.isSnapshotPending(PlayerController.this)) {
                            PlayerController.resetControls(PlayerController.this);
                        }
                        PlayerController.updateProgress(PlayerController.this, 8, 8);
                        PlayerController.getLeftPanel(PlayerController.this).setVisibility(View.GONE);
                        PlayerController.getPreviousButton(PlayerController.this).setVisibility(View.VISIBLE);
                        PlayerController.resetControls2(PlayerController.this);
                        // This drops any delayed state-0 retry, so a loading retry does not fire
                        // while the export UI is shown.
                        PlayerController.getSeekHandler(PlayerController.this).removeMessages(0);
                        PlayerController.seekTo(PlayerController.this, PlayerController.getTimeRange(PlayerController.this));
                        // Outstanding network calls are cancelled so their results do not arrive
                        // after switching to the export UI.
                        for (NetworkCall<?> call : PlayerController.getPendingCalls(PlayerController.this)) {
                            call.cancel();
                        }
                        // Leaving for export clears the crop range and zoom, so playback returns
                        // unzoomed.
                        PlayerController.setCropRange(PlayerController.this, null);
                        PlayerController.setZoomed(PlayerController.this, false);
                        break;

                    default:
                        break;
                }

                PlayerController.getLogger().debug("State changed: " + PlayerController.this.playerState);
                PlayerController.this.updatePtzState();
                // A null result means no explicit decision. Then only state 1 is handled, and
                // every other state leaves the button untouched.
                Boolean allowed = PlayerController.checkSpeedAllowed(PlayerController.this, PlayerController.this.playerState);
                if (allowed == null) {
                    if (PlayerController.this.playerState == 1) {
                        // `canPause` starts true and is cleared below after the first play state.
                        // The first play therefore passes `allow = false` and later plays pass
                        // `true`.
                        boolean allow = !PlayerController.this.canPause;
                        if (PlayerController.isBackPressed(PlayerController.this)) {
                            if (!PlayerController.isTimelineVisible(PlayerController.this)) {
                                PlayerController.setTimelineState(PlayerController.this, true, false);
                            }
                        } else if (PlayerController.isLoading(PlayerController.this)) {
                            PlayerController.updateButtonState(PlayerController.this, allow, false);
                        }
                        PlayerController.this.canPause = false;
                    }
                } else {
                    PlayerController.updateButtonState(PlayerController.this, allowed, false);
                }
            }
        };
        rosterTime = 0L;
        playStartTime = 0L;
        reloadRequested = false;
        lastReloadTime = 0L;
        tickCount = 0;
        // Three matches the attempt limit used by the loading and completion retries above.
        attemptLimit = new AtomicInteger(3);
        activeRequests = new AtomicInteger(2);
        archiveStartTime = 0L;
        playedTotal = 0L;
        progressHandler = new Handler();
        hideControlsTask = new Runnable() {

            // Compares wall-clock time with played time to detect a growing live delay
            private boolean checkDrift(long played) {
                // Elapsed is measured from the stored start time, so `checkDrift` must run after
                // `updateRate`, which resets that start time to now.
                long elapsed = System.currentTimeMillis() - PlayerController.getStartTime(PlayerController.this);
                // A zero last-frame time means no baseline has been taken yet. The first sample
                // stores elapsed minus played as the baseline and always passes.
                if (PlayerController.getLastFrameTime(PlayerController.this) == 0L) {
                    PlayerController.setUpdateTime(PlayerController.this, elapsed - played);
                    PlayerController.getLogger().debug("Played: " + played + ", elapsed: " + elapsed + ", delay: "
                            + PlayerController.getLastFrameTime(PlayerController.this));
                } else {
                    long delay = elapsed - played;
                    PlayerController.getLogger().debug("Played: " + played + ", elapsed: " + elapsed + ", delay: " + delay);
                    // Drift counts when the delay has grown more than 6000 ms past the baseline
                    // from the first sample, or when it passes 18000 ms whatever the baseline.
                    // With a 2000 ms baseline, a delay of 8500 ms trips the first rule. A baseline
                    // of 15000 ms is tripped at 18001 ms by the second.
                    if (delay > PlayerController.getLastFrameTime(PlayerController.this) + 6000L || delay > 18000L) {
                        PlayerController.getLogger().warning("Clock drift detected");
                        return false;
                    }
                }
                return true;
            }

            private void updateRate(long played) {
                long elapsed = System.currentTimeMillis() - PlayerController.getLastTapTime(PlayerController.this);
                long delay = played - PlayerController.getLastSeekTime(PlayerController.this);
                // Q is wall time over played media time since the last sample. It is 0 when
                // nothing was played, so no division by zero happens. Q is only logged.
                double Q = delay > 0L ? (double) elapsed / delay : 0.0;
                // This resets the sample window. The next `updateRate` measures from this wall
                // time and this position.
                PlayerController.setStartTime(PlayerController.this, System.currentTimeMillis());
                PlayerController.setEndTime(PlayerController.this, played);
                PlayerController.getLogger().debug("elapsed = " + elapsed + ", played = " + delay + ", Q = " + Q);
            }

            @Override
            public void run() {
                long position;
                if (PlayerController.getPlayer(PlayerController.this) != null) {
                    position = PlayerController.getPlayer(PlayerController.this).getPosition();
                } else {
                    // `Long.MIN_VALUE` marks "no player". The position block below is skipped for
                    // it, but the task is still rescheduled.
                    position = Long.MIN_VALUE;
                }

                if (PlayerController.this.isLiveMode()) {
                    PlayerController.setSeekTime(PlayerController.this, PlayerController.getSeekTime(PlayerController.this) + 1L);
                    // The tick counter only grows in live mode. In live mode the task reposts
                    // every 500 ms, so the rate and drift checks run about every 12.5 s (25
                    // ticks).
                    if (PlayerController.getSeekTime(PlayerController.this) % 25L == 0L) {
                        updateRate(position);
                        if (!checkDrift(position)) {
                            long now = System.currentTimeMillis();
                            // Reloads are throttled to one per 25000 ms. Inside that window the
                            // drift is only logged and playback continues.
                            if (now - PlayerController.getLastPosition2(PlayerController.this) > 25000L) {
                                PlayerController.setLastPosition(PlayerController.this, now);
                                PlayerController.setSeekPending(PlayerController.this, true);
                                try {
                                    PlayerController.getLogger().debug("doRequestVideoStream 17");
                                    if (PlayerController.isStopped(PlayerController.this)) {
                                        PlayerController.requestVideoStream(PlayerController.this);
                                    }
                                } catch (Exception e) {
                                    PlayerController.getLogger().error("there was an exception requesting video stream: " + e);
                                    e.printStackTrace();
                                    PlayerController.onResumeStream(PlayerController.this);
                                    PlayerController.this.setResult(0);
                                    PlayerController.this.finish();
                                }
                                // Returning here skips the position update and does not repost
                                // this task, so the periodic loop ends after a reload attempt.
                                return;
                            }
                            PlayerController.getLogger().debug("Don not reload, too frequent, wait...");
                        }
                    }
                }

                if (position != Long.MIN_VALUE) {
                    long time;
                    if (PlayerController.this.isLiveMode()) {
                        // In live mode the displayed time is the seek base plus the raw player
                        // position, with no speed scaling.
                        time = PlayerController.getSeekBase(PlayerController.this) + position;
                    } else {
                        Long frame;
                        if (PlayerController.getRecorder(PlayerController.this) != null) {
                            frame = PlayerController.getRecorder(PlayerController.this).findTime(position);
                        } else {
                            frame = null;
                        }
                        if (frame != null) {
                            time = frame;
                        } else {
                            // With no recorder mapping, archive time is estimated from the seek
                            // base plus position scaled by the speed factor. For example, a base
                            // of 1000, a position of 2000 and a factor of 4 give 9000.
                            time = PlayerController.getSeekBase(PlayerController.this)
                                    + position * (long) PlayerController.getSpeedSpinner(PlayerController.this).getSpeedFactor();
                        }
                    }
                    PlayerController.seekToPosition(PlayerController.this, time);
                    PlayerController.onVideoEnded(PlayerController.this);
                }

                // Live mode always uses speed 1. In archive mode the period shrinks with the speed
                // factor, so a factor of 4 gives 500 / 4 = 125 ms between ticks.
                int speed = !PlayerController.this.isLiveMode()
                        ? PlayerController.getSpeedSpinner(PlayerController.this).getSpeedFactor() : 1;
                PlayerController.getIdleHandler(PlayerController.this).postDelayed(this, 500 / speed);
            }
        };
        menuVisible = false;
        loadingShown = false;
        requestInProgress = false;
        ptzActive = false;
        // `Integer.MAX_VALUE` means no quality or bitrate cap.
        maxQuality = Integer.MAX_VALUE;
        maxBitrate = Integer.MAX_VALUE;
        hideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        {
                            PlayerController.getLogger().debug("relayoutPlayerElements <- SURFACE_SIZE");
                            // The video layout is sized to its parent, which must be a
                            // RelativeLayout, or this cast throws.
                            View parent = (RelativeLayout) PlayerController.getVideoLayout(PlayerController.this).getParent();
                            int width = parent.getWidth();
                            int height = parent.getHeight();
                            PlayerController.getLogger().debug("SimpleMediaPlayer parent: " + width + "x" + height);
                            ViewGroup.LayoutParams layoutParams = PlayerController.getVideoLayout(PlayerController.this).getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = height;
                            PlayerController.getVideoLayout(PlayerController.this).invalidate();
                            // Reset and relayout are posted to the view's queue so they run after
                            // the size change above, not during this message.
                            PlayerController.getVideoLayout(PlayerController.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The player core may be gone by the time the posted task
                                    // runs. Then nothing is relaid out.
                                    if (PlayerController.getPlayerCore(PlayerController.this) == null) {
                                        return;
                                    }
                                    PlayerController.getLogger().debug("VideoLayout - reset & relayoutSurface");
                                    PlayerController.getPlayerCore(PlayerController.this).reset();
                                    PlayerController.getPlayerCore(PlayerController.this).relayoutSurface();
                                    if (PlayerController.getPtzLayout(PlayerController.this).getVisibility() == View.VISIBLE) {
                                        PlayerController.onSeekEnded(PlayerController.this);
                                        PlayerController.updatePtzLayout(PlayerController.this);
                                    }
                                    if (PlayerController.getOverlayLayout(PlayerController.this).getVisibility() == View.VISIBLE) {
                                        // The bar is set visible and then hidden again, so its
                                        // hidden layout is reapplied to the new surface size.
                                        PlayerController.setFullscreenBarHidden(PlayerController.this, false);
                                        PlayerController.setFullscreenBarHidden(PlayerController.this, true);
                                    }
                                }
                            });
                            break;
                        }

                    case 1:
                        // Orientation 2 is `Configuration.ORIENTATION_LANDSCAPE`. In landscape the
                        // timeline is collapsed, and in portrait the button state is reset.
                        if (PlayerController.this.getResources().getConfiguration().orientation == 2) {
                            if (PlayerController.isBackPressed(PlayerController.this)) {
                                PlayerController.setTimelineState(PlayerController.this, false, false);
                            }
                        } else {
                            PlayerController.updateButtonState(PlayerController.this, false, false);
                        }
                        // Removing the same `what` drops duplicates queued meanwhile, so the
                        // action runs once per burst.
                        PlayerController.getDelayHandler(PlayerController.this).removeMessages(1);
                        break;

                    case 2:
                        AppUtils.ScreenOrientation.unlock(PlayerController.this);
                        break;

                    case 3:
                        PlayerController.setArchiveRetry(PlayerController.this, true);
                        if (PlayerController.isStopped(PlayerController.this)) {
                            PlayerController.getLogger().debug("doRequestVideoStream 31");
                        }
                        // The stream is requested whether or not the player is stopped. Only the
                        // log depends on that check.
                        PlayerController.requestVideoStream(PlayerController.this);
                        break;

                    case 4:
                        PlayerController.setPlaybackMuted(PlayerController.this, true);
                        PlayerController.getDelayHandler(PlayerController.this).removeMessages(4);
                        break;

                    case 5:
                        PlayerController.getDelayHandler(PlayerController.this).removeMessages(5);
                        PlayerController.onStreamChanged(PlayerController.this);
                        break;

                    default:
                        break;
                }
            }
        };
        muted = false;
        zoomed = false;
        menuShown = false;
        // `Integer.MIN_VALUE` means no orientation has been recorded yet, so the first real one
        // always counts as a change.
        lastOrientation = Integer.MIN_VALUE;
        rosterListener = new CallStatusListener<List<Server>>() {
            @Override
            public void onChanged(NetworkCall<List<Server>> call, CallStatusListener.CallStatus status,
                    List<Server> value, NetworkError error) {
                if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                    // The roster is replaced under the state lock, and only while a roster is
                    // awaited. `onRosterUpdated` runs outside the lock on every success.
                    synchronized (PlayerController.getStateLock(PlayerController.this)) {
                        if (PlayerController.isWaitingForRoster(PlayerController.this)) {
                            PlayerController.getLogger().debug("A new roster has arrived!");
                            PlayerController.setRosterTime(PlayerController.this, System.currentTimeMillis());
                            PlayerController.setRoster(PlayerController.this,
                                    PlayerController.this.getCameraRepository().getRoster());
                        }
                    }
                    PlayerController.onRosterUpdated(PlayerController.this);
                } else if (status == CallStatusListener.CallStatus.FAILED && error.getHttpCode() >= 500) {
                    PlayerController.getLogger().error(String.format("Roster update returned HTTP error: %d",
                            error.getHttpCode()));
                }
            }
        };
        playerStartedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String message = intent.getStringExtra("message");
                    // A start broadcast from a player with a different id closes this activity
                    // with result 0. A matching id, a missing extra or a null intent is ignored.
                    if (message != null && !message.equals(PlayerController.getPlayerId(PlayerController.this))) {
                        PlayerController.getLogger().debug("other player started, stopping...");
                        PlayerController.onResumeStream(PlayerController.this);
                        PlayerController.this.setResult(0);
                        PlayerController.this.finish();
                    }
                }
            }
        };
    }
}
