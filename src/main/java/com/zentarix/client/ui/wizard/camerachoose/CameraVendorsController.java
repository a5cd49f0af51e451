/*
 * Drives the camera-chooser step of the add-camera wizard: a grid that lists camera vendors, then
 * the models of a picked vendor, with a search field that filters either list. startLoading
 * registers this activity as a listener on the chooser state and shows a progress dialog either at
 * once or after 500 ms. onDataLoaded or onLoadFailed later arrive from that state and are moved
 * onto the UI thread. The presenter reports list contents through onFilterChanged, which replaces
 * the FilterState that the click, search and back handlers read to decide which level is shown.
 * Picking a model fetches it over the network, stores it in the wizard state and opens the
 * connection step.
 */
package com.zentarix.client.ui.wizard.camerachoose;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.getoco.cloudclient.R;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.ui.AlertDialogs;
import com.zentarix.client.ui.AlertDialogs2;
import com.zentarix.client.ui.AppFonts;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.items.VendorModelTag;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.utility.ResourceText;
import com.zentarix.client.widget.HeaderGridView;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.CameraModel;
import com.zentarix.sdk.network.data.v4.CameraVendor;
import com.zentarix.sdk.network.data.v4.ConnectionScheme;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.i0.l;

public final class CameraVendorsController extends WizardActivity implements CameraVendorsView, CameraVendorsCallbacks {
    /**
     * Created with the activity; used only to post the delayed loading dialog.
     */
    private final Handler handler = new Handler();
    /**
     * Holds grid scroll positions per level, so leaving a model list or a search can return the
     * user to the same place in the vendor grid.
     */
    private final ScrollPositionStore scrollPositionStore = new ScrollPositionStore();

    /**
     * Column count from resources, applied only to the multi-vendor root grid; every other layout
     * uses one column.
     */
    private int gridColumns;
    private View overlayView;
    private HeaderGridView gridView;
    private VendorAdapter vendorAdapter;
    private TextView addWebCameraText;
    private TextView desktopHelpText;
    private View allVendorsView;
    private View nothingToShowView;
    private TextView vendorNotFoundText;
    private View scanToAddView;
    /**
     * Replaced by each onFilterChanged call and read by the click, search and back handlers to
     * choose their branch.
     */
    private FilterState filterState = new FilterState(true);
    private SearchView searchView;
    private CameraListPresenter listPresenter;
    /**
     * Set while this class rewrites or resets the search text itself, so the query listener
     * returns early instead of filtering again.
     */
    private final AtomicBoolean ignoreQueryChanges = new AtomicBoolean(false);
    /**
     * Set by startLoading and cleared by dismissDialog; the delayed dialog runnable shows the
     * dialog only if this is still true when it runs.
     */
    private final AtomicBoolean loadingPending = new AtomicBoolean(false);
    /**
     * True from startLoading until onDataLoaded or onLoadFailed; while it is set, grid taps and
     * query edits are ignored.
     */
    private final AtomicBoolean loadingInProgress = new AtomicBoolean(false);
    /**
     * Set when the user skips after a load error, so a late onDataLoaded does not redraw; its
     * monitor also serializes startLoading, the load callbacks, the dialog runnable and onStop.
     */
    private final AtomicBoolean loadCancelled = new AtomicBoolean(false);
    /**
     * The progress dialog currently shown, or null; dismissDialog reads, dismisses and clears it
     * under a lock on this reference.
     */
    private final AtomicReference<AlertDialogs2.DialogHandle> dialogHandle = new AtomicReference<>(null);

    /**
     * Returns the flag computed before any change; the query is emptied, focus dropped and the
     * view iconified only when it is true, while the presenter reset, the single-vendor jump and
     * hiding the overlay happen on every call.
     */
    private boolean closeSearch() {
        boolean wasOpen = !searchView.L();
        if (wasOpen) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
        listPresenter.reset();
        // With exactly one vendor there is no vendor grid to return to, so the reset goes straight
        // back to that vendor's models.
        if (hasSingleVendor()) {
            showModels(getChooserState().getVendors().get(0));
        }

        setOverlayVisible(false);
        return wasOpen;
    }

