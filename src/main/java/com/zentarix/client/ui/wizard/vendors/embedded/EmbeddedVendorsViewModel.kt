/*
 * Fetches embedded vendors from the repository in the view model's coroutine scope, sorts them and
 * turns each into an EmbeddedVendorItem, then publishes the outcome through a read-only ViewState
 * flow. A load starts when the view model is built, and calling loadVendors again acts as a retry.
 * Only NetworkError is caught.
 */
package com.zentarix.client.ui.wizard.vendors.embedded

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.EmbeddedVendor

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import vendors.VendorRepository

class EmbeddedVendorsViewModel : ViewModel(), KoinComponent {

    private val repository: VendorRepository by inject()

    /**
     * Starts as LoadingState, so observers see loading before the first result arrives.
     */
    private val mutableState = MutableStateFlow<ViewState>(ViewState.LoadingState)
    val state: StateFlow<ViewState> = mutableState.asStateFlow()

    init {
        loadVendors()
    }

    /**
     * Each call launches its own coroutine and does not cancel earlier ones.
     */
    fun loadVendors() {
        viewModelScope.launch {
            // A retry after a failure shows the loading state again
            if (mutableState.value is ViewState.ErrorState) {
                mutableState.value = ViewState.LoadingState
            }

            try {
                mutableState.value = ViewState.Success(
                    repository.getEmbeddedVendors()
                        .sortedWith(vendorComparator)
                        .map { vendor ->
                            EmbeddedVendorItem(
                                vendor.id,
                                vendor.name,
                                vendor.logoUrl,
                            )
                        },
                )
            } catch (e: NetworkError) {
                // The error state only replaces a pending load
                if (mutableState.value is ViewState.LoadingState) {
                    mutableState.value = ViewState.ErrorState
                }
            }
        }
    }

    companion object {
        /**
         * Sorts by displayOrder ascending, then by name ignoring case: vendors with order 1 beta,
         * 0 zeta and 1 Alpha come out as zeta, Alpha, beta.
         */
        private val vendorComparator = compareBy<EmbeddedVendor> { it.displayOrder }
            .thenBy(String.CASE_INSENSITIVE_ORDER) { it.name }
    }
}
