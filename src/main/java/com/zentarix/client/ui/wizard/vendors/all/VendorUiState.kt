/*
 * Holds the id and name for each vendor shown in the list.
 */
package com.zentarix.client.ui.wizard.vendors.all

data class VendorUiState(
    val id: String,
    val name: String,
)