    /**
     * Used by the back handler to leave a model list; restores the scroll position that showModels
     * saved for the current level.
     */
    private void showVendorList() {
        setTitle(R.string.wizard_AllVendors);
        listPresenter.showAll();
        log.debug("Restore position after models");
        scrollPositionStore.restore(filterState.isRootLevel(), gridView);
    }

    /**
     * Clearing loadingPending first means a delayed dialog runnable that fires afterwards shows
     * nothing.
     */
    private void dismissDialog() {
        synchronized (dialogHandle) {
            setLoadingInProgress(false);
            if (dialogHandle.get() != null) {
                dialogHandle.get().dismiss();
                dialogHandle.set(null);
            }
        }
    }

    private boolean hasSingleVendor() {
        return getChooserState().getVendors().size() == 1;
    }

    /**
     * Opens the scan-to-add screen, then passes this class to the wizard state's navigateTo.
     */
    private void onScanToAddClick(View previousView) {
        WizardNavigator.openScanToAdd(this);
        getWizardState().navigateTo(CameraVendorsController.class);
    }

    /**
     * Picks the next screen from the connection schemes in the wizard state: with both
     * SERVER_TO_CLOUD and CAMERA_TO_CLOUD the both-schemes screen opens; with only CAMERA_TO_CLOUD
     * the camera-to-cloud screen; with only SERVER_TO_CLOUD, or an empty list, the server-to-cloud
     * screen.
     */
    private void openConnectionWizard() {
        List<ConnectionScheme> connectionSchemes = getWizardState().getConnection().getConnectionSchemes();
        boolean hasServerBasedConnection = connectionSchemes.contains(ConnectionScheme.SERVER_TO_CLOUD);
        boolean hasCameraBasedConnection = connectionSchemes.contains(ConnectionScheme.CAMERA_TO_CLOUD);

        if (hasServerBasedConnection && hasCameraBasedConnection) {
            WizardNavigator.openBothSchemes(CameraVendorsController.this);
        } else if (hasCameraBasedConnection) {
            WizardNavigator.openCameraToCloud(this, getWizardState());
        } else if (hasServerBasedConnection) {
            WizardNavigator.openServerToCloud(this, getWizardState());
        } else {
            WizardNavigator.openServerToCloud(this, getWizardState());
        }
    }

    /**
     * Hides the soft keyboard as soon as the user starts dragging the grid with a finger.
     */
    private class GridScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Chooses the action from the tapped view's tag: a CameraVendor drills into its models, a
     * VendorModelTag loads that model, and any other tag does nothing.
     */
    private class VendorItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
            // The list may still be replaced while vendors load, so taps in that window are
            // dropped.
            if (loadingInProgress.get()) {
                log.debug("Click not handled: loading in progress");
                return;
            }

            Object tag = view.getTag();

