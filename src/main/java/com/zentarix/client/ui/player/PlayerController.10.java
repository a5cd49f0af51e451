package com.zentarix.client.ui.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.a0_2;
import androidx.lifecycle.i_2;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.ui.FileAcceptor;
import com.zentarix.client.widget.MenuBottomSheetDialog;
import com.zentarix.client.widget.SnapshotIndicator;
import com.zentarix.client.widget.archivespeedspinner.SpeedListener;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.utility.DisplayUtils;
import com.zentarix.client.utility.kt.CameraExtensions;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.VideoUrl;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;

import archive.ArchiveLoader;
import network.state.ConnectivityReceiver;
import locator.ServiceLocator;
import logging.Logger;
import model.CameraState;
import model.ServerCameraPair;
import playback.PlaybackState;
import player.PlayerMode;
import player.PlayerRangeConfirmScenario;
import playercontrol.PlayerStateListener;
import playercontrol.PlayerTouchListener;
import videoplayer.MediaPlayer2;
import videoplayer.PlaybackController;
import videoplayer.VideoLayout;
import app.weblinks.WebLinkBuilder;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerController extends ToolbarActivity implements SpeedListener, FileAcceptor, VideoLayout.VideoLayoutListener, VideoLayout.VideoLayoutSizeListener, MediaPlayer2.PlayerEventListener, MediaPlayer2.PlayerOptionListener, PlaybackController.PlaybackListener, i_2, PlayerStateListener, ArchiveExportRangeFragment.RangeListener {
    /**
     * Resolved once, when the class is initialised, so the locator must already hold a Logger by
     * then.
     */
    private final static Logger LOG = (Logger) ServiceLocator.get(Logger.class);
    private int retryCount;
    private ViewGroup controlContainer;
    private View overlayView;
    private ViewGroup contentContainer;
    private PlaybackState archiveSource;
    private ViewGroup bottomBar;
    private RelativeLayout controlsLayout;
    protected int playerState;
    private VlcVideoLayout vlcLayout;
    private ViewGroup lockLayout;
    private RelativeLayout playerLayout;
    private VideoLayout playerCore;
    private boolean hasStarted;
    private RelativeLayout fullscreenLayout;
    private String cameraId;
    private TextView timeText;
    private ViewGroup overlayContainer;
    private TextView infoText;
    private int errorCode;
    private TextView positionText;
    private PtzLayout ptzLayout;
    private MenuBottomSheetDialog mQualityDialog;
    private Button modeButton;
    private Button eventsButton;
    private String sessionId;
    private Button menuButton;
    private ViewGroup headerLayout;
    private int maxQuality;
    private Button exportButton;
    private RelativeLayout errorLayout;
    private ArchiveLoader archiveLoader;
    private PlayerTouchListener touchListener;
    private Button liveButton;
    StopPlayerTask loadTask;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    private Timeline timeline;
    Animation zoomInAnimation;
    private boolean controlsVisible;
    Animation zoomOutAnimation;
    private boolean controlsHidden;
    private boolean fullscreen;
    private boolean isHidden;
    private String cameraName;
    /**
     * Created by the field initializer during construction, before any lifecycle callback, using
     * this activity as the argument.
     */
    private final ZentarixNetworkSdk networkSdk = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this);
    private final int animationDuration;
    private PlayerMode playbackMode;
    private Server server;
    private Camera camera;
    private final Object lock;
    /**
     * buffering, cameraOnline, cameraPaid and stopRequested are volatile because they are read
     * from background callbacks as well as the UI thread.
     */
    private volatile boolean buffering;
    private volatile boolean cameraOnline;
    private boolean running;
    private volatile boolean cameraPaid;
    private long archiveTime;
    private Long cachedEnd;
    private ServerCameraPair<Long, Long> timeRange;
    private boolean archiveSeekPending;
    private SnapshotIndicator snapshotIndicator;
    private int pendingState;
    private boolean buffered;
    private boolean alertsMuted;
    private long bufferStartMs;
    private long bufferEndMs;
    private boolean dragging;
    private boolean fullscreenTransition;
    private boolean archiveRetry;
    private boolean archiveLoaded;
    private boolean readOnly;
    private boolean prevLockState;
    private Handler controlsHandler;
    protected boolean canPause;
    private View.OnClickListener clickListener;
    private Handler stateHandler;
    private long lastSeekTime;
    private long lastPosition;
    private long lastPosUpdate;
    private AtomicInteger activeRequests;
    private AtomicInteger pendingOperations;
    private long startTimestamp;
    private long stopTimestamp;
    private Handler progressHandler;
    private Runnable hideControlsTask;
    private boolean isHandling;
    private boolean errorShown;
    private volatile boolean stopRequested;
    protected boolean archiveRequested;
    private int initialOffset;
    private int frameCount;
    private Handler uiHandler;
    private boolean muted;
    private boolean reconnecting;
    private boolean playbackStarted;
    private int lastTouch;
    private CallStatusListener<List<Server>> rosterCallback;
    private final BroadcastReceiver networkReceiver;

    /**
     * These static accessors give the inner tasks and the package direct access to private fields
     * and methods; they read and write without synchronization, except where a caller takes the
     * player lock itself.
     */
    static Object getPlayerLock(PlayerController controller) {
        return controller.lock;
    }

    static Timeline getTimeline(PlayerController controller) {
        return controller.timeline;
    }

    static void loadStream(PlayerController controller, String url) {
        controller.playStreamUrl(url);
    }

    static boolean isBuffering(PlayerController controller) {
        return controller.buffering;
    }

    static TextView getPositionText(PlayerController controller) {
        return controller.positionText;
    }

    static void callUpdateControls(PlayerController controller) {
        controller.updateControls();
    }

    static boolean isCameraOnline(PlayerController controller) {
        return controller.cameraOnline;
    }

    static TextView getTimeText(PlayerController controller) {
        return controller.timeText;
    }

    static void callUpdateTimeline(PlayerController controller) {
        controller.updateTimeline();
    }

    static boolean isArchiveLoaded(PlayerController controller) {
        return controller.archiveLoaded;
    }

    static int getRetryCount(PlayerController controller) {
        return controller.retryCount;
    }

    static void callRefreshState(PlayerController controller, boolean flag, boolean reset) {
        controller.refreshState(flag, reset);
    }

    static AtomicInteger getPendingOperations(PlayerController controller) {
        return controller.pendingOperations;
    }

    static boolean isErrorShown(PlayerController controller) {
        return controller.errorShown;
    }

    static void callHideControls(PlayerController controller) {
        controller.hideControls();
    }

    static AtomicInteger getActiveRequests(PlayerController controller) {
        return controller.activeRequests;
    }

    static VideoLayout getPlayerCore(PlayerController controller) {
        return controller.playerCore;
    }

    static void callShowControls(PlayerController controller) {
        controller.showControls();
    }

    static long getArchiveTime(PlayerController controller) {
        return controller.archiveTime;
    }

    static VlcVideoLayout getVlcLayout(PlayerController controller) {
        return controller.vlcLayout;
    }

    static void callUpdateLayout(PlayerController controller) {
        controller.updateLayout();
    }

    private CameraState getCameraState() {
        return getCameraStateValue().getState();
    }

    static long getLastPosition(PlayerController controller) {
        return controller.lastPosition;
    }

    static PlayerTouchListener getTouchListener(PlayerController controller) {
        return controller.touchListener;
    }

    static void callUpdateButtons(PlayerController controller) {
        controller.updateButtons();
    }

    private void setLandscape(boolean landscape) {
        // Landscape is expressed as not-portrait, so passing false locks the screen to portrait.
        DisplayUtils.Orientation.setPortrait(this, !landscape);
    }

    static Handler getUiHandler(PlayerController controller) {
        return controller.uiHandler;
    }

    static ViewGroup getControlContainer(PlayerController controller) {
        return controller.controlContainer;
    }

    static void callStartPlayback(PlayerController controller) {
        controller.startPlayback();
    }

    private void setErrorLayoutVisible(boolean visible) {
        // The layout is hidden whatever the argument is.
        errorLayout.setVisibility(View.GONE);
    }

    static boolean isCameraPaid(PlayerController controller) {
        return controller.cameraPaid;
    }

    static ServerCameraPair getTimeRange(PlayerController controller) {
        return controller.timeRange;
    }

    static void requestStream(PlayerController controller, CallStatusListener listener) {
        controller.fetchVideoUrl(listener);
    }

    private void postQualitySelection(List list, DialogInterface dialog, int which) {
        PlayerController controller = this;
        // The selection is applied 150 ms later on uiHandler rather than inside the dialog
        // callback; the dialog, list and index are captured as they were at the click.
        uiHandler.postDelayed(() -> controller.applyQualitySelection(dialog, list, which), 150L);
    }

    static boolean isBuffered(PlayerController controller) {
        return controller.buffered;
    }

    static Long getCachedEnd(PlayerController controller) {
        return controller.cachedEnd;
    }

    static void onTimelineTick(PlayerController controller) {
        controller.updateTimelinePosition();
    }

    private void bindSnapshotIndicator() {
        snapshotIndicator.bind(this, this);
    }

    static boolean isArchiveSeekPending(PlayerController controller) {
        return controller.archiveSeekPending;
    }

    static void setStreamUrl(PlayerController controller, String sessionId) {
        controller.sessionId = sessionId;
    }

    static void seekToTime(PlayerController controller, long time) {
        controller.seekTo(time);
    }

    private void onStateButtonClick(View view) {
        // Only posts message 10; the work happens in stateHandler, not in the click.
        stateHandler.sendEmptyMessage(10);
    }

    static boolean isArchiveStarting(PlayerController controller) {
        return controller.readOnly;
    }

    static void setPrevLockState(PlayerController controller, boolean value) {
        controller.prevLockState = value;
    }

    static void callUpdateArchive(PlayerController controller) {
        controller.updateArchive();
    }

    private void updateExportButton() {
        // The button is removed from layout, not just hidden, when export is not allowed.
        exportButton.setVisibility(canExport() ? View.VISIBLE : View.GONE);
    }

    static ZentarixNetworkSdk getNetworkSdk(PlayerController controller) {
        return controller.networkSdk;
    }

    static void setBuffering(PlayerController controller, boolean buffering) {
        controller.buffering = buffering;
    }

    static void callPlayRange(PlayerController controller, TimeRange range) {
        controller.playRange(range);
    }

    private static float getSpeedMultiplier(int value) {
        // Values above 3 are capped at 3.2; 0 to 3 pass through unchanged, for example 2 gives 2.0
        // and 5 gives 3.2. Negative values are not clamped.
        return value > 3 ? 3.2F : value;
    }

    static boolean isReconnecting(PlayerController controller) {
        return controller.reconnecting;
    }

    static void setArchiveLoaded(PlayerController controller, boolean value) {
        controller.archiveLoaded = value;
    }

    static void callSetLocked(PlayerController controller, boolean locked) {
        controller.setLocked(locked);
    }

    static String getCameraId(PlayerController controller) {
        return controller.cameraId;
    }

    static void setLastPosition(PlayerController controller, long value) {
        controller.lastPosition = value;
    }

    static void callSetControlsEnabled(PlayerController controller, boolean enabled) {
        controller.setControlsEnabled(enabled);
    }

    private void setLiveButtonVisibility(int visibility) {
        // When canGoLive() is false the button is hidden whatever visibility is passed in.
        liveButton.setVisibility(!canGoLive() ? View.GONE : visibility);
    }

    static long getLastPosUpdate(PlayerController controller) {
        return controller.lastPosUpdate;
    }

    static void setHasStarted(PlayerController controller, boolean value) {
        controller.hasStarted = value;
    }

    static void callSetErrorLayoutVisible(PlayerController controller, boolean visible) {
        controller.setErrorLayoutVisible(visible);
    }

    static ViewGroup getOverlayContainer(PlayerController controller) {
        return controller.overlayContainer;
    }

    static void setLastPosUpdate(PlayerController controller, long value) {
        controller.lastPosUpdate = value;
    }

    static void callSetPlayArchive(PlayerController controller, boolean playArchive) {
        controller.setPlayArchive(playArchive);
    }

    static RelativeLayout getFullscreenLayout(PlayerController controller) {
        return controller.fullscreenLayout;
    }

    static void setStopTimestamp(PlayerController controller, long stopTimestamp) {
        controller.stopTimestamp = stopTimestamp;
    }

    static void callSetPaused(PlayerController controller, boolean isPaused) {
        controller.setPaused(isPaused);
    }

    public static int getInSampleSize(Context context, int cameraWidth, int cameraHeight) {
        int sampleSize = 2;
        return sampleSize;
    }

    private void findFullscreenBar() {
        this.errorLayout = (RelativeLayout) findViewById(ViewIds.errorLayout);
    }

    static ViewGroup getLockLayout(PlayerController controller) {
        return controller.lockLayout;
    }

    static void setStartTimestamp(PlayerController controller, long startTimestamp) {
        controller.startTimestamp = startTimestamp;
    }

    static void callSetArchiveEnabled(PlayerController controller, boolean enabled, boolean showNoRecords) {
        controller.setArchiveEnabled(enabled, showNoRecords);
    }

    static RelativeLayout getPlayerLayout(PlayerController controller) {
        return controller.playerLayout;
    }

    static void setHandling(PlayerController controller, boolean isHandling) {
        controller.isHandling = isHandling;
    }

    static void callSetViewActive(PlayerController controller, View view, boolean value) {
        controller.setViewActive(view, value);
    }

    static RelativeLayout getControlsLayout(PlayerController controller) {
        return controller.controlsLayout;
    }

    static void setRunning(PlayerController controller, boolean running) {
        controller.running = running;
    }

    static void setPlayerPaused(PlayerController controller, boolean enabled) {
        controller.setPlayerEnabled(enabled);
    }

    private boolean hasPendingStop() {
        // True while a message with what = 1 is queued on uiHandler.
        return uiHandler.hasMessages(1);
    }

    static ViewGroup getBottomBar(PlayerController controller) {
        return controller.bottomBar;
    }

    static void setLastSeekTime(PlayerController controller, long value) {
        controller.lastSeekTime = value;
    }

    static void callSetFullscreen(PlayerController controller, boolean value) {
        controller.setFullscreen(value);
    }

    static PlayerMode getPlaybackMode(PlayerController controller) {
        return controller.playbackMode;
    }

    static void setArchiveSource(PlayerController controller, PlaybackState state) {
        controller.archiveSource = state;
    }

    static void callShowTimeline(PlayerController controller, boolean show, boolean force) {
        controller.showTimeline(show, force);
    }

    public Camera getCamera3() {
        return this.camera;
    }

    public void stopPtz() {
        this.ptzLayout.showProgress();
    }

    public Server getServer3() {
        return this.server;
    }

    public void startPtz() {
        this.ptzLayout.scheduleHideProgress();
    }

    @Override
    public void O(a0_2 owner) {
        androidx.lifecycle.h_2.b(this, owner);
    }

    @Override
    protected boolean requiresLogin() {
        // Login is required exactly when the player is not read-only.
        return !readOnly;
    }

    public boolean canArchive() {
        // readOnly denies archive access even to owners; otherwise ownership or the ARCHIVE
        // permission is enough. server and camera must already be set.
        return !readOnly && (server.isOwner() || CameraExtensions.hasPermission(camera, CameraPermissionTypes.ARCHIVE));
    }

    @Override
    public void onVideoStopped() {
        getCameraStateValue().stopPlayer();
    }

    @Override
    public void onExportRequested(long startTime, long endTime) {
        PlayerRangeConfirmScenario.onRangeConfirmed(this, createBaseCameraContext().getCameraId(), startTime, endTime);
    }

    public boolean isLiveMode() {
        return this.playbackMode == PlayerMode.MODE_LIVE;
    }

    @Override
    public void a(a0_2 owner) {
        androidx.lifecycle.h_2.d(this, owner);
    }

    public boolean isStreamingLive() {
        // Live mode alone is not enough; playerState must also be 7 or 1.
        return this.playbackMode == PlayerMode.MODE_LIVE && (this.playerState == 7 || this.playerState == 1);
    }

    @Override
    public void b(a0_2 owner) {
        androidx.lifecycle.h_2.a(this, owner);
    }

    @Override
    public void onVideoStarted() {
        getCameraStateValue().startPlayer();
    }

    @Override
    public void onVideoPaused() {
        getCameraStateValue().pausePlayer();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void r(a0_2 owner) {
        androidx.lifecycle.h_2.c(this, owner);
    }

    public void sendCommand(String strCommand) {
        this.getCameraStateValue().dispatchCommand(strCommand);
    }

    public void showToast() {
        // LENGTH_LONG keeps the message up for the longer standard toast duration.
        Toast.makeText(this, ResourceIds.toastMessage, Toast.LENGTH_LONG).show();
    }

    private class FeatureSelectionListener implements FeatureButtonAdapter.FeatureClickListener {
        @Override
        public void onFeatureClick(FeatureButtonAdapter.ButtonFeature feature) {
            // Only Events, Snapshot, PTT and PTZ do anything; other features are ignored.
            switch (feature) {
                case Events:
                    onArchivePlaying(PlayerController.this);
                    break;

                case Snapshot:
                    openSnapshotFeature(PlayerController.this);
                    break;

                case PTT:
                    startPushToTalk(PlayerController.this);
                    break;

                case PTZ:
                    togglePtz(PlayerController.this);
                    break;

                default:
                    break;
            }
        }
    }

    static class TimeRange {
        public Long startTime = -1L;
        public Long duration;

        /**
         * The -1 default for startTime is always replaced here, even with null.
         */
        TimeRange(Long startTime, Long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }

        /**
         * Both boxed fields must be non-null or unboxing throws NullPointerException; start 1000
         * with duration 500 gives 1500.
         */
        public long getEndTime() {
            return startTime + duration;
        }
    }

    /**
     * Stops the player off the UI thread, then finishes a release or a reload on the UI thread in
     * onPostExecute.
     */
    private class StopPlayerTask extends AsyncTask<Integer, Void, Void> {
        private static final int OPERATION_MEDIA_RELEASE = 1;
        private static final int OPERATION_MEDIA_LOAD = 2;
        private int operation;

        public StopPlayerTask() {
            operation = -1;
        }

        /**
         * The operation code is stored here and read again in onPostExecute; until then it stays
         * -1, and a code other than 1 or 2 only stops the player and clears loadTask.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            operation = params[0];
            // Message 8 goes out before stop() with arg1 = 1 for a release and 0 for anything
            // else, so the handler learns the kind of stop before the player is touched.
            int transition = OPERATION_MEDIA_RELEASE == operation ? 1 : 0;
            Message msg = getSeekHandler(PlayerController.this).obtainMessage(8, transition, 0);
            getSeekHandler(PlayerController.this).sendMessage(msg);
            getLogger8().log("VideoLayout-- - Stop player async - stop()");
            MediaPlayer2 player = getPlayer(PlayerController.this);
            if (player != null) {
                getLogger8().log("player stopping - operation");
                // Exceptions from stop() are logged and swallowed so onPostExecute still runs and
                // the release or load step is not skipped.
                try {
                    getLogger8().log("BACKPRS_HUNT done! StopPlayerAsync - progress - stop started");
                    player.stop();
                    getLogger8().log("BACKPRS_HUNT done! StopPlayerAsync - progress - stop done");
                } catch (Exception e) {
                    getLogger8().error(e);
                }
                getLogger8().log("player stopped - operation");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            switch (operation) {
                // The release path logs and continues if unsetting the player fails, so
                // setResult(RESULT_OK) and onPlaybackReady always run after a release.
                case OPERATION_MEDIA_RELEASE: {
                    try {
                        getLogger8().log("OPERATION_MEDIA_RELEASE");
                        setPlayerPaused(PlayerController.this, false);
                        getLogger8().log("BACKPRS_HUNT done! StopPlayerAsync - player unset");
                    } catch (Exception e) {
                        getLogger8().log("BACKPRS_HUNT done! StopPlayerAsync - player unset error: " + e.getLocalizedMessage());
                        getLogger8().error(e);
                    }
                    PlayerController.this.setResult(RESULT_OK);
                    getLogger8().log("BACKPRS_HUNT done! go back - StopPlayerAsync");
                    onPlaybackReady(PlayerController.this);
                    break;
                }
                case OPERATION_MEDIA_LOAD: {
                    getLogger8().log("OPERATION_MEDIA_LOAD");
                    // In archive mode nothing is loaded unless an archive was requested; the break
                    // still reaches the loadTask cleanup below.
                    if (getPlaybackMode(PlayerController.this) == PlayerMode.MODE_ARCHIVE && !archiveRequested) {
                        getLogger8().log("archive-update archive mode & no archive avaliable");
                        break;
                    }
                    // The seek target is chosen by mode: live uses the current wall-clock time,
                    // otherwise the stored archiveTime. The seek is skipped entirely when the
                    // isArchiveStarting accessor returns true.
                    if (!isArchiveStarting(PlayerController.this)) {
                        seekToTime(PlayerController.this, PlayerMode.MODE_LIVE == getPlaybackMode(PlayerController.this) ?
                                System.currentTimeMillis() :
                                getArchiveTime(PlayerController.this));
                    }
                    if (getPlayerCore(PlayerController.this) != null) {
                        getPlayerCore(PlayerController.this).reset();
                        getPlayerCore(PlayerController.this).refresh();
                    }
                    getLoadingView(PlayerController.this).setOnTouchListener(getTouchListener(PlayerController.this));
                    getLogger8().log("Current quality level: " + getPendingOperations(PlayerController.this).get());
                    try {
                        setStreamUrl(PlayerController.this, WebLinkBuilder.getSessionId(getNetworkSdk(PlayerController.this)));
                        if (ConnectivityReceiver.isConnected()) {
                            setDragging(PlayerController.this, false);
                            if (!isArchiveStarting(PlayerController.this)) {
                                resetArchive(PlayerController.this);
                                int rotation;
                                // The rotation is read under the same lock that getPlayerLock
                                // exposes, so the camera is not swapped mid-read; only a value of
                                // exactly 180 is passed to the player.
                                synchronized (getPlayerLock(PlayerController.this)) {
                                    rotation = getCamera2(PlayerController.this).getRotationAngle();
                                }
                                getLogger8().log("setting video rotation " + rotation);
                                if (rotation == 180) {
                                    getLogger8().log("VideoLayout-- - OPERATION_MEDIA_LOAD - setRotation()");
                                    getPlayer(PlayerController.this).setRotation(rotation);
                                }
                            }
                            getLogger8().log("VideoLayout-- - OPERATION_MEDIA_LOAD - load()");
                            final CallStatusListener<VideoUrl> callback = new CallStatusListener<VideoUrl>() {
                                @Override
                                public void onChanged(
                                        NetworkCall<VideoUrl> call,
                                        CallStatusListener.CallStatus state,
                                        VideoUrl data,
                                        NetworkError error
                                ) {
                                    // A result that arrives after the player is gone, or when the
                                    // f() state check fails, is dropped without touching the UI.
                                    if (
                                            (getPlayer(PlayerController.this) == null) ||
                                                    !(f().b().isAtLeast(androidx.lifecycle.s_2.c_2.RESUMED))
                                    ) {
                                        return;
                                    }

                                    // Only completed calls act, and only on the UI thread.
                                    // SUCCEEDED loads the URL, FAILED posts error message 5, and
                                    // any other completed status does nothing.
                                    if (state.isCompleted()) {
                                        PlayerController.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // When the started flag is set the ready stream is
                                                // not loaded.
                                                if (getStartedFlag(PlayerController.this).get()) {
                                                    getLogger8().log("stream is ready, but player paused");
                                                    return;
                                                }
                                                if (state == CallStatusListener.CallStatus.SUCCEEDED) {
                                                    loadStream(PlayerController.this, data.getUrl());
                                                } else if (state == CallStatusListener.CallStatus.FAILED) {
                                                    getLogger8().error("FLV URL ERROR: " + String.valueOf(error));
                                                    // Message 5 carries the error text as its obj; the
                                                    // catch block below sends message 5 with no obj, so
                                                    // the handler must accept a null message object.
                                                    Message message = Message.obtain(getSeekHandler(PlayerController.this), 5, getString(ResourceIds.streamUrlError));
                                                    getSeekHandler(PlayerController.this).sendMessage(message);
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            requestStream(PlayerController.this, callback);
                        } else {
                            getLogger8().log("STATE_PLAYER_ERR2");
                            Message message = Message.obtain(getSeekHandler(PlayerController.this), 5, getString(ResourceIds.noConnectionError));
                            getSeekHandler(PlayerController.this).sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getLogger8().log(e.getLocalizedMessage());
                        getLogger8().log("STATE_PLAYER_ERR3: " + e);
                        getSeekHandler(PlayerController.this).sendEmptyMessage(5);
                    }
                    break;
                }
            }
            // loadTask is cleared only while it still points at this task, so a newer task started
            // in the meantime stays referenced. This runs for every operation, including the early
            // break for archive mode.
            if (loadTask == this) {
                loadTask = null;
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * The interval field starts as the constructor argument and is then overwritten with the last
     * time read, so each run compares against the previous run's time value.
     */
    private class PositionUpdateTask extends TimerTask {
        private long interval;

        public PositionUpdateTask(long interval) {
            // Zero or negative intervals are refused with IllegalArgumentException.
            if (interval <= 0) {
                throw new IllegalArgumentException();
            }
            this.interval = interval;
        }

        @Override
        public void run() {
            long now = getResourceHelper().currentTime();
            if (interval == now) {
                // position did not change
                pauseIfNeeded(PlayerController.this);
                return;
            }

            interval = now;
            // The timeline tick and the zero-delay seek happen under the state lock together, so
            // no other holder of that lock sees one without the other.
            synchronized (getStateLock(PlayerController.this)) {
                onTimelineTick(PlayerController.this);
                delayedSeek(PlayerController.this, 0);
            }
        }
    }
}
