/*
 * Picks the Wi-Fi network the camera should join, on top of WifiStepBase. Scanning depends on
 * location: on a device with a GPS chip the GPS provider is checked, and a location settings check
 * may open a system dialog once per intent; once location is usable, the location permission is
 * requested and a Wi-Fi scan starts. Scan results arrive through a receiver registered from
 * onCreate to onDestroy and become the access point list before a refresh. A second receiver,
 * registered in onResume and removed in onPause, refreshes the list whenever location providers
 * change. The chosen network goes to WizardNavigator.submitWifiNetwork with the wizard state.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.getoco.cloudclient.R;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.zentarix.client.ui.AlertDialogs2;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.flow.WizardState;
import com.zentarix.client.ui.wizard.methods.WifiStepBase;
import com.zentarix.client.utility.MessageCatalog;
import com.zentarix.client.utility.DrawableUtils;
import com.zentarix.sdk.network.data.v4.CameraModel;
import com.zentarix.sdk.network.data.v5.WifiAccessPoint;
import com.zentarix.sdk.network.data.v5.WifiProtection;

import java.util.ArrayList;
import java.util.List;

/**
 * Шаг подключения к камере - выбор сети Wi-Fi, к которой должна подключиться камера.
 */
public final class Step2WirelessNetworkChoose extends WifiStepBase {

    /**
     * Код результата проверки настроек определения положения
     */
    private static final int REQUEST_CODE_CHECK_LOCATION_SETTINGS = 477;

    /**
     * Менеджер локации для проверки включения GPS
     */
    private LocationManager locationManager;
    /**
     * Признак того, что устройство имеет аппаратный GPS чип
     */
    private boolean hasGpsFeature;

