package com.zentarix.client.ui.wizard.vendors.embedded

/**
 * A vendor card of the embedded vendors list: the id to select, the name and the logo to show.
 */
data class EmbeddedVendorItem(
    val id: String,
    val name: String,
    val logoUrl: String?,
)
