/*
 * Holds the states the network picker can be in: loading, no access points found, or a list of
 * access points.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import com.zentarix.client.ui.wizard.methods.wireless.AccessPointUiState

sealed class ChooseNetworkUiState {
	object LoadingState : ChooseNetworkUiState()
	sealed class UnavailableState : ChooseNetworkUiState() {
		object NoAccessPointsState : UnavailableState()
	}

	data class Success(val accessPoints: List<AccessPointUiState>) : ChooseNetworkUiState()
}
