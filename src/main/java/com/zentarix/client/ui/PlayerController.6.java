/*
 * Drives a camera player screen: it loads a server and camera pair into fields, switches between
 * live and archive playback, and toggles an archive-export layout over the timeline. A mode change
 * rebuilds the player only when the mode really differs, and then the visibility of the archive
 * controls is worked out again. A timer task polls the archive clock and, depending on whether the
 * position moved, either reschedules the roster under rosterLock or requests it at once. Helpers
 * load a camera preview with at most one layout-waiting retry, and a watchdog thread asks for the
 * video again if buffering does not finish in about 15 seconds.
 */
package com.zentarix.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.u;
import com.getoco.cloudclient.R;
import com.zentarix.client.model.AppSettings;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.ui.player.PlaybackMode;
import com.zentarix.client.utility.DrawableUtils;
import com.zentarix.client.utility.imageloader.ImageLoadCallback;
import com.zentarix.client.utility.kt.screenshotobserver.ScreenshotObserver;
import com.zentarix.client.utility.result.LoadResult;
import com.zentarix.client.widget.speed.PlayerControlsListener;
import com.zentarix.client.widget.speed.SpeedController;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraFeature;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v5.CameraServices;
import com.zentarix.sdk.player.webrtc.WebRtcModule;
import com.zentarix.sdk.ui.timeline.Timeline;
import com.zentarix.sdk.ui.timeline.playback.PlaybackSession;
import com.zentarix.sdk.ui.timeline.records.TimelineRecord;
import media.sdk.core.api.preview.PreviewKey;
import media.sdk.core.api.session.Session;
import app.analytics.AnalyticsTracker;
import media.sdk.core.events.PlayerEventListener;
import media.sdk.core.video.ArchiveSource;
import media.sdk.core.video.SurfaceCallbacks;
import media.sdk.core.video.VideoPlayer;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Lazy;
import kotlin.Pair;

/**
 * Screen controller that implements many player, renderer, archive and export-range listener
 * interfaces, so that one instance receives all of their callbacks and keeps the shared playback
 * state in its fields.
 */
