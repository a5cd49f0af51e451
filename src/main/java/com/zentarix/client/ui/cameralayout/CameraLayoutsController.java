/*
 * Activity that lists camera layouts and keeps the list refreshed through a LayoutsStore sync.
 * onStart loads the camera roster, and when that call succeeds or fails it starts the sync;
 * onResume starts it as well. syncListener reacts to each sync status: it schedules a delayed
 * notification, refreshes the grid and the empty view on success, and switches to the error layout
 * on failure. The syncStatus observer rebuilds the options menu from the latest status. Clicking a
 * layout, a server or a camera opens that layout in CameraLayoutController.
 */
package com.zentarix.client.ui.cameralayout;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.MutableLiveData;
import locator.ServiceLocator;

import com.getoco.cloudclient.R;
import app.archive.BannerController;
import app.camera.layouts.CameraLayoutRepository;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.EmailConfirmationDisclaimerFragment;
import com.zentarix.client.ui.cameralayout.store.LayoutsStore;
import com.zentarix.client.utility.ActivityUtils;
import com.zentarix.client.utility.DrawableUtils;
import com.zentarix.client.widget.InAppNotification;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;

import java.util.List;

/**
 * Screen that lists camera layouts. Layout sync is started in onResume and stopped in onPause.
 * Every sync status goes through syncListener.
 */
public class CameraLayoutsController extends BaseActivity implements AdapterView.OnItemClickListener, CameraGridAdapter.OnCameraGridClickListener {

    /**
     * Obtained while the activity is being constructed, with the activity as context; loadRoster
     * reads it only to check for an access token.
     */
    private final ZentarixNetworkSdk networkSdk = ApiHolder.getNetworkSdk(this);

    /**
     * Holds the last delivered sync status. It starts as null, which onCreateOptionsMenu treats
     * the same as any status other than FAILED.
     */
    private MutableLiveData<CallStatus> syncStatus = new MutableLiveData<>();
    private FragmentContainerView emailConfirmationWrapper;
    private ViewGroup loadingErrorLayout;
    private ListView layoutsList;
    private View noLayoutsView;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread. For an activity that
     * is the main thread, so every runnable posted here runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Scheduled NOTIFICATION_DELAY ms after PREPARED. It is cancelled when a sync succeeds with no
     * data change, when it fails, and in onPause. It therefore appears only if the sync is still
     * running after the delay, or if it finished with changed data.
     */
    private Runnable showSyncNotification = new Runnable() {
        @Override
        public void run() {
            AppLog.debug("Show notification sync now");
            loadingErrorLayout.setVisibility(View.GONE);

            // Any notification still on screen is dismissed first, so syncNotification holds at
            // most one.
            if (syncNotification != null) {
                syncNotification.dismiss();
                syncNotification = null;
            }
            syncNotification = new InAppNotification(CameraLayoutsController.this, R.id.notifications_wrapper,
                    R.string.cameraLayoutsList_sync_label, null);
            syncNotification.setPosition(InAppNotification.Position.Bottom);
            syncNotification.setDuration(NOTIFICATION_LONG);
            syncNotification.setGravity(Gravity.START);
            syncNotification.show();
            AppLog.debug("Show notification done");
        }
    };
    private InAppNotification syncNotification;
    private CallStatusListener<Boolean> syncListener = new CallStatusListener<Boolean>() {
        @Override
        public void onChanged(
                NetworkCall<Boolean> call,
                final CallStatus status,
                Boolean dataChanged,
                NetworkError error
        ) {
            // Every status is also posted to syncStatus. onCreateOptionsMenu reads that
            // value to choose between the real and the fake add item.
            handler.post(() -> postStatus(status));

            switch (status) {
                case PREPARED:
                    // The delay keeps quick, empty syncs silent. For example, PREPARED at 0 ms and
                    // an unchanged SUCCEEDED at 300 ms remove the runnable before it fires at 500
                    // ms. If SUCCEEDED arrives at 800 ms, the notification is already on screen.
                    handler.postDelayed(showSyncNotification, NOTIFICATION_DELAY);
                    getScreenTracker().trackEvent("Раскладки", "Синхронизация");
                    AppLog.debug("Show notification planned after " + NOTIFICATION_DELAY + " ms");
                    break;

                case SUCCEEDED:
                    getScreenTracker().trackEvent("Раскладки", "Синхронизация успешна");
                    // dataChanged is unboxed here. When the data did change, the pending
                    // notification is left to fire.
                    if (!dataChanged) {
                        handler.removeCallbacks(showSyncNotification);
                        AppLog.debug("Show notification canceled, no data changes");
                    } else {
                        gridAdapter.notifyDataSetChanged(); // data have changed - show new camera layouts in list view
                        AppLog.debug("Show notification passed, data changed");
                    }
                    // Runs for both changed and unchanged results, so the empty or list view
                    // always reflects the store after a success.
                    updateViewsOnLoadSuccess();
                    break;

                case FAILED:
                    getScreenTracker().trackEvent(
                            "Раскладки",
                            "Синхронизация успешна",
                            String.valueOf(error.getHttpCode())
                    );
                    // Cancelled because showSyncNotification hides the error layout, and it would undo
                    // what showLoadingErrorOnUi is about to show.
                    handler.removeCallbacks(showSyncNotification);
                    showLoadingErrorOnUi();
                    AppLog.debug("Show notification changed to error: " + error);
                    break;
            }
        }
    };

