/*
 * Runs the full-screen camera player: it reads the launching intent or embedded bootstrap data,
 * builds the views and a MediaPlayer, and then reacts to renderer, player, archive and touch
 * callbacks. Live or archive playback is chosen through playMode, and most UI changes after setup
 * are driven by numbered messages posted to stateHandler and messageHandler. The same fields are
 * read by the lifecycle hooks, the configuration handler and the back handler, so their order
 * matters. onCreate must finish setContentView before setupViews and setupPlayer run, and
 * onDestroy releases the session, receivers, the archive task, the player and every handler queue.
 */
package com.zentarix.client.ui;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.getoco.cloudclient.R;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.auth.AccessTokens;
import com.zentarix.client.bootstrap.BootstrapState;
import com.zentarix.client.model.AppSettings;
import com.zentarix.client.model.AppState;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.ui.events.AllEventsListController;
import com.zentarix.client.ui.player.ArchiveExportLauncher;
import com.zentarix.client.ui.player.PlaybackMode;
import com.zentarix.client.ui.player.PtzLayout;
import com.zentarix.client.ui.player.helper.PlayerScreenHelper;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.utility.permissions.CameraPermissions;
import com.zentarix.client.widget.playback.ArchiveSpeedSelector;
import com.zentarix.client.widget.playback.PlayerControlsListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraFeature;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.PtzFeature;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.ui.timeline.Timeline;
import core.video.base.common.data.DataDump;
import dates.DateFormats;
import core.video.base.events.PlayerEventListener;
import core.video.base.player.ArchiveRequest;
import core.video.base.player.MediaPlayer;
import core.video.base.player.SurfaceCallbacks;
import app.analytics.AnalyticsTracker;
import locator.ServiceLocator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

/**
 * Controls video rendering.
 */