@SuppressWarnings("unused")
public class PlayerController extends BaseCameraActivity
        implements PlayerControlsListener, PlayerCallbacks, SurfaceCallbacks.VideoRendererListener,
        SurfaceCallbacks.VideoRendererCallback, VideoPlayer.VideoPlayerListener, VideoPlayer.VideoPlayerCallback,
        ArchiveSource.ArchiveRequestListener, u, PlayerEventListener,
        ArchiveExportRangeFragment.ExportRangeListener {

    /**
     * Timer task that compares the archive clock with the last value it saw, so a moving archive
     * position restarts roster scheduling and a stalled one triggers a direct roster request.
     */
    private class PositionPollTask extends TimerTask {
        // last seen archive playback position
        private long lastPosition;
        /**
         * Creates the task instance.
         * @param position    initial archive playback position
         */
        public PositionPollTask(long position) {
            // position value is expected to be greater than zero
            if (position <= 0L) {
                // Zero or negative positions are rejected, so each task starts from a real archive
                // time and its first run can tell whether the clock has advanced.
                throw new IllegalArgumentException();
            }
            lastPosition = position;
        }

        /**
         * If the clock moved, for example from 5,000 to 6,000, the new value is stored and the
         * roster timer is cancelled and rescheduled with no delay, under rosterLock so another
         * thread cannot schedule in between; if it still reads 5,000, a roster request goes out
         * directly.
         */
        @Override
        public void run() {
            long newPosition = getArchiveClock().currentTime();
            if (newPosition != lastPosition) {
                lastPosition = newPosition;
                synchronized (rosterLock) {
                    cancelRosterUpdates();
                    scheduleRoster(0L);
                }
            } else {
                requestRosterUpdate();
            }
        }
    }


    /**
     * Toggles the export layout: when an export fragment already exists, enabled is true and the
     * normal archive bar comes back, otherwise the export range fragment is built and the compact
     * layout is shown.
     */
    private void applyPlaybackMode(Pair<Long, Long> params) {
        boolean enabled = hasArchiveExportFragment();
        updateControls(false);
        com.zentarix.sdk.network.data.v5.Camera camera = (com.zentarix.sdk.network.data.v5.Camera) getCameraContext()
                .getCameraFeed().getCameraData().getValue();
        // With no camera data the method falls back to the enabled path, which tears down any
        // export UI instead of building a fragment that needs the camera's export duration.
        if (camera == null) {
            LOG.warn("Camera is null, this sould not happen");
            enabled = true;
        }
        RelativeLayout.LayoutParams anchorParams = (RelativeLayout.LayoutParams) bottomAnchor.getLayoutParams();
        // The bottom anchor is placed above whichever bar stays visible, so the controls do not
        // overlap the hidden one.
        anchorParams.addRule(RelativeLayout.ABOVE, enabled ? archiveBar.getId() : archiveExportFrame.getId());

        archiveBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        infoLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

        // In export mode both the controls and the content container shrink to the small timeline
        // height.
        bottomControls.getLayoutParams().height = (int) getResources().getDimension(enabled ?
                R.dimen.timeline_height : R.dimen.timeline_height_small);
        contentContainer.getLayoutParams().height = (int) getResources().getDimension(enabled ?
                R.dimen.timeline_ruler_height : R.dimen.timeline_height_small);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().m();
        if (!enabled) {
            // Default range: the window before the last record in LIVE mode,
            // or the window around the archive position in ARCHIVE mode
            if (params == null) {
                TimelineRecord recentRecord = timeline.getLastRecord();

                long endTime, startTime;
                Calendar calendar = Calendar.getInstance();
                long currentTs = calendar.getTimeInMillis();
                // In live mode, a last record starting at 1,000,000 with a duration of 60,000
                // gives an end of 1,060,000 and a start of 760,000; with no records the window
                // ends at the current time.
                if (playMode == PlaybackMode.MODE_LIVE) {
                    endTime = (recentRecord == null) ?
                            currentTs :
                            recentRecord.getStartDate().getTime() + recentRecord.getDuration();
                    startTime = endTime - ARCHIVE_WINDOW_MS;
                } else {
                    // The window is centred on the archive position, with only the end clamped to
                    // the current time. For a 300000 ms window at position 10,000,000, the range
                    // is 9,850,000..10,150,000, unless the current time is earlier than the end.
                    startTime = archivePosition - ARCHIVE_WINDOW_MS / 2L;
                    endTime = Math.min(archivePosition + ARCHIVE_WINDOW_MS / 2L, currentTs);
                }
                params = new Pair<>(startTime, endTime);
            }

            ArchiveExportRangeFragment exportRangeFragment = ArchiveExportRangeFragment.newInstance(
                    params.getFirst(),
                    params.getSecond(),
                    getCameraContext().getCameraId(),
                    CameraServices.getArchiveExportDuration(camera));

            fragmentTransaction.b(archiveExportFrame.getId(), exportRangeFragment,
                    "fragment_archive_export_tag");
            // The listener is called directly with the initial range so the timeline shows the
            // same selection the new fragment starts with.
            onExportRangeChanged(params.getFirst(), params.getSecond());
            timeline.setNeedToDrawUnAvailableRecords(false);
            backButton.setVisibility(View.GONE);
        } else {
            Fragment f = getSupportFragmentManager().j0("fragment_archive_export_tag");
            if (f != null) {
                fragmentTransaction.q(f);
            }

            // Zero ranges clear any export and selection highlight left on the timeline from
            // export mode.
            timeline.setExportRange(0L, 0L);
            timeline.setSelectedRange(0L, 0L);
            timeline.setNeedToDrawUnAvailableRecords(true);
            backButton.setVisibility(View.VISIBLE);
        }
        fragmentTransaction.k();
        archiveExportFrame.setVisibility(enabled ? View.GONE : View.VISIBLE);
        updateTitleText();
        updateControlVisibility();

        // Export mode tints both the status bar and the toolbar with the filtered toolbar color
        // and shows a close icon instead of the back arrow.
        int colorId = enabled ? R.color.primaryDark : R.color.events_filtered_toolbar_dark;
        int color = ContextCompat.getColor(this, colorId);
        getWindow().setStatusBarColor(color);
        colorId = enabled ? R.color.accent : R.color.events_filtered_toolbar_dark;
        color = ContextCompat.getColor(this, colorId);
        getToolbar().setBackgroundColor(color);
        int iconId = enabled ? R.drawable.vector_arrow_back : R.drawable.vector_close;
        setNavigationIcon(iconId);
        G0().m();
        // Orientation is held fixed while the export range is being edited and follows the sensor
        // again afterwards.
        if (!enabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Starts a single roster request whose result goes to rosterListener; the poll task uses it
     * when the archive position has not changed.
     */
    private void requestRosterUpdate() {
        LOG.debug("Starting roster update...");
        getNetworkService().requestRoster(rosterListener);
    }

    /**
     * Collapses the archive-related bars and switches the screen to a white, bordered full-screen
     * timeline without the date drawn.
     */
    private void hideArchiveViews() {
        LOG.debug(null);
        findViewById(R.id.separatorZoomInZoomOut).setVisibility(View.GONE);
        bottomBarView.setVisibility(View.GONE);
        leftNavView.setVisibility(View.GONE);

        defaultBackgroundColor = ContextCompat.getColor(this, android.R.color.white);
        applyBackgroundColor();
        borderView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBorderOnWhite));
        timeline.setFullscreenMode();
        ((ViewGroup) findViewById(R.id.archive_wrapper)).setVisibility(View.GONE);
        archiveInfoLayout.setVisibility(View.GONE);

        // Update timeline
        timeline.setIsDrawingDate(false);
        // The layout is recalculated before invalidating because the fullscreen and no-date
        // settings change the timeline geometry.
        timeline.recalculateLayout();
        timeline.invalidate();

        // Invalidate other views
        if (backgroundLayout != null) {
            backgroundLayout.invalidate();
            backgroundLayout.requestLayout();
        }
    }

    private void setPlayerMode(PlaybackMode playerMode) {
        LOG.debug("switchMode: " + playerMode);

        // The WebRTC player is chosen only for non-archive modes and only when the app setting
        // enables it.
        boolean useWebrtcPlayer = AppSettings.getUseWebrtcPlayer(this);
        boolean isModeChanged = (playMode != playerMode);

        // setupPlayer runs before playMode is updated, so during that call playMode still holds
        // the previous mode.
        if (isModeChanged) {
            setupPlayer(playerMode != PlaybackMode.MODE_ARCHIVE && useWebrtcPlayer, true);
            playMode = playerMode;
        }

        boolean isArchive = (playerMode == PlaybackMode.MODE_ARCHIVE);

        infoText.setVisibility(isArchive ? View.VISIBLE : View.GONE);
        speedController.getView().setVisibility(isArchive ? View.VISIBLE : View.GONE);
        archiveLabel.setVisibility(isArchive ? View.VISIBLE : View.GONE);

        updateControlsVisibility();

        setArchiveControlsVisibility(View.VISIBLE);

        // Returning to live clears any pending clip and archive availability and allows the stream
        // to start; archive mode hides the PTZ controls instead.
        if (playerMode == PlaybackMode.MODE_LIVE) {
            setPendingClip(null);
            archiveAvailable = false;
            canStartStream = true;
        } else {
            hidePtz();
        }

        setButtonsEnabled(true, false);

        refreshControlsVisibility();

        // Checks the stored playMode, which at this point equals playerMode whether or not it
        // changed.
        if (playMode == PlaybackMode.MODE_LIVE) {
            modeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns <tt>true</tt> if background sound is enabled for the camera,
     * back was not pressed and the player is not in archive mode.
     * Returns <tt>false</tt> otherwise
     */
    private boolean isBackgroundStreamingAllowed() {
        // The background sound setting is looked up by camera name in the local cameras cache.
        boolean isBackgroundSoundEnabled = getApp()
                .getCamerasLocalCache()
                .isBackgroundSoundEnabled(this, camera.getName());
        boolean allowedInBackground = isBackgroundSoundEnabled
                && !backPressed
                && (playMode != PlaybackMode.MODE_ARCHIVE);
        LOG.debug("StreamingInBackground allowed: " + isBackgroundSoundEnabled + ", back pressed: "
                + backPressed + ", live: " + (playMode != PlaybackMode.MODE_ARCHIVE));
        return allowedInBackground;
    }

    /**
     * Posts message code 3 to the activity handler; any failure while getting the handler or
     * sending is printed and ignored, so callers never see an exception.
     */
    private void sendRefreshMessage() {
        try {
            Handler messageHandler = getHandler();
            messageHandler.sendMessage(messageHandler
                    .obtainMessage(3));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the screenshot observer once; the early return keeps a second observer from being
     * bound.
     */
    private void startScreenshotObserver() {
        if (screenshotObserver != null) {
            return;
        }

        screenshotObserver = ScreenshotObserver.createBound(this, this);
        // createBound can yield null, in which case nothing is observed and the field stays null,
        // so a later call tries again.
        if (screenshotObserver != null) {
            screenshotObserver.getLiveValue().observe(this, liveStateObserver);
        }
    }

    private void incrementUsageCounter() {
        // Counter key joins the ids, for example server "s1" and camera 42 give "s1_42"; a missing
        // entry counts as 0, so the first call stores 1.
        String key = serverId + "_" + cameraId;
        // Mode 0 is Context.MODE_PRIVATE, and apply() writes the change asynchronously.
        SharedPreferences.Editor ed = getSharedPreferences("usageCounters", 0).edit();
        ed.putInt(key, getSharedPreferences("usageCounters", 0).getInt(key, 0) + 1);
        ed.apply();
    }

    /**
     * Clears the pause and clock-delay bookkeeping and stamps the archive time with the current
     * wall-clock time.
     */
    private void resetPlaybackTimers() {
        lastPauseTime = 0L;
        clockDelayMs = 0L;
        lastArchiveTime = System.currentTimeMillis();
    }

    private void trackVideoSourceMode() {
        String videoSource;
        switch (playMode) {
            case MODE_ARCHIVE:
                // An archive label is sent only when the archive is available and both camera and
                // server are loaded; remote archive takes precedence over a local one.
                if (archiveAvailable && camera != null && server != null) {
                    if (camera.isRemoteArchiveActive()) {
                        videoSource = "Облачный архив";
                    } else if (server.hasLocalArchive()) {
                        videoSource = "Локальный архива";
                    } else {
                        videoSource = "";
                    }
                } else {
                    videoSource = "";
                }
                break;
            case MODE_LIVE:
                videoSource = "Живое видео";
                break;
            default:
                videoSource = "";
                break;
        }

        // The event is tracked even when the label is empty, so unknown sources still produce an
        // event.
        getAnalytics().trackEvent("Плеер", "Качество видео", videoSource);
    }

    /**
     * Loads the server and the camera of this player.
     * @return false when they couldn't be loaded.
     */
    private boolean loadCameraFromIntent() {
        Pair<Server, Camera> params;
        // All camera-derived fields are written under cameraLock, the same lock openCameraSettings
        // takes.
        synchronized (cameraLock) {
            try {
                params = requireCameraContext("parseIntent").getCameraAndServer(getNetworkService());
            } catch (NoSuchElementException e) {
                return false;
            }
            // server and camera are assigned before the null check, so a false return here can
            // still leave one of them set.
            server = params.getFirst();
            camera = params.getSecond();
            if (server == null || camera == null) {
                return false;
            }
            serverId = server.getId();
            cameraId = camera.getId();
            server.getName();
            cameraName = camera.getName();
            cameraOnline = camera.isOnline();
            // Both autoPlay and serverReachable start from the server's online state.
            autoPlay = server.isOnline();
            serverReachable = autoPlay;
            alertsMuted = camera.isAlertsMuted();
            imitatingOffline = camera.isImitatingOffline();
            getSession().getUserOrNull();
            Boolean state = CameraMapKt.getEventClipsState(camera, getSession().getUserOrNull());
            // A null event-clips state is treated as disabled.
            eventClipsEnabled = (state != null) ? state : false;
            isNetworkOk = camera.isPaid();
            ServerInfo serverInfo = server.getServerInfo();
            List<CameraFeature> featureList = serverInfo != null ? serverInfo.getFeatures() : null;
            // isResumed is true only when the server info exists and lists SPEED_UP_PLAYBACK.
            isResumed = featureList != null && featureList.contains(CameraFeature.SPEED_UP_PLAYBACK);
            // isActive is true only for an unpaid camera on a server the user owns.
            isActive = !camera.isPaid() && server.isOwner();
        }
        LOG.debug("NSEE hunt - " + serverId + ":" + cameraId);
        return true;
    }

    /**
     * Does nothing when no timer is set; otherwise the timer is cancelled, purged and cleared, so
     * a later schedule must create a new one.
     */
    private void cancelRosterUpdates() {
        if (rosterTimer != null) {
            rosterTimer.cancel();
            rosterTimer.purge();
            rosterTimer = null;
            LOG.debug("Roster updates cancelled.");
        }
    }

    private void openCameraSettings() {
        // When dialogActive is set, the restriction dialog is shown instead of opening settings.
        if (dialogActive) {
            RestrictionDialog.show(this);
        } else {
            synchronized (cameraLock) {
                // Settings are opened under cameraLock so the camera id cannot change while
                // loadCameraFromIntent is running.
                CameraSettingsController.start(this, getCameraContext().getCameraId(),
                        PlayerController.class, getNavigationSource(), getNetworkService());
                getTransitions().applyOpenAnimation();
            }
        }
    }

    private void applyFullscreenLayout(boolean border) {
        // Applies only with a border in landscape; pending handler messages with code 1 are
        // dropped first so they cannot change the controls afterwards.
        if (border && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            messageHandler.removeMessages(1);
            showVideoButtons(false, true);
            archiveLayout.setVisibility(View.VISIBLE);
            controlsFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Base time and current position both start from the same UTC value, so the elapsed archive
     * time begins at zero.
     */
    private void setPlaybackPosition(long utc) {
        archiveBaseTime = utc;
        archivePosition = utc;
    }

    /**
     * Loads the preview without waiting for layout on the first try; doRetry decides whether one
     * layout-waiting retry follows.
     */
    private void loadPreviewBackground(final boolean doRetry) {
        loadPreviewImage(doRetry, false);
    }

    private void setupVideoQualityButton() {
        // The block is synchronized on the maxRetries object itself, and its value is both shown
        // on the button and passed to the quality dialog.
        synchronized (maxRetries) {
            statusText = (TextView) findViewById(R.id.videoQualityButton);
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value is read at click time, so the dialog reflects later changes rather
                    // than the value at setup.
                    showQualityDialog(maxRetries.get());
                }
            });
            statusText.setText(VideoQualityFormatter.format(maxRetries.get()));
            // The quality button is disabled while playerState is 5, 6 or 8 and enabled in every
            // other state.
            if (playerState == 5 || playerState == 6 || playerState == 8) {
                statusText.setEnabled(false);
            } else {
                statusText.setEnabled(true);
            }
        }
    }

    /**
     * hasBuffered is reset before the thread starts, so only a buffering signal after this call
     * stops the watchdog.
     */
    private void startBufferWatchdog() {
        hasBuffered = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls 150 times at 100 ms, about 15 seconds in all; an interrupt only shortens
                // one sleep and does not end the loop.
                for (int i = 0; i < 150; i++) {
                    if (hasBuffered) {
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                LOG.debug("seems to buffer infinitely, requesting video again (canStartVideo = )"
                        + canStartStream);
                // The stream is requested again on the UI thread, and only while isNetworkOk is
                // still true.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isNetworkOk) {
                            LOG.debug("doRequestVideoStream 30");
                            requestVideoStream();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the camera preview and displays it as background
     *
     * @param doRetry if the preview cannot be loaded then try once more
     */
    @SuppressLint("NewApi")
    private void loadPreviewImage(final boolean doRetry, final boolean waitForLayout) {
        // create callback to handle preview download results
        final ImageLoadCallback callback = new ImageLoadCallback() {
            // Failed results are ignored here; on success the video layout takes the bitmap size
            // before the image is shown.
            @Override
            public void onLoaded(LoadResult<Bitmap> result, String uri, ImageLoadCallback.Source source) {
                if (!result.isSuccess()) {
                    return;
                }

                Bitmap bitmap = result.getValue();
                LOG.debug("VideoLayout - preset sizes: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                videoLayout.setVideoSize(bitmap.getWidth(), bitmap.getHeight());
                waitForLayout();
                int rotateAngle = requireCameraContext("get rotation").getCamera().getRotationAngle();
                // Only a rotation of exactly 180 degrees is applied to the bitmap; other angles
                // leave it unchanged.
                if (rotateAngle == 180) {
                    bitmap = DrawableUtils.rotate(bitmap, rotateAngle);
                }

                // Any previous filter is cleared so the new preview is shown unfiltered.
                DrawableUtils.applyFilter(previewImage, null);
                previewImage.setImageBitmap(bitmap);

                LOG.debug("preview - " + bitmap + " - trySetPreviewAsBackground - from " + source);
            }

            @Override
            public void onFailed(ImageLoadCallback.Source source, String uri) {
                LOG.debug("preview - FAILED - trySetPreviewAsBackground - from " + source);
                // A failed attempt that was already waiting for layout ends with waitForLayout();
                // otherwise, when doRetry is set, one retry runs with waitForLayout true, so its
                // own failure cannot retry again.
                if (waitForLayout) {
                    waitForLayout();
                } else {
                    if (doRetry) {
                        loadPreviewImage(doRetry, true);
                    }
                }
            }

            @Override
            public void onCancelled(ImageLoadCallback.Source source, String uri) {
            }
        };

        // set preview image into preview-holder
        PreviewKey request = PreviewKey.of(serverId, cameraId);
        // The preview is requested by the string form of a key built from serverId and cameraId,
        // and the waitForLayout flag is passed on to the loader.
        getImageLoader().load(request.toString(), callback, waitForLayout);
    }

    /**
     * Re-applies the video buttons for the current isFullscreen value.
     */
    private void refreshFullscreenState() {
        showVideoButtons(isFullscreen, true);
    }

    /**
     * Broadcasts the duplicate-player action with the reason in the "message" extra.
     */
    private void broadcastKillDuplicate(String reason) {
        Intent intent = new Intent("com.getoco.cloudclient.KILL_DUPLICATE_PLAYER");
        intent.putExtra("message", reason);
        sendBroadcast(intent);
    }

    /**
     * Export is offered only when not embedded, with no restriction dialog, to a server owner,
     * without remote archive, and with no export fragment already open; server and camera must be
     * loaded, since both are dereferenced.
     */
    private boolean canExportArchive() {
        return !embedded
                && !dialogActive
                && server.isOwner()
                && !camera.isRemoteArchiveActive()
                && !hasArchiveExportFragment();
    }

    /**
     * The session is read into a local before release and the field is cleared after, so a second
     * call does nothing.
     */
    private void releasePlaybackSession() {
        Session session = playbackSession;
        if (session != null) {
            session.release();
            playbackSession = null;
        }
    }

    private static final AnalyticsTracker LOG = i.a.f.a.a(AnalyticsTracker.class);
    /**
     * Export window length, five minutes, used by applyPlaybackMode for the default range.
     */
    private static final long ARCHIVE_WINDOW_MS = 300000L;

    private final Lazy<WebRtcModule> webRtcModule = i.a.f.a.f(WebRtcModule.class);

    private TextView statusText;
    private TextView statusText2;
    private TextView ptzButtonText;
    /**
     * Starts as live, so a first setPlayerMode with live mode does not rebuild the player.
     */
    private PlaybackMode playMode = PlaybackMode.MODE_LIVE;

    private Server server = null;
    private Camera camera = null;
    /**
     * Guards the server and camera fields and the ids derived from them.
     */
    private final Object cameraLock = new Object();

    private String serverId = "";
    private Integer cameraId = 0;
    private String cameraName;
    private String pendingMessage;
    private boolean autoPlay = true;
    private volatile boolean cameraOnline = true;
    private volatile boolean isNetworkOk = true;
    private volatile boolean isActive = true;
    private boolean isResumed = false;
    private boolean alertsMuted;
    private boolean imitatingOffline;
    private boolean eventClipsEnabled;
    private boolean dialogActive = false;
    private boolean serverReachable;
    protected int playerState;

    private boolean playArchive = false;
    private long lastArchiveTime = 0L;
    private AtomicBoolean isBusy = new AtomicBoolean(false);
    /**
     * Volatile because the watchdog thread reads it while other code sets it.
     */
    private volatile boolean hasBuffered = false;
    private long archiveBaseTime = 0L;
    private long archivePosition = 0L;
    private boolean canStartStream = true;
    private long lastRosterTime = 0L;
    private boolean backPressed = false;
    private boolean embedded = false;
    private long clockDelayMs = 0L;
    private long lastPauseTime = 0L;

    /**
     * Starts at 3; it is shown by the quality button and also serves as that method's lock.
     */
    private AtomicInteger maxRetries = new AtomicInteger(3);

    private boolean isFullscreen = false;

    protected boolean archiveAvailable = false;
    private Timer rosterTimer;

    private RelativeLayout overlayLayout;
    private int cameraIndex;

    private RelativeLayout backgroundLayout;
    private LinearLayout bottomControls;
    private ViewGroup contentContainer;
    private ImageView previewImage;
    private Timeline timeline;

    private TextView infoText;
    private SpeedController speedController;

    private SurfaceView surfaceView;
    private SurfaceCallbacks videoLayout;

    private View headerView;
    private View bottomBarView;
    private View leftNavView;
    private View borderView;

    private ViewGroup loadingContainer;
    private ViewGroup pttContainer;
    private ViewGroup modeContainer;
    private TextView archiveLabel;

    private View bottomAnchor;

    private LinearLayout archiveBar;
    private LinearLayout archiveInfoLayout;
    private ConstraintLayout infoLayout;
    private ViewGroup archiveExportFrame;

    private ScreenshotObserver screenshotObserver;

    private RelativeLayout archiveLayout;
    private FrameLayout controlsFrame;
    private ImageButton backButton;

    private PlaybackSession playbackSession;

    private int defaultBackgroundColor;

    private int archiveRateIncreasedDayIndex = Integer.MAX_VALUE;

}
