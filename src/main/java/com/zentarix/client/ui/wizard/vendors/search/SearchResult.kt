/*
 * Search outcome: idle, empty, or a list of matched items.
 */
package com.zentarix.client.ui.wizard.vendors.search

sealed class SearchResult {

    object Idle : SearchResult()

    object Empty : SearchResult()

    data class Results(
            val searchItems: List<SearchItemUiState>,
    ) : SearchResult()
}
