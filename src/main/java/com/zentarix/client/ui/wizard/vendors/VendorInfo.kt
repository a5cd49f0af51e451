package com.zentarix.client.ui.wizard.vendors

import com.zentarix.sdk.network.data.v5.EmbeddedVendor
import com.zentarix.sdk.network.data.v5.GenericVendor

/**
 * One vendor with its camera models, whether it came from the embedded list (models this cloud
 * attaches directly) or from the generic list: the shape the search and the model list work on.
 */
data class VendorInfo(
    val vendorId: String,
    val name: String,
    val models: List<Model>,
) {
    data class Model(val id: String, val alias: String) {
        val name: String get() = alias
    }
}

object VendorInfoMapper {
    fun fromEmbedded(vendor: EmbeddedVendor): VendorInfo =
        VendorInfo(vendor.id, vendor.name, vendor.models.orEmpty().map { VendorInfo.Model(it.id, it.name.orEmpty()) })

    fun fromGeneric(vendor: GenericVendor): VendorInfo =
        VendorInfo(vendor.id, vendor.name, vendor.models.orEmpty().map { VendorInfo.Model(it.id, it.name.orEmpty()) })
}

object VendorInfoMerger {
    /**
     * Keeps the first vendor's id and name; its models come first, and a model of the second with
     * an id the first already has is left out.
     */
    fun merge(first: VendorInfo, second: VendorInfo): VendorInfo {
        val ids = first.models.mapTo(HashSet()) { it.id }
        return first.copy(models = first.models + second.models.filter { it.id !in ids })
    }
}
