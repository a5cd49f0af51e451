/*
 * Runs a camera video player screen that switches between live and archive playback, rebuilds its
 * layout when entering or leaving fullscreen, and enables or locks its feature buttons. The field
 * controlsVisible holds the fullscreen state and, together with embedded, playMode and the
 * presence of the archive export fragment, decides titles, colours, layout rules and which views
 * are shown. Button lock state is kept in view tags: lockView and applyFeatureLock write the
 * locked and last-enabled tags and read them back on later calls, so a lock survives later enable
 * requests. Playback positions feed archive refreshes and clip-end detection, and some state
 * changes are posted as numbered messages to stateHandler or controlsHandler.
 */
package com.zentarix.client.ui;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.u;
import com.getoco.cloudclient.R;
import com.zentarix.client.auth.AuthStateHolder;
import com.zentarix.client.bootstrap.BootstrapState;
import com.zentarix.client.ui.custom.IconButton;
import com.zentarix.client.ui.player.LockMode;
import com.zentarix.client.ui.player.PlaybackMode;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.utility.permissions.CameraPermissionChecker;
import com.zentarix.client.widget.controls.PlayerControlsListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v5.CameraServices;
import com.zentarix.sdk.player.webrtc.WebRtcClient;
import com.zentarix.sdk.ui.timeline.Timeline;
import app.analytics.AnalyticsTracker;
import media.player.core.events.PlayerEventListener;
import media.player.core.playback.MediaPlayer;
import media.player.core.playback.archive.ArchiveRequestListener;
import media.player.core.playback.renderer.VideoRendererCallback;
import media.player.core.playback.renderer.VideoRendererListener;
import media.player.core.playback.video.VideoPlayerCallback;
import media.player.core.playback.video.VideoPlayerListener;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Lazy;
import kotlin.w;

