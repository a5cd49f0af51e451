package com.zentarix.client.ui.wizard

import androidx.lifecycle.SavedStateHandle
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import com.zentarix.client.ui.wizard.vendors.VendorRoute
import com.zentarix.client.ui.wizard.vendors.VendorsViewModel
import com.zentarix.client.ui.wizard.vendors.WizardStep
import com.zentarix.client.ui.wizard.vendors.devicemodels.DeviceModelsState
import com.zentarix.client.ui.wizard.vendors.devicemodels.DeviceModelsViewModel
import com.zentarix.client.ui.wizard.vendors.search.SearchResult
import com.zentarix.client.ui.wizard.vendors.search.SearchUiState
import com.zentarix.client.ui.wizard.vendors.search.VendorsSearchViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 35: the vendor and model picker, and the model search, against the cloud stand-in's catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VendorPickerTest {
    private val cloud = WizardCloud()
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @After
    fun tearDown() {
        scope.cancel()
        cloud.close()
    }

    @Test
    fun pickVendorModelAndSearch() {
        val vendors = VendorsViewModel()
        val events = mutableListOf<Any>()
        scope.launch { vendors.events.collect { events += it } }

        // The only embedded vendor of the catalogue opens its models at once.
        vendors.setState(VendorRoute.LoadingVendorsRoute)
        cloud.await { events.isNotEmpty() }
        assertEquals(VendorRoute.DeviceModels("zentarix", isEmbeddedOnly = true), events.first())

        val models = DeviceModelsViewModel(SavedStateHandle(mapOf("vendorId" to "zentarix", "embedded" to true)))
        cloud.await { models.deviceModels.value is DeviceModelsState.Success }
        val listed = (models.deviceModels.value as DeviceModelsState.Success).deviceModels
        assertEquals(listOf("zx-100", "zx-200"), listed.map { it.modelId })
        assertEquals("Zentarix", models.vendorName.value)

        // A model attached by QR code or serial number goes to the summary with both ways.
        vendors.selectDeviceModel("zentarix", "zx-100", listed.first().name)
        cloud.await { events.size == 2 }
        val summary = events[1] as WizardStep.CameraModelSummary
        assertEquals(WirelessCameraConnectionType.QrCode, summary.wirelessCameraConnectionType)
        assertEquals(WiredCameraConnectionType.SerialNumber, summary.wiredCameraConnectionType)
        assertEquals("zx-100", summary.modelInfo.modelId)

        // The search matches the tokens anywhere in "vendor model".
        val search = VendorsSearchViewModel(SavedStateHandle())
        search.updateQuery("zx 200")
        cloud.await { (search.state.value as? SearchUiState.Success)?.searchResult is SearchResult.Results }
        val found = ((search.state.value as SearchUiState.Success).searchResult as SearchResult.Results).searchItems
        assertEquals(listOf("zx-200"), found.map { it.id })
        assertTrue(found.single().matchRanges.isNotEmpty())
    }

    @Test
    fun modelTheWizardCannotAddFallsBackToTheShop() {
        val vendors = VendorsViewModel()
        val events = mutableListOf<Any>()
        scope.launch { vendors.events.collect { events += it } }
        vendors.setState(VendorRoute.LoadingVendorsRoute)
        cloud.await { events.isNotEmpty() }

        // A model the catalogue doesn't list, and a vendor with no models, open the shop instead.
        vendors.selectDeviceModel("zentarix", "zx-999", "ZX-999")
        vendors.selectEmbeddedVendor("nobody")
        cloud.await { events.size == 3 }
        events.drop(1).forEach { assertTrue(it is WizardStep.Browser) }
    }
}
