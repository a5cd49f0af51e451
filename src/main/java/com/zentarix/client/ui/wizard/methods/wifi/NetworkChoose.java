/*
 * Lists the WiFi networks seen by the camera's server and connects the camera to the chosen one.
 * loadNetworks fetches the list through the v5 API and keeps networksLoaded and networksFailed,
 * which back handling and the Next button read. Choosing a network saves it into WizardState.
 * Unless the state says to finish, a fresh WifiConnectionController then starts either a direct
 * WiFi connect or a two-stage Ethernet-to-WiFi switch, each wrapped in a non-cancelable progress
 * dialog. The listener outcomes lead to onConnectSucceeded, showDisconnectEthernetDialog,
 * onConnectFailed or an error dialog.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import android.os.Bundle;
import android.text.TextUtils;

import com.getoco.cloudclient.R;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.ui.AlertDialogs;
import com.zentarix.client.ui.AlertDialogs2;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.wifi.WifiConnectionController;
import com.zentarix.client.ui.wizard.utils.ChangeConnectionMethod;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.ui.wizard.methods.WifiStepBase;
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionSucceeded;
import com.zentarix.sdk.network.data.error.ExceptionError;
import com.zentarix.sdk.network.data.error.FallbackError;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v4.camera.WifiInfo;
import com.zentarix.sdk.network.data.v5.WifiAccessPoint;
import com.zentarix.sdk.network.data.v5.WifiAccessPointList;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;

import kotlin.text.StringsKt;

/**
 * Screen with the list of WiFi networks visible to the camera.
 */
public final class NetworkChoose extends WifiStepBase {

    /**
     * Camera server captured in onCreate. onConnectFailed compares its registered SSID with the
     * SSID of a freshly read server.
     */
    private Server server;

    private WifiConnectionController connectionController;
    /**
     * Listener returned by the current progress dialog, replaced at each connection stage and
     * passed to the controller call.
     */
    private CallStatusListener<Void> pendingListener;
    /**
     * Set after either outcome of the latest load. Cleared when a new load starts.
     */
    private boolean networksLoaded;
    /**
     * True only after the latest load failed. Read by isNextEnabled.
     */
    private boolean networksFailed;

    @Override
    protected void onNetworkChosen(String ssid, int securityCode, String password) {
        // The security code is turned into its name, and the result then takes the same path as
        // onResult.
        String securityName = resolveSecurityName(securityCode);
        onResult(ssid, securityName, password);
    }

    @Override
    protected void onResult(String ssid, String securityName, String password) {
        // The choice is saved before the finish check, so a finishing flow still keeps the chosen
        // SSID, security and password.
        WizardNavigator.saveResult(ssid, securityName, password, getWizardState());
        if (getWizardState().shouldFinish()) {
            finishFlow();
            return;
        }
        startConnection();
    }

    @Override
    protected void loadNetworks(boolean forceRefresh) {
        super.loadNetworks(forceRefresh);
        ApiHolder holder = ApiHolder.getInstance(this);
        // Networks are requested by the id of the camera's server.
        NetworkCall<WifiAccessPointList> call = holder.getApi5Service().getServerWifiNetworks(getCamera().getServer().getId());
        CallStatusListener<WifiAccessPointList> listener = new CallStatusListener<WifiAccessPointList>() {
            @Override
            public void onChanged(NetworkCall<WifiAccessPointList> call, CallStatus status, WifiAccessPointList wifiAccessPointList, NetworkError networkError) {
                switch (status) {
                    case PREPARED:
                        showLoading();
                        break;
                    case SUCCEEDED: {
                        // A null list becomes an empty one, so accessPoints is not null after
                        // success. onBackPressed treats an empty list as "no networks".
                        accessPoints = wifiAccessPointList == null ? new ArrayList<WifiAccessPoint>() : wifiAccessPointList.getNetworks();
                        networksLoaded = true;
                        networksFailed = false;
                        showNetworkList();
                        break;
                    }
                    case FAILED: {
                        networksFailed = true;
                        // SERVER_OFFLINE shows the not-found message. An error with HTTP code 0
                        // shows the unknown-error dialog with its message. Any other error,
                        // including a null one, also shows not found. Example: code name
                        // "server_offline" matches, because the comparison ignores case.
                        if (networkError != null && "SERVER_OFFLINE".equalsIgnoreCase(networkError.getCodeName())) {
                            showNetworkNotFound(R.string.wizard_wifi_connect_network_not_found_title, R.string.wizard_wifi_connect_network_not_found_message);
                        } else if (networkError != null && networkError.getHttpCode() == 0) {
                            showUnknownError(R.string.errTitleUnknownError, getErrorMessage(networkError));
                        } else {
                            showNetworkNotFound(R.string.wizard_wifi_connect_network_not_found_title, R.string.wizard_wifi_connect_network_not_found_message);
                        }
                        // networksLoaded is set even on failure. If no earlier load filled
                        // accessPoints, back then treats the screen as having no networks.
                        invalidateOptionsMenu();
                        networksLoaded = true;
                        break;
                    }
                }
            }
        };
        // Both flags are cleared before the call is queued, so a load in progress counts as not
        // loaded and not failed.
        networksFailed = false;
        networksLoaded = false;
        call.enqueue(listener);
    }

