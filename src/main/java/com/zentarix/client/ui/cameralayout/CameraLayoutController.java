/*
 * Shows the cameras of one saved layout in a grid, opened through start or startWithCreating with
 * the layout id carried in intent extras. onCreate checks that the id still resolves in the layout
 * repository, inflates the binding and builds the adapter and the LayoutActions helper. onResume
 * reloads the camera ids, starts a timer that asks the adapter to refresh every 250 ms and
 * registers for connectivity changes; onPause undoes all three. A content flipper switches between
 * the offline page, the empty-layout page and the grid, depending on connectivity and adapter
 * count. Menu actions go to LayoutActions, whose results come back through subscribeToAction to
 * retitle or close the screen.
 */
package com.zentarix.client.ui.cameralayout;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.zentarix.client.BoolIds;
import com.zentarix.client.ResourceIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.PlayerLaunchBuilder;
import com.zentarix.client.ui.ToolbarActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ext2.AppBarLayoutExtensionsKt;
import app.layouts.CameraLayoutFactory;
import app.layouts.LayoutActions;
import app.layouts.RowAction;

import app.camera.CameraId;

import kotlin.Pair;

import app.ui.binding.FlipperGridBinding;

import dialog.AlertDialogBuilder;

import locator.ServiceLocator;

import connectivity.OnlineStatusListener;
import connectivity.OnlineStatusMonitor;

import logging.Logger;

public class CameraLayoutController extends ToolbarActivity implements CameraLayoutAdapter.OnCameraClickListener, AbsListView.OnScrollListener {

    /**
     * Callback for forEachChildView; returning false stops the walk over the grid's children.
     */
    public static interface ChildViewVisitor {

        boolean visit(View view);
    }

    public static void start(Activity activity, String layoutId) {
        startWithCreating(activity, layoutId, false);
    }

    /**
     * When creating is true, onCreate opens the actions dialog as soon as the views exist; start
     * always passes false.
     */
    public static void startWithCreating(Activity activity, String layoutId, boolean creating) {
        Intent intent = new Intent(activity, CameraLayoutController.class);
        intent.putExtra(CAMERA_LAYOUT_ID_KEY, layoutId);
        intent.putExtra(CAMERA_LAYOUT_IS_CREATING, creating);
        activity.startActivity(intent);
    }

    private static final String CAMERA_LAYOUT_ID_KEY = "CAMERA_LAYOUT_ID_KEY";
    private static final String CAMERA_LAYOUT_IS_CREATING = "CAMERA_LAYOUT_IS_CREATING";

    private final Logger log = ServiceLocator.get(Logger.class);

    /**
     * Read from the intent extras and resolved on demand by getLayoutIndex, where -1 means the
     * repository no longer knows the id.
     */
    private String layoutId;
    private FlipperGridBinding binding;

    private GridView gridView;
    private CameraLayoutAdapter adapter;
    private LayoutActions actions;

    /**
     * Counts finished onResume calls; it only changes which log line is written before the reload.
     */
    private int resumeCount;

    /**
     * Recreated on each onResume and cancelled in onPause, because a cancelled java.util.Timer
     * cannot take new tasks.
     */
    private Timer progressTimer;
    private OnlineStatusListener onlineListener = new OnlineStatusListener() {
        @Override
        public void onOnlineChanged(final boolean online) {
            // Changes are forwarded through runOnUiThread so the adapter and views are touched
            // only on the main thread.
            runOnUiThread(() -> handleOnlineChange(online));
        }

        private void handleOnlineChange(boolean online) {
            // A change queued just before the screen finishes must not touch the adapter or
            // binding of a closing screen.
            if (isFinishing()) {
                return;
            }
            updateOnlineState(online);
            adapter.setPreviewsEnabled(online);

            // Going offline also drops the live previews already shown, not just stops new ones.
            if (!online) {
                adapter.clearLivePreviews();
            }

            // Triggers onPrepareOptionsMenu, which enables or disables every menu item to match
            // connectivity.
            invalidateOptionsMenu();

            log.debug("Online change handled: " + online);
        }

    };

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // ensure that first visible element is in view
        final int position = gridView.getFirstVisiblePosition();