public class PlayerController extends BaseActivity implements PlayerControlsListener, PlayerCallbacks,
        SurfaceCallbacks.VideoRendererListener, SurfaceCallbacks.VideoRendererCallback,
        MediaPlayer.VideoPlayerListener, MediaPlayer.VideoPlayerCallback, ArchiveRequest.ArchiveRequestListener,
        LifecycleObserver, PlayerEventListener, ArchiveExportRangeFragment.ExportRangeListener {
    /**
     * Static, so it is shared by every instance; onCreate assigns it this activity's
     * messageHandler, and the most recently created player replaces any earlier value.
     */
    private static Handler sHandler;
    private static final AnalyticsTracker LOG = ServiceLocator.get(AnalyticsTracker.class);

    /**
     * Obtained when the activity object is constructed; onCreate and the logout observer read the
     * current access token from it.
     */
    private final ZentarixNetworkSdk networkSdk = ApiHolder.get(this);
    /**
     * Set in onCreate to a random number joined with the current time in milliseconds, then passed
     * to broadcastKillDuplicate to tag this player instance.
     */
    private String cameraName;

    /**
     * Current pending calls.
     */
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);

    /**
     * Holds a start timestamp and a duration; both default to -1 but are always overwritten by the
     * only constructor.
     */
    static class TimeSpan {
        public Long start = -1L;
        public Long duration = -1L;

        /**
         * @param start    Start timestamp
         * @param duration Duration
         */
        TimeSpan(Long start, Long duration) {
            this.start = start;
            this.duration = duration;
        }

        /**
         * Get end timestamp
         *
         * @return end timestamp (timestamp + duration)
         */
        public long end() {
            // Both boxed values are unboxed here, so a null start or duration throws
            // NullPointerException; for example start 1000 and duration 500 give 1500.
            return start + duration;
        }
    }

    /**
     * Should the controls be visible or not
     */
    private boolean controlsVisible = false;

    private Timeline timeline;
    private View bottomBarView;

    private boolean backPressed = false;

    private FrameLayout videoFrame;
    private SurfaceCallbacks videoLayout;
    private boolean autoPlayEnabled = false;

    private ViewGroup loadingContainer;
    private View overlayView;
    private View auxiliaryView;
    private View archiveBarView;

    /**
     * Replaced by runReleaseTask and cancelled in onDestroy.
     */
    ArchiveTask archiveTask;

    /**
     * isLiveStateActive treats only the values 7 and 1 as an active live state.
     */
    protected int playerState;

    private String cameraName2;

    private RelativeLayout videoButtonsLayout;
    private RelativeLayout backgroundLayout;
    private ImageButton controlButton;

    private TextView statusText2;
    private TextView archiveLabel;

    private boolean buffering;
    private boolean embedded = false;
    private boolean isLandscapeLocked = false;
    private boolean statusFlag;
    private boolean viewFlag;

    /**
     * Copied from the bootstrap data when the player is embedded; the cached pair keeps the first
     * values read.
     */
    private int startHour;
    private int endHour;
    private int cachedStartHour;
    private int cachedEndHour;
    private int dayIndex;

    private RelativeLayout archiveLayout;

    private PtzLayout ptzLayout;
    private RelativeLayout seekBarLayout;
    private ImageButton backButton;

    private BootstrapState bootstrap;
    private PlayerTouchHelper overlayTutorial;
    private MediaPlayer mediaPlayer;

    private ArchiveSpeedSelector speedController;
    private List<c.g.p.d_2<Integer, String>> qualityOptions;
    private String accessToken;

    /**
     * Starts in live mode; onCreate passes the WebRTC setting to setupPlayer only while this is
     * still MODE_LIVE.
     */
    private PlaybackMode playMode = PlaybackMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    private String serverId = "";
    private Integer cameraId = 0;
    private boolean startFlag = true;
    /**
     * Volatile because the player callbacks may run off the UI thread; any positive buffering
     * progress sets it back to true in live mode.
     */
    private volatile boolean cameraOnline = true;
    private volatile boolean isNetworkOk = true;
    private volatile boolean streamFlag = true;
    private boolean switchFlag = false;
    private long lastTimestamp = 0L;
    /**
     * Set once any buffering progress above zero arrives, and never cleared in this code.
     */
    private volatile boolean hasBuffered = false;
    private long archivePosition = 0L;
    /**
     * When non-null during onCreate, message 10 is posted to stateHandler.
     */
    private Pair<Long, Long> exportRange = null;
    /**
     * Updated only through recordPlayStart, which counts one outcome per session while
     * allowSuccess is false.
     */
    private long successCount = 0L;
    private long errorCount = 0L;
    private boolean allowSuccess = false;
    private boolean isLastSuccess = false;
    private Handler uiHandler = new Handler();
    private boolean isInForeground = false;
    /**
     * Starts at 3 and is replaced in onCreate from PlayerPreferences; imageQuality is then derived
     * from it through clampQuality.
     */
    private AtomicInteger maxRetries = new AtomicInteger(3);
    private AtomicInteger imageQuality = new AtomicInteger(2);
    /**
     * Created on the thread that constructs the activity; onDestroy drops every pending callback
     * and message on it.
     */
    private Handler delayHandler = new Handler();
    private boolean soundMuted = false;


    /**
     * Does nothing while no player exists, so soundMuted only changes when the volume was actually
     * set. Muting sets volume 0 and unmuting sets 100, whatever the level was before; the earlier
     * level is only logged.
     */
    public void setSoundMuted(boolean mute) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            int loudness = mediaPlayer.getVolume();
            if (mute) {
                LOG.debug("Mute sound, current volume = " + loudness);
            } else {
                LOG.debug("Unmute sound, current volume = " + loudness);
            }
            LOG.debug("VideoLayout-- - sound mute: " + mute);
            this.mediaPlayer.setVolume(mute ? 0 : 100);
            this.soundMuted = mute;
        }
    }

    /**
     * Closes the push-to-talk controls, if they are shown.
     */

    public boolean closePushToTalk() {
        // Returns true only when a push-to-talk fragment was found, stopped and removed. Any
        // exception on the way is logged and the method returns false.
        FragmentManager fragmentManager = getSupportFragmentManager();
        PushToTalkFragment control = getPushToTalkFragment();
        try {
            if (control != null) {
                control.stop();

                fragmentManager.beginTransaction().q(control).k();
                fragmentManager.f0();

                // The controls overlay is hidden only after the fragment has been taken out.
                hideControlsOverlay();

                return true;
            }
        } catch (Exception ex) {
            LOG.warn(ex);
        }
        return false;
    }

    /**
     * Callback with the current archive position.
     *
     * @param entry info
     */
    @Override
    public void onArchivePosition(final ArchiveRequest.PositionInfo entry) {
        // The position is a millisecond timestamp, so it is logged as a Date.
        LOG.debug(String.format("onArchivePosition position: %s, duration: %d, actualSpeed: %d, requestedSpeed: %d", new Date(entry.getPosition()).toString(), entry.getDuration(), entry.getActualSpeed(), entry.getRequestedSpeed()));
        // The playback position is stored first, then the speed selector is updated from the same
        // entry, and the archive time label is refreshed last.
        setPlaybackPosition(entry.getPosition());
        speedController.update(entry);
        refreshArchiveTime();
    }

    public void resetPtzLayout2() {
        ptzLayout.reset();
    }

    /**
     * Cancels the running task and starts a new one.
     *
     * @param stage next stage for ArchiveTask
     */
    synchronized void runReleaseTask(int stage) {
        // Synchronized so that two callers cannot both start a task; the running task is cancelled
        // first, so archiveTask always points at the latest task.
        if (archiveTask != null) {
            archiveTask.cancel(true);
        }

        archiveTask = new ArchiveTask();
        archiveTask.execute(stage);
    }

    /**
     * Switch UI to LIVE mode.
     */

    public void switchToLive() {
        LOG.debug("Switch to LIVE mode!");
        // The mode is set before the stream request so the request runs in live mode.
        setPlayerMode(PlaybackMode.MODE_LIVE);
        LOG.debug("doRequestVideoStream 4");
        requestVideoStream();
    }

    @Override
    public void onArchiveRange(long start, long end) {
        // Both the visible window and the archive bounds of the timeline get the same range.
        timeline.setVisibleRange(start, end);
        timeline.setArchiveRange(start, end);
    }

    @Override
    public CameraContext createCameraContext(String subtagSuffix) {
        Intent intent = getIntent();

        // The caller tag comes from the "player-caller" extra. For example, extra "EventsList"
        // with suffix "ptz" gives "EventsList :: ptz", and a missing or empty extra gives
        // "<unknown_activity> :: ptz".
        String callerTag = null;
        if (intent != null) {
            callerTag = intent.getStringExtra("player-caller");
        }

        if (callerTag == null || callerTag.isEmpty()) {
            callerTag = "<unknown_activity>";
        }

        return super.createCameraContext(callerTag + " :: " + subtagSuffix);
    }

    @Override
    public void onVideoClicked() {
        // A push-to-talk fragment being present counts as talking.
        PushToTalkFragment pushToTalkFragment = getPushToTalkFragment();
        boolean isTalking = pushToTalkFragment != null;

        int oriantation = this.getResources().getConfiguration().orientation;
        // In landscape with controls visible, a tap while talking toggles the archive layout and
        // locks the controls when hiding them. Without talking, the tap hides the controls unless
        // they are locked, in which case it shows them.
        if (oriantation == Configuration.ORIENTATION_LANDSCAPE && controlsVisible) {
            if (isTalking) {
                boolean show = archiveLayout.getVisibility() != View.VISIBLE;
                animateControls(show);
                isLandscapeLocked = !show;
                showVideoButtons(!autoPlayEnabled, true);
            } else {
                if (!isLandscapeLocked) {
                    setControlsVisible(false, true);
                } else {
                    setControlsVisible(true, true);
                }
            }
        } else {
            // In every other case the tap only toggles the video buttons.
            boolean show = videoButtonsLayout.getVisibility() != View.VISIBLE;
            showVideoButtons(show, true);
        }
    }

    @Override
    public void onActionStart() {
        getPlayerPresenter().startAction();
    }

    @Override
    public void onActionEnd() {
        getPlayerPresenter().endAction();
    }

    /**
     * Is archive enabled.
     *
     * @return True if archive enabled
     */
    public boolean hasArchiveAccess() {
        // Always false when embedded; otherwise owners and holders of the ARCHIVE permission pass.
        // Needs server and camera to be set.
        return !embedded && (server.isOwner() || CameraPermissions.hasPermissions(camera, CameraPermissionTypes.ARCHIVE));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through here first, so a pending hide is handed to
        // scheduleHideControls(false) before the event reaches the views. The event is always
        // dispatched afterwards.
        if (isHideScheduled()) {
            scheduleHideControls(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, float v) {
        // Any positive progress marks the stream as buffered and, in live mode, the camera as
        // online.
        if (v > 0) {
            hasBuffered = true;
            if (!cameraOnline && playMode == PlaybackMode.MODE_LIVE) {
                cameraOnline = true;
            }
        }
        LOG.debug("Buffering: " + v + "; mIsBuffering=" + buffering);
        // Message 3 is posted only on the change into buffering, and message 1 once progress
        // reaches 100. Updates of 0, 40 and 100 post 3 on the first call, nothing on the second,
        // and 1 on the third. A first update of 100 posts both in one call.
        if (!buffering) {
            buffering = true;
            stateHandler.sendEmptyMessage(3);
        }
        if (v >= 100f) {
            buffering = false;
            stateHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Is LIVE mode.
     *
     * @return True if LIVE mode
     */
    public boolean isLiveMode() {
        return playMode == PlaybackMode.MODE_LIVE;
    }

    /**
     * Is events available.
     *
     * @return True if enabled
     */
    public boolean hasEventsAccess() {
        // Same rule as archive access, using the EVENTS permission, and the camera must also be
        // paid.
        return !embedded && (server.isOwner() || CameraPermissions.hasPermissions(camera, CameraPermissionTypes.EVENTS)) && camera.isPaid();
    }

    @Override
    public int getVideoHeight() {
        // Reads the field into a local once, so the null check and the call use the same renderer;
        // returns 0 while no renderer exists.
        SurfaceCallbacks vl = videoLayout;
        if (vl != null) {
            return vl.getVideoHeight();
        }

        return 0;
    }

    @Override
    public int getVideoWidth() {
        SurfaceCallbacks vl = videoLayout;
        if (vl != null) {
            return vl.getVideoWidth();
        }

        return 0;
    }

    @Override
    public void onSeekCompleted(MediaPlayer player) {
        LOG.debug(null);

        // Every completed seek posts message 4 to stateHandler.
        stateHandler.sendEmptyMessage(4);
    }

    /**
     * Is LIVE mode active.
     *
     * @return True if active
     */
    public boolean isLiveStateActive() {
        return playMode == PlaybackMode.MODE_LIVE && (playerState == 7 || playerState == 1);
    }

    public void showArchiveTime(final long time) {
        // The text is formatted on the calling thread, and only the label update is moved to the
        // UI thread, wrapped in parentheses.
        final String text = DateFormats.getTimeFormat().format(new Date(time));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                archiveLabel.setText("(" + text + ")");
            }
        });
    }

    @Override
    public void onActionCancel() {
        getPlayerPresenter().cancelAction();
    }

    /**
     * Can control PTZ.
     *
     * @return True if active
     */
    public boolean canControlPtz() {
        // PTZ needs all of the following: not embedded, ownership or the PTZ and LIVE permission
        // types, a server feature list containing PTZ, and a non-empty camera PTZ feature set. A
        // set holding only CENTER is rejected, while CENTER together with any other feature
        // passes.
        if (embedded) {
            return false;
        }

        ServerInfo info = server.getServerInfo();
        List<CameraFeature> sFeatures = info != null ? info.getFeatures() : null;
        Collection cFeatures = camera.getPtzFeatures();
        List cPermissions = camera.getCameraPermissions();
        LOG.debug("Permissions: " + cPermissions);
        boolean recordSave = server.isOwner() || CameraPermissions.hasPermissions(camera, CameraPermissionTypes.PTZ, CameraPermissionTypes.LIVE);
        return recordSave && sFeatures != null && sFeatures.contains(CameraFeature.PTZ) && cFeatures != null && !cFeatures.isEmpty() && (cFeatures.size() != 1 || !cFeatures.contains(PtzFeature.CENTER));
    }

    public boolean canPushToTalk() {
        if (embedded || isRestrictedMode()) {
            return false;
        }
        // Reads the newer camera model from the camera feed; while that value is not loaded the
        // method returns false.
        com.zentarix.sdk.network.data.v5.Camera camera = (com.zentarix.sdk.network.data.v5.Camera) getCameraContext().getCameraFeed().getData().getValue();
        if (camera == null) {
            return false;
        }

        // Here the permission list holds raw values, so the LIVE type is matched through getValue.
        boolean recordSave = this.server.isOwner() || camera.getPermissions().contains(CameraPermissionTypes.LIVE.getValue());
        return recordSave && CameraFeatures.getHasPushToTalkFeature(camera);
    }

    public boolean isPhoneLayout() {
        // Casts the background layout's tag to String and returns true when it differs from
        // "phone"; a missing tag throws NullPointerException.
        return !((String) backgroundLayout.getTag()).equals("phone");
    }

    @Override
    public void onExportRequested(long startPos, long endPos) {
        // Forwards the chosen range together with the current camera id to the export launcher.
        ArchiveExportLauncher.launch(this, getCameraContext().getCameraId(), startPos, endPos);
    }

    void updateControls(boolean show) {
        if (show) {
            // On showing, the screen is kept on only outside landscape.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                setKeepScreenOn(true);
            }
            if (isPhoneLayout()) {
                setFullscreen(true);
                // Any queued message 2 is removed before a new one is scheduled 5000 ms later, so
                // only one is pending. None is scheduled while the export fragment is open.
                messageHandler.removeMessages(2);
                if (!hasArchiveExportFragment()) {
                    messageHandler.sendEmptyMessageDelayed(2, 5000);
                }
            }
        } else if (isPhoneLayout()) {
            setFullscreen(false);
        } else {
            setKeepScreenOn(false);
        }
    }

    /**
     * Establish success/error counters dependent on current access stage.
     *
     * @param success Is success
     */
    protected void recordPlayStart(boolean success) {
        // Only the first outcome is counted while allowSuccess is false, and later calls change
        // nothing. Calls with true and then false add one to successCount, leave errorCount
        // unchanged, and leave isLastSuccess true.
        if (!allowSuccess) {
            if (success) {
                ++successCount;
            } else {
                ++errorCount;
            }
            allowSuccess = true;
            isLastSuccess = success;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug(null);
        // For request 0 the archive bar is re-enabled whatever the result.
        if (requestCode == 0) {
            archiveBarView.setEnabled(true);
        }
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                if (isLandscapeLocked) {
                    setControlsVisible(true, false);
                }
                // Falls back to 0 when the extra is missing. The day shift is the old day index
                // minus the new one: going from index 5 to index 3 passes 2 to shiftDays. The
                // timeline is refreshed after the shift.
                long time = data.getLongExtra("timestamp", 0);
                int mf = timeline.getDayIndex();
                timeline.setDate(time);
                int pos = -(timeline.getDayIndex() - mf);
                getPlayerPresenter().shiftDays(pos);
                LOG.debug("timeline SPAM 3");
                timeline.refresh();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // The flag makes the presenter's onBackground run once per trip to the background.
        if (isInForeground) {
            LOG.debug("App in background");

            getPlayerPresenter().onBackground();
            isInForeground = false;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // Only the flag changes here, so the next ON_STOP is handled again.
        if (!isInForeground) {
            LOG.debug("App in foreground");

            isInForeground = true;
        }
    }


    @Override
    public void onBackPressed() {
        // With the export fragment open, back only resets the playback mode and nothing else runs.
        if (hasArchiveExportFragment()) {
            applyPlaybackMode(null);
            return;
        }

        closePushToTalk();

        // When embedded, the activity finishes and either restarts the events list, clearing the
        // task if launched from a notification, or runs the app start scenario. It does not
        // return, so the player release below still runs.
        if (embedded) {
            finish();

            if (((AppState) getAppStateHolder().getState()).isStartedFromNotification()) {
                Intent startStart = new Intent(this, AllEventsListController.class);
                startStart.putExtra("forceClose", true);
                startStart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startStart);
            } else {
                getAppNavigator().runAppStartScenario(this, true);
            }
            LOG.debug("onBackPressed: closing application");
        }

        // With a player, back is deferred: the flag is set and release task stage 1 is started.
        // Without one, handleBackPress runs at once.
        if (mediaPlayer != null) {
            LOG.debug("ON-RELEASE-PLAYER on back pressed");
            LOG.debug("BACKPRS_HUNT send release, player=" + mediaPlayer);
            backPressed = true;
            runReleaseTask(1);
            LOG.debug("AFTER-RELEASE-PLAYER on back pressed");
        } else {
            LOG.debug("BACKPRS_HUNT done! go back - onBackPressed");
            handleBackPress();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // While the export fragment is open, a move away from portrait locks the orientation to
        // nosensor and skips the rest of the handler.
        if (hasArchiveExportFragment()) {
            if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                return;
            }
        }

        // The loading container is set to match its parent in both dimensions.
        ViewGroup.LayoutParams params = loadingContainer.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        LOG.debug("VideoLayout - reset");
        SurfaceCallbacks videoLayout = this.videoLayout;
        if (videoLayout != null) {
            videoLayout.reset();
        }

        updateButtonHeight();

        // Any orientation other than landscape, including undefined, counts as portrait here.
        boolean isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        LOG.debug(String.format("onConfigurationChanged, isPortrait = %d", isPortrait ? 1 : 0));

        if (isPortrait) {
            backButton.setVisibility(hasArchiveExportFragment() ? View.GONE : View.VISIBLE);
            controlButton.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.GONE);
            controlButton.setVisibility(View.VISIBLE);
        }

        // When isPhoneLayout is false, fullscreen follows orientation and the 5000 ms message 2 is
        // rescheduled, except while exporting.
        if (!isPhoneLayout()) {
            setFullscreen(!isPortrait);
            messageHandler.removeMessages(2);
            if (!hasArchiveExportFragment()) {
                messageHandler.sendEmptyMessageDelayed(2, 5000);
            }
        } else {
            if (isPortrait || !controlsVisible) {
                setFullscreen(true);
                setFullscreen(false);
            }
        }

        // After the views are adjusted, the presenter is told about the new orientation.
        refreshFullscreenState();
        requestUiRefresh();
        getPlayerPresenter().onOrientationChanged(isPortrait, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.debug(null);

        startScreenshotObserver();

        // The activity observes the whole process lifecycle, which drives onAppBackgrounded and
        // onAppForegrounded; onDestroy removes the observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        sHandler = messageHandler;
        overlayTutorial = new PlayerTouchHelper(this, getContentRoot());

        // A new tag is broadcast before this instance registers for the same duplicate-player
        // action.
        cameraName = Math.random() + "@" + System.currentTimeMillis();
        broadcastKillDuplicate(cameraName);
        try {
            registerReceiver(otherPlayerReceiver, new IntentFilter("com.getoco.cloudclient.KILL_DUPLICATE_PLAYER"));
        } catch (Exception e) {
            LOG.error("cannot register receiver for \"other player started\" broadcasts");
        }

        // Without enough intent data, the result is cancelled, the session is released and the
        // activity finishes before any layout is set.
        boolean hadEnoughData = handleIntent(getIntent());
        if (!hadEnoughData) {
            LOG.warn("Not enough setup information supplied.");
            setResult(RESULT_CANCELED);
            releasePlaybackSession();
            finish();
            return;
        }

        // When embedded, a broadcast is sent to cancel the start screen, and camera and hour
        // fields are copied from non-empty bootstrap data.
        if (embedded) {
            LOG.debug("trying to avoid showing start screen");
            sendBroadcast(new Intent("com.getoco.cloudclient.CANCEL_START_SCREEN_ACTION"));
            LOG.debug("cancel start screen broadcast sent");

            if (!bootstrap.isEmpty()) {
                DataDump dump = bootstrap.getDataDump();

                LOG.debug("datadump: " + dump + ", " + bootstrap.cameraName + " " + bootstrap.startHour + " " + bootstrap.endHour + " ");

                serverId = dump.getServerId();
                cameraId = dump.getCameraId();
                cameraName2 = bootstrap.cameraName;
                startHour = bootstrap.startHour;
                endHour = bootstrap.endHour;
                cachedStartHour = startHour;
                cachedEndHour = endHour;
            }
        }

        // Saved position, archive flag and day index are restored only when not embedded.
        if (!embedded && savedInstanceState != null) {
            archivePosition = savedInstanceState.getLong("CURRENT_TIME");
            setPlayArchive(savedInstanceState.getBoolean("PLAY_ARCHIVE"));
            dayIndex = savedInstanceState.getInt("DAY_INDEX");
        }

        if (!embedded) {
            incrementUsageCounter();
        }

        // The retry limit comes from preferences, and the image quality is clamped from that same
        // value.
        maxRetries.set(PlayerPreferences.getMaxRetries(this));
        imageQuality.set(clampQuality(maxRetries.get()));

        logPlaybackStats();
        flushStats();

        // The layout must be set before setupViews looks up the views.
        setContentView(R.layout.playback);

        ActivityUtils.instance.setup(this);

        if (server != null) {
            server.getServerInfo();
        }

        // Configure UI.
        setupViews();
        // Configure player.
        setupPlayer(playMode == PlaybackMode.MODE_LIVE ? AppSettings.getUseWebrtcPlayer(this) : false,
                true);

        logPlaybackStats();

        // && binds tighter than ||: the watchdog starts either when embedded with non-empty
        // bootstrap and no pending request, or when not embedded with the camera online and the
        // network up.
        if (embedded && !bootstrap.isEmpty() && bootstrap.pendingRequest == null || !embedded && cameraOnline && isNetworkOk) {
            startBufferWatchdog();
        }

        if (exportRange != null) {
            stateHandler.sendEmptyMessage(10);
        }

        getScreenTracker().trackScreen(this, "Плеер Live");

        addScreenHelper(new PlayerScreenHelper(this));

        // Re-request the stream when the access token changes.
        accessToken = AccessTokens.get(networkSdk);
        // The stream is refreshed only when the logout data emits true and the token differs from
        // the stored one. The stored token is updated first, so the same token does not trigger
        // twice.
        getSessionManager().getLogoutLiveData().getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                String currentToken = AccessTokens.get(networkSdk);
                if (aBoolean != null && aBoolean && accessToken != null && !accessToken.equals(currentToken)) {
                    LOG.debug("ANTIEXPIRED acess token changed. (On expired?) requestStream" + accessToken + " -> " + networkSdk.getAccessToken());
                    accessToken = currentToken;
                    sendRefreshMessage();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only outside embedded mode and while no export fragment is shown.
        if (!embedded && !hasArchiveExportFragment()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.player_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LOG.debug(null);
        // Teardown order: release the session, stop observing the process, drop the receiver,
        // clear the notification, flush stats, cancel the archive task, dispose the player, then
        // clear the handler queues.
        releasePlaybackSession();

        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

        try {
            unregisterReceiver(otherPlayerReceiver);
        } catch (Exception e) {
            LOG.error("cannot register receiver for \"other player started\" broadcasts");
        }

        setBackgroundNotification(false);

        flushStats();

        if (archiveTask != null) {
            archiveTask.cancel(true);
        }

        if (mediaPlayer != null) {
            // The player is disposed on a new thread, and the field is cleared from that thread.
            new Thread(new Runnable() {
                public void run() {
                    LOG.debug("player stopping - destroy");

                    LOG.debug("VideoLayout-- - onDestroy (in thread)");

                    mediaPlayer.dispose();
                    mediaPlayer = null;

                    LOG.debug("player stopped - destroy");
                }
            }).start();
        }

        // clean up all bound handlers
        delayHandler.removeCallbacksAndMessages(null);
        // Passing null removes every pending callback and message on each handler.
        uiHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        archiveLoadingHandler.removeCallbacksAndMessages(null);
        stateHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }
}
