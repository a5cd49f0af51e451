/*
 * Activity that shows the user's camera roster in an expandable list and switches the list adapter
 * between view, select and search modes. Roster loads go through requestRoster and land in
 * mRosterLoadedCallback, which renders the cached camera map, swaps the loading, empty and content
 * views, and reapplies any open search. scheduleRosterUpdate is called from onStart, the retry
 * button, swipe-to-refresh and new intents; it restarts a Timer running RosterTask, and onStop
 * cancels that timer. Batch power or notification changes go through runParamRequests, which
 * enqueues per-camera calls with a ParamChangeListener, then a roster reload through
 * RosterRefreshListener, and ends in applyRosterResult with a retry or failure dialog.
 * progressDialogRef shares the progress dialog between these steps, and the pending-request list
 * is the lock held while calls are enqueued, while they are cancelled and during each callback.
 */
package com.zentarix.client.ui.cameras;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getoco.cloudclient.R;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.domain.settings.NotificationSettingsInteractor;
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor;
import com.zentarix.client.model.CameraMap;
import com.zentarix.client.model.cache.userdata.UserDataCache;
import com.zentarix.client.model.usecases.AppStartInteractor;
import com.zentarix.client.ui.AlertMuteController;
import com.zentarix.client.ui.AppFonts;
import com.zentarix.client.ui.CameraActionsMenu;
import com.zentarix.client.ui.CamerasBaseActivity;
import com.zentarix.client.ui.EmailConfirmationDisclaimerFragment;
import com.zentarix.client.ui.PlayerLaunchBuilder;
import com.zentarix.client.ui.PlayerTouchHelper;
import com.zentarix.client.ui.cameraspromo.CamerasPromoWebViewFragment;
import com.zentarix.client.ui.events.EventsHost;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.utility.ResourceText;
import com.zentarix.client.utility.SimpleTextWatcher;
import com.zentarix.client.utility.cameras.CameraActionDialogs;
import com.zentarix.client.utility.cameras.CameraActionsHelper;
import com.zentarix.client.utility.cameras.CameraListListener;
import com.zentarix.client.utility.cameras.CameraListModel;
import com.zentarix.client.utility.cameras.CameraMenuLauncher;
import com.zentarix.client.utility.cameras.CameraParamRequests.Request;
import com.zentarix.client.utility.cameras.RefreshableScreen;
import com.zentarix.client.utility.cameras.RosterTask;
import com.zentarix.client.utility.observers.ConfigurationObserver;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import locator.ServiceLocator;

import app.archive.BannerController;
import app.camera.CameraId;
import logging.Logger;
import refresh.RefreshTimer;

/**
 * Passes itself to the list adapter and to RosterTask, so their callbacks land here. The list mode
 * and the selection live in the adapter, and the roster data comes from cameraMap().
 */
public class CamerasListController extends CamerasBaseActivity<CameraListModel> implements CameraListListener, CameraActionsMenu.Listener, RefreshableScreen, EventsHost {

    /**
     * List modes. getMode reads the adapter's current mode and compares it with these values, so
     * they must match what CameraListAdapter.setMode stores. updateToolbar and
     * updateNavigationIcon throw on any other value.
     */
    private static final int MODE_VIEW = 0;
    private static final int MODE_SELECT = 1;
    private static final int MODE_SEARCH = 2;

    /**
     * Action codes for the quick-actions dialog. showQuickActions keeps them in a list parallel to
     * the option labels, so a tapped row position maps back to its code.
     */
    private static final int MENU_ON = 0;
    private static final int MENU_OFF = 1;
    private static final int MENU_NOTIFICATIONS = 2;
    private static final int MENU_CHOOSE_CAMERAS = 3;

    private final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Registration returned by ConfigurationObserver in onResume and handed back on unregister in
     * onPause.
     */
    private ConfigurationObserver lifecycleHelper;

    /**
     * Holds the batch-change progress dialog that runParamRequests shows. Updates and dismissal
     * run on the UI thread and check that a dialog is present and showing. The cancel button
     * clears this reference only if it still points to that same dialog.
     */
    private final AtomicReference<MaterialDialog> progressDialogRef = new AtomicReference<>(null);

    /**
     * Tutorial overlay. It is paused while the window lacks focus and hidden in onStop.
     */
    private PlayerTouchHelper tutorialOverlay;

    // scheduled for roster refresh
    private Timer refreshTimer;

    private ProgressBar rosterProgress;

    private TextView chooseActionView;

    private LinearLayout headersWrapper;
    private View contentWrapper;
    private ExpandableListView rosterList;
    private View nativeContent;
    private SwipeRefreshLayout refresher;

    private TextView retryButton;
    private TextView loadingText;
    private View loadingOverlay;
    private View emptyStateLayout;
    private View contentLayout;
    private ViewGroup searchBar;
    private TextView searchNotFoundView;
    private EditText searchInput;
    private ImageButton searchClearButton;

    private Handler handler;

    private FragmentContainerView emailConfirmationContainer;
    private MotionLayout disclaimerLayout;
    private View disclaimerWrapper;

    /**
     * Set on the first successful roster render. canShowPromo requires it, so the search menu item
     * stays hidden until a load has succeeded.
     */
    private boolean rosterLoaded;

    private RefreshTimer eventsTracker;

    /**
     * Package-private so ParamChangeListener can request a settings update and read per-camera
     * notification settings after a batch. onCreate also casts it to
     * NotificationSettingsStatusInteractor for the adapter, so the located instance must implement
     * that type.
     */
    NotificationSettingsInteractor cameraSettings;

    private CameraMenu cameraMenu;

    /**
     * Handed to the promo web view on back press. Because it is a Function1 returning Unit, the
     * fragment can call back into onWebBackResult.
     */
    private Function1<? super Boolean, Unit> webBackCallback = this::onWebBackResult;

    /**
     * Assigned in the constructor. hasAccessToken gates onCreate, onStart and every roster
     * request.
     */
    private final ZentarixNetworkSdk networkSdk;

    /**
     * In demo mode the toolbar also gets the demo subtitle.
     */
    @Override
    public void setupToolbar(boolean show) {
        super.setupToolbar(show);
        if (isDemoMode()) {
            setToolbarSubtitle(R.string.vCameras_txtDemo);
        }
    }