    /**
     * An inner class so it can call the activity's refreshNetworkList; one instance is kept and
     * registered again on each resume.
     */
    private class ProvidersChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // matches treats the literal as a regular expression; here it accepts the exact
            // providers-changed action and ignores any other.
            if (action != null && action.matches("android.location.PROVIDERS_CHANGED")) {
                // состояние провайдеров геолокации изменилось - обновить список сетей
                refreshNetworkList();
            }
        }
    }

    /**
     * Флаг необходимости проведения проверки на наличие геолокации
     */
    private boolean gpsCheckPending = true;
    /**
     * Сканирование сетей уже запускалось
     */
    private boolean locationRequestSent = false;
    /**
     * Менеджер получения списка доступных сетей
     */
    private WifiManager wifiManager;

    /**
     * Получатель события о готовности данных Wi-Fi
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        // Lets this::refresh be posted from inside the anonymous receiver, where this means the
        // receiver, not the activity.
        private void refresh() {
            refreshNetworkList();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // A null result sets accessPoints to null rather than to an empty list.
                List<ScanResult> results = wifiManager.getScanResults();
                if (results == null) {
                    accessPoints = null;
                } else {
                    // Each broadcast builds a fresh list, so entries never pile up across scans;
                    // one entry is made per ScanResult, repeated SSIDs included.
                    accessPoints = new ArrayList<WifiAccessPoint>();
                    for (ScanResult result : results) {
                        accessPoints.add(toAccessPoint(result));
                    }
                }
                // runOnUiThread runs the refresh at once when already on the UI thread and posts
                // it otherwise.
                runOnUiThread(this::refresh);
            }
        }
    };

    private ProvidersChangedReceiver providersReceiver;

    /**
     * Carries the signal level, the protection parsed from the capabilities string and the SSID;
     * the BSSID of the result is not kept.
     */
    private WifiAccessPoint toAccessPoint(ScanResult wifiResult) {
        WifiProtection protection = parseProtection(wifiResult.capabilities);
        return new WifiAccessPoint(wifiResult.level, protection, wifiResult.SSID);
    }

    /**
     * Запускает обновление списка точек доступа
     */
    private void startWifiScan() {
        // startScan only asks for a scan; the results come back later through scanReceiver, not
        // from this call.
        prepareScan();
        wifiManager.startScan();
    }

    /**
     * Обработчик ошибок при проверке настроек геолокации
     *
     * @param ex Исключение
     */
    private void handleLocationException(final Exception ex) {
        // Only resolvable failures lead to action; any other exception is dropped. The flag is
        // cleared before the dialog opens, so at most one dialog is shown while it is set, and its
        // result returns to onActivityResult under REQUEST_CODE_CHECK_LOCATION_SETTINGS.
        if (ex instanceof ResolvableApiException) {
            // проверка статуса включения геолокации завершилась исключением, это возможно
            // при выключенной геолокации, попробуем открыть окно включения GPS
            try {
                ResolvableApiException resolvable = (ResolvableApiException) ex;
                if (gpsCheckPending) {
                    gpsCheckPending = false;
                    resolvable.startResolutionForResult(Step2WirelessNetworkChoose.this, REQUEST_CODE_CHECK_LOCATION_SETTINGS);
                }
            } catch (IntentSender.SendIntentException ignore) {
                // не удалось открыть диалог проверки включения геолокации
            }
        }
    }

    /**
     * Runs when current settings already satisfy the request; clearing the flag also makes
     * isNextEnabled return false.
     */
    private void onLocationSettingsOk(LocationSettingsResponse locationSettings) {
        // настройки геолокации подходят
        gpsCheckPending = false;
        // перезапустить сканирование доступных сетей
        refreshNetworkList();
    }

    //region Overridden WifiStepBase methods

    @Override
    protected boolean canProceedWithWifi() {
        // Moving on depends only on Wi-Fi being on, not on location.
        return isWifiEnabled();
    }

    @Override
    protected boolean isLocationEnabled() {
        // Without a GPS chip, or without a manager, location counts as enabled, so such devices
        // never get the settings prompt.
        if (hasGpsFeature && (locationManager != null)) {
            // проверить, включена ли геолокация
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return true;
    }

    @Override
    protected void onLocationStateChanged(final boolean locationEnabled) {
        super.onLocationStateChanged(locationEnabled);

        // The decision uses the live provider state, not the passed-in value.
        if (!isLocationEnabled()) {
            // геолокация выключена - запросить её включение
            requestLocationSettings();
        } else {
            hideLocationWarning();
            // сканирование запускается впервые или после повторного включения геолокации
            if (!locationRequestSent || locationEnabled) {
                locationRequestSent = true;
                showProgressMessage(MessageCatalog.getMessage(116));
                // startWifiScan is handed to the permission helper as the callback to run, rather
                // than being called directly.
                getPermissions().requestLocation(Step2WirelessNetworkChoose.this, this::startWifiScan);
            }
        }
    }

    @Override
    protected void requestLocationSettings() {
        // A device without GPS has nothing for the settings client to resolve, so no check and no
        // dialog happen.
        if (!hasGpsFeature) {
            // на устройстве нет GPS чипа
            return;
        }

        // The request only describes what the settings check below must support; no location
        // updates are started from it.
        com.google.android.gms.location.LocationRequest locationRequest = new com.google.android.gms.location.LocationRequest();
        locationRequest.C(10000);
        locationRequest.n(5000);
        locationRequest.N(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        // The check runs asynchronously: failure goes to handleLocationException, which may open
        // the resolution dialog, and success clears the pending flag and refreshes. The failure
        // listener is bound to this activity and is removed when it stops.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnFailureListener(this, this::handleLocationException);
        task.addOnSuccessListener(this::onLocationSettingsOk);
    }

    @Override
    protected void connectToNetwork(final String ssid, final int strength, final String bssid) {
        // The configuration is built by the base from the same three values passed in.
        WifiConfiguration wifiConfig = createWifiConfiguration(ssid, strength, bssid);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only the add result is checked: -1 shows an alert naming the SSID, and any other id
        // submits the network to the wizard.
        int netId = wifiManager.addNetwork(wifiConfig);
        boolean connected = (netId != -1);
        if (connected) {
            // A strength of 0 sends an empty password.
            String password = (strength == 0) ? "" : bssid;
            WizardNavigator.submitWifiNetwork(this, ssid,
                    getSecurityName(strength),
                    password, getWizardState());
        } else {
            AlertDialogs2.showAlert(this, (getString(R.string.error_unable_to_connect_wifi, ssid)), (getString(R.string.errTitleUnknownError)));
        }
    }

    @Override
    protected void openPasswordStep(String wifiName, String wifiData, String wifiNewPassword) {
        // The three values go straight to the wizard together with the current state.
        WizardNavigator.submitWifiNetwork(this, wifiName, wifiData, wifiNewPassword, getWizardState());
    }

    @Override
    protected String getWirelessMessage() {
        // A missing wizard state or camera model falls through to the longer message.
        CameraModel cameraModel = null;
        WizardState wizardState = getWizardState();
        if (wizardState != null) {
            cameraModel = wizardState.getCameraModel();
        }
        // Only models reporting 5 GHz support get the plain text; every other case has the
        // additional sentence appended after a space.
        if (cameraModel != null && cameraModel.is5ghzWifiAvailable()) {
            return getString(R.string.wizard_qr_method_step_2_wireless_select_message);
        }
        return getString(R.string.wizard_qr_method_step_2_wireless_select_message)
                + " " + getString(R.string.wizard_qr_method_step_2_wireless_select_message_additional);
    }

    @Override
    protected boolean isWifiEnabled() {
        // если менеджера нет, считаем Wi-Fi включённым
        boolean isWifiEnabled = false;
        if (wifiManager == null) {
            isWifiEnabled = true;
        } else {
            isWifiEnabled = wifiManager.isWifiEnabled();
        }
        return isWifiEnabled;
    }

    /**
     * True only on a GPS device while the one-time check is still pending; after
     * onLocationSettingsOk, after a resolution dialog is launched, or on a device without GPS it
     * returns false.
     */
    @Override
    protected boolean isNextEnabled() {
        // на устройстве с GPS проверка геолокации ещё не выполнялась
        return hasGpsFeature && gpsCheckPending;
    }

    @Override
    protected final void addPaginator(ViewGroup rootViewGroup) {
        getLayoutInflater().inflate(R.layout.wizard2_paginator, rootViewGroup);
        // The step marker is set on the root group the paginator was inflated into, as step 3 of
        // 6.
        DrawableUtils.setPaginatorStep(rootViewGroup, 3, 6);
    }

    //endregion

    //region Overridden Activity methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the location dialog's request code is handled here; every other result goes to the
        // base class.
        if (requestCode == REQUEST_CODE_CHECK_LOCATION_SETTINGS) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // результат окна включения GPS из сервиса местоположения
                hideLocationWarning();
            } else {
                // геолокация включена - обновить список доступных сетей
                refreshNetworkList();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        log.debug(null);

        // All fields are set before super.onCreate, so they are in place for any overridden method
        // the base calls while it is created.
        hasGpsFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        if (hasGpsFeature) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The first creation with this intent writes the GPS_CHECKED extra and keeps the check
            // pending; a creation that already finds the extra starts with nothing pending.
            if (getIntent().getBooleanExtra("GPS_CHECKED", false)) {
                // проверка на включение GPS уже проводилась
                gpsCheckPending = false;
            } else {
                getIntent().putExtra("GPS_CHECKED", true);
                gpsCheckPending = true;
            }
        } else {
            // GPS нет - проверять нечего
            gpsCheckPending = false;
        }

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Registered here and removed in onDestroy, so scan results are also received while the
        // activity is paused.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        // The null check covers a pause that comes before any resume has created the receiver.
        if (providersReceiver != null) {
            unregisterReceiver(providersReceiver);
        }
        super.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The same instance is reused and registered on every resume, pairing each registration
        // with the removal in onPause.
        if (providersReceiver == null) {
            providersReceiver = new ProvidersChangedReceiver();
        }
        registerReceiver(providersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    //endregion
}
