/*
 * A player screen built on BaseActivity that plays a camera's live or archived video and holds the
 * state that its many listener interfaces share. The screenshot observer logs each screenshot
 * result and reports it to the event tracker. The archive-loading handler turns message codes into
 * loader and info text on screen. When archive loading fails it falls back to the live stream.
 * When archive loading succeeds it picks the clip to play from the timeline. Flags such as
 * playArchive, archivePosition, cameraOnline and isNetworkOk tie these paths together, and the PTZ
 * listener toggles the pan-tilt panel.
 */
package com.zentarix.client.ui;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.u;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getoco.cloudclient.R;
import com.zentarix.client.analytics.AnalyticsService;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.bootstrap.BootstrapState;
import com.zentarix.client.ui.custom.IconButton;
import com.zentarix.client.ui.player.PlaybackMode;
import com.zentarix.client.ui.player.PtzLayout;
import com.zentarix.client.utility.kt.screenshotobserver.ScreenshotObserver;
import com.zentarix.client.utility.result.Result;
import com.zentarix.client.widget.QualityDialog;
import com.zentarix.client.widget.SnapshotHelper;
import com.zentarix.client.widget.controls.ArchiveSpeedSelector;
import com.zentarix.client.widget.controls.PlayerControlsListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.player.webrtc.WebRtcModule;
import com.zentarix.sdk.player.webrtc.WebrtcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;
import com.zentarix.sdk.ui.timeline.model.TimelineItem;
import com.zentarix.sdk.ui.timeline.session.PlaybackSession;
import locator.ServiceLocator;
import app.analytics.AnalyticsTracker;
import playback.base.core.events.PlayerEventListener;
import playback.base.core.events.PlayerEventSource;
import playback.base.core.video.ArchiveRequest;
import playback.base.core.video.MediaPlayer;
import playback.base.core.video.SurfaceCallbacks;
import support.core.util.ValuePair;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.Pair;

/**
 * The activity registers itself as the callback target for the video renderer, the media player,
 * archive requests, player events and export-range selection, so all of these share the fields
 * below.
 */
