/*
 * Shows one recorded camera event, with a preview image fetched using a bearer token and optional
 * video playback, next to a promo that asks the user to upgrade or to enable cloud event clips.
 * onCreate reads the event from the intent and finishes early when it or its camera is missing.
 * setupViews then wires the views, starts the image load, sets the click handlers and applies the
 * current orientation through initOrientation and rearrangeLayout. Each orientation change moves
 * the archive view between containers, switches which controls and bars are shown, and stops
 * playback. Shown controls hide themselves through a shared handler, and the VLC manager is
 * claimed in onResume and released in onPause.
 */
package com.zentarix.client.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import coil.Coil;
import coil.request.ImageRequest;
import coil.target.Target;

import com.zentarix.client.R;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.legacy.CameraEvent;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.ui.player.PlayerController;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.CameraEventMessages;
import com.zentarix.client.utility.kt.EventClipsChecker;
import com.zentarix.client.widget.CameraEventListener;
import com.zentarix.client.widget.EventContextMenu;
import com.zentarix.client.widget.PlayerLayout;
import com.zentarix.client.widget.PlayerView;
import com.zentarix.client.ui.events.EventsAdCardsHelper;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.CameraArchiveService;
import com.zentarix.sdk.network.data.v4.camera.Services;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;

import app.camera.media.CameraActionHandler;

import app.weblinks.WebLinkBuilder.AnalyticsEvent;

import locator.ServiceLocator;

import logging.Logger;

import java.util.Date;

/**
 * Camera, server and user data come from inherited helpers such as createBaseCameraContext and the
 * repository getters, which this class calls but does not define.
 */
