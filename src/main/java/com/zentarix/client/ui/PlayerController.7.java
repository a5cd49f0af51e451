/*
 * Builds and wires up the camera player screen, where setupViews looks up each view, attaches
 * click handlers for live and archive switching, the calendar, the events list, snapshots,
 * push-to-talk, zoom and fullscreen, and starts the archive timeline. The timeline delegate turns
 * timeline callbacks into messages for archiveLoadingHandler and stateHandler, or into direct mode
 * switches and stream requests. Handlers read shared fields such as playMode, playArchive,
 * forcedArchiveTime, dialogActive, mediaPlayer and timeline when a click or callback happens, not
 * when setupViews runs. PositionPollTask polls a roster revision on a timer, and TimeSpan pairs a
 * start with a duration.
 */
package com.zentarix.client.ui;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.u;

import locator.ServiceLocator;
import c.g.p.d_2;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getoco.cloudclient.R;
import com.zentarix.client.bootstrap.BootstrapState;
import com.zentarix.client.data.state.FeedStates;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.navigation.CloudArchiveNavigator;
import com.zentarix.client.network.ApiHolder;
import com.zentarix.client.ui.custom.IconButton;
import com.zentarix.client.ui.events.AllEventsListController;
import com.zentarix.client.ui.player.LockMode;
import com.zentarix.client.ui.player.PlaybackMode;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.utility.DrawableUtils;
import com.zentarix.client.utility.MessageCatalog;
import com.zentarix.client.utility.analytics.model.player.PlayerScreen;
import com.zentarix.client.utility.feed.CameraFeed;
import com.zentarix.client.widget.SnapshotHelper;
import com.zentarix.client.widget.speed.ArchiveSpeedSelector;
import com.zentarix.client.widget.speed.PlayerControlsListener;
import com.zentarix.sdk.network.data.error.AccessDeniedError;
import com.zentarix.sdk.network.data.error.GenericError;
import com.zentarix.sdk.network.data.error.NotFoundError;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.player.vlc.VlcInstance;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.player.webrtc.WebrtcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;
import com.zentarix.sdk.ui.timeline.model.ArchiveLoad;
import com.zentarix.sdk.ui.timeline.model.ArchiveRecord;
import com.zentarix.sdk.ui.timeline.model.TimelineRepository;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.i0.l;
import logging.Logger;
import media.sdk.core.events.PlayerEventListener;
import media.sdk.core.player.VideoPlayer;
import media.sdk.core.player.archive.ArchiveRequestListener;
import media.sdk.core.player.playback.VideoPlayerCallback;
import media.sdk.core.player.playback.VideoPlayerListener;
import media.sdk.core.player.renderer.VideoRendererCallback;
import media.sdk.core.player.renderer.VideoRendererListener;

/**
 * One activity instance implements the control, renderer, player, archive request, player event
 * and export range listener interfaces. Callbacks from all of these sources therefore land on the
 * same object and share its fields.
 */
