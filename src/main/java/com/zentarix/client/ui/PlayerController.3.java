/*
 * Runs the camera playback screen: it works out which camera to open from the launch intent,
 * fetches stream URLs through the network SDK, and drives a media player, a surface layout and an
 * archive request object. A Handler-based message switch serialises UI work such as relayout,
 * control hiding and fullscreen changes, all on the main thread. A self-reposting ticker reads the
 * player position, converts it to an archive timestamp for the timeline, and in live mode watches
 * for clock drift, requesting a new stream when playback falls behind. Roster updates and
 * broadcasts from other player instances can reload the archive or close this screen.
 */
package com.zentarix.client.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.u;
import com.getoco.cloudclient.R;
import com.zentarix.client.sdk.ApiHolder;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.ui.player.PtzLayout;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.bootstrap.BootstrapState;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.PublicCameraInfo;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.ImageQuality;
import com.zentarix.sdk.network.data.v5.StreamingFormat;
import com.zentarix.sdk.network.data.v5.VideoUrl;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.network.utils.ServerObjectedArray;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener and callback target for the player, surface, archive and controls
 * collaborators, so they all report back into the shared state held in this activity's fields.
 */
public class PlayerController extends BaseActivity implements com.zentarix.client.widget.playback.PlayerControlsListener,
        PlayerCallbacks,
        app.shared.core.video.SurfaceCallbacks.VideoRendererListener,
        app.shared.core.video.SurfaceCallbacks.VideoRendererCallback,
        app.shared.core.video.MediaPlayer.VideoPlayerListener,
        app.shared.core.video.MediaPlayer.VideoPlayerCallback,
        app.shared.core.video.ArchiveRequest.ArchiveRequestListener, u,
        app.shared.core.events.PlayerEventListener, ArchiveExportRangeFragment.ExportRangeListener {
    private static final app.shared.core.common.log.Logger LOG = i.a.f.a.a(app.shared.core.common.log.Logger.class);
    private static final long ARCHIVE_WINDOW_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Drift thresholds are fractions of this value: one tenth (6,000 ms) of extra delay over the
     * baseline, or three tenths (18,000 ms) of total delay.
     */
    private static final long ONE_MINUTE_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Values of Message.what handled by messageHandler; senders pick one of these codes to choose
     * the UI action.
     */
    private static final int MESSAGE_BUFFERING = 0;
    private static final int MESSAGE_TIMEOUT = 1;
    private static final int MESSAGE_REQUEST_VIDEO_STREAM = 2;
    private static final int MESSAGE_TRY_ARCHIVE = 3;
    private static final int MESSAGE_START_PLAYER = 4;
    private static final int MESSAGE_TOAST = 5;

    /**
     * Created during field initialisation with this activity as context, so it exists before
     * onCreate runs.
     */
    private final ZentarixNetworkSdk networkSdk = ApiHolder.getNetworkSdk(this);

    /**
     * Collects every enqueued NetworkCall so the calls can be reached later; requestWebrtcStream
     * appends here after enqueueing.
     */
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);


    /**
     * Must be set before checkFirmwareUpdateNotice runs, which dereferences it without a null
     * check; serverId and cameraId together form that method's preference key.
     */
    private Server server = null;
    private String serverId = "";
    private Integer cameraId = 0;
    /**
     * Compared against the "message" extra of the other-player broadcast; a broadcast carrying
     * this same id does not stop this instance.
     */
    private String playerInstanceId;
    private boolean reloadRequested;
    private boolean hasPlaybackStarted;
    private boolean autoPlay = true;
    private boolean awaitingRoster;
    /**
     * Volatile because it is read from network callbacks as well as the UI thread; it gates stream
     * re-requests from the ticker and the firmware dialog.
     */
    private volatile boolean isNetworkOk = true;
    /**
     * Wall-clock reference from which isInSync measures elapsed real time.
     */
    private long lastArchiveTime = 0;
    /**
     * Archive timestamp that corresponds to stream position zero; the ticker adds the player
     * position to it.
     */
    private long archiveBaseTime = 0;
    private long archivePosition = 0;
    private FrameLayout videoFrame;

    private app.shared.core.video.MediaPlayer mediaPlayer;
    private app.shared.core.video.SurfaceCallbacks videoLayout;
    private app.shared.core.video.ArchiveRequest archiveFragment;

    private BootstrapState bootstrap;
    private RelativeLayout loadingLayout;
    private RelativeLayout lockLayout;
    private RelativeLayout archiveLayout;
    private PtzLayout ptzLayout;
    Animation controlsAnimation;
    private TextView cameraNameText;
    private TextView statusText;
    private ImageButton actionButton;


    private com.zentarix.client.widget.playback.ArchiveSpeedSelector speedController;
    private boolean controlsAnimating = false;
    private boolean controlsVisible = false;
    private boolean archiveStreamPaused = false;
    /**
     * Written only while holding rosterLock, together with the awaitingRoster check.
     */
    private long lastRosterTime = 0;
    private final Object rosterLock = new Object();
    private boolean autoPlay2 = true;
    /**
     * Baseline of elapsed real time minus played time; 0 means the baseline has not been captured
     * yet.
     */
    private long clockDelayMs = 0;
    /**
     * Used as a tick counter in live mode; drift is checked when it is a multiple of 25.
     */
    private long lastPauseTime = 0;
    /**
     * Time of the last drift-triggered reload, used to keep reloads at least 25 seconds apart.
     */
    private long lastReloadTime = 0;
    /**
     * Numeric quality level, converted with ImageQuality.fromInt when a stream URL is requested.
     */
    private AtomicInteger imageQuality = new AtomicInteger(2);
    /**
     * Together with accumulatedMillis, this holds the previous sample used by logRate to compare
     * real time with played time.
     */
    private long lastSampleTime = 0;
    private long accumulatedMillis = 0;
    /**
     * Drives the periodic position ticker
     */
    private Handler delayHandler = new Handler();
    private ViewGroup pttContainer;
    private boolean isLandscapeLocked = false;
    private boolean autoPlayEnabled = false;
    private volatile boolean isReleased = false;
    protected boolean isPaused = false;
    private int savedWidth = Integer.MAX_VALUE;
    private int savedHeight = Integer.MAX_VALUE;
    /**
     * Handles tasks mostly related to UI logic
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BUFFERING: {
                    LOG.debug("relayoutPlayerElements <- SURFACE_SIZE");
                    // Assumes the video frame sits directly inside a RelativeLayout; any other
                    // parent type makes this cast throw.
                    RelativeLayout parent = (RelativeLayout) videoFrame.getParent();
                    int width = parent.getWidth();
                    int height = parent.getHeight();

                    LOG.debug("SimpleMediaPlayer parent: " + width + "x" + height);

                    // The frame's existing layout params object is resized in place to fill the
                    // parent, then a redraw is requested.
                    ViewGroup.LayoutParams layoutParams = videoFrame.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    videoFrame.invalidate();

                    // Runs later on the UI thread, after the current message, so the surface
                    // relayout happens after the resize above.
                    videoFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            // The video layout can be released between posting and running, so a
                            // null layout ends the work here.
                            if (videoLayout == null)
                                return;

                            LOG.debug("VideoLayout - reset & relayoutSurface");

                            videoLayout.reset();
                            videoLayout.relayoutSurface();

                            // A visible PTZ overlay is hidden and shown again so it is rebuilt
                            // against the new surface size; the loading overlay gets the same
                            // two-step treatment.
                            if (ptzLayout.getVisibility() == android.view.View.VISIBLE ) {
                                hidePtz();
                                showPtz();
                            }
                            if (loadingLayout.getVisibility() == android.view.View.VISIBLE ) {
                                hideLoadingLayout(false);
                                hideLoadingLayout(true);
                            }
                        }
                    });

                    return;
                }

                // In landscape the controls are hidden only if currently visible; in portrait the
                // video buttons are hidden unconditionally.
                case MESSAGE_TIMEOUT: {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (controlsVisible)
                            setControlsVisible(false, false);
                    } else
                        showVideoButtons(false, false);

                    // Drops any other queued timeouts so the controls are not hidden again by a
                    // stale message.
                    messageHandler.removeMessages(MESSAGE_TIMEOUT);
                    return;
                }
                case MESSAGE_REQUEST_VIDEO_STREAM:
                    ActivityUtils.Companion.handlePlayerEvent(PlayerController.this);
                    break;
                case MESSAGE_TRY_ARCHIVE:
                    // The paused flag is set and the stream is requested regardless of network
                    // state; isNetworkOk only decides whether the debug line is logged.
                    archiveStreamPaused = true;
                    if (isNetworkOk) {
                        LOG.debug("doRequestVideoStream 31");
                    }
                    requestVideoStream();
                    break;
                case MESSAGE_START_PLAYER:
                    applyFullscreenLayout(true);
                    // Removing later START_PLAYER messages keeps the fullscreen layout from being
                    // applied twice for a burst of requests.
                    messageHandler.removeMessages(MESSAGE_START_PLAYER);
                    break;

                case MESSAGE_TOAST:
                    messageHandler.removeMessages(MESSAGE_TOAST);
                    updatePttLayout();
                    break;
            }
        }
    };
    private boolean soundMuted = false;
    private boolean isDoorbell = false;
    private boolean notificationShown = false;

    /**
     * Roster results arrive here; a reload is triggered only when awaitingRoster is set, checked
     * under rosterLock, while the roster views refresh on every success.
     */
    private CallStatusListener<ServerObjectedArray> rosterListener = new CallStatusListener<ServerObjectedArray>() {
        @Override
        public void onChanged(NetworkCall<ServerObjectedArray> call, CallStatus status, ServerObjectedArray array,
                NetworkError error) {
            if (status == CallStatus.SUCCEEDED) {
                synchronized (rosterLock) {
                    if (awaitingRoster) {
                        LOG.debug("A new roster has arrived!");
                        lastRosterTime = System.currentTimeMillis();
                        // Reloads the archive at the current playback time, so the timeline
                        // continues from the same point after a new roster.
                        reloadArchive(getPlaybackState().getTime());
                    }
                }
                updateRosterViews();
            } else if (status == CallStatus.FAILED && error.getHttpCode() >= 500) {
                LOG.error(String.format("Roster update returned HTTP error: %d", error.getHttpCode()));
            }
        }
    };

    /**
     * Stops this player when another player instance announces its start
     */
    private final BroadcastReceiver otherPlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String message = intent.getStringExtra("message");
                // A null message or this instance's own id is ignored; any other id releases the
                // session, reports RESULT_CANCELED and closes the screen.
                if (message != null && !message.equals(playerInstanceId)) {
                    LOG.debug("other player started, stopping...");
                    releasePlaybackSession();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }
    };

    private Runnable positionTicker = new Runnable() {
        // The first call records delay = elapsed - played as the baseline. Example: 10,000 ms
        // elapsed and 9,500 ms played gives a 500 ms baseline; a later delay of 7,000 exceeds 500
        // + 6,000 and is reported as drift. Any delay above 18,000 ms is also drift. A computed
        // baseline of exactly 0 leaves it uncaptured, so the next call captures it again.
        private boolean isInSync(long posInStream) {
            long nowArchiveTimeMs = System.currentTimeMillis();
            long timeEllapsed = nowArchiveTimeMs - lastArchiveTime;
            if (clockDelayMs == 0) { // Not inited delay yet
                clockDelayMs = timeEllapsed - posInStream;
                LOG.debug("Played: " + posInStream + ", elapsed: " + timeEllapsed + ", delay: " + clockDelayMs);
            } else {
                long delayNow = timeEllapsed - posInStream;
                LOG.debug("Played: " + posInStream + ", elapsed: " + timeEllapsed + ", delay: " + delayNow);
                if ((delayNow > clockDelayMs + ONE_MINUTE_MS / 10) || (delayNow > 3 * ONE_MINUTE_MS / 10)) {
                    LOG.warn("Clock drift detected");
                    return false;
                }
            }
            return true;
        }

        // Q is real time per unit of media played since the last sample. Example: 12,500 ms
        // elapsed over 10,000 ms played gives Q = 1.25, meaning playback runs slower than the
        // clock. Q is 0 when nothing was played, which avoids division by zero.
        private void logRate(long posInStream) {
            long elapsed = System.currentTimeMillis() - lastSampleTime;
            long played = posInStream - accumulatedMillis;
            double Q = played > 0 ? (double) elapsed / played : 0;
            lastSampleTime = System.currentTimeMillis();
            accumulatedMillis = posInStream;
            LOG.debug("elapsed = " + elapsed + ", played = " + played + ", Q = " + Q);
        }

        @Override
        public void run() {
            // Long.MIN_VALUE marks "no player", which skips the position update below.
            long posInStream = Long.MIN_VALUE;

            if (mediaPlayer != null) {
                posInStream = mediaPlayer.getPosition();
            }

            // With a 500 ms live tick, every 25th tick means a drift check about every 12.5
            // seconds.
            if (isLiveMode()) {
                ++lastPauseTime;
                if (lastPauseTime % 25 == 0) {
                    logRate(posInStream);
                    boolean inSync = isInSync(posInStream);
                    if (!inSync) {
                        long now = System.currentTimeMillis();
                        if (now - lastReloadTime > 25000) {
                            lastReloadTime = now;
                            // After the reload request this path returns before postDelayed, so
                            // the ticker is not rescheduled from here.
                            reloadRequested = true;
                            try {
                                LOG.debug("doRequestVideoStream 17");

                                if (isNetworkOk) {
                                    requestVideoStream();
                                }
                            } catch (Exception e) {
                                LOG.error("there was an exception requesting video stream: " + e);
                                e.printStackTrace();
                                releasePlaybackSession();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                            return;
                        } else {
                            // Don not reload too often - ignore drift & wait more while things improve. Max reload freq is 25s.
                            LOG.debug("Don not reload, too frequent, wait...");
                        }
                    }
                }
            }
            if (posInStream != Long.MIN_VALUE) {
                long arcTimeMs = -1;

                // Live position maps linearly onto the archive base. Archive mode prefers the
                // archive request's own mapping and otherwise scales by speed. Example: base
                // 1,000,000, position 2,000 and speed 4 give 1,008,000.
                if (isLiveMode()) {
                    arcTimeMs = archiveBaseTime + posInStream;
                } else {
                    Long arcTimeMaybe = null;

                    if (archiveFragment!=null) {
                        arcTimeMaybe = archiveFragment.toArchiveTime(posInStream);
                    }

                    if (arcTimeMaybe != null) {
                        arcTimeMs = arcTimeMaybe;
                    } else {
                        arcTimeMs = archiveBaseTime + posInStream * speedController.getSpeed();
                    }
                }

                onPlaybackPosition(arcTimeMs);
                showArchiveTime();
            }
            // The tick interval shrinks with playback speed so the timeline keeps up. Speed must
            // be at least 1, and integer division truncates: speed 3 gives 166 ms, while live mode
            // stays at 500 ms.
            int timerIntervals = 1;
            if (!isLiveMode()) {
                timerIntervals = speedController.getSpeed();
            }
            int timerMsec = 500;
            timerMsec /= timerIntervals;
            delayHandler.postDelayed(this, timerMsec);
            return;
        }


    };


    /**
     * Shows the firmware update dialog at most once per 86,400,000 ms (one day) for each server
     * and camera pair. The timestamp is stored only when the dialog is actually shown, so if any
     * condition fails, the check runs again on the next call. A missing camera value skips
     * everything.
     */
    private void checkFirmwareUpdateNotice() {

        com.zentarix.sdk.network.data.v5.Camera camera =
                (com.zentarix.sdk.network.data.v5.Camera) getCameraViewModel().getCameraFeed().getCameraData().getValue();
        if (camera == null)
            return;

        long curTimestamp = System.currentTimeMillis();
        SharedPreferences fwUpdates = getSharedPreferences("fwUpdatesTimestamps", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first check for a camera always passes the one-day
        // test.
        long lastUpdateMessageTimestamp = fwUpdates.getLong("lastUpdateMessageTimestamp_" + serverId + "_" + cameraId, 0);
        LOG.debug("lastUpdateMessageTimestamp read from prefs: " + lastUpdateMessageTimestamp);

        if (curTimestamp - lastUpdateMessageTimestamp > 86400000) { // One day
            server.getServerInfo();

            boolean hasPlugin = (CameraFeatures.getHasFirmwareUpdateFeature(camera));

            if (server.isUpdateAvailable() && autoPlay && isNetworkOk && server.isOwner() && hasPlugin && !isDialogShowing()) {
                showUpdateDialog();
                SharedPreferences.Editor editor = fwUpdates.edit();
                editor.putLong("lastUpdateMessageTimestamp_" + serverId + "_" + cameraId, curTimestamp);
                editor.apply();

                LOG.debug("Shown update message for sid=" + serverId + ", cid=" + cameraId);
            } else
                LOG.debug("lastUpdate params: " + server.isUpdateAvailable() + " " + autoPlay + " " + server.isOwner() + " hasPlugin=" + hasPlugin);
        } else {
            LOG.debug("Seconds elapsed since last update message: " + (curTimestamp - lastUpdateMessageTimestamp) + "for sid=" + serverId + ", cid=" + cameraId);
        }
    }

    /**
     * Asks for a WebRTC live URL at the current quality. On success, playback starts with the
     * unmodified URL; on failure, a network-unavailable text is posted as a MESSAGE_TOAST.
     */
    private void requestWebrtcStream() {

        String cid = findCameraContext("getWebrtcWebsocketUrl").getCameraId();

        ImageQuality qualy= ImageQuality.fromInt(imageQuality.get());

        NetworkCall<VideoUrl> liveStreamUrl = networkSdk.getApi5Service().getLiveStreamUrl(cid, qualy, StreamingFormat.WEBRTC );
        liveStreamUrl.enqueue(new CallStatusListener<VideoUrl>() {
            @Override
            public void onChanged(NetworkCall<VideoUrl> call, CallStatus status, VideoUrl data, NetworkError error) {

                // A result that arrives after the player is gone or while the activity is below
                // RESUMED is dropped, so playback cannot start on a stopped screen.
                if(mediaPlayer == null || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return;
                }

                if (status == CallStatus.SUCCEEDED) {

                    String webrtcUrl = data.getUrl();

                    // The mapped URL is only used for logging; playback gets the original one
                    app.shared.core.api.security.SecretKeeper secretKeeper = networkSdk.getSecretKeeper();
                    // The URL is decoded before mapping; when no secret keeper exists, the raw URL
                    // is logged.
                    String loggedUrl = secretKeeper != null ? secretKeeper.map(Uri.decode(webrtcUrl)) : webrtcUrl;

                    LOG.info("WEBRTC URL=" + loggedUrl );
                    // runOnUiThread runs the task at once if already on the UI thread, and
                    // otherwise posts it there.
                    PlayerController.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback(webrtcUrl);
                        }
                    });

                } else if (status == CallStatus.FAILED) {
                    LOG.error("WEBRTC URL ERROR: " + error);
                    int msg = R.string.errNetwUnavailable;
                    Message hreq = Message.obtain(stateHandler, MESSAGE_TOAST, getString(msg));
                    stateHandler.sendMessage(hreq);
                }
            }
        });

        pendingCalls.add(liveStreamUrl);

    }




    private void findLogoLayout() {
        loadingLayout = findViewById(R.id.loutLogo);
    }


    /**
     * Tries the launch sources in a fixed order: the public-camera error flag, a stored
     * CameraContext, a referrer inside the URI's scheme-specific part, a "referrer" extra, then a
     * deep link path with query parameters. The first success wins, and later sources run only
     * while found is false.
     */
    private BootstrapState resolveLaunchParams(Intent intent) {

        if (intent.getBooleanExtra("publicCameraError", false))
            return BootstrapState.forError(
                    intent.getStringExtra("publicCameraUrl"),
                    "kPublicCameraError=true");

        // 1-st attempt to restore arguments - from CameraContext
        try {
            // Any RuntimeException from the context lookup is swallowed so resolution falls
            // through to the intent-based sources; so does a context without camera info.
            CameraContext cameraContext = findCameraContext("checkIfCameraReference");
            PublicCameraInfo info = cameraContext.getCameraInfo();
            if (info != null) {
                BootstrapState bootstrapState = new BootstrapState(
                        "camera_context",
                        cameraContext.getServerId(),
                        cameraContext.getCameraIdOnly(),
                        info.getCameraName(),
                        info.getWidth(),
                        info.getHeight());

                // All data successfully restored from CameraContext
                // All other attempts should be skipped
                return bootstrapState;
            }

        } catch (RuntimeException e) {
            // Just ignore i.e. no cameraContext
        }

        // Another check: check referrer in scheme specific part
        boolean found = false;
        BootstrapState bootstrapState = null;
        String schemeSpecificPart = null;
        try {
            // A missing data URI throws here and is logged through the catch block. The text after
            // "referrer" and then after its first "=" becomes the referrer; for example
            // "x&referrer=abc" yields "abc".
            schemeSpecificPart = intent.getData().getSchemeSpecificPart();
            if (schemeSpecificPart.contains("id=com.getoco.cloudclient") &&
                    schemeSpecificPart.contains("referrer")) {
                String ssp = schemeSpecificPart.substring(schemeSpecificPart.indexOf("referrer"));
                ssp = ssp.substring(ssp.indexOf("=") + 1);
                bootstrapState = BootstrapState.fromReferrer(ssp, true);
                found = true;
            }
        } catch (Exception e) {
            LOG.warn("exception parsing ssp: " + e);
        }

        // Another check: check referrer in intent
        String referrer = null;
        String key = "referrer";
        if (!found) {
            referrer = intent.getStringExtra(key);
            if (referrer != null) {
                try {
                    // A referrer that fails to parse is logged and leaves found false, so the
                    // deep-link branch can still try.
                    bootstrapState = BootstrapState.fromReferrer(referrer, true);
                    found = true;
                } catch (Exception e) {
                    LOG.warn("exception parsing referrer from intent: " + e);
                }
            }
        }


        Uri data = intent.getData();
        if (!found && data != null) {
            String path = data.getLastPathSegment();

            if (path != null) {
                String accessToken = data.getQueryParameter("accessToken");
                String camRef = data.getQueryParameter("camera");

                long timeStampMs = 0;
                long rangeInMsc = 0;

                // Only an "archive" path reads a timestamp and a range. A missing or non-numeric
                // timestamp throws NumberFormatException, which is caught and leaves it at 0.
                if (path.equalsIgnoreCase("archive")) {
                    try {
                        timeStampMs = Long.parseLong(data.getQueryParameter("timestamp"));

                        // The query timestamp is in seconds; for example 1,234 becomes 1,234,000
                        // ms.
                        timeStampMs *= 1000;
                        String range = data.getQueryParameter("range");
                        if (range != null) {
                            String num;
                            String suff;
                            // The range is a number followed by a unit: "90m" gives 90 × 60,000 =
                            // 5,400,000 ms. An unknown unit keeps the seconds multiplier. Because
                            // \w also matches digits, a bare "15" splits into 1 and "5" and yields
                            // 1,000 ms. A range that does not match leaves 0.
                            Pattern compile = Pattern.compile("(\\d+)(\\w+)");
                            Matcher match = compile.matcher(range);
                            if (match.matches()) {
                                num = match.group(1);
                                suff = match.group(2);

                                long grainMSec = Long.parseLong(num);
                                long multiplier = 1000; // seconds
                                switch (suff) {
                                    case "ms":
                                        multiplier = 1;
                                        break;
                                    case "s":
                                        multiplier = 1000;
                                        break;
                                    case "m":
                                        multiplier = 60000;
                                        break;
                                    case "h":
                                        multiplier = 3600000;
                                        break;
                                    case "d":
                                        multiplier = 86400000;
                                        break;
                                }
                                rangeInMsc = grainMSec * multiplier;

                            }

                        }
                    } catch (NumberFormatException e) {
                        // not an issue
                    }
                }
                // Needs both an access token and a camera reference; an archive link also needs a
                // non-zero timestamp, so a bad timestamp rejects the whole link.
                if (accessToken != null && camRef != null && (!path.equalsIgnoreCase("archive") || timeStampMs != 0)) {
                    app.shared.core.api.model.CameraReference cr = app.shared.core.api.model.CameraReference.parse(camRef);
                    bootstrapState = new BootstrapState(
                            data.toString(), cr.getServerId(), cr.getCameraId(), "Example Smart Camera", 0, 0, null, accessToken, timeStampMs, rangeInMsc);

                    found = true;
                    // The logged URI has its query cleared, so the token does not reach the log.
                    LOG.debug("BTSTRP parsed uri=" + data.buildUpon().clearQuery().build() +
                            ", accessToken=<hidden>" +
                            ", cid=" + bootstrapState.getCameraId() +
                            ", title=Example Smart Camera" +
                            ", timestamp=" + timeStampMs +
                            ", range=" + rangeInMsc + ", ");
                }
            }
        }


        // return parsed state or send error with url as parameter
        if (schemeSpecificPart != null || referrer != null) {
            // Once a scheme-specific part or referrer was seen, failure becomes an error state
            // carrying that part (null when only the extra referrer was present). Otherwise the
            // result may be null when nothing matched.
            return found
                    ? bootstrapState
                    : BootstrapState.forError(schemeSpecificPart, "invalid url");
        }

        return bootstrapState;
    }

    /**
     * Raises the lock overlay above its siblings and marks the controls as animating before the
     * timeline state is refreshed, then hides the archive layout.
     */
    private void showLockOverlay() {
        lockLayout.setVisibility(View.VISIBLE);
        LOG.debug("loutLock is set to be visible");
        lockLayout.bringToFront();
        LOG.debug("loutLock is brought to front (1)");
        controlsAnimating = true;
        updateTimelineState();
        archiveLayout.setVisibility(View.GONE);
    }
}
