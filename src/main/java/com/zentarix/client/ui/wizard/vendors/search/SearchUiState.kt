/*
 * Search state: idle, failed, or succeeded with a result and a loading flag.
 */
package com.zentarix.client.ui.wizard.vendors.search

sealed class SearchUiState {

    object Idle : SearchUiState()

    data class Success(
            val isLoading: Boolean,
            val searchResult: SearchResult,
    ) : SearchUiState()

    object Failure : SearchUiState()
}