public class PlayerController extends BaseActivity implements PlayerControlsListener, PlayerCallbacks, VideoRendererListener, VideoRendererCallback, VideoPlayerListener, VideoPlayerCallback, ArchiveRequestListener, u, PlayerEventListener, ArchiveExportRangeFragment.ExportRangeListener {
    private static final Logger LOG = ServiceLocator.get(Logger.class);
    /**
     * Cap in milliseconds, which is five minutes, on the duration of the synthetic record built in
     * onLiveTimeReached. A time 120000 ms in the past gives a duration of 120000, and a time
     * 600000 ms in the past is capped at 300000.
     */
    private static final long MAX_FRESH_ARCHIVE_DURATION = 300000L;
    Animation fadeInAnimation;
    Animation fadeAnimation;
    Animation hideAnimation;
    Animation showAnimation;
    Animation bottomBarFadeOut;
    Animation bottomBarFadeIn;
    /**
     * Pending archive request; when an unavailable timeline record is picked,
     * onArchiveRecordSelected cancels it with interruption allowed.
     */
    ArchiveTask archiveTask;
    /**
     * When true, setupViews hides the title, the top panel, the live and archive labels and the
     * more and less buttons, and it skips both the day selection and the initial setPlayerMode
     * call.
     */
    private boolean embedded = false;
    private ImageButton fullscreenButton2;
    private ImageButton muteButton;
    private ImageButton controlButton;
    private ViewGroup landscapeContainer;
    private ViewGroup overlayContainer;
    private boolean fullscreenAllowed;
    private boolean isPendingChange;
    private MaterialDialog dialog;
    private RelativeLayout lockLayout;
    private TextView lockMessageView;
    private LinearLayout archiveControls;
    private LinearLayout archiveControlsLayout;
    private LinearLayout bottomLeftControls;
    private LinearLayout bottomControls;
    private LinearLayout bottomPanelStripe;
    private ImageButton fullscreenButton;
    private RelativeLayout backgroundLayout;
    private RelativeLayout archiveLayout;
    private FrameLayout videoFrame;
    private FrameLayout controlsFrame;
    private LinearLayout archiveBar;
    private LinearLayout scrollContainer;
    private ImageButton playButton;
    private ImageButton playButton2;
    private ImageButton pauseButton;
    private ImageButton backButton;
    private ImageButton alertsButton;
    private ImageButton archiveButton;
    private IconButton archiveButton2;
    private Button configureNowButton;
    private ImageButton archiveExportButton;
    private Timeline timeline;
    private TextView cloudRecordingDeniedView;
    private View archiveWrapper;
    private View borderView;
    private View fullscreenView;
    private View bottomInfoView;
    private View overlayView;
    private View archiveBarView;
    private PlayerTouchHelper overlayTutorial;
    private ViewGroup contentContainer;
    private ViewGroup pttContainer;
    private ViewGroup loadingContainer;
    private ViewGroup modeContainer;
    private ViewGroup archiveExportFrame;
    private RelativeLayout overlayLayout;
    private RelativeLayout videoButtonsLayout;
    private RelativeLayout minimizeLayout;
    private View archiveCompleteOverlay;
    private ProgressBar progressBar;
    private TextView archiveLabel;
    private TextView infoText;
    private TextView liveStatusView;
    private TextView timeLabel;
    private LinearLayout alertsButton2;
    private TextView errorText;
    private TextView loadingText;
    private TextView titleText;
    private TextView statusText;
    private SurfaceView surfaceView;
    private VlcVideoLayout vlcLayout;
    private WebrtcVideoLayout webrtcLayout;
    private VideoPlayer mediaPlayer;
    private ImageView previewImage;
    private View bottomAnchor;
    private LinearLayout archiveInfoLayout;
    private Button chooseDayButton;
    private ConstraintLayout infoLayout;
    private View leftNavView;
    private View bottomBarView;
    private ArchiveSpeedSelector speedController;
    private SnapshotHelper snapshotHelper = null;
    /**
     * Obtained in a field initializer, so it exists before setupViews; the cloud archive button
     * reads its access token at click time.
     */
    private final ZentarixNetworkSdk networkSdk = ApiHolder.getSdk(this);
    /**
     * Starts as live; onArchiveRecordSelected moves it to archive only when it is still live, and
     * the live button handler calls switchToLive.
     */
    private PlaybackMode playMode = PlaybackMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    /**
     * Id сервера
     */
    private String serverId = "";
    /**
     * Id камеры
     */
    private Integer cameraId = 0;
    /**
     * Used as the player title only in embedded mode, and only when the bootstrap state does not
     * hide the title.
     */
    private String cameraName2;
    /**
     * Volatile because it may be read off the main thread; in setupViews a false value, for an
     * owner or an embedded player, selects the unpaid-camera lock text and hides the configure
     * button.
     */
    private volatile boolean isActive = true;
    /**
     * Reset to false in setupViews; volatile for the same cross-thread reads as isActive.
     */
    private volatile boolean isPlaybackRunning;
    /**
     * While true, the calendar, events, cloud archive and timeline selection handlers only show
     * the busy dialog and do nothing else.
     */
    private boolean dialogActive = false;
    /**
     * Decides the initial mode and day selection in setupViews, and whether onLiveTimeReached
     * keeps playing archive or falls back to live.
     */
    private boolean playArchive = false;
    private boolean isBusy = false;
    /**
     * When true, the lock layout is brought to the front instead of the top panel, both in
     * setupViews and at the start of showAnimation.
     */
    private boolean controlsAnimating = false;
    private boolean isResumed = false;
    /**
     * Set to the availability of the most recently selected archive record.
     */
    private boolean canStartStream = true;
    protected boolean archiveAvailable = false;
    private long lastFrameTime = 0L;
    /**
     * Atomic flag, so a compare-and-set can guard against overlapping requests from different
     * threads.
     */
    private AtomicBoolean requestInProgress = new AtomicBoolean(false);
    /**
     * Timestamp of the last fresh archive start that was forced in onLiveTimeReached; it is
     * compared by exact equality, so only the identical millisecond value matches, and a null
     * value never matches.
     */
    private Long forcedArchiveTime = null;
    /**
     * White, read from the platform colour resource in setupViews.
     */
    private int defaultBackgroundColor;
    private BootstrapState bootstrap;
    /**
     * Pairs of quality code and label in display order high, normal, low, auto, with codes 2, 1, 0
     * and 3, so list position does not equal the code.
     */
    private List<d_2<Integer, String>> qualityOptions;
    private String cameraName;
    /**
     * Passed to timeline.selectDay only for a non-embedded player that starts in archive mode.
     */
    private int dayIndex;

