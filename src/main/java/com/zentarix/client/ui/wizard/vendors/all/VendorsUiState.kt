/*
 * Screen states: loading, failed, or loaded with the full vendor list.
 */
package com.zentarix.client.ui.wizard.vendors.all

sealed class VendorsUiState {

	object LoadingState : VendorsUiState()

	object ErrorState : VendorsUiState()

	data class Success(val allVendors: List<VendorUiState>) : VendorsUiState()

}
