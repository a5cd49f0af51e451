/*
 * Two-valued state for an initial load: loading, or failed.
 */
package com.zentarix.client.ui.wizard.vendors.loading

sealed interface UiState {

    object Loading : UiState

    object Error : UiState
}
