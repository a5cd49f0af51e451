/*
 * Shows a network-choice screen driven by QrMethodState: a scaffold whose top bar has add-network
 * and refresh actions and whose body crossfades to a different body for each state subtype. All
 * user actions go up through the callbacks. The only state kept here is the permission state
 * remembered in the permission-failure branch. That branch asks for the missing permissions and
 * reports back only the ones the user granted.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.ui.states.LoadingStateBody
import com.zentarix.client.ui.wizard.methods.wireless.ChooseNetworkBody
import com.zentarix.client.ui.wizard.methods.wireless.ChooseNetworkErrorBody
import com.zentarix.client.utility.trimString

/**
 * The opt-in is required because rememberMultiplePermissionsState is an experimental Accompanist
 * permissions API.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ChooseNetworkScreen(
    uiState: QrMethodState,
    onRefreshClick: () -> Unit,
    onAccessPointClick: (String, Boolean) -> Unit,
    onAddNetworkClick: () -> Unit,
    onPermissionsGranted: (List<String>) -> Unit,
    onGoToSettingsClick: (QrMethodState.Failure) -> Unit
) {
    // Both top-bar actions are disabled while the state is Idle, so add and refresh cannot fire
    // during the initial load.
    Scaffold(
        topBar = {
            ZentarixTopAppBar(
                navigationIcon = ChooseNetworkScreenSlots.backButtonSlot,
                title = ChooseNetworkScreenSlots.titleSlot,
                actions = {
                    IconButton(
                        onClick = onAddNetworkClick,
                        enabled = uiState !is QrMethodState.Idle
                    ) {
                        ChooseNetworkScreenSlots.addIconSlot()
                    }
                    IconButton(
                        onClick = onRefreshClick,
                        enabled = uiState !is QrMethodState.Idle
                    ) {
                        ChooseNetworkScreenSlots.refreshIconSlot()
                    }
                }
            )
        }
    ) { innerPadding ->
        Crossfade(
            targetState = uiState,
            modifier = Modifier.padding(innerPadding),
            // Animate only when the kind of state changes
            contentKey = { it.javaClass }
        ) { state ->
            when (state) {
                // Idle is the one state where the top-bar buttons are disabled, and it shows only
                // a loading body.
                QrMethodState.Idle -> {
                    LoadingStateBody()
                }

                is QrMethodState.Failure.PermissionsNotGranted -> {
                    // The permission state is remembered inside this branch, so it exists only
                    // while this failure is shown. The result callback keeps the permissions
                    // mapped to true. For example, {A=true, B=false} yields [A]. If every
                    // permission is denied, no callback fires and the screen stays in this state.
                    val permissionState = rememberMultiplePermissionsState(
                        state.permissions,
                        onPermissionsResult = { permissionsResult ->
                            val grantedPermissions = permissionsResult
                                .filterValues { value -> value }
                                .keys
                                .toList()
                            if (grantedPermissions.isNotEmpty()) {
                                onPermissionsGranted(grantedPermissions)
                            }
                        }
                    )
                    // When a rationale should be shown, the button simply relaunches the system
                    // permission request rather than leading to settings.
                    if (permissionState.shouldShowRationale) {
                        ChooseNetworkErrorBody(
                            title = stringResource(ResourceIds.network_wifi_permission_required_title),
                            description = stringResource(ResourceIds.network_wifi_permission_required_description).trimString(),
                            buttonText = stringResource(ResourceIds.network_wizard_failure_retry_button),
                            onButtonClick = {
                                permissionState.launchMultiplePermissionRequest()
                            }
                        )
                    } else {
                        // Request right away; the button leads to the system settings
                        LaunchedEffect(Unit) { permissionState.launchMultiplePermissionRequest() }
                        // In this branch the request is also launched once on entry. The button
                        // reuses the enable-GPS settings label and passes the failure state, so
                        // the caller can decide where to send the user.
                        ChooseNetworkErrorBody(
                            title = stringResource(ResourceIds.network_wifi_permission_required_title),
                            description = stringResource(ResourceIds.network_wifi_permission_required_description).trimString(),
                            buttonText = stringResource(ResourceIds.network_wifi_failure_settings_enable_gps_button),
                            onButtonClick = {
                                onGoToSettingsClick(state)
                            }
                        )
                    }
                }

                is QrMethodState.Failure.SettingsNotEnabled -> {
                    // No permission request is made here; the only way forward is the settings
                    // callback with this failure state.
                    ChooseNetworkErrorBody(
                        title = stringResource(ResourceIds.network_wifi_failure_enable_gps_title),
                        description = stringResource(ResourceIds.network_wifi_failure_enable_gps_description),
                        buttonText = stringResource(ResourceIds.network_wifi_failure_settings_enable_gps_button),
                        onButtonClick = {
                            onGoToSettingsClick(state)
                        }
                    )
                }

                // Cancelled is matched by equality rather than by type. Its retry button reuses
                // onRefreshClick, the same action as the top-bar refresh.
                QrMethodState.Failure.Cancelled -> {
                    ChooseNetworkErrorBody(
                        title = stringResource(ResourceIds.network_qr_failure_cancelled_title),
                        description = stringResource(ResourceIds.network_qr_failure_cancelled_description),
                        buttonText = stringResource(ResourceIds.network_wizard_failure_retry_button),
                        onButtonClick = onRefreshClick
                    )
                }

                is QrMethodState.Success -> {
                    // The security label is shown only when 5 GHz Wi-Fi is not supported:
                    // is5ghzWifiSupported=false gives showSecurityLabel=true. Any state not
                    // matched above falls to the empty else branch and leaves the body blank.
                    ChooseNetworkBody(
                        accessPoints = state.accessPoints,
                        showSecurityLabel = !state.is5ghzWifiSupported,
                        onAccessPointClick = onAccessPointClick,
                        onAddNetworkClick = onAddNetworkClick
                    )
                }

                else -> {}
            }
        }
    }
}
