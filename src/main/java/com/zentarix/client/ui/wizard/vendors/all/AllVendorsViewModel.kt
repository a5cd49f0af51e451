/*
 * Loads every vendor when the view model is created and exposes the result as a StateFlow of
 * loading, error or success. loadVendors fetches both repository sources through getAllVendors,
 * removes duplicate ids, sorts by name and publishes the list. Calling it again retries.
 */
package com.zentarix.client.ui.wizard.vendors.all

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import vendors.VendorRepository
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Vendor
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AllVendorsViewModel : ViewModel(), KoinComponent {

    private val vendorRepository by inject<VendorRepository>()
    private val mutableState = MutableStateFlow<VendorsUiState>(VendorsUiState.LoadingState)
    val uiState = mutableState.asStateFlow()

    init {
        loadVendors()
    }

    // Loads embedded and generic vendors in parallel and merges them into one sequence.
    private suspend fun getAllVendors(): Sequence<Vendor> =
        coroutineScope {
            val embeddedVendorsDeferred = async { vendorRepository.getEmbeddedVendors() }
            val genericVendorsDeferred = async { vendorRepository.getGenericVendors() }
            awaitAll(embeddedVendorsDeferred, genericVendorsDeferred).flatten().asSequence()
        }

    fun loadVendors() {
        viewModelScope.launch {
            // Only an error state is reset to loading, so during a reload after Success the
            // current list stays on screen.
            if (mutableState.value is VendorsUiState.ErrorState) {
                mutableState.value = VendorsUiState.LoadingState
            }
            val vendors = try {
                getAllVendors()
            } catch (e: NetworkError) {
                // A failed fetch shows an error only while loading, so an earlier Success list
                // survives a failed reload.
                if (mutableState.value is VendorsUiState.LoadingState) {
                    mutableState.value = VendorsUiState.ErrorState
                }
                return@launch
            }
            // awaitAll keeps argument order and distinctBy keeps the first entry, so an embedded
            // vendor wins over a generic one with the same id.
            val vendorUiStates = vendors.map { vendor ->
                VendorUiState(
                    id = vendor.id,
                    name = vendor.name,
                )
            }.distinctBy { it.id }
                .toList()
                .sortedWith(NAME_COMPARATOR)
            mutableState.value = VendorsUiState.Success(vendorUiStates)
        }
    }

    companion object {
        /**
         * Ignores case, so "apple" sorts before "Banana".
         */
        private val NAME_COMPARATOR = Comparator<VendorUiState> { o1, o2 ->
            String.CASE_INSENSITIVE_ORDER.compare(o1.name, o2.name)
        }
    }
}