public class PlayerController extends BaseActivity implements PlayerControlsListener,
        PlayerCallbacks,
        SurfaceCallbacks.VideoRendererListener,
        SurfaceCallbacks.VideoRendererCallback,
        MediaPlayer.VideoPlayerListener,
        MediaPlayer.VideoPlayerCallback,
        ArchiveRequest.ArchiveRequestListener,
        u, PlayerEventListener,
        ArchiveExportRangeFragment.ExportRangeListener {

    /**
     * A span on the timeline that the archive-loading handler uses as the clip to play; start and
     * end share the unit of the timeline item dates they are built from.
     */
    static class TimeSpan {
        public Long start = -1L;
        public Long duration = -1L;
        TimeSpan(Long start, Long duration) {
            this.start = start;
            this.duration = duration;
        }

        /**
         * Adds duration to start, e.g. start 1000 and duration 500 give 1500; both boxed fields
         * must be non-null here, since unboxing null throws NullPointerException.
         */
        public long end() {
            return start + duration;
        }
    }

    private static Handler   sHandler;
    /**
     * Resolved once when the class loads and shared by every instance; all log lines in this class
     * go through it.
     */
    private static final AnalyticsTracker LOG = ServiceLocator.get(AnalyticsTracker.class);
    /**
     * 300000 ms is five minutes.
     */
    private static final long ARCHIVE_WINDOW_MS = 300000L;

    private boolean       controlsVisible;
    private LinearLayout controlsLayout;
    protected int         playerState;
    private String        cameraName;
    private Button chooseDayButton;
    private TextView lockMessageView;
    private TextView errorText;
    private TextView titleText;
    private LinearLayout alertsButton;
    private LinearLayout scrollContainer;
    private IconButton archiveButton;
    private LinearLayout bottomPanelStripe;
    private int videoWidth;
    private TextView timeLabel;
    private LinearLayout archiveBar;
    private int videoHeight;
    private View controlsOverlay;
    private View archiveBarView;
    private boolean pendingRestart;
    private int surfaceWidth;
    private TextView statusText;
    private View bottomBarView;
    private int surfaceHeight;
    private TextView cameraInfoText;
    private RelativeLayout archiveControlsLayout;
    private TextView archiveLabel;
    private TextView ptzButtonText;
    private String cameraId;
    private boolean muted;
    private Button configureNowButton;
    private boolean fullscreen;
    private ArchiveRequest archiveRequest;
    private LinearLayout bottomControls;
    /**
     * Set through setPendingClip by archive-loading message 2, either to the timeline item around
     * archivePosition, to a span ending now, or back to null.
     */
    TimeSpan pendingClip;
    private ImageButton muteButton;
    private PtzLayout ptzLayout;
    private ImageButton backButton;
    private QualityDialog qualityDialog;
    private PlayerEventSource playerEvents;
    private ImageButton pauseButton;
    private TextView cameraStatusText;
    private MaterialDialog dialog;
    private ImageButton playButton;
    private ImageButton ownerActionButton;
    private ImageButton fullscreenButton;
    private ConstraintLayout infoLayout;
    private ImageButton exportButton;
    private RelativeLayout videoButtonsLayout;
    private int screenOrientation;
    private Timeline timeline;
    private ViewGroup modeContainer;
    BackgroundTask backgroundTask;
    private PlaybackSession playbackSession;
    private TextView loadingText;
    Animation fadeInAnimation;
    private View archiveCompleteOverlay;
    private View backgroundView;
    Animation fadeOutAnimation;
    private View bottomAnchor;
    Animation slideInAnimation;
    private ViewGroup landscapeContainer;
    Animation slideOutAnimation;
    private TextView dateText;
    Animation slideUpAnimation;
    private List<ValuePair<Integer, String>> qualityOptions;
    private TextView speedText;
    Animation slideDownAnimation;
    private ImageButton snapshotButton;
    private boolean ptzAvailable;
    private String selectedQualityName;
    private ImageButton soundButton;
    private boolean soundAvailable;
    private int selectedQualityIndex;
    private ImageButton ptzButton;
    private boolean archiveAvailable;
    private ImageButton settingsButton;
    private boolean exportAvailable;
    private View topPanel;
    private ImageView previewImage;
    private View bottomPanel;
    private RelativeLayout lockLayout;
    private Timer refreshTimer;
    private ViewGroup videoContainer;
    private ArchiveSpeedSelector speedController;
    private View leftNavView;
    private ViewGroup overlayContainer;
    private boolean timerRunning;
    private View borderView;
    private ProgressBar progressBar;
    private ViewGroup pttContainer;
    private RelativeLayout overlayLayout;
    private ViewGroup loadingContainer;
    private RelativeLayout backgroundLayout;
    private ViewGroup archiveExportFrame;
    private LinearLayout archiveControls;
    private View archiveWrapper;
    private LinearLayout archiveInfoLayout;
    private FrameLayout controlsFrame;
    private FrameLayout surfaceFrame;
    private View fullscreenView;
    private LinearLayout bottomPanelLayout;
    private PlayerTouchHelper touchHelper;
    private SurfaceView surfaceView;
    private RelativeLayout minimizeLayout;
    private WebrtcVideoLayout webrtcLayout;
    private LinearLayout timelineLayout;
    private VlcVideoLayout vlcLayout;
    private int timelineHeight;
    private MediaPlayer mediaPlayer;
    private View bottomBarFrame;
    private BootstrapState bootstrapState;
    private SurfaceCallbacks surfaceCallbacks;
    private RelativeLayout archiveLayout;
    private ScreenshotObserver screenshotObserver;
    /**
     * Volatile so that a write made on a renderer or player callback thread is seen by other
     * threads without locking; the other volatile flags below follow the same rule.
     */
    private volatile boolean surfaceReady;
    /**
     * Resolved during field initialisation with this instance, before any lifecycle method has
     * run.
     */
    private final ZentarixNetworkSdk networkSdk = ApiHolder.get(this);
    /**
     * Lazy, so the WebRTC module is only created on first access rather than when the activity is
     * built.
     */
    private final Lazy<WebRtcModule> webRtcModule = ServiceLocator.getLazy(WebRtcModule.class);
    private Lazy<AnalyticsService> analyticsLazy = ServiceLocator.getLazy(AnalyticsService.class);
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);
    /**
     * Receives screenshot results; a successful result is reported only when it carries a path and
     * the app is in the foreground, while a failure is always reported.
     */
    private Observer<Result<String, Exception>> screenshotResultObserver = new Observer<Result<String, Exception>>() {
        @Override
        public void onChanged(Result<String, Exception> result) {
            if (result instanceof Result.Success) {
                // The raw Success value is cast to String, so the observer relies on the result's
                // value type being a path string.
                String path = (String) ((Result.Success) result).getValue();
                LOG.log("PlayerReceived - ScreenshotObserver: " + path + ", app in fg: " + isInForeground);
                if (path != null && isInForeground) {
                    getEventTracker().trackScreenshot("native");
                }
            } else {
                // Any result that is not Success is cast to Failure; a third result subtype would
                // throw ClassCastException here.
                Exception error = (Exception) ((Result.Failure) result).getError();
                LOG.log("PlayerReceived - ScreenshotObserver Error: " + error + ", app in fg: " + isInForeground);
                // The tracked label is "Error." plus the exception's simple class name, e.g. an
                // IOException gives "Error.IOException".
                getEventTracker().trackScreenshot("Error." + error.getClass().getSimpleName());
            }
        }
    };
    /**
     * Playback starts in live mode; archive-loading message 1 switches back to it after a failed
     * archive load.
     */
    private PlaybackMode playMode = PlaybackMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    private final Object cameraLock = new Object();
    private String streamUrl = "";
    private Integer retryCount = 0;
    private boolean firstStart = true;
    private volatile boolean cameraOnline = true;
    private volatile boolean isNetworkOk = true;
    private volatile boolean isActive = true;
    private boolean restoredState = false;
    private boolean liveRequested = false;
    private boolean playArchive = false;
    private long archiveStart = 0L;
    private AtomicBoolean streamRequested = new AtomicBoolean(false);
    private volatile boolean stopped = false;
    private long archiveEnd = 0L;
    private long archivePosition = 0L;
    private Long seekTarget = null;
    private Pair<Long, Long> exportRange = null;
    private Boolean audioEnabled = null;
    private boolean ptzVisible = false;
    private SnapshotHelper snapshotHelper = null;
    private boolean archiveLoaded = false;
    private boolean archiveLoading = false;
    private long lastTouchTime = 0L;
    private long lastUpdateTime = 0L;
    private boolean seeking = false;
    private boolean dragging = false;
    private boolean autoHideControls = true;
    private long lastFrameTime = 0L;
    private final Object timerLock = new Object();
    private final Object playerLock = new Object();
    private long playStartTime = 0L;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * object, so its messages run on that thread.
     */
    private Handler controlsHandler = new Handler();
    private boolean resumed = false;
    private boolean showTimeline = true;
    private AtomicBoolean reconnecting = new AtomicBoolean(false);
    private boolean exportInProgress = false;
    private boolean speedChanged = false;

    // Messages: 0 - loading, 1 - loading failed, 2 - loaded, 3 - loading finished, check position
    private Handler archiveLoadingHandler = new Handler() {

        // Counts loading messages since the last reset; message 0 increments it and messages 1, 2
        // and 3 set it back to 0, so the attempt number restarts with each new load.
        private int position = 0;

        @Override
        public void handleMessage(Message msg) {
            // The views are looked up again on every message, so the content view holding these
            // ids must already be set before any message arrives.
            LinearLayout loadingFrame = (LinearLayout)findViewById(R.id.loutArchLoader);
            TextView infoText = (TextView)findViewById(R.id.txtArchRecordsMsg);
            TextView label = (TextView)findViewById(R.id.txtArchLoadingMsg);

            switch (msg.what) {
                case 0:
                    loadingFrame.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.GONE);

                    // A positive arg1 shows the updating text; otherwise the first message shows
                    // the plain loading text and later ones show position+1, e.g. after two
                    // earlier messages the text names attempt 3.
                    if (msg.arg1 > 0) {
                        label.setText(getString(R.string.vPlayer_txtArchiveUpdating));
                    } else if (position == 0) {
                        label.setText(getString(R.string.msgArchiveLoading));
                    } else {
                        label.setText(String.format(getString(R.string.msgArchiveLoadingAttempt), position+1));
                    }

                    // Incremented for update messages too, so an update also raises the attempt
                    // number that the next plain loading message shows.
                    position++;
                    break;
                case 1:
                    // Controls are re-enabled with the same arguments as on success (message 2);
                    // message 3 is the only case that passes true as the second argument.
                    setArchiveControlsEnabled(true, false);
                    loadingFrame.setVisibility(View.GONE);

                    String message = (String)msg.obj;
                    // A failure sent without a text object falls back to the generic archive
                    // message.
                    if (null == message)
                        message = getString(R.string.msgArchiveOther);

                    infoText.setText(message);
                    infoText.setVisibility(View.VISIBLE);

                    // Only a pending archive playback is cancelled; it goes live when both camera
                    // and network are reported up, otherwise stateHandler gets message 6.
                    if (playArchive) {
                        setPlayArchive(false);
                        if (cameraOnline && isNetworkOk) {
                            setPlayerMode(PlaybackMode.MODE_LIVE);
                            LOG.log("doRequestVideoStream 14");
                            requestVideoStream();
                        } else {
                            stateHandler.sendEmptyMessage(6);
                        }
                    }
                    position = 0;
                    break;
                case 2:
                    setArchiveControlsEnabled(true, false);
                    loadingFrame.setVisibility(View.GONE);
                    infoText.setVisibility(View.GONE);

                    if (playArchive) {
                        // Find current position in timeline and set clip to play selectively
                        int currentIndex = timeline.findItemIndex(archivePosition);
                        if (currentIndex != -1) {
                            TimelineItem item = timeline.getItemAt(currentIndex);
                            long newClipStart = item.getDate().getTime();
                            // The boxed pendingClip.start is unboxed for a numeric compare; e.g. a
                            // pending start of 1000 against an item start of 2000 clears the clip,
                            // while no pending clip or a matching start of 2000 sets the item's
                            // span.
                            boolean nextClip = pendingClip != null && pendingClip.start != newClipStart;
                            setPendingClip(nextClip ? null : new TimeSpan(newClipStart, item.getDuration()));
                        } else if (isRecentTimestamp(archivePosition)) {
                            setPendingClip(new TimeSpan(archivePosition, System.currentTimeMillis() - archivePosition));
                        }

                        // Cleared after the clip is chosen, so a later message 2 or 3 does not
                        // choose a clip again for the same request.
                        setPlayArchive(false);
                    }
                    position = 0;
                    break;
                case 3:
                    // A recent position during archive playback is handed on to message 2;
                    // sendEmptyMessage queues it, so it runs after this call returns rather than
                    // inline.
                    if (playArchive && isRecentTimestamp(archivePosition)) {
                        archiveLoadingHandler.sendEmptyMessage(2);
                    } else {
                        setArchiveControlsEnabled(true, true);
                    }

                    position = 0;
                    break;
            }
        }
    };
    protected boolean paused = false;
    protected boolean visible = true;
    protected boolean canPlay = true;
    /**
     * Read by the screenshot observer to decide whether a successful screenshot is reported.
     */
    private boolean isInForeground = false;
    // Toggles the PTZ panel
    private View.OnClickListener ptzClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ptzLayout.getVisibility() == View.VISIBLE) {
                hidePtzLayout();
            } else {
                getEventTracker().trackPtzOpened();
                showPtzLayout();
            }
        }
    };

}