public final class CloudArchivePromoController extends ToolbarActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Set only when the preview image loads, so stopPlayback re-shows the preview only if there is
     * one to show.
     */
    private boolean imageLoaded = false;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private View moreButton;
    private View timelinePanel;
    private LinearLayout detailsLayout;
    private View infoPanel;
    private View archiveSlot;
    private View primaryActionButton;
    private View secondaryActionButton;
    private TextView cameraNameView;
    private RelativeLayout rootLayout;
    private LinearLayout portraitContainer;
    private RelativeLayout landscapeContainer;
    private LinearLayout contentLayout;
    /**
     * Shared by the auto-hide timer and the delayed orientation unlock, so both callbacks run on
     * the thread that built the activity.
     */
    private Handler handler = new Handler();
    /**
     * Scheduled by setControlsVisible whenever controls are shown; it hides them with the animated
     * path rather than immediately.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false, false);
        }
    };
    private CameraEvent event;
    private MenuItem shareMenuItem;
    private CameraEventListener shareHelper;
    private boolean canShare;
    private ImageView previewImage;
    private TextView errorView;
    private String cameraName;
    private View playButton;
    private Button actionButton;
    private TextView promoMessageView;
    /**
     * True when the event has a video url; it decides whether the play button is wired or hidden
     * and whether stopPlayback shows it again.
     */
    private boolean hasVideo;
    protected PlayerView videoPlayer;
    /**
     * Width divided by height of the camera video; it is NaN or infinite when the height is zero,
     * which updateImageLayout replaces with a default.
     */
    private float aspectRatio;
    private final CameraEventMessages titleFormatter = ServiceLocator.get(CameraEventMessages.class);
    /**
     * Kept so onConfigurationChanged can dismiss an open menu before the layout is rearranged.
     */
    private EventContextMenu popupMenu;

    /**
     * In portrait the image height follows the screen width and the ratio, for example 1080 / 1.77
     * = 610.17, rounded to 610 pixels; in landscape it fills the parent.
     */
    private void updateImageLayout(boolean portrait) {
        // Fall back to a 16:9 aspect ratio when none is known.
        if (!(aspectRatio > 0) || Float.isInfinite(aspectRatio)) {
            aspectRatio = 1.77f;
        }
        final int height;
        if (portrait) {
            final int width = AppUtils.getScreenWidth(this);

            height = Math.round(width / aspectRatio);
        } else {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        imageLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        previewImage.setLayoutParams(imageLayout);
        // Requests a redraw and a new layout pass so the replaced params take effect at once.
        previewImage.invalidate();
        previewImage.requestLayout();
    }

    /**
     * True in every case except one: a user exists, the feature is available, canUseEventClips is
     * false, and the camera's clip state is exactly false. Only then does the screen offer
     * enabling clips instead of an upgrade.
     */
    private boolean isUpgradeRequired() {
        User up = getUserRepository().getUserOrNull();
        Boolean cameraAvailable = CameraMapKt.getEventClipsState(createBaseCameraContext().getCamera(), getUserRepository().getUserOrNull());

        boolean globalNotAvailable = up == null || !up.isEventClipsFeatureAvailable();
        boolean globalEnabled = EventClipsChecker.canUseEventClips(getUserRepository(), getCameraRepository());
        // Logs each input, so the branch taken can be traced from the log.
        logger.log("up null: " + (up == null) + ", globalNotAvailable: " + globalNotAvailable + ", globalEnabled: " + globalEnabled + ", cameraAvailable: " + cameraAvailable);
        return (up == null || globalNotAvailable || globalEnabled || cameraAvailable == null || cameraAvailable);
    }

    /**
     * startRestore is true after a configuration change and false on pause, so the player layout
     * is reset only in the first case.
     */
    private void stopPlayback(boolean startRestore) {
        if (videoPlayer != null && videoPlayer.isStarted()) {
            videoPlayer.stop();
            if (startRestore)
                videoPlayer.resetLayout();
        }

        // Brings back the preview and the play button that the play click and the image load may
        // have hidden.
        if (imageLoaded) {
            previewImage.setVisibility(View.VISIBLE);
        }

        if (hasVideo) {
            playButton.setVisibility(View.VISIBLE);
            logger.log("play button visible: true");
        }
    }

    /**
     * Moves archive_view from the container of the other orientation into the one for the new
     * orientation, then sets visibility, bars and background. If the view is not found in the
     * other container, the whole block, including the content and info panel re-layout, is
     * skipped.
     */
    private void rearrangeLayout(boolean portraitOrientation) {

        View archiveView = getContainer(!portraitOrientation).findViewById(R.id.archive_view);
        if (archiveView != null) {
            ViewParent archiveRoot = archiveView.getParent();
            // A view must be detached from its current parent before addView, or adding it again
            // would throw.
            if (archiveRoot instanceof ViewGroup) {
                ((ViewGroup) archiveRoot).removeView(archiveView);
            }
            getContainer(portraitOrientation).addView(archiveView);

            if (!portraitOrientation) {
                // The cast relies on the landscape container being the root RelativeLayout, so the
                // moved view carries RelativeLayout params there.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) archiveView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                archiveView.setLayoutParams(layoutParams);
            }
            contentLayout.setOrientation(portraitOrientation ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            // In landscape a width of 0 with weight 1 makes the details take the horizontal space
            // left over; in portrait the vertical layout uses wrap_content.
            LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams(portraitOrientation ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT);
            detailsLayoutParams.weight = 1f;
            detailsLayout.setLayoutParams(detailsLayoutParams);

            RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) infoPanel.getLayoutParams();
            if (!portraitOrientation) {
                // In landscape the info panel sits above the archive view, which is now pinned to
                // the bottom.
                infoLayoutParams.addRule(RelativeLayout.ABOVE, R.id.archive_view);
            }
            infoPanel.setLayoutParams(infoLayoutParams);

            archiveView.setVisibility(View.VISIBLE);
            if (!portraitOrientation) {
                archiveView.startAnimation(slideInAnimation);
            }
        }

        updateImageLayout(portraitOrientation);

        // Read before any visibility changes below, since it is derived from the two action
        // buttons those changes touch.
        final boolean controlsVisible = areControlsVisible();
        // Portrait shows only the primary action button; landscape shows every other control. Both
        // stay hidden if controls were hidden before.
        final int primaryActionVisibility = controlsVisible && portraitOrientation ? View.VISIBLE : View.GONE;
        final int commonVisibility = controlsVisible && !portraitOrientation ? View.VISIBLE : View.GONE;

        timelinePanel.setVisibility(commonVisibility);
        infoPanel.setVisibility(commonVisibility);
        cameraNameView.setVisibility(commonVisibility);
        archiveSlot.setVisibility(commonVisibility);
        moreButton.setVisibility(commonVisibility);
        primaryActionButton.setVisibility(primaryActionVisibility);
        secondaryActionButton.setVisibility(commonVisibility);

        updateActionBar(portraitOrientation);

        // Each bringToFront puts the view on top of its siblings, so the later calls end highest
        // and the secondary action button is topmost.
        timelinePanel.bringToFront();
        infoPanel.bringToFront();
        cameraNameView.bringToFront();
        moreButton.bringToFront();
        archiveSlot.bringToFront();
        primaryActionButton.bringToFront();
        secondaryActionButton.bringToFront();

        // Entering landscape shows the controls at once and starts the five second auto-hide
        // countdown.
        if (!portraitOrientation) {
            setControlsVisible(true, true);
        }

        if (portraitOrientation) {
            // The black background appears only in landscape; portrait clears it.
            rootLayout.setBackground(null);
        } else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        }

    }

    /**
     * Which views are toggled depends on the current orientation. With immediate set, visibility
     * is applied directly. Otherwise only views whose visibility changes are animated: the archive
     * view slides, the rest fade.
     */
    private void setControlsVisible(boolean newState, boolean immediate) {

        // Looked up on every call because the archive view moves between containers when the
        // orientation changes.
        View archiveView = findViewById(R.id.archive_view);


        final View[] views = AppUtils.isPortrait(this) ?
                new View[] { primaryActionButton }
                :
                new View[] {
                        secondaryActionButton,
                        archiveSlot,
                        cameraNameView,
                        moreButton,
                        timelinePanel,
                        infoPanel,
                        archiveView
                };

        for (View view : views) {

            final int newVisibility = newState ? View.VISIBLE : View.GONE;
            if (immediate) {
                view.setVisibility(newVisibility);
            } else {
                // Skipping unchanged views avoids replaying a fade on a view already in the target
                // state.
                if (view.getVisibility() != newVisibility) {
                    final Animation animation;
                    if (view.equals(archiveView)) {
                        animation = newState ? slideInAnimation : slideOutAnimation;
                    } else {
                        animation = newState ? fadeInAnimation : fadeOutAnimation;
                    }
                    view.startAnimation(animation);
                    view.setVisibility(newVisibility);
                }
            }

        }
        // Shown controls are hidden again after five seconds.
        if (newState) {
            // Removing before posting restarts the countdown on each show instead of stacking
            // several hide timers.
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 5000);
        }
    }

    /**
     * Builds the whole screen. It must run after setContentView and before videoPlayer and
     * shareHelper exist, which is safe because both are used only from click handlers set here.
     */
    private void setupViews() {
        cameraName = getCameraMap().getFullName(createBaseCameraContext().getCameraId());
        long eventTime = event.getTime();
        // Stays empty when the event time is unknown (-1), giving a title of " n/a".
        String timeStr = "";
        String dateStr;

        if (eventTime != -1L) {
            Date cEventTime = new Date(eventTime);
            timeStr = AppUtils.formatTimeWithSeconds(this, cEventTime);
            dateStr = "(" + AppUtils.formatDateOrToday(this, cEventTime) + ")";
        } else {
            dateStr = "n/a";
        }

        // For example, 1920x1080 gives about 1.777; a zero height yields a value that
        // updateImageLayout replaces.
        aspectRatio = (float) createBaseCameraContext().getCamera().getVideoWidth() / (float) createBaseCameraContext().getCamera().getVideoHeight();

        // Landscape is forced while the views are set up and unlocked at the end of this method.
        AppUtils.ScreenOrientation.forceLandscape(this);
        String sub = titleFormatter.buildEventMessageForCamera(event.getType(), cameraName, false).toString();

        setupToolbar();

        setTitle(timeStr + " " + dateStr);
        setSubtitle(sub);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out);
        promoMessageView = findViewById(R.id.promo_message);
        moreButton = findViewById(R.id.more_button);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu(moreButton);
            }
        });
        cameraNameView = findViewById(R.id.camera_name);
        cameraNameView.setText(cameraName);

        ((TextView) findViewById(R.id.event_time)).setText(timeStr);
        ((TextView) findViewById(R.id.event_date)).setText(dateStr);

        errorView = findViewById(R.id.error_text);

        // The same token goes in the image request's Authorization header and in the video url
        // query.
        final String accessToken = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this).getAccessTokenId();
        previewImage = findViewById(R.id.preview_image);
        // An image is requested only for a non-null, non-empty url. Otherwise the preview is
        // hidden, and the error shows only when there is no video either.
        if (event.getImageUrl() != null && !event.getImageUrl().equals("")) {
            final View loadingView = findViewById(R.id.preview_progress);
            // Coil drives these callbacks: onStart swaps the image for a spinner, onError shows
            // the preview error only when there is no video, and onSuccess installs the drawable.
            final Target listener = new Target() {

                @Override
                public void onStart(Drawable placeholder) {
                    previewImage.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    logger.log("onLoadStarted");
                }

                @Override
                public void onError(Drawable error) {
                    loadingView.setVisibility(View.GONE);
                    if (event.getUrl() == null) {
                        errorView.setText(R.string.server_error_preview);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuccess(Drawable result) {
                    previewImage.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    // Rotation is applied only for an angle of exactly 180; other angles leave the
                    // image unrotated.
                    if (createBaseCameraContext().getCamera().getRotationAngle() == 180) {
                        previewImage.setRotation(createBaseCameraContext().getCamera().getRotationAngle());
                    }
                    previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    previewImage.setImageDrawable(result);
                    imageLoaded = true;
                }
            };

            ImageRequest request = new ImageRequest.Builder(this)
                    .data(event.getImageUrl())
                    .addHeader("Authorization", "Bearer " + accessToken)
                    .target(listener)
                    .build();
            Coil.imageLoader(this).enqueue(request);

        } else {
            previewImage.setVisibility(View.GONE);
            if (event.getUrl() == null) {
                errorView.setText(R.string.server_error_event);
                errorView.setVisibility(View.VISIBLE);
            }
        }

        // One button serves two paths chosen by isUpgradeRequired: open the tariff page, or
        // confirm enabling event clips for this camera.
        actionButton = (Button) findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpgradeRequired()) {
                    AppUtils.openTariffOrPrompt(CloudArchivePromoController.this, createBaseCameraContext().getServerId(),
                            createBaseCameraContext().getCameraIdOnly(), AnalyticsEvent.VideoRecordingProposalArchive, false,
                            getAppVersionHolder().get(), getAccountManager());
                } else {
                    // runOnUiThread makes the text update and the result run on the UI thread
                    // whichever thread invokes the runnable.
                    final Runnable onAccept = new Runnable() {

                        private void onAccepted() {
                            logger.log("updatePromoTarget");
                            updatePromoText();
                            // The caller gets RESULT_OK after acceptance and RESULT_CANCELED on
                            // cancel; without either, the activity result is left untouched.
                            setResult(Activity.RESULT_OK);
                        }

                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                onAccepted();
                            });
                        }
                    };

                    final Runnable onCancel = () -> cancelResult();

                    EventsAdCardsHelper.confirmEnableEventClips(CloudArchivePromoController.this, true, getUserRepository(), getCameraRepository(), createBaseCameraContext().getServer(), createBaseCameraContext().getCamera(), onAccept, onCancel, false);
                }
            }

            private void cancelResult() {
                setResult(Activity.RESULT_CANCELED);
            }
        });

        // Opens the live player for the same server and camera as the event.
        findViewById(R.id.open_camera_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new PlayerLaunchBuilder("CloudArchivePromoController", getCameraRepository(), getCameraContextFactory()))
                        .forCamera(createBaseCameraContext().getServerId(), createBaseCameraContext().getCameraIdOnly())
                        .start(CloudArchivePromoController.this);
            }
        });
        rootLayout = findViewById(R.id.root_layout);
        portraitContainer = findViewById(R.id.portrait_container);
        // The landscape container is the root layout itself, so in landscape the archive view
        // becomes a direct child of the root.
        landscapeContainer = rootLayout;
        timelinePanel = findViewById(R.id.timeline_panel);
        infoPanel = findViewById(R.id.info_panel);
        contentLayout = findViewById(R.id.content_layout);
        detailsLayout = findViewById(R.id.details_layout);
        archiveSlot = findViewById(R.id.archive_slot);
        primaryActionButton = findViewById(R.id.primary_action_button);
        secondaryActionButton = findViewById(R.id.secondary_action_button);

        // Tapping the portrait area toggles the controls with animation.
        portraitContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        // The primary button passes false to applyOrientation and every other button passes true.
        // The orientation lock is released five seconds later through the shared handler.
        final View.OnClickListener actionOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.ScreenOrientation.applyOrientation(CloudArchivePromoController.this, v.getId() != R.id.primary_action_button);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.ScreenOrientation.unlock(CloudArchivePromoController.this);
                    }
                }, 5000);
            }
        };

        primaryActionButton.setOnClickListener(actionOnClickListener);
        secondaryActionButton.setOnClickListener(actionOnClickListener);

        playButton = findViewById(R.id.play_button);
        hasVideo = event.getUrl() != null;
        // Runs after every view field above is assigned, since rearrangeLayout and
        // updateImageLayout dereference them.
        initOrientation();

        final View playButtonView = playButton;

        if (hasVideo) {
            playButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // INVISIBLE keeps the button's space in the layout, unlike GONE.
                    playButtonView.setVisibility(View.INVISIBLE);
                    logger.log("play button visible: false");
                    final Services services = createBaseCameraContext().getCamera().getServices();
                    // A progress bar is requested only when the camera has an active archive
                    // service; missing services or archive mean none.
                    final CameraArchiveService remoteArchive = services != null ? services.getArchive() : null;
                    final boolean withProgress = remoteArchive != null && remoteArchive.isActive();
                    // The token is appended as an access_token query parameter after the event
                    // url.
                    final String url = event.getUrl() + "&access_token=" + accessToken;

                    // The anonymous PlayerLayout gives the player this screen's views. Fullscreen,
                    // close and video layout are null, and the error overlay reuses the player
                    // text view.
                    videoPlayer.start(new PlayerLayout() {
                        private ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                        private ProgressBar bufferingView = (ProgressBar) findViewById(R.id.buffering_progress);
                        private FrameLayout videoContainer = (FrameLayout) findViewById(R.id.video_container);
                        private View completeOverlay = findViewById(R.id.complete_overlay);
                        private View tapOverlay = findViewById(R.id.tap_overlay);
                        private View playButton = findViewById(R.id.play_button);
                        private View restartButton = findViewById(R.id.restart_button);
                        private View replayButton = findViewById(R.id.replay_button);
                        private TextView textView = (TextView) findViewById(R.id.player_text);
                        private ImageView placeholder = (ImageView) findViewById(R.id.preview_image);

                        @Override
                        public View getFullscreenButton() {
                            return null;
                        }

                        @Override
                        public View getRestartButton() {
                            return restartButton;
                        }

                        @Override
                        public View getCloseButton() {
                            return null;
                        }

                        @Override
                        public View getTapOverlay() {
                            return tapOverlay;
                        }

                        @Override
                        public View getCompleteOverlay() {
                            return completeOverlay;
                        }

                        @Override
                        public View getPlayButton() {
                            return playButton;
                        }

                        @Override
                        public VlcVideoLayout getVideoLayout() {
                            return null;
                        }

                        @Override
                        public ProgressBar getBufferingView() {
                            return bufferingView;
                        }

                        @Override
                        public ProgressBar getProgressBar() {
                            return progressBar;
                        }

                        @Override
                        public ImageView getPlaceholder() {
                            return placeholder;
                        }

                        @Override
                        public TextView getTextView() {
                            return textView;
                        }

                        @Override
                        public FrameLayout getVideoContainer() {
                            return videoContainer;
                        }

                        @Override
                        public View getErrorOverlay() {
                            return textView;
                        }

                        @Override
                        public View getReplayButton() {
                            return replayButton;
                        }

                    }, url, new SelectionListener() {
                        // Both selection callbacks are empty, so the player's selection events do
                        // nothing on this screen.
                        @Override
                        public void onItemSelected(int index) {
                        }

                        @Override
                        public void onCancel() {
                        }

                    }, createBaseCameraContext().getCamera().getRotationAngle(), withProgress, true, false, 0);
                }
            });

        } else {
            playButtonView.setVisibility(View.GONE);
        }

        // Needs actionButton and promoMessageView to be assigned already, so it runs after they
        // are looked up.
        updatePromoText();

        // Releases the landscape lock set at the start of this method.
        AppUtils.ScreenOrientation.unlock(CloudArchivePromoController.this);
    }

    /**
     * Portrait shows the system UI and the action bar; landscape hides both. Nothing happens if
     * there is no action bar.
     */
    private void updateActionBar(boolean portraitOrientation) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        if (portraitOrientation) {
            PlayerController.showSystemUi(this);
            actionBar.show();
        } else {
            PlayerController.hideSystemUi(this);
            actionBar.hide();
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu stores the item; visibility is then decided by
     * EventContextMenu.shouldShow.
     */
    private void updateShareMenuItem() {
        if (shareMenuItem != null)
            shareMenuItem.setVisible(EventContextMenu.shouldShow(this, event, false, false, shareHelper));
    }

    /**
     * Uses the same isUpgradeRequired check as the action button, so the label and message always
     * match the path a click takes.
     */
    private void updatePromoText() {
        if (isUpgradeRequired()) {
            actionButton.setText(R.string.common_upgrade);
            promoMessageView.setText(R.string.cloud_archive_upgrade_explain);
        } else {
            actionButton.setText(R.string.camera_onlyvideooncloudyougetit);
            final String promoExplain = getString(R.string.cloud_archive_promo_explain, this.cameraName);
            promoMessageView.setText(promoExplain);
        }
    }

    /**
     * Dismisses the popup, rearranges the layout for the new orientation, then stops playback with
     * a layout reset.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (popupMenu != null)
            popupMenu.dismiss();
        handleOrientation(newConfig.orientation);
        stopPlayback(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event = (CameraEvent) getIntent().getParcelableExtra("EVENT_KEY");
        // Finishing before setContentView leaves no layout; return so nothing else runs on a
        // finishing activity.
        if (event == null || !createBaseCameraContext().isCameraPresent(getCameraRepository())) {
            finish();
            return;
        }
        // Sharing needs a video url and a camera address that is still known to the repository.
        canShare = event.getUrl() != null && !AppUtils.isCameraMissing(event.getAddress(), getCameraRepository());
        setContentView(R.layout.activity_cloud_archive_promo);
        setupViews();
        videoPlayer = new PlayerView(this);
        shareHelper = new CameraActionHandler(this,null, getCameraContextFactory(), getCameraRepository(), titleFormatter, findViewById(android.R.id.content), null, LifecycleOwnerKt.getLifecycleScope(this));

    }

    /**
     * The share item is hidden when sharing is unavailable; the event actions item follows
     * updateShareMenuItem.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cloud_archive_promo, menu);
        if (!canShare) {
            menu.findItem(R.id.menu_share).setVisible(false);
        }
        shareMenuItem = menu.findItem(R.id.menu_event_actions);
        updateShareMenuItem();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_event_actions) {
            // The popup anchors to the view found for the toolbar item's id.
            showShareMenu(findViewById(itemId));
            return true;
        }

        if (itemId == R.id.menu_share) {
            String shareUrl = event.getUrl();
            // Shares only when a video url exists, passing the event time along with it.
            if (shareUrl != null) {
                shareHelper.onPlaybackTime(shareUrl, event.getTime());
                logger.log("share via cloud promo menu");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops without resetting the player layout, then releases the VLC manager claimed in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayback(false);
        // Pairs with the claim in onResume.
        ZentarixVlcPlayerSdk.getManager().release(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateActionBar(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // Taken on every resume and paired with the release in onPause.
        ZentarixVlcPlayerSdk.getManager().claim(this);
    }

    private ViewGroup getContainer(boolean portrait) {
        return portrait ? portraitContainer : landscapeContainer;
    }

    /**
     * Controls count as visible when either action button is shown; each orientation shows exactly
     * one of them.
     */
    private boolean areControlsVisible() {
        return primaryActionButton.getVisibility() == View.VISIBLE || secondaryActionButton.getVisibility() == View.VISIBLE;
    }

    private void handleOrientation(int orientation) {
        rearrangeLayout(orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void initOrientation() {
        Configuration cfg = getResources().getConfiguration();
        handleOrientation(cfg.orientation);
    }

    private void showShareMenu(View anchor) {
       popupMenu =  EventContextMenu.show(this, event, false, false, shareHelper, anchor);
    }

    /**
     * Flips the current state with animation; showing also restarts the auto-hide timer.
     */
    private void toggleControls() {
        setControlsVisible(!areControlsVisible(), false);
    }

}