    /**
     * Preconditions: server must be set before this runs, because it is dereferenced for the lock
     * text, and bootstrap must be set when embedded is true. serverId and cameraId are copied into
     * the timeline and the calendar intent, so they need their final values by this point. Fields
     * such as timeline, mediaPlayer and speedController are read inside handlers only at click
     * time, so assigning them later in this method is enough.
     */
    private void setupViews() {
        ActivityUtils.INSTANCE.prepareWindow(this);
        setupNavigationOrder(false);
        // The posted runnable runs only after setupViews returns and the main thread reaches it in
        // its queue, so setupNavigation sees the fully built views.
        getContentRoot().post(() -> setupNavigation());

        // The extra defaults to false, so the screen is kept on only when the caller asks for it
        // explicitly.
        if (getIntent().getBooleanExtra("kForceShowLocked", false)) {
            keepScreenOn();
        }

        landscapeContainer = findViewById(R.id.ptt_container_landscape);
        overlayContainer = findViewById(R.id.ptt_container_portrait);

        fullscreenAllowed = false;
        isPendingChange = false;

        archiveCompleteOverlay = findViewById(R.id.archiveCompleteOverlay);

        lockLayout = findViewById(R.id.loutLock);
        // An empty listener still makes the lock overlay clickable, so taps on it are consumed and
        // do not fall through to the views beneath, such as the player background that toggles the
        // controls.
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nop
            }
        });

        // Double-brace initialisation creates an anonymous ArrayList subclass that holds a
        // reference to this activity. It is filled here, before setupVideoQualityButton is called.
        qualityOptions = new ArrayList<d_2<Integer, String>>() {
            {
                add(new d_2<>(2, PlayerController.this.getString(R.string.video_quality_high)));
                add(new d_2<>(1, PlayerController.this.getString(R.string.video_quality_normal)));
                add(new d_2<>(0, PlayerController.this.getString(R.string.video_quality_low)));
                add(new d_2<>(3, PlayerController.this.getString(R.string.video_quality_auto)));
            }
        };

        setupVideoQualityButton();

        archiveExportButton = findViewById(R.id.archiveExportButton);
        // The export button click is handed to sendRefreshMessage together with the clicked view.
        archiveExportButton.setOnClickListener(view -> sendRefreshMessage(view));
        updateExportButton(null);
        CameraFeed cameraFeed = getCameraContext().getCameraFeed();
        // The observer is tied to this activity's lifecycle, so onCameraChanged runs for each
        // camera value while the activity is active, and the observer is dropped once the activity
        // is destroyed.
        cameraFeed.getCamera().observe(this, camera -> {
            onCameraChanged(camera);
        });

        // Reloads only when no camera value exists yet and no load is running, so opening the
        // screen during a load does not start a second one.
        if (cameraFeed.getCamera().getValue() == null && !FeedStates.isLoading(cameraFeed)) {
            cameraFeed.reload();
        }

        configureNowButton = findViewById(R.id.btnConfigureNow);
        configureNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAnalytics().track(PlayerScreen.Action.CONFIGURE_NOW);
                CloudArchiveNavigator.openSetup(PlayerController.this, getCameraContext().getApi5Camera(), (String) getSessionData().getValue());
            }
        });

        lockMessageView = findViewById(R.id.txtLock);
        // Three outcomes. For an embedded player or an owner with an inactive camera, the unpaid
        // text is shown and configure is hidden. For an embedded player or an owner with an active
        // camera, the layout's own text and button stay as they are. For a non-owner, the
        // owner-pays text is shown and configure is hidden.
        if (embedded || server.isOwner()) {
            if (!isActive) {
                lockMessageView.setText(l.u(getResources().getString(R.string.vCameras_txtStatusCameraUnpayed)));
                configureNowButton.setVisibility(View.GONE);
            }
        } else {
            lockMessageView.setText(getResources().getString(R.string.vCameras_txtOwnerPays));
            configureNowButton.setVisibility(View.GONE);
        }

        liveStatusView = findViewById(R.id.txtLiveStatus);
        liveStatusView.setTypeface(AppFonts.getRegular(this));

        // Non-embedded players take the full camera name from the camera context; embedded ones
        // use cameraName2, or an empty title when the bootstrap state hides it.
        if (!embedded) {
            setPlayerTitle(getCameraNames().getFullName(getCameraContext().getCameraId()));
        } else {
            if (bootstrap.isTitleHidden()) {
                setPlayerTitle("");
            } else {
                setPlayerTitle(cameraName2);
            }
        }

        updateTitleText();

        archiveBarView = findViewById(R.id.loutBarArch);

        chooseDayButton = findViewById(R.id.btnChooseDay);
        infoLayout = findViewById(R.id.loutTimelineTopBar);
        View.OnClickListener chooseDayOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The archive bar is disabled before the calendar opens, which blocks repeated
                // taps. The current timeline time and the server and camera ids go into the
                // intent, and the result comes back with request code 0.
                if (dialogActive) {
                    dialog = PlayerDialogs.showBusyDialog(PlayerController.this);
                } else {
                    archiveBarView.setEnabled(false);

                    Intent intent = new Intent(PlayerController.this, CalendarController.class);
                    intent.putExtra("timestamp", timeline.getCurrentTime());
                    intent.putExtra("sid", serverId);
                    intent.putExtra("cid", cameraId);
                    startActivityForResult(intent, 0);
                    getPlayerAnalytics().trackCalendarOpened();
                }
            }
        };
        archiveBarView.setOnClickListener(chooseDayOnClickListener);
        chooseDayButton.setOnClickListener(chooseDayOnClickListener);

        archiveLabel = findViewById(R.id.txtArchive);
        archiveLabel.setTypeface(AppFonts.getRegular(this));

        infoText = findViewById(R.id.btnLive);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getPlayerAnalytics().trackUserAction();
                // The mode change is tracked only when leaving archive, but switchToLive is called
                // in every case, including when already live.
                if (playMode != PlaybackMode.MODE_LIVE) {
                    getPlayerAnalytics().trackModeChanged();
                }
                switchToLive();
            }
        });

        // Обработчики нажатий
        archiveControlsLayout = findViewById(R.id.loutHorizonalButtons);

        archiveControls = findViewById(R.id.btnPushToTalk);

        // Despite the field names, playButton holds the top snapshot button, muteButton the top
        // push-to-talk button and archiveButton the top settings button.
        playButton = findViewById(R.id.btnTopSnapshot);
        alertsButton = findViewById(R.id.btnTopAlerts);
        muteButton = findViewById(R.id.btnTopPushToTalk);
        archiveButton = findViewById(R.id.btnTopSettings);

        // fullscreenButton is the top more button and restores the controls; fullscreenButton2 is
        // the top less button and shows the live controls.
        fullscreenButton = findViewById(R.id.btnTopMore);
        fullscreenButton2 = findViewById(R.id.btnTopLess);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.this.restoreControls();
            }
        });
        fullscreenButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveControls();
            }
        });
        archiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraSettings();
            }
        });

        fullscreenView = findViewById(R.id.patchAbove);
        bottomInfoView = findViewById(R.id.patchBelow);

        // Playback-unavailable panel; its title and message are filled, and it is shown, when an
        // unavailable archive record is selected.
        modeContainer = findViewById(R.id.playback_unavailable_lo);
        titleText = findViewById(R.id.playback_unavailable_title);
        statusText = findViewById(R.id.playback_unavailable_message);

        videoFrame = findViewById(R.id.loutVideoSurface);
        surfaceView = findViewById(R.id.videoStub);
        vlcLayout = findViewById(R.id.vlcPlayerLayout);
        webrtcLayout = findViewById(R.id.webrtcPlayerLayout);
        previewImage = findViewById(R.id.preview);
        loadingContainer = findViewById(R.id.loutVideoLoader);
        progressBar = findViewById(R.id.progressBarVideoLoading);
        overlayLayout = findViewById(R.id.loutVideoError);
        videoButtonsLayout = findViewById(R.id.loutVideoButtons);
        errorText = findViewById(R.id.txtVideoMsg);
        loadingText = findViewById(R.id.txtVideoLoadingMsg);

        timeLabel = findViewById(R.id.txtTime);
        timeLabel.setTypeface(AppFonts.getRegular(this));

        ((TextView) findViewById(R.id.txtBtnAlerts)).setTypeface(AppFonts.getRegular(this));

        alertsButton2 = findViewById(R.id.btnAlerts);

        View.OnClickListener alertsButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogActive) {
                    dialog = PlayerDialogs.showBusyDialog(PlayerController.this);
                } else {
                    // Before the events list opens, the player is stopped and the VLC instance
                    // held for this activity is released; both steps are skipped when no player
                    // exists yet.
                    if (mediaPlayer != null) {
                        LOG.debug("VideoLayout-- - startEvents");
                        mediaPlayer.stop();
                        VlcInstance.get().release(PlayerController.this);
                    }

                    getPlayerAnalytics().trackEventsOpened();
                    AllEventsListController.start(PlayerController.this, serverId, cameraId, true);
                }
            }
        };
        alertsButton2.setOnClickListener(alertsButtonOnClickListener);

        // Event availability is checked once here, and the same result hides both alert buttons,
        // which share one listener.
        boolean eventsAvailable = hasEvents();
        if (!eventsAvailable) {
            alertsButton2.setVisibility(View.GONE);
        }
        alertsButton.setOnClickListener(alertsButtonOnClickListener);
        if (!eventsAvailable) {
            alertsButton.setVisibility(View.GONE);
        }

        snapshotHelper = new SnapshotHelper(this);
        ((TextView) findViewById(R.id.txtBtnSnapshot)).setTypeface(AppFonts.getRegular(this));
        bottomLeftControls = findViewById(R.id.btnSnapshot);
        View.OnClickListener snapshotClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is shown before the permission request, so it appears whether or not
                // permission is granted.
                showMessage(MessageCatalog.getString(113));

                // The runnable starts the screenshot observer first and only then takes the
                // snapshot, so the observer is already running when the snapshot is made.
                getPermissionHelper().requestStoragePermission(PlayerController.this, new Runnable() {
                    @Override
                    public void run() {
                        startScreenshotObserver();
                        snapshotHelper.takeSnapshot(PlayerController.this);
                    }
                });
            }
        };
        bottomLeftControls.setOnClickListener(snapshotClickListener);
        playButton.setOnClickListener(snapshotClickListener);

        updateControlsVisibility();
        // Both snapshot buttons get the same lock treatment, with KEEP_LOCK as the mode, before
        // the feature buttons are refreshed.
        applyFeatureLock(bottomLeftControls, false, LockMode.KEEP_LOCK);
        applyFeatureLock(playButton, false, LockMode.KEEP_LOCK);
        refreshFeatureButtons(false);

        ((TextView) findViewById(R.id.txtBtnPushToTalk)).setTypeface(AppFonts.getRegular(this));
        View.OnClickListener ptttouch = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPushToTalk();
            }
        };
        // The bottom and top push-to-talk views share one listener, so both open the same
        // push-to-talk flow.
        archiveControls.setOnClickListener(ptttouch);
        muteButton.setOnClickListener(ptttouch);

        setArchiveControlsVisibility(View.VISIBLE);

        playButton2 = findViewById(R.id.btnPlay);
        playButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the paused state before sending message 1 to stateHandler, so the handler
                // sees an unpaused player; the pause button sends message 2 and leaves the paused
                // flag alone.
                setPlayerPaused(false);
                stateHandler.sendEmptyMessage(1);
            }
        });

        pauseButton = findViewById(R.id.btnPause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stateHandler.sendEmptyMessage(2);
            }
        });

        // Buttons start in this state until playback changes it.
        setButtonsEnabled(false, true);

        minimizeLayout = findViewById(R.id.loutBtnMinimize);
        // backButton enters fullscreen and controlButton leaves it; the analytics call gets false
        // first when entering and true first when leaving.
        backButton = findViewById(R.id.btnFullscreen);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setFullscreen(true);
                getPlayerAnalytics().trackScreenModeChanged(false, false);
            }
        });

        controlButton = findViewById(R.id.btnSmallscreen);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setFullscreen(false);
                getPlayerAnalytics().trackScreenModeChanged(true, false);
            }
        });

        leftNavView = findViewById(R.id.btnZoomIn);
        leftNavView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeline.zoom(true);
            }
        });

        bottomBarView = findViewById(R.id.btnZoomOut);
        bottomBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeline.zoom(false);
            }
        });

        cloudRecordingDeniedView = findViewById(R.id.cloud_recording_denied);
        cloudRecordingDeniedView.setTypeface(AppFonts.getRegular(this));

        archiveButton2 = findViewById(R.id.button_connect_to_cloud);
        archiveButton2.setText(DrawableUtils.getCloudArchiveButtonText(this));
        archiveButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogActive) {
                    dialog = PlayerDialogs.showBusyDialog(PlayerController.this);
                } else {
                    // With no access token the analytics event is skipped, but the promo screen
                    // still opens.
                    RawAccessToken token = networkSdk.getAccessToken();
                    if (token != null) {
                        String label = new StringBuilder().append("Player ").append(DrawableUtils.getAnalyticsLabel(PlayerController.this)).toString();
                        getAnalytics().trackEvent(
                                "Android",
                                "Connect cloud archive Button Pressed",
                                label,
                                token.getOwnerId()
                        );
                    }

                    User user = getUserStore().getUserOrNull();
                    if (user != null) {
                        user.getAccountType();
                    }
                    CloudArchivePromoController2.start(PlayerController.this);
                }
            }
        });

        updateButtonHeight();

        bottomPanelStripe = findViewById(R.id.loutBottomPanelWhiteStripe);
        // White background colour kept for later restoring.
        defaultBackgroundColor = ContextCompat.getColor(this, android.R.color.white);

        borderView = findViewById(R.id.timelineGrayLine);

        Bitmap timelineArrow = DrawableUtils.getBitmap(this, R.drawable.vector_timeline_arrow);
        Bitmap timelineRecord = DrawableUtils.getBitmap(this, R.drawable.timeline_record);
        Bitmap timelineRecordUnavailable = DrawableUtils.getBitmap(this, R.drawable.timeline_record_not_allowed);
        int timelineSliderBackgroundColor = ContextCompat.getColor(this, R.color.timeline_slider);
        int timelineSliderLabelBackgroundColor = ContextCompat.getColor(this, android.R.color.white);
        int timelineSliderLabelTextColor = ContextCompat.getColor(this, R.color.colorOverlayLight);
        int dateBgOuterColor = ContextCompat.getColor(this, R.color.colorHintText);
        int dateBgInnerColor = ContextCompat.getColor(this, R.color.colorBorderOnWhite);
        int timelineSelectionColor = ContextCompat.getColor(this, R.color.timelineSelection);
        // Minimum on-screen width in pixels for a drawn record, passed to the timeline.
        int minRecordWidth = getResources().getDimensionPixelSize(R.dimen.timeline_min_line_width);
        timeline = findViewById(R.id.timeline);
        contentContainer = findViewById(R.id.timelineContainer);
        // serverId and cameraId are passed by value here, so a later change to either field does
        // not reach the timeline through this call.
        timeline.init(ServiceLocator.get(TimelineRepository.class),
                this,
                timelineArrow,
                timelineRecord,
                timelineRecordUnavailable,
                timelineSliderBackgroundColor,
                timelineSliderLabelBackgroundColor,
                timelineSliderLabelTextColor,
                dateBgOuterColor,
                dateBgInnerColor,
                timelineSelectionColor,
                minRecordWidth,
                60000L,
                3,
                serverId,
                cameraId,
                null
        );

        timeline.setDelegate(new Timeline.Delegate() {
            @Override
            public void onArchiveLoaded(boolean isBgLoading, ArchiveLoad.Failure errorInfo) {
                // A load without failure sends an empty message 1 to archiveLoadingHandler. A
                // failed load sends message 1 carrying a text string.
                if (errorInfo == null) {
                    archiveLoadingHandler.sendEmptyMessage(1);
                } else {
                    final String message;
                    //При фоновом запросе отображаем только сообщение об обновлении в процессе; ошибки не отображаем
                    if (!timeline.isUpdating() && !isBgLoading) {
                        message = NetworkErrorMessage.getMessageForCalendar(
                                errorInfo.getCode() == 403
                                        ? new AccessDeniedError(errorInfo.getCode(), errorInfo.getMessage(), errorInfo.getBody())
                                        : errorInfo.getCode() == 404
                                        ? new NotFoundError(errorInfo.getCode(), errorInfo.getMessage(), errorInfo.getBody())
                                        : new GenericError(errorInfo.getCode(), errorInfo.getMessage(), errorInfo.getBody()),
                                PlayerController.this);
                    } else {
                        message = getString(R.string.vPlayer_txtArchiveUpdating);
                    }

                    // Message.obtain takes a message from the pool with what set to 1 and obj set
                    // to the text, so the handler receives the string through obj.
                    Message msg = Message.obtain(archiveLoadingHandler, 1, message);
                    archiveLoadingHandler.sendMessage(msg);
                }
            }

            @Override
            public void onTimeChanged(long time) {
            }

            @Override
            public void onScrollStarted() {
                getPlayerAnalytics().trackTimelineDragStarted();
            }

            @Override
            public void onFirstVisibleItemChanged(int firstVisibleItemPosition) {
                // Reads camera and server at callback time, so camera must be non-null whenever
                // canShowTutorial returns true. The tutorial shows only when remote archive is
                // active or the server has local archive.
                if (PlayerController.this.canShowTutorial()) {
                    Camera currentCamera = camera;
                    if (currentCamera.isRemoteArchiveActive() || server.hasLocalArchive()) {
                        overlayTutorial.showTutorial("OVERLAY_PLAYER_PAID_TUTORIAL_SHOWN_KEY", firstVisibleItemPosition);
                    }
                }
            }

            @Override
            public void onArchiveRecordSelected(ArchiveRecord record, int itemPosition, long time, boolean isGestureScroll) {
                // Runs on both tap and scroll selections, and can also be called directly from
                // onLiveTimeReached with a synthetic record.
                LOG.debug("onArchiveRecordSelected time = " + new Date(time));
                // Called before the busy check, so even a selection that only shows the busy
                // dialog still goes through this call.
                setPlayArchive(false);

                // A gesture scroll always clears pause; a tap keeps the current pause state.
                if (isGestureScroll) {
                    setPlayerPaused(false);
                }
                if (dialogActive) {
                    dialog = PlayerDialogs.showBusyDialog(PlayerController.this);
                } else {
                    // For an unavailable record, the message text is chosen by ownership, any
                    // pending archive request is cancelled, and the player is stopped. Because it
                    // is stopped without a null check, mediaPlayer must exist whenever an
                    // unavailable record can be selected. Message 9 then goes to stateHandler.
                    if (!record.isAvailable()) {
                        int stringId = server.isOwner() ?
                                R.string.player_archive_playback_not_available_owner_message :
                                R.string.player_archive_playback_not_available_shared_message;

                        titleText.setText(R.string.player_archive_playback_not_available_title);
                        statusText.setText(stringId);
                        updateTimelineState();

                        // Отменяем запрос видео и останавливаем воспроизведение
                        if (archiveTask != null) {
                            archiveTask.cancel(true);
                        }
                        mediaPlayer.stop();
                        stateHandler.sendEmptyMessage(9);
                    }

                    // These steps run for available and unavailable records alike: reset speed,
                    // move the position, toggle the unavailable panel and switch to archive mode.
                    speedController.reset();
                    setPlaybackPosition(time);

                    modeContainer.setVisibility(record.isAvailable() ? View.GONE : View.VISIBLE);

                    // Mode changes only from live to archive, so selecting another record while in
                    // archive does not repeat the switch or the analytics event.
                    if (playMode == PlaybackMode.MODE_LIVE) {
                        setPlayerMode(PlaybackMode.MODE_ARCHIVE);
                        getPlayerAnalytics().trackModeChanged();
                    }
                    // Both flags follow the record, so an unavailable record blocks stream start,
                    // and the stream is requested only for an available one.
                    archiveAvailable = record.isAvailable();
                    canStartStream = record.isAvailable();
                    getPlayerAnalytics().trackUserAction();
                    showArchiveTime();
                    if (record.isAvailable()) {
                        LOG.debug("doRequestVideoStream 7");
                        requestVideoStream();
                    }
                    getPlayerAnalytics().trackArchivePlayback(timeline.getScaleFactor(), record.getStartDate());
                }
            }

            @Override
            public void onLoadingChanged(boolean isForced) {
                // Message 0 carries 1 in arg1 for a forced load and 0 otherwise.
                Message msg = archiveLoadingHandler.obtainMessage(0, (isForced ? 1 : 0), 0);
                archiveLoadingHandler.sendMessage(msg);
            }

            @Override
            public void onScrollFinished(boolean isScroll, boolean isTap) {
                // A tap sends message 2 to archiveLoadingHandler; any other finish, such as a
                // drag, sends message 3.
                if (isTap) {
                    archiveLoadingHandler.sendEmptyMessage(2);
                } else {
                    archiveLoadingHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onScaleChanged(double value, boolean b) {
                LOG.debug("onScaleChanged value " + value);

                getPlayerAnalytics().trackScaleChanged((b ? "gesture" : "button"));
            }

            @Override
            public void onItemScrollFinished(int itemPosition) {
                getPlayerAnalytics().trackTimelineDragFinished();
            }

            @Override
            public void onLiveTimeReached(long time) {
                // Read once, so the synthetic record's duration is measured from this callback and
                // does not change between calls to getDuration.
                final long currentTimeMillis = System.currentTimeMillis();
                // If not already in archive playback, it becomes true only when time exactly
                // equals forcedArchiveTime; the null check comes first because comparing with a
                // null Long would throw on unboxing.
                if (!playArchive) {
                    playArchive = (forcedArchiveTime != null && time == forcedArchiveTime);
                }
                if (playArchive) {
                    // Returns to live unless the time still belongs to a fresh archive record
                    if (!isRecentTimestamp(time) && (forcedArchiveTime == null || time != forcedArchiveTime)) {
                        setPlayArchive(false);
                        setPlayerMode(PlaybackMode.MODE_LIVE);
                        LOG.debug("doRequestVideoStream 8");
                        requestVideoStream();
                    } else {
                        LOG.debug("forced to play very fresh archive");
                        forcedArchiveTime = time;
                        // The synthetic record always reports available with an empty label, so
                        // onArchiveRecordSelected takes its available path and requests a stream.
                        // Integer.MAX_VALUE is passed as the item position, with no gesture
                        // scroll. For example, a time 120000 ms ago gives a duration of 120000.
                        onArchiveRecordSelected(new ArchiveRecord() {
                            @Override
                            public Date getStartDate() {
                                return new Date(time);
                            }

                            @Override
                            public long getDuration() {
                                return Math.min(MAX_FRESH_ARCHIVE_DURATION, currentTimeMillis - time);
                            }

                            @Override
                            public Boolean isAvailable() {
                                return Boolean.TRUE;
                            }

                            @Override
                            public String getLabel() {
                                return "";
                            }
                        }, Integer.MAX_VALUE, time, false);
                    }
                }
            }
        });

        pttContainer = findViewById(R.id.ptt_container);
        bottomAnchor = findViewById(R.id.loutTimelineAndMinimizeButtonWrapper);
        findViewById(R.id.timelineLayout);
        archiveExportFrame = findViewById(R.id.archive_export_frame);
        archiveWrapper = findViewById(R.id.archive_wrapper);

        // The stored day is selected only for a non-embedded player that starts in archive mode.
        if (!embedded) {
            if (playArchive) {
                timeline.selectDay(dayIndex);
            }
        }

        overlayView = findViewById(R.id.timelineOverlay);
        scrollContainer = findViewById(R.id.loutTimelineAndMinimizeButtonLinear);
        // One-shot listener: after the first layout it copies the measured container height to the
        // overlay and then removes itself, so later layouts do not resize the overlay.
        scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                overlayView.getLayoutParams().height = scrollContainer.getMeasuredHeight();
                scrollContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        controlsFrame = findViewById(R.id.loutTimelineAndMinimizeButton);
        bottomControls = findViewById(R.id.loutTimeline);
        archiveBar = findViewById(R.id.loutTimelineBottomBar);
        // Raising the bottom bar above its siblings keeps it visible over the timeline views.
        archiveBar.bringToFront();

        // The lock layout goes on top only for a non-embedded player while controlsAnimating is
        // set.
        if (!embedded
            && controlsAnimating) {
            lockLayout.bringToFront();
            LOG.debug("loutLock is brought to front (2)");
        }
        archiveLayout = findViewById(R.id.loutTopPanel);
        backgroundLayout = findViewById(R.id.loutPlayer);
        // Any tap on the player area that another view does not consume toggles the controls.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        isPlaybackRunning = false;
        archiveInfoLayout = findViewById(R.id.linearLayoutTime);
        LinearLayout speedSelectorContainer = findViewById(R.id.loutZoomTimeline);

        // The speed selector wraps the spinner and reports changes back to this activity through
        // PlayerControlsListener.
        speedController = new ArchiveSpeedSelector((Spinner) findViewById(R.id.spArchSpeed));
        speedController.setListener(this);

        findLogoLayout();
        initPtzControls();

        // Embedded players skip this step, so their mode is left to other code.
        if (!embedded) {
            setPlayerMode(playArchive ? PlaybackMode.MODE_ARCHIVE : PlaybackMode.MODE_LIVE);
        }
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        bottomBarFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // The bottom controls and stripe are removed from layout at the end of the fade only in
        // landscape; in portrait they keep their visibility.
        bottomBarFadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation a) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    controlsFrame.setVisibility(View.GONE);
                    bottomPanelStripe.setVisibility(View.GONE);
                }
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationStart(Animation a) {
            }
        });

        bottomBarFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        bottomBarFadeIn.setAnimationListener(new Animation.AnimationListener() {

            // Visibility is set at the start of the fade-in so the fade is seen, and the video
            // layout is recomputed for the restored controls.
            public void onAnimationStart(Animation a) {
                controlsFrame.setVisibility(View.VISIBLE);
                bottomPanelStripe.setVisibility(View.VISIBLE);
                updateVideoLayoutParams();
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
            }
        });

        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            // The top panel is hidden only in landscape, but the video layout is updated after
            // every hide.
            public void onAnimationEnd(Animation a) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    archiveLayout.setVisibility(View.GONE);
                }

                updateVideoLayoutParams();
            }
        });

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            // At the start of the fade-in, either the lock layout or the top panel is brought to
            // the front, depending on controlsAnimating; only the top panel is made visible.
            public void onAnimationStart(Animation a) {
                if (controlsAnimating) {
                    lockLayout.bringToFront();
                    LOG.debug("loutLock is brought to front (4)");
                } else {
                    archiveLayout.setVisibility(View.VISIBLE);
                    archiveLayout.bringToFront();
                }
            }
        });

        // The landscape layout is applied only on non-phone layouts; phones in landscape keep the
        // default arrangement here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isPhoneLayout()) {
            applyLandscapeLayout(true);
        }

        // Embedded players hide the labels, live button, top bars, settings, more and less buttons
        // and the timeline border.
        if (embedded) {
            archiveLabel.setVisibility(View.GONE);
            timeLabel.setVisibility(View.GONE);

            infoText.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            archiveLayout.setVisibility(View.GONE);
            archiveButton.setVisibility(View.GONE);
            fullscreenButton2.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            borderView.setVisibility(View.GONE);
        }

        // Runs last, after every view field has been assigned and every visibility set.
        updateLayout();
    }

    /**
     * Runs on the timer's thread, not the main thread. Each run compares the roster revision with
     * the last value it saw.
     */
    private class PositionPollTask extends TimerTask {
        private long lastPosition;

        public PositionPollTask(long startPosition) {
            // Zero and negative starts are rejected, so new PositionPollTask(0) throws
            // IllegalArgumentException.
            if (startPosition <= 0L) {
                throw new IllegalArgumentException();
            }

            lastPosition = startPosition;
        }

        @Override
        public void run() {
            final long newPosition = getRosterState().getRevision();

            // Reschedule roster checkers
            if (lastPosition != newPosition) {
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
     * Holds a start and a duration as boxed Longs; the only constructor overwrites the -1 defaults
     * with its arguments.
     */
    static class TimeSpan {
        public Long start = -1L;
        public Long duration = -1L;

        TimeSpan(Long start, Long duration) {
            this.start = start;
            this.duration = duration;
        }

        /**
         * Both values are unboxed, so a null start or duration throws NullPointerException; a
         * start of 1000 with a duration of 500 gives 1500.
         */
        public long end() {
            return start + duration;
        }
    }

}
