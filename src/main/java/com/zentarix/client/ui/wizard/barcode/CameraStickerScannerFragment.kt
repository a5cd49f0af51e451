package com.zentarix.client.ui.wizard.barcode

import wizard.WizardViewModel
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.Composable
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import ui.barcode.getBarcodeString
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.wizard.barcode.CameraStickerScannerViewModel.ScannerEvent
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionViewModel
import com.zentarix.client.ui.wizard.onboarding.OnboardingPager
import com.zentarix.client.utility.AppUtils.ScreenOrientation
import com.zentarix.client.utility.kt.setVisible
import com.zentarix.client.utility.kt.vibrate
import com.zentarix.sdk.network.service.v5.Api5Service
import app.ui.binding.ComposeStateBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * Hosts a barcode scanner view and a Compose onboarding pager inside one view flipper. The view
 * model's UI state decides which page is shown. Scans, clicks and permission callbacks are
 * forwarded to the view model, which answers with one-shot events that onCreate turns into
 * navigation.
 */
class CameraStickerScannerFragment : Fragment(), ZentarixScannerView.ScanListener {

    private var _binding: ComposeStateBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to navigation graphs rather than this fragment, so other screens in the adding-camera
     * and wired flows read the same instances, such as the selected model and deviceId.
     */
    private val wizardViewModel: WizardViewModel by navGraphViewModels(R.id.adding_camera_flow)
    private val wiredViewModel: WiredCameraConnectionViewModel by navGraphViewModels(R.id.wired_camera_flow)
    /**
     * The factory runs lazily on first access and calls requireContext, so the view model must not
     * be touched before the fragment is attached.
     */
    private val scannerViewModel: CameraStickerScannerViewModel by viewModels {
        CameraStickerScannerViewModel.ViewModelFactory(
            this,
            arguments,
            get<UserDataCache>(),
            CameraPermissionChecker(requireContext()),
        )
    }

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured once here and reused by the collector below for every navigation event.
        val navController = findNavController()
        lifecycleScope.launch {
            // Collection follows the fragment lifecycle, not the view lifecycle, so it stops below
            // STARTED and navigation is never attempted while the fragment is in the background.
            scannerViewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when (event) {
                        is ScannerEvent.CameraModelSummary -> {
                            // The model is stored in the shared wizard view model before
                            // navigating, so the summary screen can read it.
                            wizardViewModel.selectModel(event.modelInfo)
                            val action = BarcodeFragmentDirections.actionToCameraModelSummaryScreen(
                                event.wirelessCameraConnectionType,
                                event.wiredCameraConnectionType,
                                event.deviceId
                            )
                            navController.navigate(action)
                        }

                        is ScannerEvent.ScannerHelper -> {
                            val action = BarcodeFragmentDirections.actionToScannerHelperScreen(event.scanFormat)
                            navController.navigate(action)
                        }

                        is ScannerEvent.ManualSerialInput -> {
                            // The serial is optional: when present it is stored on the wired view
                            // model and the phone vibrates as feedback. Navigation to manual input
                            // happens in both cases.
                            event.serial?.let {
                                wiredViewModel.deviceId = it
                                requireContext().vibrate()
                            }
                            val action = BarcodeFragmentDirections.actionToManualSerialInput()
                            navController.navigate(action)
                        }

                        ScannerEvent.GrantCameraAccess -> {
                            // Opens the system details page for this app's own package, where the
                            // user can grant the camera permission by hand.
                            val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            appSettingsIntent.data = Uri.fromParts("package", requireContext().packageName, null)
                            startActivity(appSettingsIntent)
                        }

                        ScannerEvent.SelectManually -> navController.navigate(BarcodeFragmentDirections.actionToSelectManually())
                        ScannerEvent.ScanAgain -> navController.navigate(BarcodeFragmentDirections.actionToScanAgain())
                    }
                }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ComposeStateBinding.inflate(inflater, container, false)
        // Ties disposal of the Compose content to the fragment's view lifecycle, so it is torn
        // down with the view and not when the window detaches.
        binding.onboardingState.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The scanner only runs in scanner state; during onboarding the pager is shown and the
        // camera stays off. onPause mirrors this check.
        if (scannerViewModel.uiStateFlow.value is ScanState.ScannerState) {
            binding.normalState.scannerView.startScanner()
        }
    }

    override fun onPause() {
        super.onPause()
        if (scannerViewModel.uiStateFlow.value is ScanState.ScannerState) {
            binding.normalState.scannerView.stopScanner()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Locks screen orientation while the scanner screen is shown.
        ScreenOrientation.setOrientationLock(requireActivity(), true)
        setupToolbar()
        setupPreview()
        // Collected on the view lifecycle so updateUi never reaches the binding after
        // onDestroyView.
        scannerViewModel.uiStateFlow
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { uiState -> updateUi(uiState) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }
    //endregion

    override fun onScanned(result: ZentarixScannerView.ScanResult) {
        // Raw results go to the view model, which validates them and reacts through state or
        // events.
        scannerViewModel.onDeviceInfoScanned(result)
    }

    override fun getApiService(): Api5Service {
        // Builds a new SDK on every call. requireNotNull throws IllegalStateException if the SDK
        // has no api5Service.
        val sdk = createZentarixNetworkSdk()
        return requireNotNull(sdk.api5Service)
    }

    //region Setup
    private fun setupPreview() = with(binding.normalState) {
        // The same scan format drives the scanner's decoding, the hint text and the toolbar title,
        // so all three stay consistent.
        scannerView.setFormat(scannerViewModel.scanFormat)
        scannerView.setCallback(this@CameraStickerScannerFragment)
        manualHint.text = resources.getBarcodeString(
            R.string.camera_sticker_device_id_error_text,
            scannerViewModel.scanFormat,
        )
        returnToManualButton.setOnClickListener {
            scannerViewModel.selectManuallyClicked()
        }
    }

    private fun setupToolbar() = with(binding.toolbar) {
        title = resources.getBarcodeString(
            R.string.title_activity_barcode_scanner,
            scannerViewModel.scanFormat,
        )
        setNavigationOnClickListener { requireActivity().onBackPressed() }
        setOnMenuItemClickListener {
            // Returns true only for the help item to mark it as handled; any other item is left to
            // default handling.
            if (it.itemId == R.id.action_help) {
                scannerViewModel.helpClicked()
                return@setOnMenuItemClickListener true
            }
            return@setOnMenuItemClickListener false
        }
    }

    @OptIn(ExperimentalPermissionsApi::class, ExperimentalPagerApi::class)
    @Composable
    private fun OnboardingContent(state: ScanState.OnboardingState) {
        ZentarixTheme {
            // The pager reports permission requests, dismissal and the settings shortcut back to
            // the view model, which then emits a new state or a GrantCameraAccess event.
            OnboardingPager(
                state.withStickerLocationPage,
                state.isCameraPermissionRequestedOnce,
                { scannerViewModel.onCameraPermissionRequested() },
                scannerViewModel::onQrOnboardingDismissed,
                scannerViewModel::grantCameraAccessClicked,
            )
        }
    }

    private fun showError(error: ScanMessage) {
        val messageText = when (error) {
            // An Empty message falls back to the generic invalid-format text; a Message shows its
            // own string.
            ScanMessage.Empty -> getString(R.string.device_id_scanner_invalid_format)
            is ScanMessage.Message -> error.value
        }
        Toast.makeText(requireContext(), messageText, Toast.LENGTH_LONG).show()
        // Called after each toast, so the view model can reset the scan state that carried this
        // error.
        scannerViewModel.resetScanState()
    }

    private fun updateUi(state: ScanState) = with(binding) {
        val helpMenuItem = toolbar.menu.findItem(R.id.action_help)
        if (state is ScanState.OnboardingState) {
            // The scanner is only running while its page (child 0) is shown
            if (viewFlipper.displayedChild == 0) {
                normalState.scannerView.stopScanner()
            }
            viewFlipper.displayedChild = 1
            // Content is set again on every onboarding state, so the pager always reflects the
            // latest flags.
            onboardingState.setContent {
                OnboardingContent(state)
            }
            helpMenuItem.isVisible = false
        } else if (state is ScanState.ScannerState) {
            // Starts the camera only when switching from another page. For example, Onboarding
            // shows child 1; the next ScannerState sees 1 != 0 and starts the scanner; a later
            // ScannerState that only sets isRecognitionInProcess sees 0 and merely updates the
            // progress bar.
            if (viewFlipper.displayedChild != 0) {
                normalState.scannerView.startScanner()
            }
            viewFlipper.displayedChild = 0
            // Empty content drops the onboarding composition while the scanner page is visible.
            onboardingState.setContent {}
            helpMenuItem.isVisible = true

            val progressBar = normalState.progressBar
            progressBar.setVisible(state.isRecognitionInProcess)
            state.error?.let { showError(it) }
        }
    }
    //endregion

    companion object
}