    @Override
    protected String getStepMessage() {
        return getString(R.string.wizard_qr_method_step_2_wireless_select_message);
    }

    /**
     * Wraps the given listener in a non-cancelable progress dialog whose message names the camera.
     * The listener returned by build() is the one handed to the network call.
     */
    private CallStatusListener<Void> createProgressDialog(CallStatusListener<Void> callStatusListener) {
        AlertDialogs.AlertDialogBuilder dialogBuilder = createAlertDialogBuilder();
        dialogBuilder.setMessage(getString(R.string.wizard_wifi_reconnect_to_wifi_dialog_message, getWizardState().getCameraName()));
        dialogBuilder.setTitle(R.string.wizard_qr_method_step_4_status_progress_title);
        dialogBuilder.setListener(callStatusListener);
        dialogBuilder.setCancelable(false);
        return dialogBuilder.build();
    }

    private void startConnection() {
        ChangeConnectionMethod connectionMethod = getWizardState().getConnectionMethod();
        // A new controller is built for every attempt from the SSID and password just saved, and
        // any previous controller is released first.
        recreateController();
        switch (connectionMethod) {
            // WIFI_WIFI takes one call whose success goes straight to onConnectSucceeded.
            // ETHERNET_WIFI and RECONNECT first call switchToWifi. Its success shows the
            // disconnect-Ethernet dialog, and confirming that dialog runs completeSwitchToWifi.
            case WIFI_WIFI:
                pendingListener = createProgressDialog(new NetworkChoose.ConnectSucceededListener());
                connectionController.connectWifi(pendingListener);
                break;
            case ETHERNET_WIFI:
            case RECONNECT:
                pendingListener = createProgressDialog(new DisconnectEthernetListener(this));
                connectionController.switchToWifi(pendingListener);
                break;
            default:
                // Any other connection method, such as a value added later, throws here.
                throw new IllegalArgumentException("Unknown connection method");
        }
    }