        // Posted so the column change runs after this callback returns, using the position read
        // before the grid re-flows.
        gridView.post(() -> applyOrientation(newConfig, position));
    }

    private void scrollToPosition(int position) {
        log.debug("rotation, position set to: " + position);
        gridView.smoothScrollToPosition(position);
    }

    private void applyOrientation(Configuration newConfig, final int position) {
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        // Column count is stored per layout and per orientation, so rotating can change how many
        // cameras fit in a row.
        int columnCount = getLayoutSettingsStore().getColumns(layoutId, isPortrait);
        gridView.setNumColumns(columnCount);

        getAccountManager().trackEvent("Раскладки", "Смена ориентации экрана", isPortrait ? "Портрет" : "Ландшафт");

        // A second post lets the grid lay out with the new column count before scrolling back to
        // the item that was first.
        gridView.post(() -> scrollToPosition(position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getCameraLayoutRepository().isUnset()) {
            return;
        }

        // A missing intent or an id the repository does not know closes the screen at once.
        if (!loadLayoutFromIntent(getIntent())) {
            log.error("Bad intent extras or data provider");
            finish();
            return;
        }

        setContentView((binding = FlipperGridBinding.inflate(getLayoutInflater())).getRoot());
        setupViews();

        getAccountManager().trackScreen(this, "Просмотр раскладки");

        applyThemedStatusBarColor(binding.getRoot().getContext(), android.R.attr.statusBarColor);

        // actions is built inside setupViews, so the dialog can only be shown after that call.
        boolean isLayoutCreating = getIntent().getExtras().getBoolean(CAMERA_LAYOUT_IS_CREATING, false);
        if (isLayoutCreating) {
            actions.showActionsDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        log.debug("OnResume: " + resumeCount);

        // The layout is re-checked on every resume; if its id no longer resolves, the screen
        // closes.
        if (!loadLayoutFromIntent(getIntent())) {
            log.debug("OnResume: ignored -- no data.");
            finish();
            return;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
        }

        // reschedule timer
        progressTimer = new Timer("refreshProgressBars");
        // Fires every 250 ms after a 250 ms delay on the timer's own thread; the null check covers
        // an adapter not yet built.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.scheduleRefresh();
                }
            }
        }, 250, 250);

        // Both branches call reloadCameras, so the first and later resumes reload alike and differ
        // only in the log message.
        boolean reloadDone = false;

        if (resumeCount > 0) {
            reloadDone = true;

            log.debug("notifyDataSetChanged: on resume");

            reloadCameras();
        }

        if (!reloadDone) {
            log.debug("notifyDataSetChanged: on resume 2");
            reloadCameras();
        }

        // Turns previews back on after onPause switched them off.
        adapter.setPreviewsEnabled(true);

        ++resumeCount;

        // Paired with the removal at the start of onPause.
        OnlineStatusMonitor.addOnlineListener(onlineListener, true);
    }

    @Override
    protected void onPause() {
        OnlineStatusMonitor.removeOnlineListener(onlineListener);

        super.onPause();

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // adapter is null when onCreate returned before setupViews.
        if (adapter != null) {
            adapter.setPreviewsEnabled(false);
            adapter.clearLivePreviews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Layout index 0 inflates a different menu resource than every other layout.
        int layoutIndex = getLayoutIndex();
        int menuResId;
        if (layoutIndex == 0) {
            menuResId = BoolIds.defaultLayoutMenu;
        } else {
            menuResId = BoolIds.layoutMenu;
        }
        getMenuInflater().inflate(menuResId, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every item follows connectivity: all are disabled while offline.
        boolean isOnline = OnlineStatusMonitor.isOnline();

        int count = menu.size();
        for (int i = 0; i < count; ++i) {
            MenuItem item = menu.getItem(i);
            item.setEnabled(isOnline);
        }

        log.debug("Online change for menu: " + isOnline);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets layoutId as a side effect and returns true only when that id maps to an index in the
     * repository.
     */
    private boolean loadLayoutFromIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        layoutId = getIntent().getStringExtra(CAMERA_LAYOUT_ID_KEY);
        return getLayoutIndex() != -1;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each action is handed to LayoutActions; its network outcome arrives later through
        // subscribeToAction.
        int id = item.getItemId();
        if (id == ViewIds2.actionRenameLayout) {
            actions.showRenameDialog();
            return true;
        } else if (id == ViewIds2.actionEditCameras) {
            actions.openEditor();
            return true;
        } else if (id == ViewIds2.actionDeleteLayout) {
            actions.confirmDelete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onRefreshClick(View view) {
        // Asks the monitor to check again; an online result reaches onlineListener, which switches
        // away from the offline page.
        OnlineStatusMonitor.retry();
    }

    private void onActionButtonClick(final View view) {
        actions.openEditor();
    }

    /**
     * Assigns gridView, adapter and actions, which reloadCameras, updateOnlineState and the
     * creating-flag dialog in onCreate all rely on.
     */
    private void setupViews() {
        AppUtils.ScreenOrientation.forceLandscape(this);

        setupToolbar();

        int layoutIndex = getLayoutIndex();
        final String layoutName = getCameraLayoutRepository().getLayoutName(layoutIndex);
        setTitle(layoutName);

        AppBarLayoutExtensionsKt.applyDragCallback(binding.appBar, false);

        // configure placeholder texts
        binding.emptyState.image.setVisibility(View.GONE);
        binding.emptyState.title.setText(ResourceIds.emptyLayoutTitle);
        binding.emptyState.description.setText(ResourceIds.emptyLayoutMessage);
        binding.emptyState.button.setVisibility(View.VISIBLE);
        binding.emptyState.button.setText(ResourceIds.emptyLayoutButton);
        binding.emptyState.button.setOnClickListener(this::onActionButtonClick);

        // initialize layout grid
        gridView = binding.gridView;

        adapter = new CameraLayoutAdapter(gridView.getContext(), this, getPreviewCache(), getCameraLayoutRepository(), this);

        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int columnCount = getLayoutSettingsStore().getColumns(layoutId, isPortrait);

        gridView.setNumColumns(columnCount);

        // onLayoutChanged re-flows the grid after column settings change, and subscribeToAction
        // routes each action's result to onLayoutActionResult.
        actions = CameraLayoutFactory.createLayoutActions(this, layoutId,
                CameraLayoutController.this::onLayoutChanged,
                this::subscribeToAction,
                getLayoutSettingsStore(),
                getCameraLayoutRepository(),
                getAccountManager());

        // initialize refresh button
        binding.errorState.retryButton.setOnClickListener(this::onRefreshClick);

        // Reports the view with the layout name and its camera count.
        getAccountManager().trackEventWithValue("Раскладки", "Просмотр", layoutName, getCameraLayoutRepository().getItemCount(layoutIndex));
    }

    private void onLayoutChanged(String layoutID) {
        refreshColumns();
    }

    /**
     * Sets columns and reloads only when the stored count differs from the grid's current one;
     * unchanged settings cause no reload.
     */
    private void refreshColumns() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int columnCount = getLayoutSettingsStore().getColumns(layoutId, isPortrait);
        if (gridView.getNumColumns() != columnCount) {
            gridView.setNumColumns(columnCount);

            log.debug("notifyDataSetChanged: layout settings changed");

            reloadCameras();
        }
    }

    /**
     * Replaces the adapter data from the repository, then recomputes the flipper page, since the
     * new count decides empty versus grid.
     */
    private void reloadCameras() {
        List<CameraId> cameras = getCameraLayoutRepository().getCameraIds(layoutId);

        adapter.setCameras(cameras);
        adapter.notifyDataSetChanged();

        updateOnlineState(OnlineStatusMonitor.isOnline());
    }

    /**
     * Indexes of the contentFlipper children; their order must match the child order in the
     * layout.
     */
    private static final int FLIPPER_STATE_OFFLINE = 0;
    private static final int FLIPPER_STATE_EMPTY_LAYOUT = 1;
    private static final int FLIPPER_STATE_CAMERA_LIST = 2;

    /**
     * Offline wins over empty: with no connection and zero cameras the offline page is shown; any
     * page other than the grid also expands the app bar with animation.
     */
    private void updateOnlineState(boolean online) {
        int state;

        if (!online) {
            state = FLIPPER_STATE_OFFLINE;
        } else if (adapter.getCount() == 0) {
            state = FLIPPER_STATE_EMPTY_LAYOUT;
        } else {
            state = FLIPPER_STATE_CAMERA_LIST;
        }

        binding.contentFlipper.setDisplayedChild(state);

        if (state != FLIPPER_STATE_CAMERA_LIST) {
            binding.appBar.setExpanded(true, true);
        }
    }

    /**
     * Visits only the children currently attached to the grid, in order, stopping at the first
     * false.
     */
    public void forEachChildView(ChildViewVisitor listener) {
        for (int i = 0; i < gridView.getChildCount(); ++i) {
            if (!listener.visit(gridView.getChildAt(i))) {
                break;
            }
        }
    }

    @Override
    public void onCameraClick(CameraId cameraId) {
        // The map is keyed by cameraId.toString(); a miss leaves camera null and leads to the
        // not-found dialog.
        Pair<Server, Camera> pair = getCameraMap().get(cameraId.toString());

        Server server = null;
        Camera camera = null;

        if (pair != null) {
            server = pair.getFirst();
            camera = pair.getSecond();
        }

        if (camera != null) {
            new PlayerLaunchBuilder("CameraLayoutController", getCameraRepository(), getCameraContextFactory())
                .forCamera(server.getId(), camera.getId())
                    .build()
                        .launch(this);

            log.debug("start activity for cam: " + cameraId);
        } else {
            // The message is chosen by whether the server id contains a hyphen.
            int descriptionResId = cameraId.getServerId().indexOf('-') == -1 ? ResourceIds.cameraNotFoundMessage : ResourceIds.cameraNotFoundHyphenMessage;

            new AlertDialogBuilder(this)
                    .setTitle(ResourceIds.cameraNotFoundTitle)
                    .setMessage(descriptionResId)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Only SUCCEEDED is acted on: DELETE closes the screen, RENAME rereads the title if the layout
     * still resolves, and failures or other actions do nothing.
     */
    private void onLayoutActionResult(final RowAction action, NetworkCall call, CallStatusListener.CallStatus status, Boolean result, NetworkError error) {
        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
            switch (action) {
                case DELETE:
                    finish();
                    break;
                case RENAME: {
                    int layoutIndex = getLayoutIndex();
                    if (layoutIndex != -1) {
                        setTitle(getCameraLayoutRepository().getLayoutName(layoutIndex));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private int getLayoutIndex() {
        return getCameraLayoutRepository().indexOfLayout(layoutId);
    }

    private void subscribeToAction(final RowAction action) {
        // Each action starts a fresh requestLayouts, and its callback carries the action along
        // with the call result.
        getCameraLayoutRepository().requestLayouts((call, status, result, error) -> {
            onLayoutActionResult(action, call, status, result, error);
        });
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Previews load only while the grid is idle; touch scrolling or a fling pauses them.
        boolean shouldLoadItems = scrollState == SCROLL_STATE_IDLE;
        adapter.setPreviewsEnabled(shouldLoadItems);
    }

}
