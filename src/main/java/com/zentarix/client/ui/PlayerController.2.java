/*
 * Drives the player screen from integer player states posted to a Handler. Each message updates
 * feature locks, loading and overlay visibility, error text, retry counters and button visibility,
 * and some states post further messages back to the same Handler. cameraIndex counts reconnect
 * attempts across messages and is capped at three before the error or offline state takes over;
 * cameraOnline, isNetworkOk, embedded and playMode choose which branch runs. retryAllowed permits
 * one restart for an incomplete archive fragment until a successful play re-arms it. After each
 * state, control visibility is recomputed, with an optional per-state override.
 */
package com.zentarix.client.ui;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.u;
import com.getoco.cloudclient.R;
import com.zentarix.client.embed.EmbedBootstrap;
import com.zentarix.client.state.AuthStateHolder;
import com.zentarix.client.ui.player.LockMode;
import com.zentarix.client.ui.player.PlayerMode;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.widget.video.VideoViewListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.o;
import logging.Logger;
import player.video.core.download.DownloadListener;
import player.video.core.engine.FragmentTracker;
import player.video.core.engine.VideoPlayer;
import player.video.core.engine.archive.ArchiveListener;
import player.video.core.engine.events.PlayerErrorListener;
import player.video.core.engine.events.PlayerStateListener;
import player.video.core.engine.playback.PlaybackListener;
import player.video.core.engine.playback.PlaybackPositionListener;

/**
 * Activity registered as the listener for video view, player state, error, playback, position,
 * archive, download and export-range callbacks, so a single instance receives all of them and
 * shares the fields below with the state Handler.
 */
