/*
 * Loads the model list for one vendor and publishes it, together with the vendor's display name,
 * as state flows for a screen. The vendor id and the embedded flag come from the saved state.
 * Loading starts in init and runs again on each loadDeviceModels call. Repository data is merged
 * and mapped to unique, sorted models, and a network error becomes an error state.
 */
package com.zentarix.client.ui.wizard.vendors.devicemodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentarix.client.BuildConfig
import com.zentarix.sdk.network.data.error.NetworkError
import app.ext2.getMutableStateFlow
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.zentarix.client.ui.wizard.vendors.VendorInfo
import com.zentarix.client.ui.wizard.vendors.VendorInfoMapper.fromEmbedded
import com.zentarix.client.ui.wizard.vendors.VendorInfoMapper.fromGeneric
import com.zentarix.client.ui.wizard.vendors.VendorInfoMerger.merge
import vendors.VendorRepository

class DeviceModelsViewModel(handle: SavedStateHandle) : ViewModel(), KoinComponent {

  private val repository: VendorRepository by inject()

  /**
   * A missing id throws IllegalArgumentException while the view model is being built.
   */
  val vendorId: String = requireNotNull(handle["vendorId"]) {
    "Missing required vendorId in SavedStateHandle"
  }

  private val embedded: Boolean = handle["embedded"] ?: false

  /**
   * The lambda reads the cached vendor's name, which is null when nothing is cached, and a
   * successful load overwrites it.
   */
  private val vendorNameFlow = handle.getMutableStateFlow(viewModelScope, "vendorName") {
    repository.findCachedVendor(vendorId)?.name
  }
  val vendorName = vendorNameFlow.asStateFlow()

  private val deviceModelsFlow = MutableStateFlow<DeviceModelsState>(DeviceModelsState.LoadingState)
  val deviceModels = deviceModelsFlow.asStateFlow()

  init {
    loadDeviceModels()
  }

  private suspend fun getEmbeddedVendorInfo(): VendorInfo? =
    repository.getEmbeddedVendor(vendorId)?.let { fromEmbedded(it) }

  private suspend fun getGenericVendorInfo(): VendorInfo? =
    repository.getGenericVendorWithModels(vendorId)?.let { fromGeneric(it) }

  // Non-embedded vendors: load embedded and generic info in parallel and merge what is available
  private suspend fun getVendorInfo() = if (embedded) {
    getEmbeddedVendorInfo()
  } else {
    coroutineScope {
      val embeddedVendorInfoDeferred = async { getEmbeddedVendorInfo() }
      val genericVendorInfoDeferred = async { getGenericVendorInfo() }
      // If either call throws, coroutineScope cancels the other call and rethrows, so one network
      // failure fails the whole load.
      val (embeddedVendorInfo, genericVendorInfo) = awaitAll(embeddedVendorInfoDeferred, genericVendorInfoDeferred)
      // Only generic gives generic, both gives the merge, only embedded gives embedded, and
      // neither gives null, which then leads to an empty list.
      when {
        embeddedVendorInfo == null -> genericVendorInfo
        genericVendorInfo != null -> merge(embeddedVendorInfo, genericVendorInfo)
        else -> embeddedVendorInfo
      }
    }
  }

  fun loadDeviceModels() {
    viewModelScope.launch {
      // Only an error is reset to loading, so a reload after success keeps the old list visible.
      if (deviceModelsFlow.value is DeviceModelsState.ErrorState) {
        deviceModelsFlow.value = DeviceModelsState.LoadingState
      }
      val vendorInfo = try {
        getVendorInfo()
      } catch (e: NetworkError) {
        // A failure after an earlier success leaves that list unchanged and shows no error.
        if (deviceModelsFlow.value is DeviceModelsState.LoadingState) {
          deviceModelsFlow.value = DeviceModelsState.ErrorState
        }
        return@launch
      }
      val models = if (vendorInfo != null) {
        vendorNameFlow.value = vendorInfo.name
        // For vendor "V", two models named "X1" keep only the first, with the full name "V X1".
        // distinctBy is case-sensitive, so "x1" and "X1" both stay.
        vendorInfo.models.asSequence()
          .map { DeviceModel(it.id, it.name, "${vendorInfo.name} ${it.name}") }
          .distinctBy { it.name }
          .toList()
          .sortedWith(deviceModelComparator)
      } else {
        emptyList()
      }
      // The flag is true when this vendor id is in the build's QR-scan vendor list.
      deviceModelsFlow.value = DeviceModelsState.Success(models, BuildConfig.FEATURE_WIZARD_SUPPORTING_QR_SCAN_VENDOR_IDS.contains(vendorId))
    }
  }

  companion object {
    /**
     * Sorting ignores case, so "a2" comes before "B1".
     */
    private val deviceModelComparator = compareBy<DeviceModel, String>(String.CASE_INSENSITIVE_ORDER) { it.name }
  }

}
