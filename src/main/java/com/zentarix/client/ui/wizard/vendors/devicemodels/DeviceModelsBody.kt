/*
 * Shows a screen that chooses a device model, driven by two observable states from the view model.
 * The vendor name is pushed into the shared toolbar title. The device-model state picks one of
 * three bodies: a loading indicator, an error view whose retry asks the view model to reload, or
 * the model list. The list holds a fixed header, one clickable row per model and a trailing "not
 * found" button, with an optional QR-scan button floating over it. Click callbacks pass from the
 * caller straight to these rows and buttons.
 */
package com.zentarix.client.ui.wizard.vendors.devicemodels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExtendedFloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zentarix.client.R
import com.zentarix.client.R.string as strings
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.ui.components.ToolbarState
import com.zentarix.client.ui.states.ErrorStateBody
import com.zentarix.client.ui.states.LoadingStateBody
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.wizard.vendors.devicemodels.DeviceModelsState.ErrorState
import com.zentarix.client.ui.wizard.vendors.devicemodels.DeviceModelsState.LoadingState
import com.zentarix.client.ui.wizard.vendors.devicemodels.DeviceModelsState.Success
import ui.wizard.components.WizardListItem

@Composable
internal fun DeviceModelsBody(
    viewModel: DeviceModelsViewModel,
    toolbarState: ToolbarState,
    onDeviceModelClick: (vendorId: String, deviceModelId: String) -> Unit,
    onDeviceModelNotFoundClick: () -> Unit,
    onScanQrClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null vendor name falls back to an empty string, so the toolbar always receives a non-null
    // title.
    val title = viewModel.vendorName.collectAsState().unwrapState() ?: ""

    // Keep the toolbar title in sync with the view model
    LaunchedEffect(toolbarState, title) {
        toolbarState.title = title
    }

    // Collected as State so every new emission recomposes the Crossfade below.
    val uiState = viewModel.deviceModels.collectAsState()

    // The content key is the state's class, so the fade plays only when the kind of state changes.
    // Going from Loading to Success fades, but one Success replacing another with a new list swaps
    // in place.
    Crossfade(
        targetState = uiState.value,
        modifier = modifier,
        contentKey = { it.javaClass },
    ) { uiStateValue ->
        when (uiStateValue) {
            // LoadingState and ErrorState are objects, so plain equality matches them; the sealed
            // class keeps this when exhaustive without an else branch.
            LoadingState -> LoadingStateBody()
            // Retry only asks for a reload; its outcome reaches this screen only through the
            // deviceModels state collected above.
            ErrorState -> ErrorStateBody(
                onRetryClick = { viewModel.loadDeviceModels() },
            )

            is Success -> DeviceModelsList(uiStateValue.deviceModels, uiStateValue.isQrScanSupported, onDeviceModelClick, onDeviceModelNotFoundClick, onScanQrClick)
        }
    }
}

@Composable
private fun DeviceModelsList(
    deviceModels: List<DeviceModel>,
    isQrScanSupported: Boolean,
    onDeviceModelClick: (vendorId: String, deviceModelId: String) -> Unit,
    onDeviceModelNotFoundClick: () -> Unit,
    onScanQrClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A Box, so the floating button can be aligned over the list instead of taking layout space in
    // it.
    Box(modifier = modifier.stateBody()) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(
                top = 24.dp,
                bottom = 12.dp,
            ),
        ) {
            // The three labels share one lazy item, so they scroll away together with the rows.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(24.dp)) {
                    // label: device type
                    Text(
                        modifier = Modifier
                            .fillMaxWidth(),
                        text = stringResource(strings.device_models_header_device_type),
                        style = MaterialTheme.typography.body2,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // label: brand
                    Text(
                        modifier = Modifier
                            .fillMaxWidth(),
                        text = stringResource(strings.device_models_header_brand),
                        style = MaterialTheme.typography.body2,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // label: model
                    Text(
                        modifier = Modifier
                            .fillMaxWidth(),
                        text = stringResource(strings.device_models_header_model),
                        style = MaterialTheme.typography.body2,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            // No key is given, so rows are identified by position in the list.
            items(
                items = deviceModels,
            ) { deviceModel ->
                val title = deviceModel.name
                // Keyed on the callback and the model, so each row keeps the same lambda across
                // recompositions until either changes, which lets WizardListItem skip needless
                // recomposition.
                val onClick = remember(onDeviceModelClick, deviceModel) {
                    { onDeviceModelClick(deviceModel.modelId, deviceModel.name) }
                }
                WizardListItem(
                    text = title,
                    onClick = onClick,
                    padding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                )
            }
            // Always emitted after the last model, so the button still shows when the list is
            // empty.
            item {
                ZentarixTextButton(
                    onClick = onDeviceModelNotFoundClick,
                    modifier = Modifier
                        .padding(start = 8.dp, top = 24.dp, end = 8.dp),
                ) {
                    Text(text = stringResource(strings.device_models_not_found))
                }
            }
        }
        // Only drawn when the Success state reports QR scanning; otherwise nothing is placed in
        // the Box's bottom-end corner.
        if (isQrScanSupported) {
            ExtendedFloatingActionButton(
                text = { Text(text = stringResource(strings.vendors_scan_qr_code)) },
                onClick = onScanQrClick,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp),
                icon = { Icon(painter = painterResource(R.drawable.ic_qr_code), contentDescription = null) },
            )
        }
    }
}

/**
 * Reads the current value once; callers get null until the vendor name is known.
 */
private fun State<String?>.unwrapState(): String? = value
