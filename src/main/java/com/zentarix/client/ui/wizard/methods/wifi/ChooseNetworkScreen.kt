/*
 * Draws the Wi-Fi network picker from a ChooseNetworkUiState that the caller owns, and sends every
 * tap back through the callbacks it is given. The top bar holds add-network and refresh buttons,
 * and both are disabled while the state is loading. The body crossfades between a loading
 * indicator, an error view with a refresh button, and the list of access points.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.ui.states.LoadingStateBody
import com.zentarix.client.ui.wizard.methods.wireless.ChooseNetworkBody
import com.zentarix.client.ui.wizard.methods.wireless.ChooseNetworkErrorBody

@Composable
fun ChooseNetworkScreen(
	uiState: ChooseNetworkUiState,
	onRefreshClick: () -> Unit,
	onAccessPointClick: (wifiGenericId: String, wifiSecured: Boolean) -> Unit,
	onAddNetworkClick: () -> Unit,
) {
	// Both top-bar buttons read uiState directly, so they turn back on as soon as the caller
	// leaves LoadingState.
	Scaffold(
		topBar = {
			ZentarixTopAppBar(
				title = ChooseNetworkScreenComposables.title,
				navigationIcon = ChooseNetworkScreenComposables.backButton,
				actions = {
					IconButton(
						onClick = onAddNetworkClick,
						enabled = uiState !is ChooseNetworkUiState.LoadingState,
						content = ChooseNetworkScreenComposables.addIcon
					)
					IconButton(
						onClick = onRefreshClick,
						enabled = uiState !is ChooseNetworkUiState.LoadingState,
						content = ChooseNetworkScreenComposables.refreshIcon
					)
				}
			)
		},
		content = { contentPadding ->
			Crossfade(
				targetState = uiState,
				modifier = Modifier.padding(contentPadding),
				contentKey = { it.javaClass }
			) { state ->
				when (state) {
					// LoadingState and NoAccessPointsState are objects, so these branches match by
					// equality, and Success is matched by type so its list can be read.
					ChooseNetworkUiState.LoadingState -> {
						LoadingStateBody()
					}
					ChooseNetworkUiState.UnavailableState.NoAccessPointsState -> {
						// The error button calls the same onRefreshClick as the top-bar refresh
						// button, so both ways of retrying behave the same.
						ChooseNetworkErrorBody(
							title = stringResource(ResourceIds.wizard_wifi_unable_to_find_network),
							description = stringResource(ResourceIds.wizard_wifi_try_again),
							buttonText = stringResource(ResourceIds.refresh_list_btn),
							onButtonClick = onRefreshClick,
						)
					}
					is ChooseNetworkUiState.Success -> {
						// The list gets onAccessPointClick and onAddNetworkClick unchanged, so
						// taps inside the list reach the caller exactly as top-bar taps do.
						ChooseNetworkBody(
							accessPoints = state.accessPoints,
							false,
							onAccessPointClick = onAccessPointClick,
							onAddNetworkClick = onAddNetworkClick,
						)
					}
				}
			}
		}
	)
}