public class PlayerController extends BaseActivity implements PlayerControlsListener,
        PlayerCallbacks,
        VideoRendererListener, VideoRendererCallback,
        VideoPlayerListener, VideoPlayerCallback,
        ArchiveRequestListener, u, PlayerEventListener, ArchiveExportRangeFragment.ExportRangeListener {

    private static final AnalyticsTracker LOG = i.a.f.a.a(AnalyticsTracker.class);
    /**
     * Five minutes in milliseconds (5 × 60 × 1000); isRecentTimestamp accepts a timestamp only if
     * it is no older than this and not in the future.
     */
    private static final long RECENT_TIMESTAMP_WINDOW_MS = 300000L;
    private String requestedCameraId;
    private LinearLayout bottomLeftControls;
    private IconButton archiveButton;
    private LinearLayout archiveControls;
    private TextView cloudRecordingDeniedView;
    private LinearLayout controlsLayout;
    private View controlsOverlay;
    private TextView dateLabel;
    private View featureView;
    private int qualityLevel;
    private TextView durationLabel;
    private RelativeLayout lockLayout;
    private TextView liveStatusView;
    private boolean fullscreenAllowed;
    private boolean isPendingChange;
    private LinearLayout minimizeLayout;
    /**
     * Bounds of a clip being played; while non-null, onPlaybackPosition posts message 2 once the
     * position reaches its end, and the continue button sets it back to null.
     */
    TimeSpan pendingClip;
    private ImageButton playButton;
    private ImageButton muteButton;
    private ImageButton altPlayButton;
    private ImageButton archiveExportButton;
    private ImageButton fullscreenButton;
    private RelativeLayout loadingLayout;
    private Timeline timeline;
    private TextView timeLabel;
    private TextView statusLabel;
    Animation fadeAnimation;
    private List<Pair<Integer, String>> qualityOptions;
    private String embeddedCameraName;
    private ImageButton backButton;
    private ImageButton controlButton;
    private View contentView;
    private RelativeLayout topControlsLayout;
    private View bottomAnchor;
    private ViewGroup loadingContainer;
    private ProgressBar progressBar;
    private RelativeLayout videoButtonsLayout;
    private LinearLayout bottomControls;
    private FrameLayout controlsFrame;
    private LinearLayout archiveBar;
    private RelativeLayout archiveLayout;
    private LinearLayout bottomPanelStripe;
    private int defaultBackgroundColor;
    private MediaPlayer mediaPlayer;
    private BootstrapState bootstrap;
    private RelativeLayout backgroundLayout;
    private final Lazy<WebRtcClient> webRtcClient = i.a.f.a.f(WebRtcClient.class);
    private PlaybackMode playMode = PlaybackMode.MODE_LIVE;
    private Camera camera = null;
    /**
     * Guards reads of camera in canWatchLive.
     */
    private final Object cameraLock = new Object();
    private Integer requestedQuality = 0;
    private boolean autoPlay = true;
    /**
     * Written by onRosterState and volatile, so a write from one thread is visible to reads on
     * another.
     */
    private volatile boolean cameraOnline = true;
    private volatile boolean isNetworkOk = true;
    private boolean playArchive = false;
    /**
     * Set by setPlayerPaused; an AtomicBoolean, so reads and writes need no extra lock.
     */
    private AtomicBoolean isBusy = new AtomicBoolean(false);
    /**
     * Last position from onPlaybackPosition, in epoch milliseconds, since it is passed to
     * DateUtils.isToday and new Date.
     */
    private long archivePosition = 0L;
    private boolean controlsAnimating = false;
    /**
     * Holds the fullscreen state: setFullscreen sets it and returns early when it already equals
     * the request.
     */
    private boolean controlsVisible = false;
    /**
     * The two counters and the two flags below are persisted by flushStats.
     */
    private long successCount = 0L;
    private long errorCount = 0L;
    private boolean allowSuccess = false;
    private boolean isLastSuccess = false;
    private boolean forceFlv = false;
    private boolean embedded = false;
    /**
     * Set to false when leaving fullscreen; while true, hideLockOverlay keeps the controls hidden
     * and updateVideoLayoutParams drops the bottom margin.
     */
    private boolean isLandscapeLocked = false;

    /**
     * Holds a clip start and duration in the same units as playback positions; end() is start plus
     * duration, so start 1000 and duration 500 give 1500. Both fields are boxed Longs and unboxed
     * in end(), so a null in either makes it throw.
     */
    static class TimeSpan {
        TimeSpan(Long s, Long d) {
            start = s;
            duration = d;
        }

        public Long start = -1L;

        public long end() {
            return start + duration;
        }

        public Long duration = -1L;
    }

    /**
     * Persists connection counters only when they moved: it compares them with the stored
     * ConnectionStats and writes back only if either count grew or the last-success flag changed.
     * Example: stored 5 successes, 2 errors, true; current 6 and 3 means errors grew, so the flag
     * is forced to false and 6, 3, false are saved.
     */
    private void flushStats() {
        ConnectionStats lastStats = new ConnectionStats(this);
        long oldNSuccess = lastStats.getSuccessCount();
        long oldNErrors = lastStats.getErrorCount();
        boolean oldIsLastSuccess = lastStats.isLastSuccess();

        // Returns early when neither count exceeds the stored value and the flag is unchanged,
        // which avoids a write.
        if (successCount <= oldNSuccess && errorCount <= oldNErrors && isLastSuccess == oldIsLastSuccess) {
            return;
        }

        if (errorCount > oldNErrors) {
            isLastSuccess = false;
        }

        // Without allowSuccess, a success is never recorded as the last outcome.
        if (!allowSuccess) {
            isLastSuccess = false;
        }

        lastStats.save(successCount, errorCount, isLastSuccess);

        LOG.a(String.format("nSuccess = %d, nErrors = %d, isLastSuccess = %b", successCount, errorCount, isLastSuccess));
    }


    /**
     * Hides the lock overlay and ends the animating state. In fullscreen it shows the controls
     * unless landscape is locked; otherwise it shows the archive layout. bringToFront keeps the
     * archive layout drawn above its siblings afterwards.
     */
    private void hideLockOverlay() {
        lockLayout.setVisibility(View.GONE);
        LOG.a("loutLock is set to be gone");
        controlsAnimating = false;
        if (!embedded) {
            updateTimelineState();
        }
        if (controlsVisible) {
            setControlsVisible(!isLandscapeLocked, true);
        } else {
            archiveLayout.setVisibility(View.VISIBLE);
        }
        archiveLayout.bringToFront();
    }

    /**
     * True while the export fragment is attached; this decides what back does and hides the back
     * button, archive bar and status view.
     */
    private boolean hasArchiveExportFragment() {
        return getSupportFragmentManager().findFragmentByTag("fragment_archive_export_tag") != null;
    }

    /**
     * Stores the clip and, when it is non-null, wires the replay and continue buttons; passing
     * null only clears the field and leaves the listeners as they were.
     */
    private void setPendingClip(TimeSpan span) {
        pendingClip = span;
        if (span != null) {
            View playAgain = findViewById(R.id.playClipAgain);
            playAgain.setOnClickListener(new View.OnClickListener() {
                // Captured when the listener is created, so replay seeks to this clip's start even
                // after pendingClip is replaced or set to null.
                private final long clipStart = pendingClip.start;

                @Override
                public void onClick(View view) {
                    setPlayerPaused(false);
                    updateZoomButtons(false);
                    timeline.seekTo(clipStart);
                }
            });

            View playContinue = findViewById(R.id.continuePlay);
            playContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPlayerPaused(false);
                    updateZoomButtons(false);
                    // Clearing the clip stops onPlaybackPosition from posting the clip-end message
                    // before message 1 is sent.
                    pendingClip = null;
                    stateHandler.sendEmptyMessage(1);
                    showVideoButtons(false, true);
                }
            });
        }
    }

    /**
     * Takes the v5 Camera rather than the v4 field. Export is enabled only when the service check
     * returns true and the permissions include ADMIN or ARCHIVE; a disabled button is tinted grey
     * with SRC_IN, and an enabled one has its filter removed.
     */
    private void updateExportButton(com.zentarix.sdk.network.data.v5.Camera camera) {

        boolean enabled = false;
        if (camera != null) {
            Boolean isServiceActive = CameraServices.isArchiveExportActive(camera);

            // The null check keeps a missing service flag from throwing on unboxing and treats it
            // as inactive.
            if (isServiceActive != null && isServiceActive) {
                List<String> cameraPermissions = camera.getPermissions();
                enabled = cameraPermissions.contains(CameraPermissionTypes.ADMIN.getValue())
                        || cameraPermissions.contains(CameraPermissionTypes.ARCHIVE.getValue());
            }
        }

        archiveExportButton.setEnabled(enabled);

        if (enabled)
            archiveExportButton.clearColorFilter();
        else
            archiveExportButton.setColorFilter(
                    ContextCompat.getColor(PlayerController.this,
                            R.color.grey_rounded_button), PorterDuff.Mode.SRC_IN);

    }

    /**
     * An embedded player may always watch live; otherwise the LIVE permission of camera is checked
     * while holding cameraLock.
     */
    private boolean canWatchLive() {
        if (embedded)
            return true;

        boolean result = false;
        synchronized (cameraLock) {
            result = CameraPermissionChecker.hasPermission(camera, CameraPermissionTypes.LIVE);
        }
        return result;
    }

    /**
     * Value 3 is replaced by a connection-based level (2 on a fast connection, else 1); every
     * result is capped by computeQuality. Examples: q=3, fast connection, device maximum 1 gives
     * 1; q=2 with device maximum 3 gives 2.
     */
    private int clampQuality(int q) {

        int maxQForDevice = computeQuality();
        int minQ;
        if (q == 3) {
            int connectionQ = AuthStateHolder.isFastConnection() ? 2 : 1;
            if (embedded) {
                minQ = Math.min(connectionQ, maxQForDevice);
            } else {
                LOG.a(String.format("connectionQ = %d, maxQForDevice = %d", connectionQ, maxQForDevice));
                minQ = Math.min(connectionQ, maxQForDevice);
            }

        } else {
            minQ = Math.min(q, maxQForDevice);
        }
        return minQ;
    }


    /**
     * A null view is ignored; a disabled view is drawn at half opacity.
     */
    private void setViewEnabled(View view, boolean value) {
        if (view == null)
            return;
        view.setEnabled(value);
        view.setAlpha(value ? 1f : 0.5f);
    }

    /**
     * LOCK and UNLOCK apply the state and set the locked tag. KEEP_LOCK always records the
     * requested state in last_enabled but applies it only when the view is unlocked, so a later
     * unlock in lockView restores the newest request. Any other mode throws.
     */
    private void applyFeatureLock(View view, boolean value, LockMode mode) {
        if (view == null)
            return;

        switch (mode) {
            case LOCK:
                setViewEnabled(view, value);
                view.setTag(R.id.player_feature_button_locked, true);
                view.setTag(R.id.player_feature_button_last_enabled, value);
                break;
            case UNLOCK:
                setViewEnabled(view, value);
                view.setTag(R.id.player_feature_button_locked, false);
                view.setTag(R.id.player_feature_button_last_enabled, value);
                break;
            case KEEP_LOCK:
                // A missing tag reads as null, which counts as unlocked.
                Boolean locked = (Boolean) view.getTag(R.id.player_feature_button_locked);
                view.setTag(R.id.player_feature_button_last_enabled, value);
                if (locked != null && locked)
                    break;
                setViewEnabled(view, value);
                break;
            default:
                throw new RuntimeException("Unknown action " + mode);
        }
    }

    /**
     * The text is kept in the view tag so updateTimeText can redraw it later, for example after a
     * fullscreen change.
     */
    private void setTimeLabel(String time) {
        timeLabel.setTag(time);
        updateTimeText();
    }

    /**
     * In non-embedded fullscreen the buttons are centred horizontally and raised 132 dp, unless a
     * push-to-talk fragment is shown or landscape is locked; at density 2.0 that is 264 px. In
     * other cases they are centred in the parent with no margin.
     */
    private void updateVideoLayoutParams() {

        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoButtonsLayout.getLayoutParams();
        if (controlsVisible && !embedded) {
            if (!hasPushToTalkFragment() && !isLandscapeLocked) {
                float density = getResources().getDisplayMetrics().density;
                videoLayoutParams.bottomMargin = (int) (132 * density);
            } else {
                videoLayoutParams.bottomMargin = 0;
            }
            // A rule value of 0 removes CENTER_IN_PARENT, which would otherwise keep the bottom
            // margin from taking effect.
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            videoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else {
            videoLayoutParams.bottomMargin = 0;
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        videoButtonsLayout.setLayoutParams(videoLayoutParams);
    }

    private boolean hasPushToTalkFragment() {
        return getPushToTalkFragment() != null;
    }

    /**
     * updateTitleText runs after setTitle so the status view shows the recomputed title.
     */
    private void setPlayerTitle(String str) {
        setTitle(str);
        updateTitleText();
    }

    /**
     * Stores the roster flags. When auto-play is on and both camera and network are up, it
     * requests the stream and enables the buttons. Otherwise, outside archive mode and only if no
     * player is playing, it posts message 6 after 50 ms and disables the buttons through
     * KEEP_LOCK, so views that are already locked stay locked.
     */
    private void onRosterState(boolean rosterUpdated, boolean autoPlay, boolean cameraOnline, boolean networkOk) {
        this.autoPlay = autoPlay;
        this.cameraOnline = cameraOnline;
        this.isNetworkOk = networkOk;

        if (autoPlay && cameraOnline && networkOk) {
            LOG.a("Camera became online in roster!");
            LOG.a("doRequestVideoStream 13");
            requestVideoStream();
            refreshFeatureButtons(true);
        } else if (playMode != PlaybackMode.MODE_ARCHIVE) {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                stateHandler.sendEmptyMessageDelayed(6, 50);
                refreshFeatureButtons(false);
            }
        }
    }

    /**
     * Locking saves the current enabled state in last_enabled and then disables the view;
     * unlocking restores last_enabled, which applyFeatureLock may have updated in the meantime. If
     * nothing was ever saved, unlocking leaves the enabled state as it is.
     */
    private void lockView(View view, boolean locked) {
        if (view == null)
            return;

        if (locked) {
            view.setTag(R.id.player_feature_button_locked, true);
            view.setTag(R.id.player_feature_button_last_enabled,
                    view.isEnabled());
            setViewEnabled(view, false);
        } else {
            view.setTag(R.id.player_feature_button_locked, false);
            Boolean value = (Boolean) view.getTag(R.id.player_feature_button_last_enabled);
            if (value != null)
                setViewEnabled(view, value);
        }
    }

    /**
     * Falls back to the placeholder string when no time has been stored. Once showArchiveTime has
     * set isPendingChange, this sets fullscreenAllowed to true; nothing here sets it back to
     * false.
     */
    private void updateTimeText() {
        String timeLabelText = (String) timeLabel.getTag();
        String labelText = timeLabelText != null ? timeLabelText : getString(R.string.vPLayer_txtTimePlaceholder);
        timeLabel.setText(labelText + " ");

        if (!fullscreenAllowed && isPendingChange) {
            fullscreenAllowed = true;
        }
    }

    /**
     * Covers the same nine views as refreshFeatureButtons, so a lock and a later refresh act on
     * the same set.
     */
    private void lockFeatureButtons(boolean locked) {
        lockView(playButton, locked);
        lockView(muteButton, locked);
        lockView(altPlayButton, locked);
        lockView(fullscreenButton, locked);
        lockView(featureView, locked);
        lockView(controlsOverlay, locked);
        lockView(bottomLeftControls, locked);
        lockView(archiveControls, locked);
        lockView(controlsLayout, locked);
    }

    /**
     * Picks the landscape or portrait dimension resource and applies it in pixels.
     */
    private void updateButtonHeight() {
        int paddingId = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? R.dimen.timeline_connect_2_cloud_btn_height_land
                : R.dimen.timeline_connect_2_cloud_btn_height_portrait;
        int btnHeight = getResources().getDimensionPixelSize(paddingId);
        archiveButton.setHeight(btnHeight);
    }

    private void refreshFeatureButtons(boolean enabled) {
        applyFeatureLock(playButton, enabled, LockMode.KEEP_LOCK);
        applyFeatureLock(muteButton, enabled, LockMode.KEEP_LOCK);
        applyFeatureLock(altPlayButton, enabled, LockMode.KEEP_LOCK);
        applyFeatureLock(fullscreenButton, enabled, LockMode.KEEP_LOCK);
        applyFeatureLock(featureView, enabled, LockMode.KEEP_LOCK);
        applyFeatureLock(controlsOverlay, enabled, LockMode.KEEP_LOCK);
        applyFeatureLock(bottomLeftControls, enabled, LockMode.KEEP_LOCK);
        applyFeatureLock(archiveControls, enabled, LockMode.KEEP_LOCK);
        applyFeatureLock(controlsLayout, enabled, LockMode.KEEP_LOCK);
    }

    /**
     * With no camera or when embedded, both views are made INVISIBLE, so they keep their space.
     * Otherwise the archive button appears only if export is allowed, and the denial notice only
     * when neither export nor archive access is granted.
     */
    private void updateControlVisibility() {

        if (camera == null || embedded) {
            archiveButton.setVisibility(View.INVISIBLE);
            cloudRecordingDeniedView.setVisibility(View.INVISIBLE);
            return;
        }


        boolean canExportArchive = canExportArchive();

        boolean hasPermArchive = hasArchiveAccess();

        archiveButton.setVisibility(canExportArchive ? View.VISIBLE : View.GONE);

        if (!embedded && !canExportArchive && !hasPermArchive)
            cloudRecordingDeniedView.setVisibility(View.VISIBLE);
        else
            cloudRecordingDeniedView.setVisibility(View.GONE);
    }

    /**
     * True only for timestamps in the range from now minus 300000 to now. With now at 1,000,000:
     * 700,000 passes; 699,999 and 1,000,001 fail. Null fails.
     */
    private boolean isRecentTimestamp(Long timestamp) {
        if (timestamp == null)
            return false;

        long currentTime = System.currentTimeMillis();

        if (timestamp <= currentTime && timestamp + RECENT_TIMESTAMP_WINDOW_MS >= currentTime )
            return true;

        return false;
    }

    /**
     * Back first collapses an open export panel by calling applyPlaybackMode with null, and only
     * otherwise finishes the activity.
     */
    private void onBackClicked(View view) {
        // if archive export expanded, then collapse
        if (hasArchiveExportFragment())
            applyPlaybackMode(null);
        else
            finish();
    }

    /**
     * Switches between the fullscreen and normal layouts; returns early when the state already
     * matches. Fullscreen turns on immersive mode, applies translucent dark styling, shows the top
     * controls and pins controlsFrame to the parent bottom. Leaving fullscreen restores white
     * styling and stacks the background between archiveLayout and bottomAnchor. Both paths end by
     * asking for a UI refresh and waiting for layout.
     */
    private void setFullscreen(final boolean fs) {

        if (controlsVisible == fs) {
            LOG.a("setFullscreenLayout: return");
            return;
        }

        controlsVisible = fs;

        LOG.a(String.format("fullscreen: %b", fs));
        updateTitleText();

        int visibility = fs ? View.GONE : View.VISIBLE;

        if (fs) {
            G0().l();
        } else {
            G0().B();
        }

        final RelativeLayout.LayoutParams paramsRoot = (RelativeLayout.LayoutParams)
                backgroundLayout.getLayoutParams();
        final RelativeLayout.LayoutParams paramsFrame = (RelativeLayout.LayoutParams)
                controlsFrame.getLayoutParams();
        final RelativeLayout.LayoutParams paramsZoom = (RelativeLayout.LayoutParams)
                bottomAnchor.getLayoutParams();

        if (fs) {
            LOG.a("hideStatusBar");
            setImmersiveMode(this);
            clearOverlay();

            int colorPrimaryText = ContextCompat.getColor(this, R.color.colorPrimaryTextOnDark);
            int backgroundColor = ContextCompat.getColor(this, R.color.translucent_white);

            archiveLayout.setBackgroundResource(R.drawable.bg_black_to_transparent);
            bottomPanelStripe.setBackgroundColor(backgroundColor);
            bottomControls.setBackgroundColor(backgroundColor);

            timeLabel.setTextColor(colorPrimaryText);
            dateLabel.setTextColor(colorPrimaryText);
            durationLabel.setTextColor(colorPrimaryText);

            minimizeLayout.setVisibility(View.VISIBLE);
            topControlsLayout.setVisibility(View.VISIBLE);
            controlButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);

            showLiveControls();
            showVideoButtons(false, false);
            updateTimeText();

            // A rule value of 0 removes the ABOVE anchor, so the bottom alignment alone positions
            // the frame.
            paramsFrame.addRule(RelativeLayout.ABOVE, 0);
            paramsFrame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsRoot.addRule(RelativeLayout.ABOVE, 0);
            paramsRoot.addRule(RelativeLayout.BELOW, 0);
            controlsFrame.requestLayout();
            backgroundLayout.requestLayout();

            setControlsVisible(false, false);
            archiveBar.setVisibility(View.GONE);

            if (embedded) {
                bottomControls.setVisibility(View.GONE);
            }

            paramsZoom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            LOG.a("showStatusBar");
            resetSystemUi(this);

            showOverlay();

            int colorDefault = ContextCompat.getColor(this, android.R.color.white);

            archiveLayout.setBackgroundColor(colorDefault);
            bottomPanelStripe.setBackgroundColor(defaultBackgroundColor);
            bottomControls.setBackgroundColor(colorDefault);

            int colorGrey = ContextCompat.getColor(this, R.color.colorSecondaryText);

            timeLabel.setTextColor(colorGrey);
            dateLabel.setTextColor(colorGrey);
            durationLabel.setTextColor(colorGrey);

            minimizeLayout.setVisibility(View.GONE);
            topControlsLayout.setVisibility(View.GONE);
            controlButton.setVisibility(View.GONE);
            backButton.setVisibility(hasArchiveExportFragment() ? View.GONE : View.VISIBLE);

            updateTimeText();

            // The pending message 1 and any running animations are cancelled first so they cannot
            // override the visibility set just below.
            controlsHandler.removeMessages(1);
            bottomControls.clearAnimation();
            archiveLayout.clearAnimation();
            controlsFrame.setVisibility(visibility);
            bottomPanelStripe.setVisibility(visibility);

            // While controlsAnimating is set, the archive layout is left alone; hideLockOverlay
            // clears the flag and sets it.
            if (!controlsAnimating)
                archiveLayout.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                scheduleHideControls(false);
                isLandscapeLocked = false;
            } else {
                isLandscapeLocked = true;
            }
            // Bottom alignment is removed before anchoring above archiveBar, because the two rules
            // would conflict.
            paramsFrame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            paramsFrame.addRule(RelativeLayout.ABOVE, archiveBar.getId());
            paramsRoot.addRule(RelativeLayout.ABOVE, bottomAnchor.getId());
            paramsRoot.addRule(RelativeLayout.BELOW, archiveLayout.getId());
            controlsFrame.requestLayout();
            backgroundLayout.invalidate();
            backgroundLayout.requestLayout();

            // The archive bar, like the back button, stays hidden while the export fragment is
            // attached.
            archiveBar.setVisibility(hasArchiveExportFragment() ? View.GONE : View.VISIBLE);

            if (embedded) {
                bottomControls.setVisibility(View.VISIBLE);
            }

            paramsZoom.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        requestUiRefresh();

        waitForLayout();
    }

    /**
     * Records the position. In archive mode, when the last archive update is over 30 s old, the
     * position is today and the timeline has less than 30 s of archive ahead, it asks the timeline
     * to refresh. A clip position at or past its end posts message 2.
     */
    private void onPlaybackPosition(long position) {
        archivePosition = position;
        Long offset = System.currentTimeMillis() - timeline.getLastArchiveUpdateTime();
        if (playMode == PlaybackMode.MODE_ARCHIVE) {
            if (offset > 30000L && DateUtils.isToday(archivePosition)) {
                if (!timeline.hasArchiveAhead(30000L, archivePosition)) {
                    LOG.a("archive-update started: near to edge");
                    LOG.a("timeline SPAM 1");
                    timeline.updateArchive(archivePosition);
                }
            }
        }

        if (pendingClip != null) {
            // if past clip limits
            if (position >= pendingClip.end()) {
                stateHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Passes the inverted flag, so keeping the screen on calls updateScreenTimeout with false.
     */
    private void setKeepScreenOn(boolean on) {
        ActivityUtils.Companion.updateScreenTimeout(this, !on);
    }

    /**
     * Embedded fullscreen shows the camera name only until bootstrap completes; embedded
     * non-fullscreen shows nothing. Non-embedded fullscreen shows the short name plus the mode in
     * parentheses; the normal layout shows the archive label or the formatted live status, with an
     * optimized marker when forceFlv is set.
     */
    private void updateTitleText() {
        String title = "";
        if (embedded && controlsVisible) {

            if (!bootstrap.isCompleted()) title = embeddedCameraName;

        } else if (embedded && !controlsVisible) {
            // embedded player without fullscreen shows no title
        } else {
            if (controlsVisible) {
                String name = getCameraNameResolver().getFullName(getPlayerArgs().getCameraId());
                String fullName = name != null ? name : "";
                // Names longer than 12 characters keep their first 10 plus an ellipsis, so "Front
                // Door Camera" becomes "Front Door...".
                if (fullName.length() > 12) {
                    fullName = fullName.substring(0, 10) + "...";
                }
                title = fullName + " (";
                if (playMode == PlaybackMode.MODE_ARCHIVE) {
                    title += getResources().getString(R.string.vPlayer_txtArchive2);
                } else {
                    int resId = forceFlv ? R.string.vPlayer_txtLiveStatus3 : R.string.vPlayer_txtLiveStatus2;
                    title += getResources().getString(resId);
                }
                title += ")";
            } else {
                if (playMode == PlaybackMode.MODE_ARCHIVE) {
                    title = getString(R.string.vPlayer_txtArchive);
                } else {
                    String extra = forceFlv ? getString(R.string.vPlayer_txtOptimized) : "";
                    title = String.format(getString(R.string.vPlayer_txtLiveStatus), extra);
                }
            }
        }
        liveStatusView.setText(title);

        // Hidden while the export fragment is attached, as are the back button and archive bar.
        liveStatusView.setVisibility(hasArchiveExportFragment() ? View.GONE : View.VISIBLE);
    }

    private w getCameraSettings() {
        return getPlayerPresenter().reloadCameraSettings();
    }

    private void hideLoadingLayout(boolean hideAll) {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * isPendingChange is set first so that updateTimeText, reached through setTimeLabel, can turn
     * on fullscreenAllowed. The timeline cursor is then moved to the same position.
     */
    private void showArchiveTime() {
        isPendingChange = true;
        onArchiveTimeChanged(archivePosition);
        setTimeLabel(ActivityUtils.formatTime(this, new Date(archivePosition)));
        timeline.setCurrentTime(archivePosition);
    }

    private void setPlayArchive(boolean value) {
        LOG.a("setPlayArchive playArchive = " + value);
        playArchive = value;
    }

    /**
     * Landscape uses the translucent stripe colour; portrait uses defaultBackgroundColor.
     */
    private void updateStatusBarBackground() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            bottomPanelStripe.setBackgroundColor(getResources().getColor(R.color.translucent_white));
        else
            bottomPanelStripe.setBackgroundColor(defaultBackgroundColor);
    }

    private void setupNavigation() {
        // Toolbar navigation goes through onBackClicked, so it also collapses the export panel
        // first.
        getToolbar().setNavigationOnClickListener(view->onBackClicked(view));
    }

    private void setPlayerPaused(boolean state) {
        LOG.a("setPlayerPaused = " + state);
        isBusy.set(state);
    }

    /**
     * The container and the spinner take separate visibilities, so the frame can stay shown
     * without the progress bar.
     */
    private void setLoadingVisibility(int vFrame, int vProgress) {
        loadingContainer.setVisibility(vFrame);
        progressBar.setVisibility(vProgress);
    }

    private void setArchiveControlsVisibility(int value) {

        // Without push-to-talk, the archive controls and mute button are GONE whatever value is
        // passed.
        boolean hidePushToTalk = !canPushToTalk();
        archiveControls.setVisibility(hidePushToTalk ? View.GONE : value);
        muteButton.setVisibility(hidePushToTalk ? View.GONE : value);
    }

}