            if (tag instanceof CameraVendor) {
                final CameraVendor vendor = (CameraVendor) tag;
                // A vendor whose model list is null or empty skips the model list and goes
                // straight to server-to-cloud setup.
                if (vendor.getCameraModels() == null || vendor.getCameraModels().size() == 0) {
                    WizardNavigator.openServerToCloud(CameraVendorsController.this, getWizardState());
                    return;
                }

                removeScanHeader();
                listPresenter.onVendorClicked();

                // Leaving the root level is forced here, so updateViews switches the grid to one
                // column and hides the root-only links before models are shown.
                if (filterState.isRootLevel()) {
                    reload(false, true);
                }

                // The flag stays set while search closes, so the emptied query is not handled as a
                // user edit that would restore the vendor list.
                ignoreQueryChanges.set(true);
                closeSearch();
                ignoreQueryChanges.set(false);
                listPresenter.prepareModels();
                showModels(vendor);

            } else if (tag instanceof VendorModelTag) {
                VendorModelTag modelTag = (VendorModelTag) tag;
                loadModel(modelTag.getVendor(), modelTag.getModel());
            }

        }
    }

    /**
     * Fetches the full model by vendor id and model id. The call is enqueued with the object built
     * from an alert builder that holds the call, the listener, a wait message, a failure message
     * and the cancelable setting. The listener acts only on SUCCEEDED: it clears any earlier
     * selection, stores the vendor with the fetched model, and opens the connection step.
     */
    private void loadModel(final CameraVendor vendor, CameraModel model) {
        ApiHolder api = ApiHolder.getInstance(this);
        NetworkCall<CameraModel> call = api.getApi4Service().getCameraModel(vendor.getId(), model.getId());
        CallStatusListener listener = new CallStatusListener<CameraModel>() {

            @Override
            public void onChanged(NetworkCall<CameraModel> call, CallStatus status, CameraModel data, NetworkError error) {
                if (status == CallStatus.SUCCEEDED) {
                    CameraVendorsController.this.log.debug("requestModel info: got " + data);
                    // Clearing first keeps no vendor or model from an earlier pick in the wizard
                    // state.
                    WizardState.clearSelection(getWizardState());
                    getWizardState().selectModel(vendor, data);
                    openConnectionWizard();
                }
            }
        };

        AlertDialogs.AlertDialogBuilder alertBuilder = createAlertBuilder();
        alertBuilder.setMessage(R.string.vProgress_txtWaitNote);
        alertBuilder.setNegativeMessage(R.string.wizard_model_load_failed);
        alertBuilder.setCancelable(true);

        alertBuilder.setListener(listener);
        alertBuilder.setCall(call);
        call.enqueue(alertBuilder.build());
    }

    private class SearchQueryListener implements SearchView.l {

        @Override
        public boolean a(final String newText) {
            // Edits made by this class itself, and edits during vendor loading, change nothing.
            if (ignoreQueryChanges.get() || loadingInProgress.get()) {
                return false;
            }

            listPresenter.setSearching(filterState.isRootLevel());

            String trimmed = newText == null || l.A(newText) ? ""
                    : newText;

            if (!l.A(trimmed)) {
                // Runs of whitespace collapse to one space and the ends are trimmed, so "  Axis
                // P13 " is filtered as "Axis P13".
                trimmed = trimmed.replaceAll("\\s+", " ").trim();
            }

            boolean hasText = trimmed.length() > 0;
            if (hasText) {
                log.debug("filter: " + trimmed);
                // Only the root grid's position is saved, because that is the grid the user comes
                // back to.
                if (filterState.isRootLevel()) {
                    saveScrollPosition();
                }

                listPresenter.prepareModels();
                listPresenter.applyFilter(trimmed, ListLayoutMode.SortMode.RELAYOUT_FOR_ALL);
            } else {
                // Reset filter data here

                ignoreQueryChanges.set(true);

                // With empty text the flag stays set through the reset, the optional reload and
                // the restore, so query changes they cause do not run this method again.
                listPresenter.reset();

                // A pending selection, when present, gives the level to reload into (true means
                // root) once the selection is cleared.
                Boolean filterMode = filterState.getPendingSelection();
                if (filterMode != null) {
                    listPresenter.clearSelection();
                    reload(filterMode, false);
                }

                listPresenter.restoreVendors();
                ignoreQueryChanges.set(false);
            }

            // The overlay covers the grid only while the query is empty; once text is typed, the
            // filtered results are visible.
            setOverlayVisible(!hasText);

            return true;
        }

        @Override
        public boolean b(final String query) {
            searchView.clearFocus();

            return true;
        }
    }

    /**
     * Lays out the grid for a level. At root with several vendors it shows a multi-column vendor
     * grid; otherwise a one-column list with a not-found link worded for vendors or models. With
     * exactly one vendor it then jumps to that vendor's models, or to server-to-cloud if it has
     * none. ignoreCachedResults true, as from refresh, leaves the scan header unchanged.
     */
    private void updateViews(boolean rootLevel, boolean ignoreCachedResults) {
        final boolean singleVendor = hasSingleVendor();
        if (rootLevel) {
            setTitle(R.string.vCameras_menuConnectCamera);
        } else {
            setTitle(R.string.wizard_AllVendors);
        }

        ChooserState.ChooserStateData stateData = getChooserState();
        final boolean showVendors = rootLevel && !singleVendor;
        // The all-vendors link appears only when filtering removed some vendors: 12 filtered of 40
        // shows it, 40 of 40 hides it.
        final boolean showAllVendors = stateData.getFilteredVendors().size() == stateData.getVendors().size();
        if (showVendors) {
            gridView.setNumColumns(gridColumns);
            if (showAllVendors) {
                allVendorsView.setVisibility(View.GONE);
            } else {
                allVendorsView.setVisibility(View.VISIBLE);
            }

            addWebCameraText.setVisibility(View.VISIBLE);
            vendorNotFoundText.setVisibility(View.GONE);
        } else {
            gridView.setNumColumns(1);

            vendorNotFoundText.setText(filterState.isVendorLevel() ?
                    R.string.wizard_Vendors_BottomSheet_VendorNotFound :
                    R.string.wizard_Vendors_BottomSheet_ModelNotFound);
            vendorNotFoundText.setVisibility(View.VISIBLE);
            allVendorsView.setVisibility(View.GONE);
            addWebCameraText.setVisibility(View.GONE);
        }

        desktopHelpText.setVisibility(View.VISIBLE);

        if (singleVendor) {
            CameraVendor vendor = getChooserState().getVendors().get(0);
            if (vendor.getCameraModels() == null || vendor.getCameraModels().size() == 0) {
                WizardNavigator.openServerToCloud(CameraVendorsController.this, getWizardState());
            } else {
                listPresenter.prepareModels();
                showModels(vendor);
            }
        }

        if (!ignoreCachedResults) {
            // The scan header is visible only at root with more than one vendor.
            listPresenter.setScanHeaderVisible(!rootLevel || singleVendor ? false : true);
        }
    }

    /**
     * Acts only while the header is attached; it is taken out of the grid's headers and out of its
     * parent view group.
     */
    private void removeScanHeader() {
        if (scanToAddView.getParent() != null) {
            gridView.removeHeaderView(scanToAddView);
            ((ViewGroup) scanToAddView.getParent()).removeView(scanToAddView);
        }
    }

    /**
     * Does nothing when already at the requested level unless forced. Entering root restarts
     * loading, so the dialog and listener flow runs again, e.g. reload(true, true) from the retry
     * button. The views are then laid out for the level.
     */
    @Override
    public void reload(boolean root, boolean force) {
        if (root != filterState.isRootLevel() || force) {
            if (root) {
                startLoading();
            }

            updateViews(root, false);
        }
    }

    /**
     * The root grid position is saved before leaving root, so back can restore it.
     */
    public void onAllVendorsClicked() {
        getScreenTracker().trackScreen(this, /* screenTitle= */"Добавить камеру - Все производители");

        saveScrollPosition();
        reload(false, false);
    }

    /**
     * Moved onto the UI thread; under the loadCancelled lock it clears the loading flag, dismisses
     * the dialog and offers retry or cancel.
     */
    @Override
    public void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (loadCancelled) {
                    loadingInProgress.set(false);
                    dismissDialog();
                    showLoadError();
                }
            }
        });
    }

    /**
     * Uses listPresenter, which onCreate assigns, and ends by starting the vendor load and
     * matching the scan header to the intent extra.
     */
    @Override
    protected void initViews() {
        gridColumns = getResources().getInteger(R.integer.wizard_vendors_grid_columns);
        overlayView = findViewById(R.id.overlay_view);
        nothingToShowView = findViewById(R.id.nothing_to_show);
        vendorNotFoundText = (TextView) findViewById(R.id.vendorNotFound);
        addWebCameraText = (TextView) findViewById(R.id.addWebCamera);
        allVendorsView = findViewById(R.id.allVendors);
        desktopHelpText = (TextView) findViewById(R.id.link_desktop_help);
        // One listener shared by the desktop help, add-web-camera and not-found texts, opening an
        // external page in a viewer activity.
        View.OnClickListener linkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent linksIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/collections/all"));
                startActivity(linksIntent);
            }
        };

        scanToAddView = LayoutInflater.from(this).inflate(
                R.layout.include_scan_to_add, gridView, false);
        final TextView scanToAddBtn = (TextView) scanToAddView.findViewById(R.id.scant_to_add_btn);

        vendorAdapter = new VendorAdapter(this, gridColumns);
        gridView = (HeaderGridView) findViewById(R.id.gridView);
        gridView.addHeaderView(scanToAddView);
        gridView.setAdapter(vendorAdapter);
        gridView.setOnScrollListener(new GridScrollListener());
        gridView.setOnItemClickListener(new VendorItemClickListener());
        allVendorsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAllVendorsClicked();
            }
        });

        AppFonts.applyFont(this, R.id.addWebCamera);
        AppFonts.applyFont(this, R.id.allVendors);

        // The button text has two lines. Its size and color spans are set before the newline is
        // appended and are exclusive at both ends, so only the first line is 15dp and
        // accent-colored.
        SpannableStringBuilder scanToAddBtnBuilder = new SpannableStringBuilder();

        scanToAddBtnBuilder.append(getString(R.string.scan_to_add_button_scan));
        // 15dp becomes pixels through the display metrics, e.g. 30 px at density 2.0; false tells
        // the span the size is in pixels.
        scanToAddBtnBuilder.setSpan(new AbsoluteSizeSpan((int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()),
                false), 0, scanToAddBtnBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scanToAddBtnBuilder.setSpan(new ForegroundColorSpan(ContextCompat
                .getColor(this, R.color.accent)), 0,  scanToAddBtnBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        scanToAddBtnBuilder.append('\n').append(getString(R.string.scan_to_add_button_scan_for_cameras));
        scanToAddBtn.setText(scanToAddBtnBuilder);

        desktopHelpText.setOnClickListener(linkClickListener);
        addWebCameraText.setOnClickListener(linkClickListener);
        vendorNotFoundText.setOnClickListener(linkClickListener);
        scanToAddBtn.setOnClickListener(this::onScanToAddClick);
        listPresenter.setScanHeaderVisible(true);

        TextView wizardNothingFoundHintView = (TextView) findViewById(R.id.wizard_nothing_found_hint_view);
        wizardNothingFoundHintView.setText(ResourceText.getText(R.string.wizard_nothing_found_hint, this));

        startLoading();

        updateScanHeader();
    }

    /**
     * Writes loadingPending, not loadingInProgress, under the same lock the delayed dialog
     * runnable reads it with.
     */
    private void setLoadingInProgress(boolean value) {
        synchronized (loadingPending) {
            loadingPending.set(value);
        }
    }

    /**
     * The scroll position for the current level is saved before the list switches, so back can
     * restore it. The title is the wizard title with a single vendor, otherwise the vendor's name.
     */
    private void showModels(final CameraVendor vendor) {
        getScreenTracker().trackScreen(this, /* screenTitle= */"Добавить камеру - Все модели");

        if (hasSingleVendor()) {
            setTitle(R.string.vCameras_menuConnectCamera);
        } else {
            setTitle(vendor.getName());
        }

        log.debug("saveScrollPosition - before show models");
        scrollPositionStore.save(filterState.isRootLevel(), filterState.isVendorLevel(), gridView);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listPresenter.showModelsFor(vendor);
            }
        });
        vendorNotFoundText.setText(R.string.wizard_Vendors_BottomSheet_ModelNotFound);
    }

    /**
     * Each time the search overlay is shown, the screen tracker records a search screen.
     */
    private void setOverlayVisible(final boolean overlayVisible) {
        if (overlayVisible) {
            getScreenTracker().trackScreen(this, "Добавить камеру - Поиск");
        }

        overlayView.setVisibility(overlayVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Moved onto the UI thread; unless the load was cancelled, it lays out the root level and
     * dismisses the dialog. The loading flag is cleared in both cases.
     */
    @Override
    public void onDataLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (loadCancelled) {
                    loadingInProgress.set(false);
                    if (!loadCancelled.get()) {
                        updateViews(true, false);
                        dismissDialog();
                    }
                }
            }
        });
    }

    /**
     * The runnable given to the progress dialog stops listening to the chooser state and finishes
     * the activity, under the loadCancelled lock.
     */
    private void showLoadingDialog() {
        dialogHandle.set(AlertDialogs2.showProgress(this, R.string.vProgress_txtWaitNote, new
                Runnable() {
            @Override
            public void run() {
                synchronized (loadCancelled) {
                    getChooserState().removeListener(CameraVendorsController.this);
                    finish();
                }
            }
        }, false));
    }

    /**
     * The dialog appears only if loading is still pending 500 ms later; a load that finishes
     * sooner clears the flag through dismissDialog, so no dialog flashes up.
     */
    private void scheduleLoadingDialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (loadingPending) {
                    if (loadingPending.get()) {
                        showLoadingDialog();
                    }
                }
            }
        }, 500);
    }

    /**
     * Retry forces a reload into root, which restarts loading; skip marks the load cancelled, so a
     * late onDataLoaded does not redraw, and closes the activity.
     */
    private void showLoadError() {
        AlertDialogs2.showRetryError(this, getString(R.string.wizard_unable_to_load_vendors),
                new AlertDialogs2.DialogCallbacks() {
                    @Override
                    public void onRetry() {
                        reload(true, true);
                    }

                    @Override
                    public void onSkip() {
                        loadCancelled.set(true);
                        finish();
                    }
                }, R.string.vEvents_errBtnRetry, R.string.vEvents_errBtnCancel);
    }

    /**
     * Lays the views out again at the non-root level without touching the scan header.
     */
    @Override
    public void refresh() {
        updateViews(false, true);
    }

    /**
     * The presenter is created before the layout and reports list changes back to this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.debug(null);
        listPresenter = new CameraListPresenter(getChooserState(), this);
        setContentView(R.layout.wizard2_camera_chooser);
        setupToolbar(getString(R.string.vCameras_menuConnectCamera), true);
        getScreenTracker().trackScreen(this, "Добавить камеру - Производители");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.vendors_list_search_hint));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new CameraVendorsController.SearchQueryListener());
        searchView.setOnSearchClickListener(new CameraVendorsController.SearchClickListener());
        // When search closes, the overlay is hidden and the scan header is restored or removed
        // according to the intent extra.
        searchView.setOnCloseListener(new SearchView.k() {
            @Override
            public boolean a() {
                setOverlayVisible(false);
                updateScanHeader();
                return false;
            }
        });
        // Tapping the dimmed overlay closes search the same way the back key would.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        return true;
    }

    /**
     * Inside a vendor's model list, opening search fills the query with the vendor name plus a
     * trailing space. The flag is set meanwhile, so the listener does not filter. The overlay is
     * then hidden again.
     */
    private class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View searchClicked) {
            boolean isSearching = !searchView.L();
            setOverlayVisible(isSearching);
            removeScanHeader();

            if (!filterState.isVendorLevel()) {
                ignoreQueryChanges.set(true);
                searchView.setQuery(filterState.getSelectedVendor().getName() + " ", false);
                setOverlayVisible(false);
                ignoreQueryChanges.set(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Copies the new value into the activity's own intent, defaulting to true, because
        // updateScanHeader reads getIntent rather than the new intent.
        getIntent().putExtra("qr_button_state", intent.getBooleanExtra("qr_button_state", true));

        updateScanHeader();
    }

    // If qr button state is false remove the header
    // otherwise add it
    private void updateScanHeader() {
        Intent intent = getIntent();

        if (intent.getBooleanExtra("qr_button_state", true)) {
            // The adapter is detached while the header is added and then set again; nothing
            // happens if any header is already present.
            if (gridView.getHeaderViewCount() == 0) {
                gridView.setAdapter(null);
                gridView.addHeaderView(scanToAddView);
                gridView.setAdapter(vendorAdapter);
            }
        } else {
            removeScanHeader();
        }
    }

    /**
     * Resets the cancel flag, drops any old dialog, and shows a dialog at once unless the chooser
     * state is still loading, in which case the 500 ms delay applies. loadingPending is set after
     * scheduling, and the runnable reads it only later. The listener is registered last.
     */
    private void startLoading() {
        synchronized (loadCancelled) {
            loadingInProgress.set(true);
            loadCancelled.set(false);

            dismissDialog();
            if (getChooserState().isLoading()) {
                scheduleLoadingDialog();
            } else {
                showLoadingDialog();
            }
            setLoadingInProgress(true);

            getChooserState().addListener(this);
        }
    }

    @Override
    protected void onResume() {
        // Any pending wizard action is dropped before the activity resumes.
        WizardState wizardState = getWizardState();

        if (wizardState != null && wizardState.getPendingAction() != null) {
            wizardState.setPendingAction(null);
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops listening first, so load callbacks no longer reach a stopped activity, then
        // dismisses the dialog and clears the cancel flag.
        getChooserState().removeListener(this);

        synchronized (loadCancelled) {
            dismissDialog();
            loadCancelled.set(false);
        }

        super.onStop();
    }

    /**
     * Handled in order: an open search is closed first; with one vendor the activity exits; a
     * model list returns to the vendor list; a non-root level returns to root with its scroll
     * position; otherwise the default back runs.
     */
    @Override
    public void onBackPressed() {
        if (closeSearch()) {
            Boolean filterMode = filterState.getPendingSelection();
            if (filterMode != null) {
                listPresenter.clearSelection();
                reload(filterMode, true);
            } else {
                listPresenter.restoreVendors();
            }
        } else if (hasSingleVendor()) {
            super.onBackPressed();
        } else if (!filterState.isVendorLevel()) {
            updateScanHeader();
            showVendorList();
        } else if (!filterState.isRootLevel()) {
            reload(true, false);
            log.debug("Restore position after all vendors");
            scrollPositionStore.restore(filterState.isRootLevel(), gridView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFilterChanged(List<Object> items, FilterState filterState) {
        // Updates before the views exist, or without a filter state, are ignored.
        if (vendorAdapter == null || filterState == null) {
            return;
        }

        this.filterState = filterState;
        vendorAdapter.update(items, filterState.getSortMode(), filterState.isRootLevel());

        // The empty hint shows only when no items remain and the filter state asks for it.
        nothingToShowView.setVisibility(items.isEmpty() && filterState.showsEmptyHint()
                ? View.VISIBLE
                : View.GONE);
        vendorAdapter.notifyDataSetInvalidated();

        // Posted so the jump to the top runs after the grid has taken the new data.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                if (gridView.getFirstVisiblePosition() > 0) {
                    gridView.setSelection(0);
                }
            }
        });
    }

    /**
     * Saves the position for the current level before the grid switches to a search or to the
     * all-vendors level.
     */
    private void saveScrollPosition() {
        log.debug("saveScrollPosition - before show all vendors");
        scrollPositionStore.save(filterState.isRootLevel(), filterState.isVendorLevel(), gridView);
    }
}