    /**
     * postValue hands the value to the main thread later. If several values are posted before
     * delivery, observers get only the last one, so a PREPARED quickly followed by SUCCEEDED may
     * reach onLiveStateChanged as SUCCEEDED alone.
     */
    private void postStatus(CallStatus status) {
        syncStatus.postValue(status);
    }

    /**
     * Forwards roster results to onRosterLoaded.
     */
    private CallStatusListener<List<Server>> rosterListener = (call, status, responseData, error) -> onRosterLoaded(call, status, responseData, error);

    private logging.Logger AppLog = ServiceLocator.get(logging.Logger.class);
    private CameraGridAdapter gridAdapter;
    /**
     * One store per activity instance; setSyncEnabled starts and stops its sync, and
     * updateViewsOnLoadSuccess reads its counts.
     */
    private final LayoutsStore layoutsStore = new LayoutsStore(ServiceLocator.get(CameraLayoutRepository.class));
    /**
     * Delay in milliseconds between PREPARED and showing the sync notification; NOTIFICATION_LONG
     * is how long the notification stays, also in milliseconds.
     */
    private static final int NOTIFICATION_DELAY = 500;
    private static final int NOTIFICATION_LONG = 2000;
    private int resumeCount;

    /**
     * Without an access token the roster is not requested, so this path starts no sync and only
     * the sync from onResume runs.
     */
    private void loadRoster() {
        if (!networkSdk.hasAccessToken()) {
            AppLog.e("access token is invalid");
            return;
        }
        getCameraRepository().loadServers(rosterListener);
    }

    /**
     * A success or a failure both start the sync. On success, the doorbell permission request also
     * gets the camera map just loaded. Every status ends with a menu rebuild, because the add item
     * depends on whether that map is empty.
     */
    private void onRosterLoaded(NetworkCall call, final CallStatus status, List<Server> responseData, NetworkError error) {
        if (status == CallStatus.SUCCEEDED) {
            AppLog.debug("Roster loaded successfully");
            setSyncEnabled(true);
            requestDoorbellPermissionForMap(getCameraMap());
        } else if (status == CallStatus.FAILED) {
            AppLog.debug("Roster not loaded: " + error);
            setSyncEnabled(true);
        }
        invalidateOptionsMenu();
    }

