/*
 * Holds one search hit's identifiers, its name, and integer ranges marking its matches.
 */
package com.zentarix.client.ui.wizard.vendors.search

data class SearchItemUiState(
        val id: String,
        val alias: String,
        val vendorId: String,
        val name: String,
        val matchRanges: List<IntRange>,
)
