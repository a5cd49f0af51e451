package com.zentarix.client.ui.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.util.Pair;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentarix.client.DrawableIds;
import com.zentarix.client.MenuIds;
import com.zentarix.client.PluralsIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.ViewIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.di.ZentarixNetworkSdkKt;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.FileAcceptor;
import com.zentarix.client.ui.PlayerLaunchBuilder;
import com.zentarix.client.ui.SoftwareUpdatesController;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.ui.VideoQualitySetting;
import com.zentarix.client.ui.player.FeatureButtonAdapter.ButtonFeature;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.kt.CameraPermissionsKt;
import com.zentarix.client.widget.archivespeedspinner.SpeedListener;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.CameraServices;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.ui.timeline.Timeline;
import bootstrap.CameraBootstrap;
import colors.StatusBarColors;
import locator.ServiceLocator;
import logging.Logger;
import player.LockMode;
import player.PlayerMode;
import playback.PlaybackState;
import services.CameraSetupService;
import touch.PlayerStateListener;
import touch.TouchController;
import video.MediaPlayer2;
import video.PlaybackController;
import video.VideoLayout;
import app.weblinks.WebLinkBuilder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Показывает плеер и обрабатывает все, что с ним связано.
 */
public class PlayerController extends ToolbarActivity implements
        SpeedListener,
        FileAcceptor,
        VideoLayout.VideoLayoutListener,
        VideoLayout.VideoLayoutSizeListener,
        MediaPlayer2.PlayerEventListener,
        MediaPlayer2.PlayerOptionListener,
        PlaybackController.PlaybackListener,
        DefaultLifecycleObserver,
        PlayerStateListener,
        ArchiveExportRangeFragment.RangeListener {

    private static final Logger LOG = ServiceLocator.get(Logger.class);

    /**
     * Окно, в пределах которого метка времени считается недавней.
     */
    private static final long RECENT_WINDOW_MILLIS;

    private final ZentarixNetworkSdk networkSdk = ZentarixNetworkSdkKt.createZentarixNetworkSdk(this);

    static class TimeRange {
        /**
         * The constructor always overwrites this default. getEndTime unboxes both fields, so a
         * null start or duration throws NullPointerException.
         */
        public Long startTime = -1L;
        public Long duration;

        TimeRange(Long startTime, Long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }

        public long getEndTime() {
            return startTime + duration;
        }
    }

    TimeRange cameraInfo;

    private final int mMinQuality;
    private final int initialMode;
    private final int initialLevel;
    private final Object syncLock;
    /**
     * Доступные варианты качества видео.
     */
    private List<Pair<Integer, String>> mQualityOptions;
    private @Nullable MediaPlayer2 player;
    private VideoLayout archiveController;
    private ViewGroup mVideoContainer;
    private ProgressBar progressBar;
    private Button exportButton2;
    private LinearLayout actionBar;
    private View controlsDivider;

    private View controlsSeparator;

    private TextView cameraNameText;
    private TextView eventText;
    private TextView timeText;
    private View hintView;

    private Button buttonsToggle;
    private View hintView2;
    private RelativeLayout controlsLayout;
    private ViewGroup lockLayout;
    private RelativeLayout controlsLayout2;

    private RelativeLayout playerLayout;
    private LinearLayout archiveBar;
    private View bottomBar;

    private RelativeLayout archiveLayout;
    private Button archiveButton;
    private Button eventsButton;
    private Button eventsButton2;
    private Button eventsButton3;
    private Button exportButton3;
    private Button closeButton;
    private Button cloudArchiveButton;
    private TextView cloudArchiveHint;
    private RecyclerView rosterList;
    private Timeline timeline;

    private boolean controlsHidden;
    private ViewGroup bottomBar2;

    private Handler stateHandler;
    private Handler hideHandler;

    private PlaybackController archivePlayer;
    private volatile boolean cameraOnline;
    private volatile boolean cameraPaid;
    private Server server;
    private Camera camera;

    private FeatureButtonAdapter archiveAdapter;
    private String cameraId;
    private String archiveTitle;
    private String cameraTitle;
    private PlaybackState archiveSource;
    private PlayerMode playbackMode;
    protected boolean archiveRequested;
    /**
     * Было ли установлено время в плеере архива.
     */
    private boolean archiveTimeSet;
    /**
     * Скрыт ли слой управления поверх видео.
     */
    private boolean isHidden;

    /**
     * Идентификатор сервера камеры.
     */
    private String serverId;
    /**
     * Идентификатор камеры на сервере.
     */
    private Integer cameraId2;
    /**
     * Сервер камеры в сети.
     */
    private boolean serverOnline;
    private boolean playArchive;
    private boolean controlsVisible2;
    private Boolean cachedState;

    private boolean readOnly;

    protected int playerState;
    /**
     * Является ли видео на полном экране.
     */
    private boolean fullscreen;
    private TouchController touchListener;
    /**
     * Поставлен ли плеер на паузу.
     */
    private AtomicBoolean cancelled;
    /**
     * Текущая позиция на таймлайне архива.
     */
    private long archivePosition2;

    // -----------------------------------------------------------------------

    private void showOverlayLayout() {
        lockLayout.setVisibility(View.GONE);
        LOG.log("loutLock is set to be gone");
        controlsHidden = false;
        // Read-only mode skips the timeline update.
        if (!readOnly) updateTimelineState();

        // In fullscreen the overlay follows isHidden, and otherwise controlsLayout2 is always
        // shown.
        if (fullscreen)
            setControlsVisible(!isHidden, true);
        else
            controlsLayout2.setVisibility(View.VISIBLE);
        // The controls are brought to the front so they draw above the video.
        controlsLayout2.bringToFront();
    }

    private void setControlButtonsVisibility(int visibility) {
        archiveButton.setVisibility(visibility);
        eventsButton.setVisibility(visibility);
        hintView.setVisibility(visibility);
    }

    /**
     * Обновить доступность кнопки выгрузки видеофрагмента.
     */
    private void updateExportButton(@Nullable com.zentarix.sdk.network.data.v5.Camera camera2) {
        boolean enabled = false;

        if (camera2 != null) {
            Boolean isAvailable = CameraServices.isArchiveExportActive(camera2);
            // A null availability counts as unavailable. The button is enabled only when export is
            // active and the camera grants ADMIN or ARCHIVE, and a null camera always disables it.
            boolean isExportAvailable = isAvailable != null ? isAvailable : false;
            if (isExportAvailable && (camera2.getPermissions().contains(CameraPermissionTypes.ADMIN.getValue())
                    || camera2.getPermissions().contains(CameraPermissionTypes.ARCHIVE.getValue()))) {
                enabled = true;
            }
        }
        eventsButton.setEnabled(enabled);
    }

    private void setTimeText(String text) {
        eventText.setTag(text);
        updateTimeText();
    }

    private void setupButtonBar() {
        // Features are added in a fixed order: Events, Snapshot, PTZ, PTT. A new layout manager is
        // set on every call.
        ArrayList<ButtonFeature> features = new ArrayList<>();
        if (isEventsAvailable()) {
            features.add(ButtonFeature.Events);
        }
        if (canUseSnapshot()) {
            features.add(ButtonFeature.Snapshot);
        }
        if (isPtzAvailable()) {
            features.add(ButtonFeature.PTZ);
        }
        if (isPushToTalkAvailable()) {
            features.add(ButtonFeature.PTT);
        }

        LinearLayoutManager layoutManager = new LinearButtonBarLayoutManager(this,
                getResources().getDimensionPixelSize(DrawableIds.buttonBarItemSize),
                position -> clampZoom(position));
        layoutManager.D2(RecyclerView.HORIZONTAL);
        rosterList.setLayoutManager(layoutManager);

        archiveAdapter.setAvailableButtons(features);
    }

    private void setCameraTitle(String title) {
        setTitle(title);
        updateTitle();
    }

    /**
     * Изменить состояние блокировки и активности кнопки; заблокированная кнопка игнорирует последующие обновления доступности.
     * @param enabled value of enabled для применения
     * @param actionLock действие с блокировкой
     */
    private void applyButtonLock(@Nullable View button, boolean enabled, @NonNull LockMode actionLock) {
        if (button == null) {
            return;
        }
        // LOCK and UNLOCK always apply the state and record it. KEEP_LOCK records the state but
        // applies it only while the button is not locked, so a later setButtonLocked(button,
        // false) restores the latest state requested during the lock. A missing lock tag counts as
        // unlocked.
        switch (actionLock) {
            case LOCK:
                button.setEnabled(enabled);
                button.setTag(ViewIds2.lockedTag, Boolean.TRUE);
                button.setTag(ViewIds2.enabledTag, enabled);
                break;
            case UNLOCK:
                button.setEnabled(enabled);
                button.setTag(ViewIds2.lockedTag, Boolean.FALSE);
                button.setTag(ViewIds2.enabledTag, enabled);
                break;
            case KEEP_LOCK:
                {
                    Boolean save = (Boolean) button.getTag(ViewIds2.lockedTag);
                    button.setTag(ViewIds2.enabledTag, enabled);

                    if (save == null || !save) {
                        button.setEnabled(enabled);
                    }
                    break;
                }
            default:
                throw new RuntimeException("Unknown action " + actionLock);
        }
    }

    /**
     * Указывает на то, что можно использовать снимок текущего
     * кадра для live-камер/архива при проигрывании прошлого.
     * Снимок доступен владельцу или при наличии прав на живое видео/архив в зависимости от режима.
     * @return true = если можно использовать снимок
     */
    private boolean canUseSnapshot() {
        // The non-short-circuit | evaluates the permission check even for the owner. Live mode
        // needs LIVE, and every other mode needs ARCHIVE.
        return server.isOwner() | (playbackMode == PlayerMode.MODE_LIVE
                ? CameraPermissionsKt.hasPermissions(camera, CameraPermissionTypes.LIVE)
                : CameraPermissionsKt.hasPermissions(camera, CameraPermissionTypes.ARCHIVE));
    }

    /**
     * Блокировать указанные кнопки.
     * @param button кнопка для блокировки
     * @param locked true = запоминает состояние кнопки и выключает её; false = снимает блокировку и восстанавливает сохранённое состояние
     */
    private void setButtonLocked(@Nullable View button, boolean locked) {
        if (button == null) {
            return;
        }
        // Locking saves the current enabled state in enabledTag and then disables the button.
        // Unlocking restores the saved state, and leaves the button as it is when nothing was
        // saved. The tags are shared with applyButtonLock, so both lock paths see each other's
        // state.
        if (locked) {
            button.setTag(ViewIds2.lockedTag, Boolean.TRUE);
            button.setTag(ViewIds2.enabledTag, button.isEnabled());
            button.setEnabled(false);
        } else {
            button.setTag(ViewIds2.lockedTag, Boolean.FALSE);
            Boolean save = (Boolean) button.getTag(ViewIds2.enabledTag);
            if (save != null) {
                button.setEnabled(save);
            }
        }
    }

    /**
     * Обновить отступы и выравнивание видео.
     */
    private void updateVideoLayoutMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) archiveLayout.getLayoutParams();
        if (!fullscreen || readOnly) {
            params.bottomMargin = 0;
            // A rule value of -1 is RelativeLayout.TRUE and 0 removes the rule. In windowed or
            // read-only mode the video is centered with no margin.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else {
            if (isBottomBarShown() || isHidden) {
                params.bottomMargin = 0;
            } else {
                // 132 dp is converted to pixels and truncated. For example, density 2.625 gives
                // 346.5, stored as 346 px. The margin applies only when the bottom bar is not
                // shown and the overlay is not hidden.
                params.bottomMargin = (int) (132 * (getResources().getDisplayMetrics().density));
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        }
        archiveLayout.setLayoutParams(params);
    }

    private void setControlsLocked(boolean locked) {
        setButtonLocked(eventsButton2, locked);
        setButtonLocked(exportButton3, locked);
        setButtonLocked(eventsButton3, locked);
        setButtonLocked(closeButton, locked);
        setButtonLocked(hintView2, locked);
        setButtonLocked(controlsSeparator, locked);
        archiveAdapter.setAllLocked(locked);
    }

    private void onCameraStatusChanged(boolean updateEnabled, boolean serverOnline, boolean cameraOnline, boolean cameraPaid) {
        this.serverOnline = serverOnline;
        this.cameraOnline = cameraOnline;
        this.cameraPaid = cameraPaid;

        // The stream is requested only when server, camera and payment are all true. The fields
        // are stored first, so code run from requestVideoStream sees the new values.
        if (serverOnline && cameraOnline && cameraPaid) {
            LOG.log("Camera became online in roster!");
            LOG.log("doRequestVideoStream 13");
            requestVideoStream();
            setButtonsKeepLock(true);
        } else if (playbackMode != PlayerMode.MODE_ARCHIVE) {
            if (player == null || !player.isPlaying()) {
                stateHandler.sendEmptyMessageDelayed(6, 50);
                setButtonsKeepLock(false);
            }
        }
    }

    private boolean isWithinTimeWindow(@Nullable Long value) {
        // Null and future timestamps are never recent. Both bounds are inclusive, so a value
        // exactly RECENT_WINDOW_MILLIS old still counts.
        if (value == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        return value <= now && value + RECENT_WINDOW_MILLIS >= now;
    }

    private void setButtonsKeepLock(boolean selected) {
        applyButtonLock(eventsButton2, selected, LockMode.KEEP_LOCK);
        applyButtonLock(exportButton3, selected, LockMode.KEEP_LOCK);
        applyButtonLock(eventsButton3, selected, LockMode.KEEP_LOCK);
        applyButtonLock(closeButton, selected, LockMode.KEEP_LOCK);
        applyButtonLock(hintView2, selected, LockMode.KEEP_LOCK);
        applyButtonLock(controlsSeparator, selected, LockMode.KEEP_LOCK);
        archiveAdapter.setAllEnabled(selected);
    }

    private void updateTimeText() {
        // The text is kept in the view tag so it can be redrawn without the caller. With no tag
        // the default string is shown, and a trailing space is always appended.
        String playback = (String) eventText.getTag();

        if (playback == null) {
            playback = getString(ResourceIds.defaultTimeText);
        }

        eventText.setText(playback + " ");

        // controlsVisible2 is only ever switched on here, once an archive time has been set.
        if (!controlsVisible2) {
            if (archiveTimeSet) controlsVisible2 = true;
        }
    }

    private void onAccessTokenChanged(@Nullable Boolean isCheckOnExpired) {
        String id = WebLinkBuilder.getSessionId(networkSdk);

        // Only an explicit TRUE acts, so null counts as false. Nothing happens without a cameraId.
        // The returned session id is stored in cameraId before notifyHandler runs.
        if (isCheckOnExpired != null && isCheckOnExpired) {
            if (cameraId != null && id != cameraId) {
                LOG.log("ANTIEXPIRED acess token changed. (On expired?) requestStream");
                cameraId = id;
                notifyHandler();
            }
        }
    }

    private void updateButtonBarHeight() {
        // The height follows the current orientation, so it has to be recalculated after a
        // rotation.
        int height = getResources().getDimensionPixelSize(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? DrawableIds.buttonHeightLandscape
                        : DrawableIds.buttonHeightPortrait);
        ViewGroup.LayoutParams params = cloudArchiveButton.getLayoutParams();
        params.height = height;
        cloudArchiveButton.setLayoutParams(params);
    }

    /**
     * Переход на полный экран.
     * @param fullscreen переходить или покидать вид
     */
    private void setFullscreenLayout(final boolean fullscreen) {
        // A call with the current value does nothing, so the layout and system UI changes below
        // run only on a real switch.
        if (this.fullscreen == fullscreen) {
            LOG.log("setFullscreenLayout: return");
            return;
        }
        // This is stored before updateTitle and updateTimeText run, because both read the
        // fullscreen field.
        this.fullscreen = fullscreen;

        LOG.log(String.format("fullscreen: %b", fullscreen));

        updateTitle();

        int statusBarsVisibility = fullscreen ? View.GONE : View.VISIBLE;

        if (fullscreen) {
            M0().l();
        } else {
            M0().B();
        }

        RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
        RelativeLayout.LayoutParams actionBarLayoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();

        if (fullscreen) {
            LOG.log("hideStatusBar");
            hideSystemUi(this);
            setBlackBackground();
            @ColorInt int titleColor = StatusBarColors.getColor(
                    new ContextThemeWrapper(this, PluralsIds.fullscreenTheme), MenuIds.fullscreenTextColor,
                    getClass().getSimpleName());
            controlsLayout2.setBackgroundResource(ViewIds.fullscreenControlsBackground);

            eventText.setTextColor(titleColor);
            timeText.setTextColor(titleColor);
            cameraNameText.setTextColor(titleColor);

            actionBar.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            buttonsToggle.setVisibility(View.VISIBLE);
            exportButton2.setVisibility(View.GONE);

            hideControls();
            showVideoButtons(false, false);
            updateTimeText();

            // A rule value of 0 removes the anchors, so in fullscreen the player is no longer held
            // between the bars. The windowed branch anchors it again between controlsLayout2 and
            // bottomBar.
            playerLayoutParams.addRule(RelativeLayout.ABOVE, 0);
            playerLayoutParams.addRule(RelativeLayout.BELOW, 0);
            playerLayout.requestLayout();

            setControlsVisible(false, false);

            rosterList.setVisibility(View.GONE);

            if (readOnly)
                archiveBar.setVisibility(View.GONE);

            actionBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            LOG.log("showStatusBar");
            showSystemUi(this);
            restoreBackground();
            @ColorInt int titleColor =
                    StatusBarColors.getColor(this, MenuIds.textColor, getClass().getSimpleName());
            controlsLayout2.setBackgroundColor(Color.TRANSPARENT);

            eventText.setTextColor(titleColor);
            timeText.setTextColor(titleColor);
            cameraNameText.setTextColor(titleColor);

            actionBar.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            buttonsToggle.setVisibility(View.GONE);
            exportButton2.setVisibility(hasArchiveExportFragment() ? View.GONE : View.VISIBLE);

            updateTimeText();

            // Pending what=1 messages on hideHandler and running animations on these views are
            // cancelled before the visibilities below are set.
            hideHandler.removeMessages(1);
            archiveBar.clearAnimation();
            controlsLayout2.clearAnimation();
            bottomBar2.setVisibility(statusBarsVisibility);
            controlsDivider.setVisibility(statusBarsVisibility);
            // controlsLayout2 stays hidden while controlsHidden is set.
            if (!controlsHidden) {
                controlsLayout2.setVisibility(statusBarsVisibility);
            }

            if (statusBarsVisibility == View.VISIBLE) {
                scheduleHide(false);
                isHidden = false;
            } else {
                isHidden = true;
            }

            playerLayoutParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
            playerLayoutParams.addRule(RelativeLayout.BELOW, controlsLayout2.getId());
            playerLayout.invalidate();
            playerLayout.requestLayout();

            rosterList.setVisibility(hasArchiveExportFragment() ? View.GONE : View.VISIBLE);

            if (readOnly)
                archiveBar.setVisibility(View.VISIBLE);
            actionBarLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        postRefreshMessage();
        scheduleInitialPreview();
    }

    /**
     * Показать или скрыть кнопку облачного архива и подсказку к ней.
     */
    private void updateBottomButtons() {
        if (camera != null && !readOnly) {
            boolean isArchiveAvail = isArchiveAvailable();
            cloudArchiveButton.setVisibility(isArchiveAvail ? View.VISIBLE : View.GONE);

            boolean isArchiveWillBeAvailable = canArchive();

            // The hint shows only when the archive is neither available now nor able to become
            // available.
            if (!readOnly && !isArchiveAvail && !isArchiveWillBeAvailable) {
                cloudArchiveHint.setVisibility(View.VISIBLE);
            } else {
                cloudArchiveHint.setVisibility(View.GONE);
            }
            return;
        }
        // Without a camera, or in read-only mode, both views become INVISIBLE and keep their space
        // instead of collapsing.
        cloudArchiveButton.setVisibility(View.INVISIBLE);
        cloudArchiveHint.setVisibility(View.INVISIBLE);
    }

    private void openSoftwareUpdates(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, SoftwareUpdatesController.class);
        startActivity(intent);
    }

    private void onQualitySelected(DialogInterface dialog, List<Integer> levels, int which) {
        dialog.dismiss();
        // levels and mQualityOptions are indexed by the same position, so both lists must share
        // one order and have at least which + 1 entries.
        int level = levels.get(which);
        Pair<Integer, String> option = mQualityOptions.get(which);
        setVideoQuality(option.first, level, option.second);
        String modeName = VideoQualitySetting.getModeName(option.first);
        getAnalytics().trackEvent("\u041f\u043b\u0435\u0435\u0440",
                "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u0438\u0434\u0435\u043e \u0432\u044b\u0431\u0440\u0430\u043d\u043e",
                modeName);
    }

    private void setArchivePosition(long value) {
        archivePosition2 = value;
        long sinceLastUpdate = System.currentTimeMillis() - timeline.getLastUpdateTime();
        // The timeline reloads only in archive mode, more than 30 s after its last update, for a
        // position dated today, and when no data is loaded within 30 s of that position.
        if (playbackMode == PlayerMode.MODE_ARCHIVE && sinceLastUpdate > 30000L && DateUtils.isToday(archivePosition2)
                && !timeline.isLoadedAround(30000L, archivePosition2)) {
            LOG.log("archive-update started: near to edge");
            LOG.log("timeline SPAM 1");
            timeline.requestUpdate(archivePosition2);
        }
        // The range is read once into a local, so the null check and the end-time read use the
        // same object. getEndTime unboxes both fields and throws if either is null. For example,
        // start 1,000,000 and duration 60,000 end at 1,060,000, and message 2 is sent for every
        // position at or past that end.
        TimeRange range = cameraInfo;
        // Воспроизведение дошло до конца выбранного диапазона
        if (range != null && archivePosition2 >= range.getEndTime()) {
            stateHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Скрыть время и дату на полноэкранной панели, если они налезают на кнопки.
     */
    private void adjustOverlayTextVisibility() {
        if (fullscreen && !readOnly) {
            // One array is reused for all three lookups, so each coordinate is read before the
            // next call overwrites it.
            int[] location = new int[2];
            eventsButton2.getLocationInWindow(location);
            int snapshotLeft = location[0];
            eventText.getLocationInWindow(location);
            int timeRight = location[0] + eventText.getWidth();
            timeText.getLocationInWindow(location);
            int dateRight = location[0] + timeText.getWidth();
            // A left edge of 0 is treated as no usable layout yet, and the visibilities are left
            // unchanged.
            if (snapshotLeft == 0) {
                return;
            }
            int timeDistance = snapshotLeft - timeRight;
            int dateDistance = snapshotLeft - dateRight;
            LOG.log("snapshotLeft: " + snapshotLeft + ", timeRight: " + timeRight + ", time width: "
                    + eventText.getWidth() + ", timeDistance: " + timeDistance + ", dateDistance: " + dateDistance);
            // The time is hidden when its gap to the button is below overlayTextMinGap. For
            // example, a button at 600 px, time ending at 560 px and a 48 px minimum leave a 40 px
            // gap, so the time is hidden. The date shows only in archive mode and only with at
            // least the minimum gap.
            boolean hideTime = timeDistance < getResources().getDimensionPixelSize(DrawableIds.overlayTextMinGap);
            boolean hideDate = !(playbackMode == PlayerMode.MODE_ARCHIVE
                    && dateDistance >= getResources().getDimensionPixelSize(DrawableIds.overlayTextMinGap));
            eventText.setVisibility(hideTime ? View.GONE : View.VISIBLE);
            timeText.setVisibility(hideDate ? View.GONE : View.VISIBLE);
        }
    }

    private void setPlayArchive(boolean playArchive) {
        LOG.log("setPlayArchive playArchive = " + playArchive);
        this.playArchive = playArchive;
    }

    private void updateTitle() {
        String title = "";
        // Read-only windowed mode leaves the title empty. Read-only fullscreen shows archiveTitle
        // unless archiveSource holds an error.
        if (readOnly && fullscreen) {
            if (!archiveSource.hasError()) {
                title = archiveTitle;
            }
        } else if (!readOnly || fullscreen) {
            if (fullscreen) {
                String fullName = getCameraNameProvider().getFullName(getCameraContext().getCameraId());
                if (fullName != null) {
                    title = fullName;
                }
                // Names longer than 12 characters become their first 10 characters plus "...". A
                // 15-character name becomes 13 characters, and names of 11 or 12 stay whole. The
                // mode suffix in parentheses is added after truncation.
                if (title.length() > 12) {
                    title = title.substring(0, 10) + "...";
                }
                String prefix = title + " (";
                title = (playbackMode == PlayerMode.MODE_ARCHIVE
                        ? prefix + getResources().getString(ResourceIds.archiveModeShort)
                        : prefix + getResources().getString(ResourceIds.liveModeShort)) + ")";
            } else if (playbackMode == PlayerMode.MODE_ARCHIVE) {
                title = getString(ResourceIds.archiveTitle);
            } else {
                title = String.format(getString(ResourceIds.liveTitleFormat), "");
            }
        }
        cameraNameText.setText(title);
        cameraNameText.setVisibility(hasArchiveExportFragment() ? View.GONE : View.VISIBLE);
    }

    private void startBootstrap() {
        final String bootstrapCameraId = archiveSource.getCameraKey().toString();
        final CameraBootstrap bootstrap = new CameraBootstrap(archiveSource.bootstrapInfo, bootstrapCameraId,
                getCameraRoster(), getApiClient(), ServiceLocator.get(CameraSetupService.class));
        LOG.log("BTSTRP bootstrap starting for camera " + bootstrap.getCameraName() + ", id " + bootstrap.getCameraId());
        bootstrap.start(new CallStatusListener<Object>() {
            @Override
            public void onChanged(NetworkCall<Object> call, CallStatusListener.CallStatus status, Object value,
                    NetworkError error) {
                // Intermediate statuses are ignored, and only SUCCEEDED and FAILED act.
                if (!status.isCompleted()) {
                    return;
                }
                if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                    long archiveTime = archiveSource.archiveTime;
                    Long range;
                    // An archive range of 0 is passed on as no range. An archive time of 0 skips
                    // builder.archive entirely, and the relaunched player replaces this screen.
                    if (archiveSource.archiveRange == 0L) {
                        range = null;
                    } else {
                        range = archiveSource.archiveRange;
                    }
                    LOG.log("BTSTRP bootstrap complete, restart player: camera " + bootstrap.getCameraName()
                            + ", id " + bootstrap.getCameraId() + ", archive: " + archiveTime + ", range " + range);
                    PlayerLaunchBuilder builder = new PlayerLaunchBuilder("BTSTRP-success",
                            PlayerController.this.getCameraRoster(), PlayerController.this.getAppSettings())
                            .cameraId(bootstrapCameraId).restart().replaceCurrent();
                    if (archiveTime != 0L) {
                        builder.archive(archiveTime, range);
                    }
                    builder.launch(PlayerController.this);
                } else if (status == CallStatusListener.CallStatus.FAILED) {
                    String message = error.getMessage();
                    LOG.log("BTSTRP bootstrap failed: camera " + bootstrap.getCameraName() + ", id "
                            + bootstrap.getCameraId() + ", error: " + message);
                    // On failure the message is kept in archiveSource and message 5 is sent to
                    // stateHandler.
                    archiveSource = archiveSource != null
                            ? archiveSource.withError(message)
                            : PlaybackState.error(bootstrapCameraId, message);
                    stateHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    private void setPlayerPaused(boolean isPaused) {
        LOG.log("setPlayerPaused = " + isPaused);
        cancelled.set(isPaused);
    }

    private void applyArchivePosition() {
        // This is set before setTimeText because updateTimeText reads the flag to switch
        // controlsVisible2 on.
        archiveTimeSet = true;
        markPosition(archivePosition2);
        setTimeText(AppUtils.formatTime(this, new Date(archivePosition2)));
        timeline.setCurrentTime(archivePosition2);
    }

    private void setPushToTalkButtonVisibility(int visibility) {
        // The requested visibility applies only when push-to-talk is available, and otherwise the
        // button is always GONE.
        boolean available = isPushToTalkAvailable();
        exportButton3.setVisibility(!available ? View.GONE : visibility);
    }

    private void setProgressVisibility(int showVideoProgressLout, int showProgressBar) {
        mVideoContainer.setVisibility(showVideoProgressLout);
        progressBar.setVisibility(showProgressBar);
    }

    private boolean checkCameraInRoster() {
        String id = createCameraContext("checkCameraInRoster").getCameraId();
        boolean inRoster = getCameraRoster().getCameras().get(id) != null;
        if (!inRoster) {
            // finish() does not end this method, so callers must check the false result
            // themselves.
            finish();
            LOG.log("Camera is not in roster: " + id);
        }
        return inRoster;
    }

    private void onCameraFeedChanged(com.zentarix.sdk.network.data.v5.Camera camera) {
        setupButtonBar();
        updateExportButton(camera);
        setPushToTalkButtonVisibility(View.VISIBLE);
        checkFirmwareUpdate();
    }

    private void createTouchController() {
        touchListener = new TouchController(
                archiveController.getSurfaceView(), this, this, LOG);
    }

    private void checkFirmwareUpdate() {
        com.zentarix.sdk.network.data.v5.Camera sdkCamera = (com.zentarix.sdk.network.data.v5.Camera)
                getCameraContext().getCameraFeed().asLiveData().getValue();
        // Without a loaded camera feed no check runs and nothing is stored.
        if (sdkCamera == null) {
            return;
        }
        long timeNow = System.currentTimeMillis();
        SharedPreferences prefs = getSharedPreferences("fwUpdatesTimestamps", MODE_PRIVATE);
        long realLastUpdateTimestamp = prefs.getLong(
                "lastUpdateMessageTimestamp_" + serverId + "_" + cameraId2, 0L);
        LOG.log("lastUpdateMessageTimestamp read from prefs: " + realLastUpdateTimestamp);
        long timeFromLastTimestamp = timeNow - realLastUpdateTimestamp;
        // не чаще раза в сутки
        if (timeFromLastTimestamp > 86400000L) {
            server.getServerInfo();

            boolean hasFirmwareUpdatePlugin = CameraFeatures.getHasFirmwareUpdateFeature(sdkCamera);

            if (server.isUpdateAvailable() && serverOnline && cameraPaid &&
                    server.isOwner() && hasFirmwareUpdatePlugin) {
                showConfirmDialog();
                // The timestamp is written only when the dialog is shown, so a camera that fails
                // the conditions is checked again on every call.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastUpdateMessageTimestamp_" + serverId + "_" + cameraId2, timeNow);
                editor.apply();
                LOG.log("Shown update message for sid=" + serverId + ", cid=" + cameraId2);
            } else {
                LOG.log("lastUpdate params: " + server.isUpdateAvailable() + " " + serverOnline + " " +
                        server.isOwner() + " hasPlugin=" + hasFirmwareUpdatePlugin);
            }
        } else {
            LOG.log("Seconds elapsed since last update message: " + timeFromLastTimestamp +
                    "for sid=" + serverId + ", cid=" + cameraId2);
        }
    }
}