    /**
     * Dismisses any sync notification and hides both content views with GONE, so the error layout
     * is the only content shown.
     */
    private void showLoadingError() {
        if (syncNotification != null) {
            syncNotification.dismiss();
            syncNotification = null;
        }

        noLayoutsView.setVisibility(View.GONE);
        layoutsList.setVisibility(View.GONE);
        loadingErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only restarts the sync. The error layout is hidden again by showSyncNotification or by a
     * later success.
     */
    private void onRetryClicked(View view) {
        setSyncEnabled(true);
    }

    private void onLiveStateChanged(CallStatus status) {
        // null and PREPARED are skipped, so the menu is refreshed only for the other statuses.
        if (status == null || status == CallStatus.PREPARED) return;

        invalidateOptionsMenu();
    }

    /**
     * Hops to the UI thread before changing views.
     */
    private void showLoadingErrorOnUi() {
        runOnUiThread(() -> showLoadingError());
    }


    //region View's initialization
    private void initViews() {
        // Window and toolbar are set up first, then the views are looked up, and only then is the
        // adapter bound. The retry handler and the syncStatus observer need those views to exist.
        ActivityUtils.Companion.setupWindow(this);
        ActivityUtils.Companion.setupToolbar(this);
        configureToolbar(true, false);
        setTitle(R.string.cameraLayoutsList_title);

        layoutsList = (ListView) findViewById(R.id.layouts_list);
        noLayoutsView = findViewById(R.id.no_layouts_view);
        loadingErrorLayout = (ViewGroup) findViewById(R.id.loading_error_layout);

        gridAdapter = new CameraGridAdapter(
                this,
                getPreviewLoader(),
                getCameraRepository(),
                getCameraLayoutRepository(),
                getServerListCache(),
                this
        );
        layoutsList.setAdapter(gridAdapter);
        layoutsList.setOnItemClickListener(this);

        findViewById(R.id.retry_in_loading_error_layout).setOnClickListener(view -> onRetryClicked(view));

        // Bound to the activity lifecycle, so menu rebuilds happen only while the activity is at
        // least started.
        syncStatus.observe(this, status -> onLiveStateChanged(status));

        emailConfirmationWrapper = (FragmentContainerView) findViewById(R.id.email_confirmation_lo_wrapper);
    }
    //endregion

    //region Email confirmation
    private void showEmailConfirmation(boolean show) {
        if (show) {
            emailConfirmationWrapper.setVisibility(View.VISIBLE);
            // The fragment is added at most once, looked up by its class name as tag. Repeated
            // true emissions, or a recreated activity that already restored the fragment, only
            // make the wrapper visible again.
            if (getSupportFragmentManager().findFragmentByTag(EmailConfirmationDisclaimerFragment.class.getCanonicalName()) == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(emailConfirmationWrapper.getId(),
                        EmailConfirmationDisclaimerFragment.newInstance(),
                        EmailConfirmationDisclaimerFragment.class.getCanonicalName());
                ft.commit();
            }
        } else {
            // Hiding affects only the wrapper; an added fragment stays in the fragment manager.
            emailConfirmationWrapper.setVisibility(View.GONE);
        }
    }
    //endregion

    private void updateViewsOnLoadSuccess() {
        LayoutsStore layouts = getLayoutsStore();
        // A single layout with no cameras counts as empty. For example, count 1 with
        // getCameraCount(0) == 0 shows noLayoutsView, while count 1 with 3 cameras, or count 2,
        // shows the list.
        boolean cameraItemAbsent = (layouts.getCount() == 0 || layouts.getCount() == 1 && layouts.getCameraCount(0) == 0);
        AppLog.debug("updateViewsOnLoadSuccess: " + cameraItemAbsent);
        if (layouts.getCount() >= 2) {
            AppLog.debug("layout #0: " + layouts.getLayout(0));
            AppLog.debug("layout #1: " + layouts.getLayout(1));
        }
        // INVISIBLE, unlike the GONE used by showLoadingError, keeps the hidden view's space in
        // the layout.
        noLayoutsView.setVisibility(cameraItemAbsent ? View.VISIBLE : View.INVISIBLE);
        layoutsList.setVisibility(cameraItemAbsent ? View.INVISIBLE : View.VISIBLE);
        loadingErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Every start passes the same syncListener, so all sync results go through one handler
     * whatever triggered them.
     */
    public void setSyncEnabled(boolean enabled) {
        if (enabled) {
            getLayoutsStore().startSync(syncListener);
        } else {
            getLayoutsStore().stopSync();
        }
    }

    @Override
    public void onBackPressed() {
        // isDemoMode always returns false, so back presses take the else branch.
        if (isDemoMode()) {
            getAuthState().logout();

            getLoginScenarioHandler().runLogoutScenario(
                    null,
                    "logout",
                    this
                    );
        } else if (!getSupportFragmentManager().popBackStackImmediate()) {
            // The activity finishes only when there was no fragment transaction to pop.
            finish();
        }
    }

    //region Lifecycle Overrides
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the grid so its items are rebuilt for the new configuration.
        gridAdapter.notifyDataSetChanged();
        AppLog.debug(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(null);

        setContentView(R.layout.camera_layouts_list);
        initViews();

        getScreenTracker().trackScreen(this, "Список раскладок");

        // The banner flow is turned into LiveData tied to this activity. Each emitted boolean
        // shows or hides the email confirmation disclaimer.
        FlowLiveDataConversions.asLiveData(
                ServiceLocator.get(BannerController.class).getNeedToDisplayBanner()
        ).observe(this, show -> showEmailConfirmation((boolean) show));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_layouts_list, menu);

        // Neither add item is shown when the camera map is empty, which is why roster and sync
        // results rebuild the menu.
        boolean isActionAddLayoutAvailable = !isDemoMode() && !getCameraMap().isEmpty();

        MenuItem actionAdd = menu.findItem(R.id.action_add_layout);
        MenuItem fakeActionAdd = menu.findItem(R.id.fake_action_add_layout);

        fakeActionAdd.setIcon(
                DrawableUtils.getTintedDrawable(
                        this,
                        R.drawable.vector_ic_plus,
                        R.color.colorSecondaryText
                )
        );

        // Example: with a non-empty camera map, FAILED hides action_add_layout and shows
        // fake_action_add_layout with a plus icon tinted in the secondary-text color. null,
        // PREPARED or SUCCEEDED show the real item instead.
        boolean enabled = CallStatus.FAILED != syncStatus.getValue();
        actionAdd.setVisible(enabled && isActionAddLayoutAvailable);
        fakeActionAdd.setVisible(!enabled && isActionAddLayoutAvailable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter's items are layout id strings.
        String cameraLayoutId = (String) gridAdapter.getItem(i);
        CameraLayoutController.start(this, cameraLayoutId);
    }

    /**
     * Server and camera clicks from the grid open the same layout screen as a row click.
     */
    @Override
    public void onServerClick(String layoutId) {
        CameraLayoutController.start(this, layoutId);
    }

    @Override
    public void onCameraClick(String layoutId, View view) {
        CameraLayoutController.start(this, layoutId);
    }

    private LayoutsStore getLayoutsStore() {
        return layoutsStore;
    }

    /**
     * The program has no demo sign-in: its demo approver is DefaultApprover(false).
     */
    private boolean isDemoMode() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_layout) {
            getScreenTracker().trackEvent("Раскладки", "Создание");
            // Only the real add item opens the editor; a tap on the fake item only reaches the
            // superclass handler.
            EditLayoutController.start(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sync is stopped and the pending notification cancelled, so no notification appears
        // after the screen is left.
        setSyncEnabled(false);
        handler.removeCallbacks(showSyncNotification);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeCount counts resumes. The first resume skips the refresh because initViews
        // has just bound the adapter; later resumes redraw the list.
        if (resumeCount > 0 && gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        resumeCount++;
        // Sync restarts on every resume, pairing with the stop in onPause.
        setSyncEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The roster is requested on each start, including returns from other screens.
        loadRoster();
    }
    //endregion
}