    /**
     * Binds the model before the layout, then stops early when there is no access token. In that
     * case handleMissingToken clears user data and starts logout, and none of the views below are
     * looked up. Otherwise it tracks the screen, wires the list with its header wrapper and
     * adapter, and builds the remaining views in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setModel(new CameraListModel(this, userCache(), rosterService()));

        setContentView(R.layout.cameras2);

        if (!networkSdk.hasAccessToken()) {
            logger.warn("Not enough setup information supplied.");
            handleMissingToken(true);
            return;
        }

        // The analytics screen name depends on demo mode.
        final String title = isDemoMode() ? "Камеры - демо режим" : "Камеры";
        analytics().trackScreen(this, title);

        final float density = getResources().getDisplayMetrics().density;

        contentWrapper = findViewById(R.id.content_wrapper);
        rosterList = (ExpandableListView) findViewById(R.id.cameras_list);
        // onGroupClick returns true for every group tap, so a tap never expands or collapses a
        // group.
        rosterList.setOnGroupClickListener((parentView, v, groupPosition, id) -> onGroupClick(parentView, v, groupPosition, id));

        // headersWrapper will always be the first list item
        headersWrapper = new LinearLayout(this);
        headersWrapper.setId(R.id.listview_headers_wrapper);
        headersWrapper.setOrientation(LinearLayout.VERTICAL);
        // The header container must be attached before setAdapter on older ListView versions.
        // updateHeaderViews later adds and removes child headers inside it without touching the
        // list itself.
        rosterList.addHeaderView(headersWrapper);

        // The adapter holds the mode and selection that getMode, updateToolbar and
        // SelectionClickListener read back.
        rosterList.setAdapter(
                new CameraListAdapter(
                        this,
                        previewLoader(),
                        rosterService(),
                        getServerListCache(),
                        userCache(),
                        (NotificationSettingsStatusInteractor) cameraSettings,
                        this,
                        this
                ));

        tutorialOverlay = new PlayerTouchHelper(this, preferences());
        initViews();

        checkPlayServices();

        nativeContent = findViewById(R.id.nativeContent);
    }

    /**
     * Looks up and wires every view except the list, which onCreate has already set up. The last
     * calls apply the current configuration and bring the headers and toolbar in line with the
     * adapter's starting mode.
     */
    private void initViews() {
        ActivityUtils.ActivityHelper.install(this);
        ActivityUtils.ActivityHelper.setup(this);
        setupToolbar(true);

        rosterProgress = (ProgressBar) findViewById(R.id.progressLoadingRoster);
        chooseActionView = (TextView) findViewById(R.id.choose_action);

        findViewById(R.id.camerasPromoHolder);

        refresher = (SwipeRefreshLayout) findViewById(R.id.refresher);
        refresher.setRefreshing(false);
        refresher.setColorSchemeResources(R.color.accent, R.color.accent, R.color.accent, R.color.accent);
        // Pull-to-refresh shows the spinner and restarts the roster timer at once.
        // mRosterLoadedCallback stops the spinner on both success and failure.
        refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRosterRefresh();
            }
        });

        loadingText = (TextView) findViewById(R.id.txtLoadingRoster);
        loadingText.setTypeface(AppFonts.get(this));

        retryButton = (TextView) findViewById(R.id.btnTryAgain);
        retryButton.setTypeface(AppFonts.getButtonTypeface(this));
        // Retry after a failed load: restores the loading overlay, asks the user cache to refresh
        // and restarts the roster timer immediately.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoadingState();
                userCache().requestUserUpdate();
                scheduleRosterUpdate();
            }
        });

        loadingOverlay = findViewById(R.id.loading_overlay);

        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        contentLayout = findViewById(R.id.loutContent);

        searchBar = (ViewGroup) findViewById(R.id.searchLayout);
        searchNotFoundView = (TextView) findViewById(R.id.searchNotFound);

        ImageButton searchClose = (ImageButton) findViewById(R.id.searchCancel);
        searchInput = (EditText) findViewById(R.id.searchInput);
        searchClearButton = (ImageButton) findViewById(R.id.searchClear);

        searchClose.setOnClickListener(view -> onSearchCancelClick(view));
        searchClearButton.setOnClickListener(view -> onSearchClearClick(view));
        // Debounces search. Each edit cancels the pending filter and posts a new one 300 ms later,
        // so typing "cam" quickly runs filter once, for "cam". lastQuery and wasEmpty persist
        // across edits within this one watcher.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {

            String lastQuery = null;
            boolean wasEmpty = false;

            @Override
            public void afterTextChanged(final Editable editable) {
                super.afterTextChanged(editable);
                // Clears every pending message on the shared handler, which here is the previous
                // debounced filter. toggleSearch clears the same handler when search closes.
                handler.removeCallbacksAndMessages(null);

                searchClearButton.setVisibility(editable == null || editable.length() == 0 ? View.GONE : View.VISIBLE);

                handler.postDelayed(() -> filter(editable), 300);
            }

            private void scrollToTop() {
                rosterList.setSelection(0);
            }

            private void filter(Editable editable) {
                // Collapses runs of whitespace and trims, so "  front   door " becomes "front
                // door". A null editable counts as an empty query.
                String query = (editable == null ? "" : editable.toString()).replaceAll("\\s+", " ").trim();

                CameraListAdapter adapter = (CameraListAdapter) rosterList.getExpandableListAdapter();
                if (adapter == null) {
                    return;
                }

                // Groups are collapsed only when the normalized query differs from the last one.
                // Re-running the same query, as the roster callback does by resetting the text,
                // keeps the current expansion.
                if (!query.equals(lastQuery)) {
                    int groupsCount = adapter.getGroupCount();
                    for (int i = 0; i < groupsCount; i++) {
                        rosterList.collapseGroup(i);
                    }
                }

                // A blank query restores the full map in view mode, but only on the first blank
                // pass after a non-blank one. wasEmpty starts false, so the first blank filter
                // always resets the data.
                if (kotlin.text.StringsKt.isBlank(query)) {
                    if (!wasEmpty) {
                        nativeContent.setVisibility(View.VISIBLE);
                        searchNotFoundView.setVisibility(View.GONE);

                        wasEmpty = true;
                        adapter.setMode(MODE_VIEW);
                        adapter.setData(cameraMap(),
                                (Integer) displayModePreference().get(),
                                CamerasProvider.Companion.hasOneCameraPerServer(cameraMap().getList()));
                    }
                } else {
                    wasEmpty = false;
                    // Keeps entries whose server name or camera name contains the query, ignoring
                    // case. The one-camera-per-server flag is still computed from the unfiltered
                    // map.
                    CameraMap filtered = cameraMap().filterEntries(
                            entry -> {
                                Server server = entry.getValue().getFirst();
                                Camera camera = entry.getValue().getSecond();

                                boolean isPeerName = kotlin.text.StringsKt.contains(server.getName(), query, true);
                                boolean isCameraName = kotlin.text.StringsKt.contains(camera.getName(), query, true);
                                return isPeerName || isCameraName;
                            }
                    );
                    // When nothing matches, the list content is hidden and the not-found text
                    // shows the query; the adapter data is left as it was.
                    if (filtered.getList().isEmpty()) {
                        nativeContent.setVisibility(View.GONE);
                        searchNotFoundView.setVisibility(View.VISIBLE);
                        searchNotFoundView.setText(getString(R.string.vCameras_search_not_found, query));
                    } else {
                        nativeContent.setVisibility(View.VISIBLE);
                        searchNotFoundView.setVisibility(View.GONE);
                        adapter.setMode(MODE_SEARCH);
                        adapter.setData(filtered,
                                (Integer) displayModePreference().get(),
                                CamerasProvider.Companion.hasOneCameraPerServer(cameraMap().getList()),
                                query);
                    }
                }

                // Posted so the scroll runs after the adapter change has been laid out.
                rosterList.post(() -> scrollToTop());

                lastQuery = query;
            }

        });

        disclaimerLayout = findViewById(R.id.disclaimer_layout);
        disclaimerWrapper = findViewById(R.id.disclaimer_wrapper_layout);
        emailConfirmationContainer = findViewById(R.id.email_confirmation_lo_wrapper);

        // The banner flag drives the disclaimer area for as long as this activity is alive. Each
        // emission switches between the email-confirmation fragment and the slide-away pilot
        // message.
        FlowLiveDataConversions
                .asLiveData(ServiceLocator.get(BannerController.class).getNeedToDisplayBanner())
                .observe(this, isVisible -> setDisclaimerVisible((boolean) isVisible));

        // Demo mode never shows the empty state. Otherwise the add-camera button and the
        // empty-state title are wired here, and mRosterLoadedCallback later decides visibility.
        if (isDemoMode()) {
            emptyStateLayout.setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnAddNewCamera).setOnClickListener(v -> onAddCameraClick(v));

            final TextView title = findViewById(R.id.emptyStateTitle);
            title.setText(ResourceText.get(R.string.cameras_empty_state_title, this));
        }

        // Applies the current configuration once at startup, the same way a configuration change
        // would.
        onConfigurationChanged(getResources().getConfiguration());

        updateHeaderViews();
        updateToolbar(false);
    }

    private void onSearchClearClick(View v) {
        searchInput.setText("");
    }

    /**
     * true shows the email-confirmation fragment in its container. false hides it and shows the
     * pilot message until the user slides it off; after that, UserDataCache marks it shown and it
     * does not appear again.
     */
    private void setDisclaimerVisible(boolean isVisible) {
        if (isVisible) {
            disclaimerWrapper.setVisibility(View.GONE);
            emailConfirmationContainer.setVisibility(View.VISIBLE);

            // The fragment is added under its canonical class name as the tag, once.
            if (getSupportFragmentManager().findFragmentByTag(EmailConfirmationDisclaimerFragment.class.getCanonicalName()) == null) {
                androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(
                        emailConfirmationContainer.getId(),
                        EmailConfirmationDisclaimerFragment.newInstance(),
                        EmailConfirmationDisclaimerFragment.class.getCanonicalName()
                );
                transaction.commit();
            }
        } else {
            emailConfirmationContainer.setVisibility(View.GONE);

            // A new transition listener is set on each false emission. Only the two slide-off end
            // states dismiss and record the message; the other callbacks do nothing.
            if (!ServiceLocator.get(UserDataCache.class).isPilotMessageShown()) {
                disclaimerWrapper.setVisibility(View.VISIBLE);
                disclaimerLayout.setTransitionListener(new MotionLayout.TransitionListener() {
                    @Override
                    public void onTransitionChange(
                            MotionLayout motionLayout,
                            int startId, int endId, float progress) {
                    }

                    @Override
                    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                    }

                    @Override
                    public void onTransitionTrigger(
                            MotionLayout motionLayout,
                            int triggerId,
                            boolean positive,
                            float progress) {
                    }

                    @Override
                    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                        if (currentId == R.id.endSlideLeft || currentId == R.id.endSlideRight) {
                            disclaimerWrapper.setVisibility(View.GONE);
                            ServiceLocator.get(UserDataCache.class).setPilotMessageShown(true);
                        }
                    }
                });
            } else {
                disclaimerWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of the task. The extras
     * then reach onNewIntent instead of a second list screen being created.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CamerasListController.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * With no token, clears user data and runs the logout scenario; with a token, only clears user
     * data. It is called for a missing token in onCreate, from the demo logout menu item and on
     * back press in demo mode.
     */
    private void handleMissingToken(boolean fatal) {
        if (!networkSdk.hasAccessToken()) {
            logger.error("No access token! It has been lost.");
            userSession().clearUserData();
            logoutHelper().runLogoutScenario(null, "logout", this);
        } else {
            userSession().clearUserData();
        }
    }

    /**
     * Same as the retry button, except the list stays visible and the swipe spinner replaces the
     * loading overlay.
     */
    private void requestRosterRefresh() {
        refresher.setRefreshing(true);
        userCache().requestUserUpdate();
        scheduleRosterUpdate();
    }

    /**
     * Called by the promo fragment after it handles back. false means the web view had nothing to
     * go back to, so the screen closes.
     */
    private Unit onWebBackResult(Boolean success) {
        logger.debug("Delegate onBackPressed() to webView <- " + success);
        if (!success) {
            closeScreen();
        }
        return Unit.INSTANCE;
    }

    private void closeScreen() {
        finish();
    }

    private Fragment findPromoFragment() {
        return getSupportFragmentManager().findFragmentByTag("CAMERAS_PROMO_WEB_VIEW_FRAGMENT");
    }

    /**
     * Also gates the search menu item in onCreateOptionsMenu. The mode is read from the adapter,
     * so before the adapter exists it counts as view mode.
     */
    private boolean canShowPromo() {
        final boolean showPromo = (getMode() == MODE_VIEW);
        final Fragment promo = findPromoFragment();

        // 1. Пользователь находится в демо-режиме
        // 2. Списки камер еще не загружены
        // 3. Промо на странице уже загружено
        return !isDemoMode()
                && showPromo
                && (rosterLoaded)
                && (promo == null);
    }

    /**
     * Rebuilt on each invalidateOptionsMenu from updateToolbar. Clear-selection appears outside
     * view mode, search follows canShowPromo, the tune item shows only in non-demo view mode, and
     * logout shows only in demo mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cameras_list_menu, menu);

        MenuItem tune = menu.findItem(R.id.action_fake_menu);
        MenuItem logout = menu.findItem(R.id.action_logout);
        MenuItem clear = menu.findItem(R.id.clean_selection);
        MenuItem search = menu.findItem(R.id.action_cameras_search);

        boolean isViewMode = getMode() == MODE_VIEW;
        clear.setVisible(!isViewMode);

        search.setEnabled(canShowPromo());
        search.setVisible(canShowPromo());

        tune.setEnabled(!isDemoMode() && isViewMode);
        tune.setVisible(!isDemoMode() && isViewMode);
        logout.setEnabled(isDemoMode());
        logout.setVisible(isDemoMode());

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The tune item opens CameraMenu. Logout, shown in demo mode only, goes through
     * handleMissingToken.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_logout:
                handleMissingToken(false);
                return true;
            case R.id.clean_selection:
                clearSelection();
                return true;
            case R.id.action_cameras_search:
                toggleSearch();
                return true;
            case R.id.action_fake_menu:
                showCameraMenu();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Skips until the adapter is set, because getMode would report view mode regardless. Select
     * mode shows a back arrow; view and search keep the default indicator.
     */
    @Override
    protected void updateNavigationIcon() {
        if (rosterList == null || rosterList.getExpandableListAdapter() == null) {
            return;
        }
        int mode = getMode();

        switch (mode) {
            case MODE_VIEW:
            case MODE_SEARCH:
                restoreHomeIndicator();
                return;
            case MODE_SELECT:
                setHomeIndicatorRes(R.drawable.vector_arrow_back);
                return;

            default:
                throw new RuntimeException("Unknown mode");
        }
    }

    /**
     * Builds the quick-actions dialog. If the list has no groups, the content is hidden or the
     * app-start flag is not true, a no-cameras message is shown instead. Turn-on is offered when
     * any visible camera passes isCameraOffline, and turn-off when any passes canWakeCamera. The
     * notifications entry and the choose-cameras entry are always added.
     */
    void showQuickActions() {
        CameraListAdapter uca = (CameraListAdapter) rosterList.getExpandableListAdapter();
        if (uca == null) {
            return;
        }
        // Boolean.TRUE.equals treats a null readiness value as not ready.
        if (uca.getGroupCount() <= 0 || contentWrapper.getVisibility() != View.VISIBLE || !Boolean.TRUE.equals(ServiceLocator.get(AppStartInteractor.class).isAppReady().getValue().getValue())) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.vCameras_txtNoCameras));
            builder.negativeText(R.string.vError_btnOk);
            builder.show();

            return;
        }

        // The plural titles use the count of turned cameras from the adapter, and both power
        // actions apply to that same map.
        final CameraMap selected = uca.getAllTurnedCameras();
        final int count = selected.size();

        ArrayList<String> options = new ArrayList<>();
        final List<Integer> actions = new ArrayList<>();

        CameraMap allCameras = uca.getVisibleCameras();
        final boolean showOn = !allCameras.filterEntries(new Function1<Map.Entry<String, ? extends Pair<Server, Camera>>, Boolean>() {
            @Override
            public Boolean invoke(Map.Entry<String, ? extends Pair<Server, Camera>> entry) {
                return CameraActionsHelper.isCameraOffline(entry.getValue().getFirst(), entry.getValue().getSecond());
            }
        }).isEmpty();

        final boolean showOff = !allCameras.filterEntries(new Function1<Map.Entry<String, ? extends Pair<Server, Camera>>, Boolean>() {
            @Override
            public Boolean invoke(Map.Entry<String, ? extends Pair<Server, Camera>> entry) {
                return CameraActionsHelper.canWakeCamera(entry.getValue().getFirst(), entry.getValue().getSecond());
            }
        }).isEmpty();

        Resources res = getResources();
        if (showOn) {
            options.add(res.getQuantityString(R.plurals.Cameras_QuickActions_turn_on_title_n, count));
            actions.add(MENU_ON);
        }

        if (showOff) {
            options.add(res.getQuantityString(R.plurals.Cameras_QuickActions_turn_off_title_n, count));
            actions.add(MENU_OFF);
        }

        if (AlertMuteController.isAlertMuted(userCache().getUserOrNull())) {
            options.add(getString(R.string.Cameras_CameraActionsDialog_notifications_on));
        } else {
            options.add(getString(R.string.Cameras_CameraActionsDialog_notifications_off));
        }
        actions.add(MENU_NOTIFICATIONS);

        options.add(getString(R.string.Cameras_QuickActions_choose_cameras));
        actions.add(MENU_CHOOSE_CAMERAS);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.Cameras_QuickActions_title);
        builder.titleColorRes(R.color.colorPrimaryText);
        builder.items(options);
        builder.itemsColorRes(R.color.colorPrimaryText);
        // A lambda: an anonymous ListCallback needs the dialog library's support-library classes.
        builder.itemsCallback((materialDialog, view, position, charSequence) -> {

                // position indexes into actions, which was filled in the same order as options.
                // For example, when only turn-off is offered, position 0 is MENU_OFF and position
                // 1 is MENU_NOTIFICATIONS.
                Integer action = actions.get(position);
                switch (action) {
                    case MENU_ON:
                        CameraMenuLauncher.confirmParamChange(CamerasListController.this, 0, true, selected, true);
                        break;
                    case MENU_OFF:
                        CameraMenuLauncher.confirmParamChange(CamerasListController.this, 0, false, selected, true);
                        break;
                    case MENU_NOTIFICATIONS:
                        toggleNotifications();
                        break;
                    case MENU_CHOOSE_CAMERAS:
                        setMode(MODE_SELECT);
                        break;
                    default:
                        logger.warn("wrong action: " + action);
                        break;
                }
        });
        builder.negativeText(R.string.vProgress_btnCancel);

        builder.show();
    }

    /**
     * Does nothing in select mode or before the activity is created. Opening hides the toolbar,
     * stops the periodic refresh timer and shows the keyboard. Closing cancels any pending filter,
     * restores the list, restarts reloading at once and clears the query.
     */
    private void toggleSearch() {
        if (getMode() == MODE_SELECT) {
            return;
        }

        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }

        View toolbar = findViewById(R.id.toolbar);

        boolean expand = !isSearchVisible();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (expand) {
            cancelRefreshTimer();
            toolbar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);

            searchInput.requestFocus();
            // Posted so the keyboard request runs after focus has been applied to the input.
            searchInput.post(() -> showKeyboard(imm)
            );
        } else {
            searchNotFoundView.setVisibility(View.GONE);
            nativeContent.setVisibility(View.VISIBLE);
            handler.removeCallbacksAndMessages(null);
            toolbar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            scheduleRosterUpdate();

            // Clearing the text fires the watcher, which posts a blank filter. That filter
            // restores the full list 300 ms later if the last filter was not blank.
            searchInput.setText("");

            if (imm != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        }
    }

    private void showKeyboard(InputMethodManager imm) {
        if (imm != null) {
            imm.showSoftInput(searchInput, 0);
        }
    }

    private boolean isSearchVisible() {
        return searchBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Starts a RosterTask after timeout ms and repeats it at the refresh interval from settings.
     * It does nothing while a timer exists or the activity is finishing, so callers that need a
     * new delay go through scheduleRosterReload, which cancels first.
     */
    public void scheduleTimer(long timeout) {
        if (!isFinishing() && (refreshTimer == null)) {
            long period = cameraSettingsSource().getRefreshInterval();
            refreshTimer = new Timer();
            refreshTimer.schedule(
                    new RosterTask(this),
                    timeout,
                    period);
        }
    }

    /**
     * Handles three cases. POWER_CONTROL_MODE enters select mode. An sid extra refreshes the
     * adapter from the cached map and opens that camera (cid defaults to 0). Otherwise,
     * updateRoster forces an immediate reload.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        if (intent.getBooleanExtra("POWER_CONTROL_MODE", false)) {
            setMode(MODE_SELECT);
        } else {
            String serverId = intent.getStringExtra("sid");

            if (serverId != null) {
                int cameraId = intent.getIntExtra("cid", 0);
                logger.debug("update model onNewIntent");
                CameraListAdapter adapter = (CameraListAdapter) rosterList.getExpandableListAdapter();

                CameraMap map = cameraMap();
                logger.debug("checkPlainMode from onNewIntent");
                adapter.setData(map, (Integer) displayModePreference().get(), CamerasProvider.Companion.hasOneCameraPerServer(map.getList()));
                String newCameraId = CameraId.format(serverId, cameraId);
                logger.debug("New intent to open camera: id = " + newCameraId);
                // Only cameras present in the cached map are opened; an id missing from it is
                // ignored.
                if (cameraMap().get(newCameraId) != null) {
                    openCamera(newCameraId, "inner");
                }
            } else if (intent.getBooleanExtra("updateRoster", false)) {
                forceRosterUpdate();
            }
        }
    }

    /**
     * Registers the configuration observer that onPause unregisters, and enables periodic
     * notification-settings updates only while resumed. The events tracker hears about cameras
     * only when the list already has rows.
     */
    @Override
    protected void onResume() {
        super.onResume();

        lifecycleHelper = ConfigurationObserver.register(this, this);

        refreshList();
        ServiceLocator.get(NotificationSettingsInteractor.class).setPeriodicUpdateEnabled(true);
        if (rosterList.getAdapter() != null && !rosterList.getAdapter().isEmpty()) {
            eventsTracker.onCamerasUpdated();
        }
    }

    @Override
    protected void onPause() {
        ConfigurationObserver.unregister(this, lifecycleHelper);

        ServiceLocator.get(NotificationSettingsInteractor.class).setPeriodicUpdateEnabled(false);
        super.onPause();
    }

    /**
     * Chooses between a full reload with the loading overlay and reuse of cached data. Reuse needs
     * a fresh last update, a ready app and a non-empty cached map. In that case the success
     * callback is replayed to render the cache, and the timer waits out the rest of the interval.
     */
    @Override
    protected void onStart() {
        super.onStart();

        logger.info("onStart, has access token: " + networkSdk.hasAccessToken());
        if (networkSdk.hasAccessToken()) {
            long period = cameraSettingsSource().getRefreshInterval();
            long lastUpdate = rosterUpdateTracker().getLastUpdateTime();
            // Example: with an interval of 60000 ms and a last update 20000 ms ago, delta is
            // 20000, so the cache is reused and the next reload is scheduled in 40000 ms. A
            // lastUpdate of 0 always triggers a reload.
            long delta = System.currentTimeMillis() - lastUpdate;
            if ((lastUpdate == 0) || (delta > period)) {
                reloadRoster(true);
            } else {
                if (Boolean.TRUE.equals(ServiceLocator.get(AppStartInteractor.class).isAppReady().getValue().getValue()) && !cameraMap().isEmpty()) {
                    // Replayed with null call and data. The callback reads cameraMap() itself, so
                    // only the status matters.
                    mRosterLoadedCallback.onChanged(null, CallStatusListener.CallStatus.SUCCEEDED, null, null);
                    scheduleRosterReload(period - delta);
                } else {
                    reloadRoster(true);
                }
            }
        }
    }

    /**
     * Cancels first because scheduleTimer ignores calls while a timer exists.
     */
    private void scheduleRosterReload(long delta) {
        cancelRefreshTimer();
        scheduleTimer(delta);
    }

    /**
     * cancel stops future runs and purge drops cancelled tasks from the timer's queue. Nulling the
     * field lets scheduleTimer start a new timer.
     */
    private void cancelRefreshTimer() {
        if (refreshTimer == null) {
            return;
        }
        refreshTimer.cancel();
        refreshTimer.purge();
        refreshTimer = null;
    }

    /**
     * Restarts the timer with zero delay, so the first RosterTask runs immediately and then
     * repeats at the refresh interval.
     */
    @Override
    public void scheduleRosterUpdate() {
        if (isFinishing()) {
            return;
        }

        scheduleRosterReload(0);
    }

    /**
     * showIndicators replaces the content with the loading overlay before the reload starts.
     */
    private void reloadRoster(boolean showIndicators) {
        if (isFinishing()) {
            return;
        }

        if (showIndicators) {
            showLoadingState();
        }

        scheduleRosterUpdate();
    }

    /**
     * Hides the content and the retry button and shows the overlay with spinner and loading text.
     * mRosterLoadedCallback undoes this on success or shows retry on failure.
     */
    private void showLoadingState() {
        contentWrapper.setVisibility(View.GONE);

        loadingOverlay.setVisibility(View.VISIBLE);

        rosterProgress.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);

        loadingText.setText(R.string.vCameras_loadingRoster);
    }

    /**
     * Stops periodic reloads while the screen is not visible; onStart restarts them. setRefreshing
     * is wrapped so an exception there is only logged and the rest of onStop still runs.
     */
    @Override
    protected void onStop() {
        cancelRefreshTimer();
        try {
            refresher.setRefreshing(false);
        } catch (Exception e) {
            logger.warn(e);
        }

        if (tutorialOverlay != null) {
            tutorialOverlay.hide();
        }

        super.onStop();
    }

    /**
     * Checks run in this order. Demo mode logs out. Select mode returns to view mode with the
     * selection cleared. Then the base class may consume the press, then an attached promo
     * fragment gets it through webBackCallback. Only when none of these applies does the screen
     * close.
     */
    @Override
    public void onBackPressed() {
        boolean isDemoFlow = isDemoMode();
        if (isDemoFlow) {
            handleMissingToken(false);
        } else if (getMode() == MODE_SELECT) {
            setMode(MODE_VIEW);
            clearSelection();
        } else if (consumeBackPress()) {
            return;
        } else {
            final Fragment promoFragment = findPromoFragment();
            final boolean isPromoClosed = (promoFragment == null);
            if (!isPromoClosed) {
                logger.debug("Delegate onBackPressed() to webView ->");
                final CamerasPromoWebViewFragment promo = (CamerasPromoWebViewFragment) promoFragment;
                promo.requestBackPressHandling(webBackCallback);
            } else {
                closeScreen();
            }
        }
    }

    /**
     * Accepts the two request modes, 0 and 1, and forwards them to the parameter changer; any
     * other mode throws.
     */
    @Override
    public void onParamChangeRequested(int mode, boolean isOn, long timeout, CameraMap map) {
        switch (mode) {
            case 1:
            case 0:
                paramChanger().changeParams(mode, isOn, map, timeout);
                break;
            default:
                throw new RuntimeException("Unknown CameraRequestsMode");
        }
    }

    /**
     * After a single camera change, reloads the roster. On success or failure it runs onDone on
     * the UI thread and replays that status to mRosterLoadedCallback. Other statuses are ignored,
     * and nothing runs if the activity is finishing.
     */
    @Override
    protected void onCameraParamChangedSuccessfully(final Camera camera, final Runnable onDone) {
        CallStatusListener<List<Server>> onRosterUpdated = new CallStatusListener<List<Server>>() {
            @Override
            public void onChanged(NetworkCall<List<Server>> call, CallStatus status, List<Server> data, NetworkError error) {
                if (status == CallStatus.SUCCEEDED) {
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(onDone);
                    mRosterLoadedCallback.onChanged(null, CallStatus.SUCCEEDED, null, null);
                } else if (status == CallStatus.FAILED) {
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(onDone);
                    mRosterLoadedCallback.onChanged(null, CallStatus.FAILED, null, error);
                }
            }
        };

        logger.debug("RSUP_HUNT: onCameraParamChangedSuccessfully");

        requestRoster(onRosterUpdated);
    }

    /**
     * Posts a message update to the progress dialog and does nothing once that dialog is gone or
     * hidden. If selected holds one camera, the message shows its name, or a generic text when the
     * name is null. Otherwise the message is the second map's size followed by the plural for the
     * selected count, for example "2" plus the five-camera plural.
     */
    final synchronized void updateProgressDialog(final Map<String, Pair<Server, Camera>> selected, final Map<String, Pair<Server, Camera>> failed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialDialog progressDialog = progressDialogRef.get();
                if ((progressDialog == null) || !progressDialog.isShowing()) {
                    return;
                }

                int f = failed == null ? 0 : failed.size();
                int n = selected.size();

                String message;
                if (n == 1) {
                    final String cameraName = selected.values().iterator().next().getSecond().getName();
                    if (cameraName != null) {
                        message = getString(R.string.Cameras_SetParamMode_Progress_message_single_camera, cameraName);
                    } else {
                        message = getString(R.string.Cameras_SetParamMode_Progress_message_single_camera_unknown);
                    }
                } else {
                    message = f + " " + getResources().getQuantityString(
                            R.plurals.Cameras_SetParamMode_Progress_message_multiple_cameras, n, n);
                }

                progressDialog.setContent(message);
            }
        });
    }

    /**
     * Runs on the UI thread while holding the lock on progressDialogRef. It only dismisses and
     * clears a dialog that is still showing.
     */
    final void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (progressDialogRef) {
                    if (progressDialogRef.get() != null && progressDialogRef.get().isShowing()) {
                        progressDialogRef.get().dismiss();
                        progressDialogRef.set(null);
                    }
                }
            }
        });
    }

    /**
     * Without an adapter, the mode counts as view.
     */
    private int getMode() {
        CameraListAdapter adapter = (CameraListAdapter) rosterList.getExpandableListAdapter();
        if (adapter != null) {
            return adapter.getListMode();
        } else {
            return MODE_VIEW;
        }
    }

    /**
     * Returning true marks the click as handled, so taps do not toggle groups.
     */
    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        logger.debug("NSEE - group clicked: " + groupPosition);

        return true;
    }

    public boolean canShowPromoPublic() {
        return canShowPromo();
    }

    /**
     * Redraws rows from the adapter's current data and re-evaluates the headers. Returns early
     * when the list has not been found yet.
     */
    public void refreshList() {
        if (rosterList == null) {
            return;
        }
        CameraListAdapter ca = (CameraListAdapter) rosterList.getExpandableListAdapter();
        if (ca != null) {
            ca.notifyDataSetChanged();
        }
        updateHeaderViews();
    }

    /**
     * Posted to the UI thread because the list and header views must be changed there.
     */
    @Override
    public void onDataChanged() {
        runOnUiThread(this::refreshList);
    }

    /**
     * Reconciles up to three headers inside headersWrapper, found by id. Each header is created
     * when its condition holds and it is missing, and removed when the condition fails, so
     * repeated calls never duplicate one. The do-not-disturb header is rebound on every call.
     */
    private void updateHeaderViews() {
        if (headersWrapper == null) {
            return;
        }
        // - (1) Signup - \\
        View signupView = headersWrapper.findViewById(R.id.cameras_signup_header);
        if (isDemoMode()) {
            if (signupView == null) {
                signupView = CameraMenuLauncher.createSignupHeader(this, new Runnable() {
                    @Override
                    public void run() {
                        startSignup();
                    }
                });
                headersWrapper.addView(signupView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            if (signupView != null) {
                headersWrapper.removeView(signupView);
            }
        }
        // - (2) Do-not-disturb mode - \\
        View notificationsHeader = headersWrapper.findViewById(R.id.dnd_on_notification);
        CameraListAdapter uca = (CameraListAdapter) rosterList.getExpandableListAdapter();
        if (AlertMuteController.isAlertMuted(userCache().getUserOrNull())
                && uca != null
                && (getMode() == MODE_VIEW || getMode() == MODE_SEARCH)
                ) { // cameras mode only
            if (notificationsHeader == null) {
                notificationsHeader = CameraMenuLauncher.createDndHeader(this);
                headersWrapper.addView(notificationsHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            CameraMenuLauncher.bindDndHeader(notificationsHeader, new Runnable() {
                @Override
                public void run() {
                    // Reads the mute state at click time and opens the mute dialog for the
                    // opposite state.
                    boolean newMode = !AlertMuteController.isAlertMuted(userCache().getUserOrNull());
                    AlertMuteController.createAndShow(newMode, CamerasListController.this, userCache());
                }
            });
        } else {
            if (notificationsHeader != null) {
                headersWrapper.removeView(notificationsHeader);
            }
        }
        // - (3) Hidden cameras hint - \\
        View hiddenCamerasHeader = headersWrapper.findViewById(R.id.hidden_cameras_hint);
        // The hidden-camera hint appears only in select mode and only with a positive count from
        // the adapter.
        if (uca != null && uca.getListMode() == MODE_SELECT) {
            int hiddenCount = uca.countVisibleCameras();
            if (hiddenCount > 0) {
                if (hiddenCamerasHeader == null) {
                    hiddenCamerasHeader = CameraMenuLauncher.createHiddenCamerasHeader(this);
                    headersWrapper.addView(hiddenCamerasHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                CameraMenuLauncher.bindHiddenCamerasHeader(hiddenCamerasHeader, this, hiddenCount);
            } else {
                if (hiddenCamerasHeader != null) {
                    headersWrapper.removeView(hiddenCamerasHeader);
                }
            }
        } else {
            if (hiddenCamerasHeader != null) {
                headersWrapper.removeView(hiddenCamerasHeader);
            }
        }

    }

    /**
     * CameraMenu is created on first use and reused afterwards.
     */
    private void showCameraMenu() {
        if (cameraMenu == null) {
            cameraMenu = new CameraMenu(this);
        }
        cameraMenu.show();
    }

    /**
     * Mode 0 uses the no-feature plural from resources; any other mode uses the no-channels plural
     * through ResourceText. In both, the count is the plural selector and the format argument.
     */
    public static String buildFailureTitle(Resources res, int mode, int failsCount, Context context) {
        String res_ = mode == 0 ? res.getQuantityString(R.plurals.Cameras_SetParamMode_no_feature_title, failsCount, failsCount)
                : ResourceText.quantity(context, R.plurals.Cameras_SetParamMode_no_channels_title, failsCount, failsCount);
        return res_;
    }

    /**
     * Runs a batch of per-camera requests. With no requests, it only closes any progress dialog
     * and lists the devices map as failures. Otherwise mode 0 selects the cameras on/off title and
     * mode 1 the notifications title, and any other mode throws. It then shows a non-cancelable
     * progress dialog and enqueues every call with one shared ParamChangeListener.
     */
    @Override
    public void runParamRequests(final CameraMap cameras, final CameraMap devices, final Collection<Request> requests, final boolean isOn, final int mode) {
        final int requestsSize = requests == null ? 0 : requests.size();
        if (requestsSize == 0) {
            dismissProgressDialog();
            if (devices != null && !devices.isEmpty()) {
                showFailedCamerasDialog(this, devices.asMap(), mode);
            }
        } else {
            final int progressTitle;

            switch (mode) {
                case 0:
                    progressTitle = isOn ? R.string.Cameras_SetParamMode_Progress_title_cameras_turn_on
                            : R.string.Cameras_SetParamMode_Progress_title_cameras_turn_off;
                    break;
                case 1:
                    progressTitle = isOn ? R.string.Cameras_SetParamMode_Progress_title_notifications_turn_on
                            : R.string.Cameras_SetParamMode_Progress_title_notifications_turn_off;
                    break;
                default:
                    throw new RuntimeException("Unknown CameraRequestsMode");
            }

            dismissProgressDialog();

            // With no target cameras there is nothing to wait for. The devices map is shown as
            // failures, and no dialog or call starts.
            if ((cameras == null) || cameras.isEmpty()) {
                showFailedCamerasDialog(this, devices.asMap(), mode);
                return;
            }

            // This pending copy is the shared lock: the cancel button, the enqueue loop and every
            // ParamChangeListener callback synchronize on it. The listener removes each request as
            // it completes.
            final List<Request> pending = Collections.synchronizedList(new ArrayList<>(requests));

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(progressTitle);
            builder.cancelable(false);
            builder.progress(true, 0);
            builder.negativeText(R.string.vProgress_btnCancel);
            // Cancels every call still pending. It then clears progressDialogRef only if it still
            // holds this dialog, so a dialog shown by a later run is left in place.
            builder.onNegative((materialDialog, which) -> {
                    synchronized (pending) {
                        for (Request request : pending) {
                            request.call.cancel();
                        }
                        if (progressDialogRef.get() == materialDialog) {
                            progressDialogRef.set(null);
                        }
                        materialDialog.dismiss();
                    }
                });

            MaterialDialog progressDialog = builder.show();
            progressDialogRef.set(progressDialog);

            // Keyed by camera id, so several requests for one camera count once. For example,
            // three requests covering two cameras give a total of 2, which is the count
            // ParamChangeListener waits for.
            Map<String, Pair<Server, Camera>> requested = new HashMap<String, Pair<Server, Camera>>();
            Map<String, Pair<Server, Camera>> succeeded = new HashMap<String, Pair<Server, Camera>>();
            Map<String, Pair<Server, Camera>> failed = new HashMap<String, Pair<Server, Camera>>();
            for (Request request : pending) {
                requested.put(request.cameraId(), new Pair<>(request.server, request.camera));
            }
            final int total = requested.size();

            // Shows the first message, while the completed map is still empty.
            updateProgressDialog(cameras.asMap(), succeeded);

            ParamChangeListener calllistener = new ParamChangeListener(this, pending, succeeded, failed, cameras, total, devices, requests, isOn, mode, requestsSize);

            // Enqueueing under the lock holds back callbacks delivered on other threads, which
            // take the same lock, until every call is enqueued.
            synchronized (pending) {
                for (Request request : pending) {
                    request.call.enqueue(calllistener);
                }
            }
        }
    }

    /**
     * Called after the roster reload that follows a batch. Any failed camera opens the retry
     * dialog. Otherwise the selection is cleared, view mode is restored and the skipped map is
     * listed as failures; no dialog appears when it is empty.
     */
    final void applyRosterResult(Map<String, Pair<Server, Camera>> failedCameras, Map<String, Pair<Server, Camera>> skippedCameras, boolean isOn, int mode, Runnable onRetry) {
        if (failedCameras.size() > 0) {
            showRetryDialog(failedCameras, skippedCameras, mode, isOn, onRetry);
        } else {
            clearSelection();
            setMode(MODE_VIEW);
            showFailedCamerasDialog(this, skippedCameras, mode);
        }
    }

    /**
     * Lists failed camera names as bullet lines under a title chosen by mode. Retry closes the
     * progress dialog and runs onRetry. Skip clears the selection, returns to view mode and then
     * lists the skipped cameras.
     */
    private void showRetryDialog(Map<String, Pair<Server, Camera>> failedCameras, final Map<String, Pair<Server, Camera>> skippedCameras, final int mode, boolean isOn, final Runnable onRetry) {
        int failedCount = failedCameras == null ? 0 : failedCameras.size();

        List<String> names = new ArrayList<String>();
        if (failedCameras != null) {
            for (Pair<Server, Camera> cam : failedCameras.values()) {
                names.add(getString(R.string.bullet) + " " + cam.getSecond().getName());
            }
        }

        String dialogTitle;
        switch (mode) {
            case 0:
                // Turning cameras off builds a summary from both the failed and skipped counts;
                // turning them on uses only the failed count.
                dialogTitle = isOn
                        ? getResources().getQuantityString(R.plurals.Cameras_SetParamMode_failed_dialog_turn_on_title, failedCount, failedCount)
                        : CameraActionDialogs.buildFailureSummary(this, mode, failedCount, skippedCameras.size());
                break;
            case 1:
                dialogTitle = getResources().getQuantityString(isOn
                        ? R.plurals.Cameras_SetParamMode_failed_dialog_notifications_turn_on_title
                        : R.plurals.Cameras_SetParamMode_failed_dialog_notifications_turn_off_title, failedCount, failedCount);
                break;
            default:
                throw new RuntimeException("Unknown CameraRequestsMode");
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(dialogTitle);
        builder.content(ActivityUtils.join(names.toArray(new String[1]), "\n", "<unknown>"));
        builder.positiveText(R.string.vEvents_errBtnRetry);
        builder.negativeText(R.string.Cameras_SetParamMode_failed_dialog_skip);
        builder.onPositive((materialDialog, which) -> {
                dismissProgressDialog();
                if (onRetry != null) {
                    onRetry.run();
                }
                materialDialog.dismiss();
            });
        builder.onNegative((materialDialog, which) -> {
                clearSelection();
                dismissProgressDialog();
                setMode(MODE_VIEW);
                materialDialog.dismiss();
                showFailedCamerasDialog(CamerasListController.this, skippedCameras, mode);
            });
        builder.show();
    }

    /**
     * Without an access token it logs and returns, and the listener is never called. Otherwise the
     * roster service loads the servers and reports to the listener.
     */
    final void requestRoster(CallStatusListener<List<Server>> listener) {
        if (!networkSdk.hasAccessToken()) {
            logger.error("access token is empty");
            return;
        }
        logger.debug("Starting roster update...");
        rosterService().loadServers(listener);
    }

    /**
     * Pauses the tutorial overlay whenever the window loses focus, for example while a dialog
     * covers it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        boolean isHandling = hasFocus;

        if (tutorialOverlay != null) {
            tutorialOverlay.setPaused(!isHandling);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The layouts tutorial is only offered with at least two cameras.
     */
    @Override
    protected void onDrawerOpened() {
        super.onDrawerOpened();

        if (cameraMap().getList().size() >= 2) {
            tutorialOverlay.showTutorial("LAYOUTS_DRAWER_SHOW_KEY");
        }
    }

    /**
     * A selection change only updates the toolbar title and the count text, without animation.
     */
    @Override
    public void onSelectionChanged() {
        updateToolbar(false);
    }

    /**
     * Loads the roster and renders the result through mRosterLoadedCallback.
     */
    @Override
    public void doUpdateRoster() {
        logger.debug("RSUP_HUNT: doUpdateRoster()");
        requestRoster(mRosterLoadedCallback);
    }

    @Override
    public void toggleNotifications() {
        AlertMuteController.createAndShow(!AlertMuteController.isAlertMuted(userCache().getUserOrNull()), this, userCache());
    }

    /**
     * Starts an immediate reload and resets the update tracker that onStart reads to judge whether
     * the cached data is fresh.
     */
    private void forceRosterUpdate() {
        logger.debug("Force update roster");

        scheduleRosterUpdate();
        rosterUpdateTracker().reset();
    }

    /**
     * Resets the events tracker, then launches the player for this camera id. source is appended
     * to the launch tag.
     */
    @Override
    public void openCamera(String id, String source) {
        eventsTracker.reset();
        PlayerLaunchBuilder launcher = new PlayerLaunchBuilder("CamerasListController, " + source, rosterService(), navigator());
        launcher.withCamera(id);
        launcher.launch(this);
    }

    @Override
    public void enqueueRequest(Request request, CallStatusListener listener) {
        super.enqueueRequest(request, listener);
    }

    private void onAddCameraClick(View v) {
        logger.debug("btnAddNewCamera clicked");

        startAddCamera();
    }

    private void onSearchCancelClick(View v) {
        toggleSearch();
    }

    /**
     * Derives the title, the navigation action and the choose-action text from the adapter mode.
     * It then refreshes the icon, headers, options menu and toolbar color. In select mode the
     * drawer is closed, the title shows the selected count (a default title at 0), and navigation
     * acts as back.
     */
    protected void updateToolbar(boolean animated) {
        String titleString;

        CameraListAdapter adapter = (CameraListAdapter) rosterList.getExpandableListAdapter();
        final int currentMode = getMode();
        switch (currentMode) {
            case MODE_VIEW:
            case MODE_SEARCH:
                titleString = getString(R.string.vCameras_title);

                getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDrawer();
                    }
                });
                break;
            case MODE_SELECT:
                closeDrawer();
                int camerasCount = adapter.getSelectedCount();
                titleString = camerasCount == 0 ? getString(R.string.Cameras_SetParamMode_title_default)
                        : getString(R.string.Cameras_SetParamMode_title_selected, camerasCount);

                // cancel button clicked
                getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                setChooseActionText(camerasCount);
                break;
            default:
                throw new RuntimeException("Unknown mode");
        }

        updateNavigationIcon();
        setTitle(titleString);
        updateHeaderViews();
        invalidateOptionsMenu();
        animateToolbarColor(currentMode, animated);
    }

    /**
     * With 0 selected, shows the act-on-all text; otherwise shows the plural for the count, for
     * example the three-camera form for 3.
     */
    private void setChooseActionText(int checked) {
        String text = checked == 0 ? getString(R.string.Cameras_SetParamMode_choose_action_all)
                : getResources().getQuantityString(R.plurals.Cameras_SetParamMode_choose_action_n, checked, checked);
        chooseActionView.setText(text);
        chooseActionView.setTypeface(AppFonts.getButtonTypeface(this));
        chooseActionView.setOnClickListener(new SelectionClickListener());
    }

    /**
     * Entering select mode animates the toolbar from the primary color to the dark bar over 200
     * ms, and leaving it animates back. Without animate, only the choose-action visibility changes
     * and the background is left alone.
     */
    private void animateToolbarColor(final int currentMode, boolean animate) {
        boolean isSelection = (currentMode == MODE_SELECT);
        int colorFrom = ContextCompat.getColor(this, isSelection ? R.color.primary : R.color.colorDarkBar);
        int colorTo = ContextCompat.getColor(this, isSelection ? R.color.colorDarkBar : R.color.primary);

        chooseActionView.setVisibility(isSelection ? View.VISIBLE : View.GONE);
        if (animate) {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(200);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    getToolbar().setBackgroundColor((int) animator.getAnimatedValue());
                }

            });
            colorAnimation.start();
        }
    }

    /**
     * Headers are reconciled before the adapter mode changes, and again inside updateToolbar after
     * it changes. The final header state therefore follows the new mode.
     */
    private void setMode(int mode) {
        CameraListAdapter ca = (CameraListAdapter) rosterList.getExpandableListAdapter();
        updateHeaderViews();
        if (ca != null) {
            ca.setMode(mode);
            ca.notifyDataSetChanged();
        }

        updateToolbar(true);
        // Entering select mode scrolls to the top. When the first visible row is above 10, the
        // list first jumps to row 10 so the smooth scroll stays short; from row 50 it jumps to 10
        // and then scrolls ten rows.
        if (mode == MODE_SELECT) {
            rosterList.post(new Runnable() {
                @Override
                public void run() {
                    if (rosterList.getFirstVisiblePosition() > 10) {
                        rosterList.setSelection(10);
                    }
                    rosterList.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Clears the adapter's selection and updates the toolbar without animation; the mode is left
     * unchanged.
     */
    private void clearSelection() {
        CameraListAdapter ca = (CameraListAdapter) rosterList.getExpandableListAdapter();
        if (ca != null) {
            ca.clear();
        }

        updateToolbar(false);
    }

    /**
     * Returns without a dialog for null or empty input. Otherwise it lists each camera name as a
     * bullet line, and the title count is the size of that list.
     */
    static void showFailedCamerasDialog(final Context ctx, final Map<String, Pair<Server, Camera>> failedCameras, int mode) {
        if ((failedCameras == null) || failedCameras.isEmpty()) {
            return;
        }

        List<String> result = new ArrayList<String>();
        for (Pair<Server, Camera> cam : failedCameras.values()) {
            result.add(ctx.getString(R.string.bullet) + " " + cam.getSecond().getName());
        }
        String error = ActivityUtils.join(result.toArray(new String[1]), "\n", "<unknown>");

        String dialogTitle = buildFailureTitle(ctx.getResources(), mode, result.size(), ctx);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx);
        builder.title(dialogTitle);
        builder.content(error);
        builder.negativeText(R.string.vError_btnOk);

        builder.show();
    }

    /**
     * Acts on turned cameras that are also selected. An empty result is passed on as the
     * empty-activation flag rather than stopping the menu.
     */
    private class SelectionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CameraListAdapter ca = (CameraListAdapter) rosterList.getExpandableListAdapter();
            CameraMap checked = ca.getAllTurnedCameras();
            CameraMap filtered = checked.filterCameras(ca.getSelectedIds());
            boolean isEmptyActivation = filtered.isEmpty();
            CameraMenuLauncher.showSelectionActions(CamerasListController.this,
                    filtered,
                    isEmptyActivation);
        }
    }

    /**
     * Runs before onCreate. new Handler() binds to the constructing thread's looper, which is the
     * main thread for an activity the framework creates, and the debounced search filters run on
     * it.
     */
    public CamerasListController() {
        networkSdk = ApiHolder.get(this);
        handler = new Handler();
        eventsTracker = ServiceLocator.get(RefreshTimer.class);
        cameraSettings = ServiceLocator.get(NotificationSettingsInteractor.class);
    }

    /**
     * The single render path for roster results, used both for network results and for replays
     * with null call and data. Every branch runs on the UI thread. Success renders cameraMap();
     * FAILED shows the retry overlay and disables search; PREPARED only disables search.
     */
    CallStatusListener<List<Server>> mRosterLoadedCallback = new CallStatusListener<List<Server>>() {
        @Override
        public void onChanged(NetworkCall<List<Server>> call, CallStatus status, final List<Server> data, NetworkError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status == CallStatus.SUCCEEDED) {
                        CameraMap cameraMap = cameraMap();
                        onCamerasLoaded(cameraMap);
                        final CameraListAdapter adapter = (CameraListAdapter) rosterList.getExpandableListAdapter();
                        logger.debug("checkPlainMode from mRosterLoadedCallback");

                        // With search open, setting the input to its own text fires the watcher,
                        // which re-filters the new data 300 ms later. Otherwise the full map goes
                        // straight to the adapter.
                        if (isSearchVisible()) {
                            Editable editable = searchInput.getText();
                            CharSequence input = editable == null ? "" : editable;
                            searchInput.setText(input);
                        } else {
                            adapter.setData(
                                    cameraMap,
                                    (Integer) displayModePreference().get(),
                                    CamerasProvider.Companion.hasOneCameraPerServer(cameraMap.getList()));
                            adapter.notifyDataSetChanged();
                        }

                        refresher.setRefreshing(false);

                        loadingOverlay.setVisibility(View.GONE);
                        contentWrapper.setVisibility(View.VISIBLE);

                        // For an empty roster, non-demo users see the empty state and demo users
                        // keep the content layout. The disclaimer background turns transparent
                        // over the empty layout.
                        if (cameraMap.isEmpty()) {
                            final boolean invalid = isDemoMode();
                            emptyStateLayout.setVisibility(invalid ? View.GONE : View.VISIBLE);
                            contentLayout.setVisibility(invalid ? View.VISIBLE : View.GONE);
                            disclaimerLayout.setBackgroundColor(ContextCompat.getColor(CamerasListController.this, android.R.color.transparent));
                        } else {
                            emptyStateLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            disclaimerLayout.setBackgroundColor(ContextCompat.getColor(CamerasListController.this, R.color.colorGrayBg));
                        }

                        // From this point canShowPromo can allow the search item.
                        rosterLoaded = true;

                        rosterProgress.setVisibility(View.GONE);
                        tutorialOverlay.showTutorial("OVERLAY_CAMERAS_TUTORIAL_SHOWN_KEY");

                        searchInput.setEnabled(true);

                        if (!cameraMap.isEmpty()
                                && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            // Отправляем аналитику только когда загрузка прошла успешно
                            eventsTracker.onCamerasUpdated();
                        }
                    } else if (status == CallStatus.FAILED) {
                        refresher.setRefreshing(false);
                        searchInput.setEnabled(false);

                        // The error is only logged; every failure shows the same retry text.
                        if (error != null) {
                            logger.debug("unexpected error type " + error.toString());
                        }

                        loadingText.setText(R.string.vCameras_errorLoadingRoster);
                        retryButton.setVisibility(View.VISIBLE);

                        loadingOverlay.setVisibility(View.VISIBLE);

                        rosterProgress.setVisibility(View.GONE);
                        contentWrapper.setVisibility(View.GONE);
                        emptyStateLayout.setVisibility(View.GONE);
                        tutorialOverlay.showTutorial("OVERLAY_CAMERAS_TUTORIAL_SHOWN_KEY");
                    } else if (status == CallStatus.PREPARED) {
                        searchInput.setEnabled(false);
                    }
                }
            });
        }
    };
}
