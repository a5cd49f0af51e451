package com.zentarix.client.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.getoco.cloudclient.R;
import com.zentarix.client.domain.settings.NotificationSettingsInteractor;
import com.zentarix.client.model.CameraMap;
import com.zentarix.client.ui.cameras.CameraListAdapter;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.CameraContextManager;
import com.zentarix.client.utility.RefreshIntervalProvider;
import com.zentarix.client.utility.cameras.CameraActionDialogs;
import com.zentarix.client.utility.cameras.CameraListModel;
import com.zentarix.client.utility.cameras.CameraParamRequests;
import com.zentarix.client.utility.cameras.CameraParamRequests.Request;
import com.zentarix.client.utility.cameras.CameraRequestView;
import com.zentarix.client.utility.cameras.CameraPowerPresenter.CameraActionRequest;
import com.zentarix.feature.abstraction.LoginScenarioHandler;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;

import org.koin.core.qualifier.QualifierKt;
import org.koin.java.KoinJavaComponent;

import app.analytics.AnalyticsTracker;
import app.api.UserRepository;
import app.archive.AuthController;
import app.preview.PreviewLoaders;
import kotlin.Pair;
import locator.ServiceLocator;
import refresh.RefreshTimer;
import values.MutableValue;

/**
 * Base of the older camera list screens: the screen's model (which sends the power and
 * notification requests of a batch), the services the list reads, the toolbar and drawer, and
 * one camera's actions (a long press on its row) sent through enqueueRequest.
 */
public abstract class CamerasBaseActivity<M extends CameraListModel> extends ToolbarActivity
        implements CameraListAdapter.CameraActionListener, CameraListAdapter.CamerasChangeListener, CameraRequestView {

    private M model;

    protected void setModel(M model) {
        this.model = model;
    }

    /** The model that turns a batch of cameras into requests. */
    protected M paramChanger() {
        return model;
    }

    /** The program has no demo sign-in: its demo approver is DefaultApprover(false). */
    protected boolean isDemoMode() {
        return false;
    }

    protected CameraContextManager navigator() {
        return getCameraContextFactory();
    }

    protected AnalyticsTracker analytics() {
        return getAccountManager();
    }

    protected PreviewLoaders previewLoader() {
        return getPreviewLoader();
    }

    protected SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected CamerasProvider rosterService() {
        return getCameraRepository();
    }

    /** When the list was last shown updated; reset when a camera is opened. */
    protected RefreshTimer rosterUpdateTracker() {
        return ServiceLocator.get(RefreshTimer.class);
    }

    protected UserRepository userCache() {
        return getUserRepository();
    }

    protected AuthController userSession() {
        return getAuthState();
    }

    protected LoginScenarioHandler logoutHelper() {
        return getLoginScenarioHandler();
    }

    protected RefreshIntervalProvider cameraSettingsSource() {
        return getResourceHelper();
    }

    /** The list size type ServerListCache keeps from the number of online servers. */
    @SuppressWarnings("unchecked")
    protected MutableValue<Integer> displayModePreference() {
        return (MutableValue<Integer>) KoinJavaComponent.get(MutableValue.class, QualifierKt.named("ServerListSizeType"));
    }

    protected CameraMap cameraMap() {
        return getCameraMap();
    }

    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    /** The layout's toolbar as the action bar, with the up arrow when show is true. */
    public void setupToolbar(boolean show) {
        initToolbar(show);
        updateNavigationIcon();
    }

    protected void setToolbarSubtitle(int resId) {
        setSubtitle(getString(resId));
    }

    /** Sets the navigation icon for the screen's current state. */
    protected void updateNavigationIcon() {
    }

    /** A fragment back stack entry, if any, takes the back press. */
    protected boolean consumeBackPress() {
        return getSupportFragmentManager().popBackStackImmediate();
    }

    /** The loaded cameras: a doorbell among them asks for the extra permissions. */
    protected void onCamerasLoaded(CameraMap cameraMap) {
        requestDoorbellPermissionForMap(cameraMap);
    }

    protected void startSignup() {
        getLoginScenarioHandler().runRegisterScenario(this);
    }

    /** Adding a camera is a flow of the main screen's navigation, so the main screen opens. */
    protected void startAddCamera() {
        startActivity(new android.content.Intent(this, MainActivity.class));
    }

    private DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout drawer = findDrawer(group.getChildAt(i));
                if (drawer != null) {
                    return drawer;
                }
            }
        }
        return null;
    }

    /** Opens the layout's drawer, if it has one. */
    protected void openDrawer() {
        DrawerLayout drawer = findDrawer(getWindow().getDecorView());
        if (drawer != null) {
            drawer.openDrawer(GravityCompat.START);
            onDrawerOpened();
        }
    }

    protected void closeDrawer() {
        DrawerLayout drawer = findDrawer(getWindow().getDecorView());
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    protected void onDrawerOpened() {
    }

    public void enqueueRequest(Request request, CallStatusListener listener) {
        request.call.enqueue(listener);
    }

    /** Runs after one camera's request succeeded; onDone runs once the screen has caught up. */
    protected void onCameraParamChangedSuccessfully(Camera camera, Runnable onDone) {
        runOnUiThread(onDone);
    }

    public abstract void openCamera(String id, String source);

    public abstract void onSelectionChanged();

    @Override
    public void onCameraSelect(String cameraId) {
        openCamera(cameraId, "list");
    }

    @Override
    public void onCameraOpen(String cameraId) {
        showCameraActions(cameraId);
    }

    @Override
    public void onCameraLongPress(String cameraId) {
        showCameraActions(cameraId);
    }

    @Override
    public void onCamerasChanged() {
        onSelectionChanged();
    }

    private void showCameraActions(String cameraId) {
        Pair<Server, Camera> entry = cameraMap().get(cameraId);
        if (entry == null) {
            return;
        }
        CameraActionDialogs.showCameraActionsDialog(this, this, entry.getFirst(), entry.getSecond(),
                ServiceLocator.get(NotificationSettingsInteractor.class).getCameraNotificationSettingsOrNull(cameraId),
                navigator(), rosterService(), userCache().getApi5User());
    }

    @Override
    public void sendRequest(CameraActionRequest requestParams, CallStatusListener<?> callback) {
        requestParams.call.enqueue(callback);
    }

    @Override
    public void setNotifications(boolean enabled, long duration, Server server, Camera camera, Runnable onDone) {
        sendCameraRequest(1, enabled, duration, server, camera, onDone);
    }

    @Override
    public void setPower(boolean enabled, long duration, Server server, Camera camera, Runnable onDone) {
        sendCameraRequest(0, enabled, duration, server, camera, onDone);
    }

    private void sendCameraRequest(int mode, boolean enabled, long duration, Server server, final Camera camera, final Runnable onDone) {
        Request request = CameraParamRequests.create(rosterService(), mode, enabled, duration, server, camera);
        if (request == null) {
            return;
        }
        enqueueRequest(request, (CallStatusListener<Object>) (call, status, data, error) -> {
            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                onCameraParamChangedSuccessfully(camera, onDone != null ? onDone : () -> { });
            }
        });
    }
}
