/*
 * Scans a barcode or QR code and moves the wizard on to the screen that fits what was read. A
 * ScanMode passed in the "launch_mode" extra selects the accepted formats, the strings and the
 * help button. In serial mode a non-QR result is decoded locally into a serial number; every other
 * result is sent to the device-model recognition API, and onDeviceRecognized handles the answer. A
 * success stores the code, camera or attachment methods in the wizard data and opens the next
 * screen. A failure shows an error for 1.5 s on a Handler timer, and then scanning resumes.
 */
package com.zentarix.client.ui.wizard.barcode.scanbarcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.getoco.cloudclient.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zentarix.client.api.ApiHolder;
import com.zentarix.client.databinding.ScanBarcodeBinding;
import com.zentarix.client.ui.CameraModelMapper;
import com.zentarix.client.ui.wizard.WizardActivity;
import com.zentarix.client.ui.wizard.barcode.BarcodeFormatProvider;
import com.zentarix.client.ui.wizard.barcode.ScannedBarcodePreview;
import com.zentarix.client.ui.wizard.barcode.WhereIsBarcode;
import com.zentarix.client.ui.wizard.barcode.scanbarcode.recognition.BarcodeRecognizer;
import com.zentarix.client.ui.wizard.camerachoose.CameraVendorsController;
import com.zentarix.client.ui.wizard.flow.WizardNavigator;
import com.zentarix.client.ui.wizard.methods.WizardInfoScanned;
import com.zentarix.client.ui.wizard.methods.qr.Step0CheckWifi;
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput;
import com.zentarix.client.utility.MessageCatalog;
import com.zentarix.client.utility.ui.KeyboardUtils;
import com.zentarix.sdk.network.data.error.DeviceModelsError;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.AttachmentMethod;
import com.zentarix.sdk.network.data.v4.AttachmentMethodType;
import com.zentarix.sdk.network.data.v4.CameraModel;
import com.zentarix.sdk.network.data.v4.CameraVendor;
import com.zentarix.sdk.network.data.v5.DeviceInfo;
import com.zentarix.sdk.network.data.v5.DeviceModel;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.utils.AttachmentMethodsObjectedArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class ScanBarcode extends WizardActivity implements ZXingScannerView.ResultHandler {
    public static Intent createSerialInfoIntent(final Context context) {
        final Intent intent = new Intent(context, ScanBarcode.class);
        intent.putExtra("launch_mode", ScanMode.SCAN_SERIAL);
        return intent;
    }

    public static Intent createFullInfoIntent(final Context context) {
        final Intent intent = new Intent(context, ScanBarcode.class);
        intent.putExtra("launch_mode", ScanMode.SCAN_FULL_INFO);
        return intent;
    }

    /**
     * Runs the delayed hideError call. onDestroy and each new showError clear its pending
     * callbacks.
     */
    private final Handler handler = new Handler();
    private final BarcodeRecognizer recognizer = i.a.f.a.a(BarcodeRecognizer.class);
    private BarcodeStrings barcodeStrings;
    private ScanMode mode;
    private BarcodeScannerView scannerView;
    private ScanBarcodeBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        binding = ScanBarcodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final Intent intent = getIntent();
        mode = (ScanMode)intent.getSerializableExtra("launch_mode");

        if (mode == ScanMode.SCAN_SERIAL) {
            barcodeStrings = i.a.f.a.a(BarcodeStrings.class);
        } else {
            barcodeStrings = i.a.f.a.b(BarcodeStrings.class, new i.a.c.j.c_2("QrCodeFormatDisplaying"));
        }

        initToolbar(barcodeStrings.getText(this, R.string.wizard_sn_method_scan_barcode_title), mode == ScanMode.SCAN_FULL_INFO);
    }

    @Override
    protected void bindViews() {
        binding.settingsButton.setOnClickListener(this::onSettingsClicked);

        final BarcodeFormatProvider formatProvider = i.a.f.a.a(BarcodeFormatProvider.class);
        // Full-info mode accepts the full-info format list; every other mode, including a null
        // mode, gets the serial formats.
        final List<BarcodeFormat> formats = mode == ScanMode.SCAN_FULL_INFO ? formatProvider.getFullInfoFormats() : formatProvider.getSerialFormats();

        scannerView = new BarcodeScannerView(this, formats);
        log.debug("QR_HUNT formats: " + formats);
        binding.scannerContainer.addView(scannerView);

        binding.fullInfoHelpButton.setVisibility(mode == ScanMode.SCAN_FULL_INFO ? View.VISIBLE : View.GONE);
        binding.fullInfoHelpButton.setOnClickListener(this::onFullInfoHelpClicked);
        binding.fullInfoLabel.setVisibility(mode == ScanMode.SCAN_FULL_INFO ? View.VISIBLE : View.GONE);
        binding.cancelButton.setOnClickListener(this::onCancelClicked);

        binding.serialHelpButton.setVisibility(mode == ScanMode.SCAN_SERIAL ? View.VISIBLE : View.GONE);
        binding.serialHelpButton.setOnClickListener(this::onSerialHelpClicked);
        binding.serialHelpButton.setText(barcodeStrings.getText(this, R.string.wizard_sn_method_scan_barcode_where_to_find));

        binding.errorText.setVisibility(View.GONE);

        showScanHint();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Removes a pending hideError so it cannot touch views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (isReady) {
            // The camera is stopped and the result handler detached, so no decode result arrives
            // while the screen is paused.
            scannerView.stopCamera();
            scannerView.setResultHandler(null);
            log.debug("QR_HUNT deinit - ok");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (isReady) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
            log.debug("QR_HUNT init - ok");
            // Puts the finder back in the inactive state and calls resumeScanning. Permission
            // views are updated after this, so the permission state, not this call, decides
            // whether a help button shows.
            setScanningActive(false);
            updateCameraPermissionViews();
            requestCameraPermission();
        }
    }

    @Override
    public void handleResult(final Result rawResult)
    {
        log.debug(String.format("QR_HUNT [%s] %s", rawResult.getBarcodeFormat().toString(), rawResult.getText()));

        // In SCAN_SERIAL a CODE_128 result, for example, is decoded locally, while a QR_CODE
        // result goes to the API. In SCAN_FULL_INFO every format goes to the API.
        if (mode == ScanMode.SCAN_SERIAL && rawResult.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
            // direct serial recognition, without API call
            handleDecodedBarcode(rawResult);
        } else {
            ApiHolder.get(this).getApi5Service().recognizeDeviceModel(rawResult.getText())
                    .enqueue(this::onDeviceRecognized);
        }
    }

    private void requestCameraPermission() {
        final int cameraGranted = androidx.core.content.c_2.b(this, Manifest.permission.CAMERA);
        // A message and the permission request appear only when the result differs from
        // PERMISSION_GRANTED. The views are refreshed through the callback after the request.
        if (cameraGranted != PackageManager.PERMISSION_GRANTED) {
            showMessage(MessageCatalog.getMessage(119));
            getPermissionManager().requestCameraPermission(this, this::updateCameraPermissionViews);
        }
    }

    private void showScanHint() {
        binding.hintText.setText(barcodeStrings.getText(this, R.string.wizard_sn_method_scan_barcode_hint));
    }

    private void onDeviceRecognized(NetworkCall call, CallStatusListener.CallStatus status, DeviceModel deviceModel, NetworkError networkError) {
        // Statuses other than PREPARED, SUCCEEDED and FAILED are ignored.
        switch (status) {
            case PREPARED:
                binding.progressView.setVisibility(View.VISIBLE);
                binding.hintText.setText(R.string.wizard_sn_method_scan_barcode_scanned);
                break;
            case SUCCEEDED:
                log.debug("QR_HUNT device recognition success: " + Objects.requireNonNull(deviceModel));
                binding.progressView.setVisibility(View.GONE);
                showScanHint();
                // In serial mode the recognized model must carry a serial number; without one the
                // scan counts as an invalid format.
                if (mode == ScanMode.SCAN_SERIAL) {
                    final String serialNumber = deviceModel.getDeviceInfo().getSerialNumber();
                    if (serialNumber != null) {
                        proceedWithSerial(serialNumber);
                    } else {
                        showInvalidFormatError();
                    }
                } else if (mode == ScanMode.SCAN_FULL_INFO) {
                    proceedWithDevice(deviceModel);
                }
                break;
            case FAILED:
                log.debug("QR_HUNT device recognition failure: " + networkError);
                binding.progressView.setVisibility(View.GONE);
                showScanHint();
                String message;
                // Two recognition error types get their own messages; any other error, including a
                // null one, is shown as the network being unavailable.
                if (networkError instanceof DeviceModelsError.UnrecognizedFormat) {
                    message = getString(R.string.scan_to_add_unrecognized_format);
                } else if (networkError instanceof DeviceModelsError.UnsupportedDevice) {
                    message = getString(R.string.scan_to_add_unsupported_model);
                } else {
                    message = getString(R.string.errNetwUnavailable);
                }
                showError(message);
                break;
            default:
        }
    }

    private void onSettingsClicked(View view) {
        MessageCatalog.Companion.showSettingsDialog(this);
    }

    private void setScanningActive(boolean isActive) {
        setScannerState(isActive, null);
    }

    /**
     * When isActive is true the finder shows the active state, tinted with errorColor if one is
     * given, and the mode's help button is hidden. When it is false the help button shows again
     * and resumeScanning is called, so the next code can be read.
     */
    private void setScannerState(boolean isActive, Integer errorColor) {
        scannerView.getCustomFinderView().setScanState(isActive, errorColor);
        if (mode == ScanMode.SCAN_FULL_INFO) {
            binding.fullInfoHelpButton.setVisibility(isActive ? View.GONE : View.VISIBLE);
        } else if (mode == ScanMode.SCAN_SERIAL) {
            binding.serialHelpButton.setVisibility(isActive ? View.GONE : View.VISIBLE);
        }
        if (!isActive) {
            scannerView.resumeScanning();
        }
    }

    private void updateCameraPermissionViews() {
        final int cameraGranted = androidx.core.content.c_2.b(this, Manifest.permission.CAMERA);
        boolean isGranted = cameraGranted == PackageManager.PERMISSION_GRANTED;
        binding.permissionText.setVisibility(isGranted ? View.GONE : View.VISIBLE);
        binding.permissionImage.setVisibility(isGranted ? View.GONE : View.VISIBLE);
        binding.fullInfoHelpButton.setVisibility(isGranted && mode == ScanMode.SCAN_FULL_INFO ? View.VISIBLE : View.GONE);
        binding.serialHelpButton.setVisibility(isGranted && mode == ScanMode.SCAN_SERIAL ? View.VISIBLE : View.GONE);
        // A color of 0 is fully transparent, so the camera preview shows through once permission
        // is granted; without permission the container is black.
        binding.scannerContainer.setBackgroundColor(isGranted ? 0 : ContextCompat.getColor(this, android.R.color.black));
    }

    private void onCancelClicked(final View _unused) {
        openCameraVendors();
        finish();
    }

    private void onFullInfoHelpClicked(final View _unused) {
        startActivity(WhereIsBarcode.createFullInfoIntent(this));
    }

    private void onSerialHelpClicked(final View _unused) {
        startActivity(WhereIsBarcode.createSerialInfoIntent(this));
    }

    private void proceedWithSerial(final String serialNumber) {
        // just pass the serial number to some next screen
        getWizardData().setScannedCode(serialNumber, scannerView.getBarcodePreview());
        // The code and the preview bitmap are stored before the screen opens, because
        // ScannedBarcodePreview reads them from the wizard data.
        WizardNavigator.openScreen(this, ScannedBarcodePreview.class);

        KeyboardUtils.hideKeyboard(this);

        // Only the active state is set; resumeScanning is not called, so scanning stays paused
        // until onResume resets the state to inactive.
        setScanningActive(true);
    }

    /**
     * Routes a recognized device by the attachment methods its model supports. With QR plus serial
     * or MAC it goes to WizardInfoScanned, with QR only to Step0CheckWifi, and with serial or MAC
     * only to manual input plus the preview. The serial number is preferred over the MAC. Example:
     * a model with QR and MAC methods and a device with a null serial and a MAC gives the list
     * [qr, mac], with the MAC as the device code.
     */
    private void proceedWithDevice(final DeviceModel deviceModel) {
        Pair<CameraVendor, CameraModel> vendorAndModel = CameraModelMapper.toVendorAndModel(deviceModel);

        CameraVendor vendor = vendorAndModel.getFirst();
        CameraModel model = vendorAndModel.getSecond();
        getWizardData().setCamera(vendor, model);

        DeviceInfo deviceInfo = deviceModel.getDeviceInfo();

        String serialNumber = deviceInfo.getSerialNumber();
        String macAddress = deviceInfo.getMacAddress();
        AttachmentMethodsObjectedArray methods = model.getAttachmentMethods();

        AttachmentMethod qrMethod = findMethodOfType(methods, AttachmentMethodType.QR_CODE);
        AttachmentMethod serialMethod = findMethodOfType(methods, AttachmentMethodType.SERIAL_NUMBER);
        AttachmentMethod macMethod = findMethodOfType(methods, AttachmentMethodType.MAC_ADDRESS);

        // Each branch that cannot find a value returns early, so this screen stays open and the
        // error is shown over the scanner.
        if (qrMethod != null && (serialMethod != null || macMethod != null)) {
            // Go to info entered
            List<AttachmentMethod> infoMethods = new ArrayList<>();
            infoMethods.add(qrMethod);
            if (serialNumber != null && serialMethod != null) {
                infoMethods.add(serialMethod);
            } else if (macAddress != null && macMethod != null) {
                // The MAC is reused in serialNumber, so the single setDeviceCode call below stores
                // whichever value was picked.
                serialNumber = macAddress;
                infoMethods.add(macMethod);
            } else {
                showInvalidFormatError();
                return;
            }
            getWizardData().setDeviceCode(serialNumber);
            getWizardData().setAttachmentMethods(infoMethods);
            WizardNavigator.openScreen(this, WizardInfoScanned.class);
        } else if (qrMethod != null) {
            // Go to qr instructions
            getWizardData().setAttachmentMethod(qrMethod);
            getWizardData().setMethodScreen(Step0CheckWifi.class);
            WizardNavigator.openScreen(this, Step0CheckWifi.class);
        } else if (serialMethod != null || macMethod != null) {
            // Go to serial number / mac address input with prefilled value
            if (serialNumber != null && serialMethod != null) {
                getWizardData().setAttachmentMethod(serialMethod);
            } else if (macAddress != null && macMethod != null) {
                serialNumber = macAddress;
                getWizardData().setAttachmentMethod(macMethod);
            } else {
                showInvalidFormatError();
                return;
            }
            getWizardData().setMethodScreen(AttachmentCodeManualInput.class);
            getWizardData().setScannedCode(serialNumber, scannerView.getBarcodePreview());

            // Manual input is started before the preview.
            WizardNavigator.openScreen(this, AttachmentCodeManualInput.class);
            WizardNavigator.openScreen(this, ScannedBarcodePreview.class);
        } else {
            log.warn("QR_HUNT device does not provide method types supported by app, this should not happen");
            showError(getString(R.string.scan_to_add_unsupported_model));
            return;
        }

        // Only the three routing branches reach this point.
        finish();
        setScanningActive(true);
    }

    private void handleDecodedBarcode(Result result) {
        final String serialNumber = recognizer.extractSerialNumber(result);
        if (serialNumber != null) {
            // direct serial recognition, without API call
            log.debug("QR_HUNT got s/n");
            proceedWithSerial(serialNumber);
        } else {
            log.debug("QR_HUNT got barcode, but not s/n");
            showInvalidFormatError();
        }
    }

    /**
     * Linear scan returning the first method whose id matches, or null if none matches or the list
     * is empty.
     */
    private AttachmentMethod findMethodOfType(List<AttachmentMethod> methods, AttachmentMethodType methodType) {
        for (AttachmentMethod method : methods) {
            if (method.getId() == methodType) {
                return method;
            }
        }
        return null;
    }

    private void openCameraVendors()
    {
        final Intent intent = new Intent(this, CameraVendorsController.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("qr_button_state", false);

        startActivity(intent);
    }

    private void showInvalidFormatError() {
        showError(getString(R.string.scan_to_add_invalid_data_format));
    }

    private void showError(String text) {
        // Uses the error-tinted active state, which hides the help button and leaves scanning
        // paused while the message is shown.
        setScannerState(true, ContextCompat.getColor(this, R.color.error_text_color));
        // Cancels an earlier pending hide, so a new error restarts the full 1.5 s timer instead of
        // being cut short.
        handler.removeCallbacksAndMessages(null);
        binding.errorText.setText(text);
        binding.errorText.setVisibility(View.VISIBLE);
        handler.postDelayed(this::hideError, 1500L);
    }

    private void hideError() {
        // Ends the error display by returning to the inactive state, which resumes scanning and
        // shows the help button again.
        setScanningActive(false);
        binding.errorText.setVisibility(View.GONE);
    }

    /**
     * The enum is stored in the Intent as a Serializable and read back with a cast in onCreate.
     */
    enum ScanMode {
        SCAN_SERIAL,
        SCAN_FULL_INFO
    }
}