    private void recreateController() {
        if (connectionController != null) {
            connectionController.release();
        }
        connectionController = new WifiConnectionController(getCamera().getServerId(), getWizardState().getCameraName(), getWizardState().getSsid(), getWizardState().getPassword(), getWizardId());
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean showsBackButton() {
        return true;
    }

    @Override
    protected boolean isNextEnabled() {
        // Example: when a selection is required and the last load failed, Next is disabled. When
        // no selection is required, Next is always enabled.
        return !isSelectionRequired() || !networksFailed;
    }

    @Override
    public void onBackPressed() {
        WizardState wizardState = getWizardState();
        wizardState.setConnectionState(WizardState.ConnectionState.NA);
        // After a load that left no networks, a null nextScreen is set to
        // CameraSettingsController. A set nextScreen is cleared and the error step is shown.
        // Either way this screen finishes. All other cases use the base back handling, and the
        // connection state becomes NA in every case.
        if (networksLoaded && (accessPoints == null || accessPoints.isEmpty())) {
            if (wizardState.getNextScreen() == null) {
                wizardState.setNextScreen(CameraSettingsController.class);
            } else {
                wizardState.setNextScreen(null);
                WizardNavigator.showErrorStep(this, getCamera(), getCameraId(), getWizardId(), getWizardState());
            }
            if (!isFinishing()) {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.debug(null);
        // The server is read before super.onCreate, so it holds the camera's server from before
        // any connection attempt on this screen.
        server = getCamera().getServer();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Releases the controller built by the last connection attempt, if one exists.
        if (connectionController != null) {
            connectionController.release();
        }
        super.onDestroy();
    }

    protected void onConnectSucceeded() {
        WizardState wizardState = getWizardState();
        // On success, a null nextScreen is set to CameraSettingsController and this screen
        // finishes. Otherwise the flow moves on to WiredCameraConnectionSucceeded.
        wizardState.setConnectionState(WizardState.ConnectionState.SUCCESS);
        if (wizardState.getNextScreen() == null) {
            wizardState.setNextScreen(CameraSettingsController.class);
            finish();
        } else {
            WizardNavigator.navigateTo(this, WiredCameraConnectionSucceeded.class);
        }
    }

    protected void onConnectFailed() {
        // A missing server throws NoSuchElementException here. That leaves camera null, which
        // yields the plain FAILED state.
        Server camera = null;
        try {
            camera = getCamera().getServer();
        } catch (NoSuchElementException e) {
            // silently ignore
        }
        // The registered and current SSIDs are compared only for WIFI_WIFI and RECONNECT with a
        // server found. ETHERNET_WIFI always gives FAILED.
        boolean isConnectedCameraTheSame = camera != null && (getWizardState().getConnectionMethod() == ChangeConnectionMethod.WIFI_WIFI
                || getWizardState().getConnectionMethod() == ChangeConnectionMethod.RECONNECT);
        if (isConnectedCameraTheSame) {
            ServerInfo registeredInfo = server.getServerInfo();
            WifiInfo registeredWifi = registeredInfo != null ? registeredInfo.getWifiInfo() : null;
            final String ssidRegistered = registeredWifi != null ? registeredWifi.getSsid() : null;
            ServerInfo connectedInfo = camera.getServerInfo();
            WifiInfo connectedWifi = connectedInfo != null ? connectedInfo.getWifiInfo() : null;
            final String ssidConnected = connectedWifi != null ? connectedWifi.getSsid() : null;
            // Restored needs a connected camera, a non-null registered SSID passing the isBlank check,
            // and an equal connected SSID. Example: registered "Home", connected "Home" gives
            // FAILED_CONNECTION_RESTORED; connected "Office" gives FAILED_CONNECTION_LOST.
            boolean connectionRestored = camera.isConnected() && ssidRegistered != null && !StringsKt.isBlank(ssidRegistered) && TextUtils.equals(ssidRegistered, ssidConnected);
            getWizardState().setConnectionState(connectionRestored ? WizardState.ConnectionState.FAILED_CONNECTION_RESTORED : WizardState.ConnectionState.FAILED_CONNECTION_LOST);
        } else {
            getWizardState().setConnectionState(WizardState.ConnectionState.FAILED);
        }
        // Every outcome of a failed connection goes to UnableToConnectWifi, which reads the state
        // set above.
        WizardNavigator.navigateTo(this, UnableToConnectWifi.class);
    }

    final void showDisconnectEthernetDialog() {
        // The progress dialog for the second stage is built before the confirmation is shown.
        // Confirming uses the controller created in startConnection.
        pendingListener = createProgressDialog(new ConnectCompletedListener(this));
        AlertDialogs2.showConfirmation(this, getString(R.string.wizard_wifi_connect_camera_to_wifi_disconnect_ethernet_desc),
                getString(R.string.wizard_wifi_connect_camera_to_wifi_disconnect_ethernet), R.string.vRotationSettings_btnDone, new Runnable() {

                    @Override
                    public void run() {
                        connectionController.completeSwitchToWifi(pendingListener);
                    }

                }
        ).setCancelable(false);
    }

    private void showErrorDialog(NetworkError error, int messageId) {
        AlertDialogs2.showError(this, error, R.string.wizard_wifi_reconnect_to_wifi_err_dialog_title,
                messageId, null, null, android.R.string.ok);
    }

    /**
     * Shared handling for the connection calls. Statuses that are not completed are ignored, and
     * success calls onSuccess. A failure is logged. An ExceptionError caused by a TimeoutException
     * goes to onTimeout, which defaults to onConnectFailed. Every other failure goes to
     * handleFailure.
     */
    abstract class NetworkCallListener implements CallStatusListener<Void> {

        @Override
        public void onChanged(NetworkCall<Void> networkCall, CallStatus callStatus, Void aVoid, NetworkError networkError) {
            if (!callStatus.isCompleted()) {
                return;
            }

            switch (callStatus) {
                case SUCCEEDED:
                    onSuccess();
                    break;
                case FAILED:
                    if (networkError != null) {
                        log.error(networkError.toString());
                    }
                    if (networkError instanceof ExceptionError && ((ExceptionError) networkError).getCause() instanceof TimeoutException) {
                        onTimeout();
                    } else {
                        handleFailure(networkError);
                    }
                    break;
            }
        }

        protected abstract void onSuccess();

        protected void onTimeout() {
            onConnectFailed();
        }

        private void handleFailure(NetworkError error) {
            // FAILED is set first. FallbackError and SERVER_OFFLINE then go to onConnectFailed,
            // which overwrites that state. Any other error shows an error dialog and keeps the
            // user on this screen.
            getWizardState().setConnectionState(WizardState.ConnectionState.FAILED);
            if (error instanceof FallbackError || (error != null && "SERVER_OFFLINE".equalsIgnoreCase(error.getCodeName()))) {
                onConnectFailed();
            } else {
                showErrorDialog(error, R.string.wizard_wifi_reconnect_to_wifi_err_dialog_other);
            }
        }

    }

    private class ConnectSucceededListener extends NetworkCallListener {

        @Override
        protected void onSuccess() {
            onConnectSucceeded();
        }

    }
}
