/*
 * Caches vendor lists fetched through the SDK's Api5Service: embedded vendors under one mutex,
 * generic vendors under another. Each public suspend getter takes its mutex, fetches only when its
 * cache is empty or not yet loaded, then answers from the in-memory maps. Generic vendors are kept
 * twice, as a plain list and as vendors with models, filled all at once or one id at a time. The
 * findCached methods read the maps without locking and never fetch.
 */
package vendors

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.error.VendorNotFoundError
import com.zentarix.sdk.network.data.v5.EmbeddedVendor
import com.zentarix.sdk.network.data.v5.GenericVendor
import com.zentarix.sdk.network.data.v5.GenericVendorRequestBody
import com.zentarix.sdk.network.data.v5.Vendor
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class VendorRepository {
    private val embeddedMutex = Mutex()
    /**
     * Keyed by vendor id. An empty map counts as not fetched, so an empty server answer is fetched
     * again on each call.
     */
    private var embeddedVendors: Map<String, EmbeddedVendor> = emptyMap()
    private val genericMutex = Mutex()
    private var genericVendors: Map<String, GenericVendor> = emptyMap()
    /**
     * Once true, the full model list has been merged into genericVendorsWithModels, and per-id
     * lookups and getGenericVendors stop calling the server.
     */
    private var genericModelsLoaded = false
    // A null value marks a vendor id the server did not know.
    private var genericVendorsWithModels: Map<String, GenericVendor?> = emptyMap()

    private fun requireApi5Service(): Api5Service {
        // checkNotNull throws IllegalStateException when the SDK has no api5Service.
        return checkNotNull(createZentarixNetworkSdk().api5Service)
    }

    private suspend fun fetchEmbeddedVendors() {
        // A null response becomes an empty map. With duplicate ids, associateBy keeps the last
        // vendor.
        embeddedVendors = requireApi5Service().getEmbeddedCameraList().executeAsync()
            ?.unbox()
            .orEmpty()
            .associateBy { it.id }
    }

    private suspend fun fetchGenericVendors() {
        genericVendors = requireApi5Service().getGenericVendorList().executeAsync()
            ?.unbox()
            .orEmpty()
            .associateBy { it.id }
    }

    private suspend fun fetchGenericVendorsWithModels() {
        val vendors = requireApi5Service().getGenericVendorModels()
            .executeAsync()
            ?.unbox()
            .orEmpty()
            .associateBy { it.id }
        // Entries from the full list replace cached nulls for the same id. Null markers for ids
        // missing from the list stay.
        genericVendorsWithModels = genericVendorsWithModels + vendors
        genericModelsLoaded = true
    }

    private fun findGenericVendorWithModels(vendorId: String): GenericVendor? {
        return genericVendorsWithModels[vendorId]
    }

    private fun listEmbeddedVendors(): List<EmbeddedVendor> {
        return embeddedVendors.values.toList()
    }

    private fun listGenericVendors(): List<GenericVendor> {
        return genericVendors.values.toList()
    }

    private fun listGenericVendorsWithModels(): List<GenericVendor> {
        // Drops the null markers of unknown ids.
        return genericVendorsWithModels.values.filterNotNull().toList()
    }

    /**
     * Resets all generic state so the next generic getter fetches again. The embedded cache is
     * untouched.
     */
    suspend fun clearGenericVendors() {
        genericMutex.withLock {
            genericModelsLoaded = false
            genericVendorsWithModels = emptyMap()
            genericVendors = emptyMap()
        }
    }
    suspend fun getEmbeddedVendor(vendorId: String): EmbeddedVendor? {
        return embeddedMutex.withLock {
            if (embeddedVendors.isEmpty()) {
                fetchEmbeddedVendors()
            }
            findCachedEmbeddedVendor(vendorId)
        }
    }

    suspend fun getEmbeddedVendors(): List<EmbeddedVendor> {
        return embeddedMutex.withLock {
            if (embeddedVendors.isEmpty()) {
                fetchEmbeddedVendors()
            }
            listEmbeddedVendors()
        }
    }

    suspend fun getGenericVendorWithModels(vendorId: String): GenericVendor? {
        return genericMutex.withLock {
            // Skips the request once the full list is loaded or this id was already asked for,
            // including ids cached as null. An unknown id is therefore requested only once until
            // clearGenericVendors.
            if (!genericModelsLoaded && !genericVendorsWithModels.containsKey(vendorId)) {
                val vendor = try {
                    requireApi5Service().getGenericVendorList(GenericVendorRequestBody(withModels = true, vendorId = vendorId))
                        .executeAsync()?.unbox()?.firstOrNull { it.id == vendorId }
                } catch (error: VendorNotFoundError) {
                    null
                }
                genericVendorsWithModels = genericVendorsWithModels + (vendorId to vendor)
            }
            findGenericVendorWithModels(vendorId)
        }
    }

    suspend fun getGenericVendors(): List<GenericVendor> {
        return genericMutex.withLock {
            // After the full model list is loaded, the plain list is neither fetched nor used.
            if (!genericModelsLoaded && genericVendors.isEmpty()) {
                fetchGenericVendors()
            }
            if (genericModelsLoaded) {
                listGenericVendorsWithModels()
            } else {
                listGenericVendors()
            }
        }
    }

    suspend fun getGenericVendorsWithModels(): List<GenericVendor> {
        return genericMutex.withLock {
            if (!genericModelsLoaded) {
                fetchGenericVendorsWithModels()
            }
            listGenericVendorsWithModels()
        }
    }

    fun findCachedEmbeddedVendor(vendorId: String): EmbeddedVendor? {
        return embeddedVendors[vendorId]
    }

    fun findCachedGenericVendor(vendorId: String): GenericVendor? {
        // Reads without the mutex. The plain list wins when both maps hold the id.
        return genericVendors[vendorId] ?: genericVendorsWithModels[vendorId]
    }

    fun findCachedVendor(vendorId: String): Vendor? {
        return findCachedEmbeddedVendor(vendorId) ?: findCachedGenericVendor(vendorId)
    }
}