public class PlayerController extends BaseActivity
    implements
        VideoViewListener,
        PlayerHost,
        PlayerStateListener,
        PlayerErrorListener,
        PlaybackListener,
        PlaybackPositionListener,
        ArchiveListener, u,
        DownloadListener, ArchiveExportRangeFragment.RangeListener {

    //region Constants

    private static final Logger LOG = i.a.f.a.a(Logger.class);

    //endregion

    //region Fields

    private ImageView previewImage;
    private FrameLayout videoFrame;
    /**
     * Text under the loading indicator; states 0, 3 and 8 set it to the loading, buffering or wait
     * string.
     */
    private TextView loadingText;
    /**
     * Message shown on the overlay; states 5 and 6 choose its text.
     */
    private TextView errorText;
    /**
     * State 7 removes its background drawable once video is shown.
     */
    private View backgroundView;
    private ImageButton controlButton;
    private ImageButton playButton;
    /**
     * Hidden by state 9 while the export UI is up.
     */
    private ImageButton pauseButton;

    /**
     * Hidden by state 9 and shown again by state 10.
     */
    private ImageButton exportButton;
    private LinearLayout bottomLeftControls;
    /**
     * Locked by the state Handler for codes 5, 6 and 8 and unlocked for every other code.
     */
    private LinearLayout archiveControls;
    /**
     * States 5 and 6 show it only when live view is denied and hasArchiveAccess() is true, and
     * hide it otherwise.
     */
    private Button chooseDayButton;
    private ViewGroup pttContainer;


    /**
     * Player engine; the Handler checks it for null before asking isPlaying(), and state 9 calls
     * pause() on it when export controls are shown.
     */
    private VideoPlayer mediaPlayer;
    /**
     * volatile, so a write from any thread is visible to the Handler; states 0, 1, 2, 3, 4, 8, 9
     * and 10 clear the overlay only when this is true and controls are hidden.
     */
    private volatile boolean isPlaybackRunning;
    /**
     * States 4 and 6 call isFailed() on it only when embedded is true, and state 6 also reads its
     * referrer fields to build the error text.
     */
    private EmbedBootstrap bootstrap;
    /**
     * Network calls that state 10 cancels one by one; the initial capacity of 2 only sizes the
     * backing array.
     */
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);

    /**
     * State 8 asks it whether the fragment is incomplete at archivePosition, and skips that check
     * when it is null.
     */
    private FragmentTracker archiveFragment;

    /**
     * Error and offline overlay: states 5 and 6 make it visible, while most other states set it
     * GONE.
     */
    private RelativeLayout overlayLayout;
    private View leftNavView;
    private View bottomBarView;

    /**
     * Starts in live mode; states 0, 1 and 4 branch on it, and if it is neither live nor archive,
     * state 4 only updates the UI.
     */
    private PlayerMode playMode = PlayerMode.MODE_LIVE;
    private Camera camera = null;
    /**
     * Reconnect attempt counter shared across messages. State 0 increments it and resets it when
     * the cap is hit; states 1, 5, 6 and 7 and archive completion in state 4 reset it to zero.
     * States 0 and 4 stop retrying once it reaches 3.
     */
    private int cameraIndex;

    /**
     * volatile; state 5 sets it to false. While it is false, states 3 and 8 leave the loading view
     * hidden, and state 0 shows loading on a first attempt only in archive mode.
     */
    private volatile boolean cameraOnline = true;
    /**
     * volatile; when false, state 0 posts the offline state after 500 ms instead of retrying.
     * State 6 combines it with cameraOnline to choose between the not-paid lock overlay and the
     * other messages.
     */
    private volatile boolean isNetworkOk = true;
    /**
     * Cleared by state 10 together with exportRange.
     */
    private boolean playArchive = false;
    private long lastArchiveTime = 0L;
    /**
     * Position passed to the archive fragment tracker in state 8 to test for an incomplete
     * fragment.
     */
    private long archivePosition = 0L;
    /**
     * Passed to applyPlaybackMode in state 10, which then sets it back to null, so it must be set
     * before state 10 is posted for the range to take effect.
     */
    private o<Long, Long> exportRange = null;
    /**
     * When true, the Handler skips clearOverlay and showOverlay. On state 1 with no override, it
     * shows controls through setControlsVisible unless landscape is locked.
     */
    private boolean controlsVisible = false;
    /**
     * Last state code handled. It is set from msg.what on every message, including codes with no
     * case, and drives the visibility logic after the switch.
     */
    protected int playerState;
    /**
     * The Handler clears it at the start of every message and sets it only in state 3.
     */
    private boolean buffering;
    /**
     * Monitor guarding progressStartTime, so the check-then-set in state 1 cannot interleave with
     * other code that holds the same lock.
     */
    private final Object progressLock = new Object();
    // watch time recording
    private long progressStartTime = 0L;
    /**
     * State 5 fills in the error text only when this is true; otherwise it makes the overlay
     * INVISIBLE, which hides it but keeps its layout space.
     */
    private AtomicBoolean hasSource = new AtomicBoolean(false);
    /**
     * Chooses the checks in states 4 and 6. When true, reconnect and offline messaging depend on
     * bootstrap.isFailed(); when false, they depend on cameraOnline, isNetworkOk and
     * AuthStateHolder.isOnline().
     */
    private boolean embedded = false;
    /**
     * Set true only by states 2 and 9 and false by states 0, 1, 3, 4, 5, 6 and 8; states 7 and 10
     * leave it unchanged.
     */
    protected boolean allowAutoShow = false;
    // must we handle first showing
    protected boolean firstState = true;
    // allows a single retry for an incomplete fragment in STATE_PLAYER_STOPPING
    protected boolean retryAllowed = true;

    /**
     * When true, a state-1 message with controls already visible does not call setControlsVisible.
     */
    private boolean isLandscapeLocked = false;
    /**
     * When true and controls are hidden, state 1 calls showVideoButtons; on the first state-1
     * message it passes false, because firstState is still set.
     */
    private boolean autoPlayEnabled = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, and
     * handleMessage runs there for every state message, including the delayed ones this Handler
     * posts to itself.
     */
    private Handler stateHandler =
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Cleared before the switch, so only state 3 leaves it set after the
                        // message.
                        buffering = false;
                        LOG.debug("msg.what = " + msg.what);
                        // Recorded before the switch so the visibility logic after it sees the new
                        // state, even for codes with no case.
                        playerState = msg.what;

                        // Also update feature locks
                        boolean isConnected = (msg.what == 1) || (msg.what == 7) || (msg.what == 2);
                        // Codes 1, 7 and 2 count as connected and unlock the bottom-left controls
                        // and the play button.
                        applyFeatureLock(bottomLeftControls, isConnected, LockMode.KEEP_LOCK);
                        applyFeatureLock(playButton, isConnected, LockMode.KEEP_LOCK);
                        applyFeatureLock(archiveControls, (msg.what != 5) && (msg.what != 6) && (msg.what != 8), LockMode.KEEP_LOCK);

                        // clear playback state in case there is no playback
                        boolean hasPlayback = isConnected && (msg.what != 2);
                        // Only codes 1 and 7 can pass true here, and only when the engine exists
                        // and reports that it is playing; paused state 2 counts as connected above
                        // but not as playback.
                        refreshFeatureButtons(hasPlayback && mediaPlayer != null && mediaPlayer.isPlaying());

                        // hide only in case when these message are received
                        boolean hideLoading =
                                msg.what == 1
                                        || msg.what == 7
                                        || msg.what == 2
                                        || msg.what == 3
                                        || msg.what == 9
                                        || msg.what == 10;
                        // Passes true only for codes 1, 7, 2, 3, 9 and 10.
                        hideLoadingLayout(hideLoading);

                        // The lock overlay is hidden for every code except 7, so states that need
                        // it, such as state 6, show it again after this.
                        if (msg.what != 7) {
                            hideLockOverlay();
                        }

                        LOG.debug("BACKPRS_HUNT state: " + msg.what);
                        // There is no default case, so codes outside 0 to 10 only get the lock,
                        // loading and visibility updates around the switch.
                        switch (msg.what) {
                            // Progress: shows the loading text only on a first attempt, when
                            // cameraIndex is 0, then counts the attempt.
                            case 0:
                                updateTitleText();
                                LOG.debug("STATE_PLAYER_PROGRESS");
                                if (cameraIndex == 0) {
                                    if (!controlsVisible && isPlaybackRunning) {
                                        clearOverlay();
                                    }

                                    if (cameraOnline || PlayerMode.MODE_ARCHIVE == playMode) {
                                        setLoadingVisibility(View.VISIBLE, View.VISIBLE);
                                        overlayLayout.setVisibility(View.GONE);
                                    }

                                    loadingText.setText(
                                            getString(R.string.vPlayer_txtVideoLoading));
                                }

                                // Pre-increments, so the first progress message logs attempt 1 and
                                // leaves cameraIndex at 1.
                                LOG.debug(String.format("Video stream loading, attempt:%d failed", ++cameraIndex));
                                setButtonsEnabled(false, false);

                                // for offline stream, continue reconnects
                                if (playMode == PlayerMode.MODE_LIVE && !cameraOnline) {
                                    // In live mode with the camera offline and the network up, the
                                    // same message is re-posted after 500 ms. Starting from 0, the
                                    // first two messages leave 1 and 2 and re-post; the third
                                    // leaves 3, resets to 0 and posts state 6 after 500 ms. With
                                    // the network down, the first pass goes straight to state 6.
                                    if ((cameraIndex < 3) && (isNetworkOk)) {
                                        LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - recursive, delayed");
                                        stateHandler.sendEmptyMessageDelayed(0, 500L);
                                    } else {
                                        cameraIndex = 0;
                                        stateHandler.sendEmptyMessageDelayed(6, 500L);
                                    }
                                }

                                // reset status
                                allowAutoShow = false;
                                break;
                            // successful video load
                            case 1:
                                updateTitleText();
                                LOG.debug("STATE_PLAYER_PLAY");

                                // Reports a successful start; states 5 and 6 report false.
                                recordPlayStart(true);

                                // we received successful result
                                cameraIndex = 0;

                                hideVideoSurface();

                                // reset status
                                if (!controlsVisible && isPlaybackRunning) {
                                    clearOverlay();
                                }

                                // reset image
                                LOG.debug("preview - null - STATE_PLAYER_PLAY");
                                previewImage.setImageBitmap(null);
                                ActivityUtils.setImageSource(previewImage, null);
                                setLoadingVisibility(View.GONE, View.VISIBLE);
                                overlayLayout.setVisibility(View.GONE);
                                setButtonsEnabled(true, false);
                                resumePlayback();

                                // store timestamp if not
                                synchronized (progressLock) {
                                    // A time is stored only while progressStartTime is zero, so
                                    // later plays keep the earlier start.
                                    if (progressStartTime == 0) {
                                        progressStartTime = System.currentTimeMillis();
                                    }
                                }

                                // reset status
                                allowAutoShow = false;
                                // Re-arms the single incomplete-fragment retry used by state 8.
                                retryAllowed = true;

                                // Live playback stops push-to-talk on a successful play, while
                                // states 5, 6 and 8 start it.
                                if (playMode == PlayerMode.MODE_LIVE) {
                                    stopPushToTalk();
                                }

                                break;
                            case 2:
                                updateTitleText();
                                LOG.debug("STATE_PLAYER_PAUSED");

                                if (!controlsVisible && isPlaybackRunning) {
                                    clearOverlay();
                                }

                                setLoadingVisibility(View.GONE, View.VISIBLE);
                                overlayLayout.setVisibility(View.GONE);
                                setButtonsEnabled(true, false);
                                pausePlayback();

                                allowAutoShow = true;
                                break;
                            case 3:
                                updateTitleText();
                                LOG.debug("STATE_PLAYER_BUFFERING");
                                // set the flag
                                buffering = true;
                                if (!controlsVisible && isPlaybackRunning) {
                                    clearOverlay();
                                }

                                loadingText.setText(getString(R.string.vPlayer_txtVideoBuffering));
                                if (cameraOnline) {
                                    setLoadingVisibility(View.VISIBLE, View.VISIBLE);
                                    overlayLayout.setVisibility(View.GONE);
                                }

                                // reset status
                                allowAutoShow = false;
                                break;
                            // video playback is completed, so start next or show completed
                            case 4:
                                // Completion stops positionTicker on delayHandler before choosing
                                // what plays next.
                                LOG.debug("STATE_PLAYER_COMPLETED");
                                // stop the position timer
                                delayHandler.removeCallbacks(positionTicker);

                                if (!controlsVisible && isPlaybackRunning) {
                                    clearOverlay();
                                }

                                setLoadingVisibility(View.GONE, View.VISIBLE);
                                overlayLayout.setVisibility(View.GONE);
                                setButtonsEnabled(false, true);

                                // in case of archive playback we continue to the next record
                                if (playMode == PlayerMode.MODE_ARCHIVE) {
                                    // Archive completion resets the reconnect count and moves to
                                    // the next record.
                                    cameraIndex = 0;
                                    playNextArchiveRecord();
                                } else if (playMode == PlayerMode.MODE_LIVE) {
                                    // in case of live playback we check if we should reconnect
                                    if ((embedded && !bootstrap.isFailed())
                                            || (!embedded && cameraOnline && isNetworkOk)) {
                                        // A live reconnect needs an embedded bootstrap that has
                                        // not failed or, when not embedded, an online camera and
                                        // network. This branch does not increment cameraIndex, so
                                        // the cap of 3 relies on the increments in state 0. With
                                        // cameraIndex at 3 it posts error state 5; when the
                                        // condition fails it posts offline state 6.
                                        if (cameraIndex < 3) {
                                            LOG.debug(
                                                    String.format(
                                                            "Live video completed; reconnect, attempts = %d",
                                                            cameraIndex));
                                            LOG.debug("doRequestVideoStream 16");
                                            requestVideoStream();
                                        } else {
                                            LOG.debug(
                                                    String.format(
                                                            "Live video completed; max attempts reached (%d), so show error",
                                                            cameraIndex));
                                            stateHandler.sendEmptyMessage(5);
                                        }
                                    } else {
                                        stateHandler.sendEmptyMessage(6);
                                    }
                                }

                                // reset status
                                allowAutoShow = false;
                                break;
                            // pausing and hiding UI after error
                            case 5:
                                startPushToTalk();
                                updateTitleText();
                                LOG.debug("STATE_PLAYER_ERR");
                                // Marks the camera offline, which keeps loading hidden in states 3
                                // and 8 until the flag is set true again.
                                cameraOnline = false;
                                recordPlayStart(false);
                                cameraIndex = 0;

                                if (!controlsVisible) {
                                    showOverlay();
                                }

                                setLoadingVisibility(View.GONE, View.VISIBLE);
                                overlayLayout.setVisibility(View.VISIBLE);

                                // without a source the overlay stays hidden
                                if (hasSource.get()) {
                                    // The error text prefers the String in msg.obj and falls back
                                    // to the generic video error when it is null. When live view
                                    // is denied, the choose-day button appears only with archive
                                    // access.
                                    if (canWatchLive()) {
                                        String errorMessage = (String) msg.obj;
                                        errorText.setText(
                                                errorMessage == null
                                                        ? getString(R.string.msgVideoError)
                                                        : errorMessage);
                                        chooseDayButton.setVisibility(View.GONE);
                                    } else {
                                        // live view is not permitted
                                        errorText.setText(R.string.msgLive403);
                                        chooseDayButton.setVisibility(
                                                hasArchiveAccess() ? View.VISIBLE : View.GONE);
                                    }
                                } else {
                                    overlayLayout.setVisibility(View.INVISIBLE);
                                }

                                setButtonsEnabled(false, true);

                                // reset status
                                allowAutoShow = false;
                                break;
                            // pausing and hiding UI after offline
                            case 6:
                                startPushToTalk();
                                updateTitleText();
                                LOG.debug("STATE_PLAYER_OFFLINE");
                                cameraIndex = 0;

                                if (!controlsVisible) {
                                    showOverlay();
                                }

                                setLoadingVisibility(View.GONE, View.VISIBLE);
                                overlayLayout.setVisibility(View.VISIBLE);

                                boolean showArchive = false;
                                // Embedded with a failed bootstrap: the actual and expected
                                // referrers are appended, space-separated, only when referrer is
                                // non-null.
                                if (embedded && bootstrap.isFailed()) {
                                    String error = getString(R.string.errIncorrectPublicCameraReferrer);
                                    if (bootstrap.referrer != null) {
                                        error +=
                                                " "
                                                        + bootstrap.referrer
                                                        + " "
                                                        + bootstrap.expectedReferrer;
                                    }
                                    errorText.setText(error);

                                    if (bootstrap != null && bootstrap.error != null) {
                                        LOG.debug("BTSTRP failed, " + bootstrap.referrer);
                                    }
                                } else if (!embedded && AuthStateHolder.isOnline()) {
                                    // With both camera and network flags false, shows the not-paid
                                    // message and the lock overlay that was hidden at the top of
                                    // this message.
                                    if ((!cameraOnline) && (!isNetworkOk)) {
                                        // show not paid message
                                        errorText.setText(getString(R.string.errMsgNotPaid));
                                        showLockOverlay();
                                    } else {
                                        if (!cameraOnline) {
                                            if (canWatchLive()) {
                                                // An empty status text falls back to the loading
                                                // string. Otherwise, a camera that is not connected
                                                // and not imitating offline gets the disconnected
                                                // description, and any other camera gets the status
                                                // formatted into msgCameraStatus.
                                                String status =
                                                        ActivityUtils.getCameraStatusText(
                                                                camera, getCameraServer(), PlayerController.this, false);
                                                if (status.length() > 0) {
                                                    boolean showDisconnectedMessage = (!camera.isConnected()) && !camera.isImitatingOffline();
                                                    errorText.setText(showDisconnectedMessage ? getString(R.string.vSettings_txtMonitorStatusDescriptionDisconnected)
                                                                    : getString(R.string.msgCameraStatus, status));
                                                } else {
                                                    errorText.setText(
                                                            R.string.vPlayer_txtVideoLoading);
                                                }
                                            } else {
                                                // live view is not permitted
                                                errorText.setText(R.string.msgLive403);
                                                // Only this path, with live view denied while the
                                                // camera is offline, lets the choose-day button
                                                // appear below.
                                                showArchive = true;
                                            }
                                        } else {
                                            // Camera online but network flag false: shows loading,
                                            // hides the overlay and shows the lock overlay; with
                                            // both flags true it only records a failed start.
                                            if (!isNetworkOk) {
                                                setLoadingVisibility(
                                                        View.VISIBLE, View.GONE);
                                                overlayLayout.setVisibility(
                                                        View.GONE);
                                                LOG.debug(
                                                        "STATE_PLAYER_OFFLINE - NOT PAID");

                                                showLockOverlay();
                                            } else {
                                                recordPlayStart(false);
                                            }
                                        }
                                    }
                                } else {
                                    // Reached when embedded with a bootstrap that has not failed,
                                    // or when not embedded and AuthStateHolder.isOnline() is
                                    // false.
                                    errorText.setText(getString(R.string.errNoInternetDefault));
                                }

                                // archive button is offered only when live view is not permitted
                                chooseDayButton.setVisibility(
                                        showArchive && hasArchiveAccess() ? View.VISIBLE : View.GONE);
                                setButtonsEnabled(false, true);

                                // reset status
                                allowAutoShow = false;

                                LOG.debug(
                                        "STATE_PLAYER_OFFLINE - error: " + errorText.getText());
                                break;
                            case 7:
                                LOG.debug("STATE_PLAYER_SHOWS_VIDEO");
                                // Video shown: resets the retry count and clears the background.
                                // This is the one code that leaves the lock overlay as it was.
                                cameraIndex = 0;
                                backgroundView.setBackground(null);
                                break;
                            case 8:
                                startPushToTalk();
                                updateTitleText();
                                LOG.debug("STATE_PLAYER_STOPPING");
                                if (!controlsVisible && isPlaybackRunning) {
                                    clearOverlay();
                                }

                                loadingText.setText(getString(R.string.vProgress_txtWaitNote));
                                if (cameraOnline) {
                                    setLoadingVisibility(View.VISIBLE, View.VISIBLE);
                                    overlayLayout.setVisibility(View.GONE);
                                }

                                // arg1 above zero is read as still playing; the
                                // incomplete-fragment check runs only when not playing and a
                                // tracker exists.
                                boolean isPlaying = (msg.arg1 > 0);
                                // check for fragment in case of incomplete fragment
                                if (!isPlaying && (archiveFragment != null)) {
                                    // The retry flag is cleared before restarting, so a second
                                    // incomplete fragment before the next state 1 is not retried.
                                    if (archiveFragment.isIncomplete(archivePosition)) {
                                        LOG.debug("incomplete fragment detected");
                                        // now we check if retries are enabled
                                        if (retryAllowed) {
                                            LOG.debug("incomplete fragment do retry");
                                            // prohibit further retries
                                            retryAllowed = false;
                                            // call again
                                            LOG.debug("doRequestVideoStream 2-3");
                                            startAfterResume();
                                            LOG.debug("doRequestVideoStream 20");
                                            requestVideoStream();
                                        }
                                    }
                                }

                                // reset status
                                allowAutoShow = false;

                                LOG.debug("BACKPRS_HUNT STATE_PLAYER_STOPPING");
                                break;
                            case 9:
                                updateTitleText();

                                if (!controlsVisible && isPlaybackRunning) {
                                    clearOverlay();
                                }

                                // Export UI: loading shown with its second view GONE, export
                                // controls shown, and the pause and export buttons hidden.
                                setLoadingVisibility(View.VISIBLE, View.GONE);

                                showExportControls(true, true);

                                // modify display
                                overlayLayout.setVisibility(View.GONE);

                                // hide the pause button
                                pauseButton.setVisibility(View.GONE);

                                // hide export button
                                exportButton.setVisibility(View.GONE);

                                // mark pause
                                mediaPlayer.pause();

                                // Marks the player paused after pausing the engine; positionTicker
                                // is then removed from delayHandler, as in state 4.
                                setPlayerPaused(true);

                                // stop the timer
                                delayHandler.removeCallbacks(positionTicker);

                                allowAutoShow = true;
                                break;
                            case 10:
                                // Leaving export: pauses, drops queued state-0 messages such as
                                // the 500 ms re-posts from state 0, passes exportRange to
                                // applyPlaybackMode before clearing it, and cancels each pending
                                // call.
                                LOG.debug("STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI");

                                if (!controlsVisible && isPlaybackRunning) {
                                    clearOverlay();
                                }

                                // hide loading properly
                                setLoadingVisibility(View.GONE, View.GONE);
                                overlayLayout.setVisibility(View.GONE);

                                // show export button
                                exportButton.setVisibility(View.VISIBLE);

                                // call pause
                                pausePlayback();

                                // remove pending progress messages
                                stateHandler.removeMessages(0);

                                // update playback range
                                applyPlaybackMode(exportRange);

                                // invalidate all previous requests
                                for (NetworkCall<?> nc : pendingCalls) nc.cancel();

                                // cleanup
                                exportRange = null;
                                playArchive = false;
                                break;
                        }

                        // append logging for state
                        LOG.debug("State changed: " + playerState);
                        // set visibility of controls
                        refreshControlsVisibility();

                        Boolean visibleOverride = resolveVisibilityOverride(playerState);
                        if (visibleOverride == null) {
                            // With no override, only state 1 changes visibility here. `!firstState
                            // & true` equals !firstState, so the first state-1 message passes
                            // false to showVideoButtons and later ones pass true. firstState is
                            // cleared after the first state-1 message, whichever branch ran.
                            if (playerState == 1) {
                                boolean showCrtl = !firstState & true;
                                if (controlsVisible) {
                                    if (!isLandscapeLocked) {
                                        setControlsVisible(true, false);
                                    }
                                } else if (autoPlayEnabled) {
                                    showVideoButtons(showCrtl, false);
                                }

                                firstState = false;
                            }
                        } else {
                            // A non-null override wins for any state, including 1, and leaves
                            // firstState unchanged.
                            showVideoButtons(visibleOverride, false);
                        }
                    }
                };
    private long clockDelayMs = 0L;
    private long lastPauseTime = 0L;
    private long lastReloadTime = 0L;
    private AtomicInteger maxRetries = new AtomicInteger(3);
    private AtomicInteger imageQuality = new AtomicInteger(2);
    private long lastSampleTime = 0L;
    private long accumulatedMillis = 0L;
    /**
     * Second Handler, also bound to the constructing thread's Looper; states 4 and 9 remove
     * positionTicker from it.
     */
    private Handler delayHandler = new Handler();

    //endregion
}
