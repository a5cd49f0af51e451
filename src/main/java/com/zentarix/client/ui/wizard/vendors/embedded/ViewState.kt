/*
 * Models the three states of the embedded vendor screen: loading, a failed load, or the loaded
 * items.
 */
package com.zentarix.client.ui.wizard.vendors.embedded

sealed class ViewState {

    object LoadingState : ViewState()

    object ErrorState : ViewState()

    data class Success(val embeddedVendors: List<EmbeddedVendorItem>) : ViewState()
}
