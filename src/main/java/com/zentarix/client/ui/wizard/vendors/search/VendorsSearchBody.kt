/*
 * Renders a vendor device search screen from the state that VendorsSearchViewModel exposes.
 * VendorsSearchBody collects that state and chooses among a loading body, an error body with a
 * retry button, and the success body. VendorsSearchSuccessBody keeps the toolbar's expanded flag
 * equal to the loading flag. It then chooses, by the kind of search result, between an empty
 * placeholder, a no-results message with an instruction button, and a lazy list of matches. Each
 * list row shows the device name with its matched ranges in bold, and row clicks and the
 * instruction button are passed up through callbacks.
 */
package com.zentarix.client.ui.wizard.vendors.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.components.ToolbarState
import com.zentarix.client.ui.states.ErrorStateBody
import com.zentarix.client.ui.states.LoadingStateBody
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.utility.trimString
import ui.wizard.components.WizardListItem

@Composable
fun VendorsSearchBody(
    viewModel: VendorsSearchViewModel,
    toolbarState: ToolbarState,
    onDeviceModelClick: (vendor: String, modelAlias: String, deviceTitle: String) -> Unit,
    onOpenInstructionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes this function each time the view model emits a new state, so the
    // branches below always reflect the latest value.
    val state by viewModel.state.collectAsState()

    // The content key is the state's class rather than the state itself, so two Success values
    // that differ only in isLoading or searchResult share one key.
    Crossfade(
        targetState = state,
        modifier = modifier,
        contentKey = {
            it::class.java
        }
    ) { state ->
        when (state) {
            SearchUiState.Failure -> {
                LoadingStateBody()
            }
            SearchUiState.Idle -> {
                ErrorStateBody(onRetryClick = { viewModel.refresh() })
            }
            is SearchUiState.Success -> {
                VendorsSearchSuccessBody(
                    toolbarState = toolbarState,
                    isLoading = state.isLoading,
                    searchResult = state.searchResult,
                    onDeviceModelClick = onDeviceModelClick,
                    onOpenInstructionClick = onOpenInstructionClick,
                )
            }
        }
    }
}

@Composable
fun VendorsSearchSuccessBody(
    toolbarState: ToolbarState,
    isLoading: Boolean,
    searchResult: SearchResult,
    onDeviceModelClick: (vendor: String, modelAlias: String, deviceTitle: String) -> Unit,
    onOpenInstructionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The effect restarts whenever toolbarState or isLoading changes, so the toolbar's isExpanded
    // flag is rewritten after each change in the loading flag.
    LaunchedEffect(toolbarState, isLoading) {
        toolbarState.isExpanded = isLoading
    }

    Crossfade(
        targetState = searchResult,
        modifier = modifier,
        contentKey = {
            searchResult::class.java
        }
    ) { searchResult ->
        when (searchResult) {
            SearchResult.Idle -> {
                EmptyQueryBody()
            }
            SearchResult.Empty -> {
                NoResultsBody(onOpenInstructionClick)
            }
            is SearchResult.Results -> {
                SearchItemsList(
                    searchResult.searchItems,
                    onDeviceModelClick,
                )
            }
        }
    }
}

@Composable
private fun EmptyQueryBody(modifier: Modifier = Modifier) {
    // An empty box that still takes the stateBody layout, so no text or list is shown for this
    // case.
    Box(modifier = modifier.stateBody())
}

@Composable
private fun NoResultsBody(onOpenInstructionClick: () -> Unit, modifier: Modifier = Modifier) {
    // The column centres the title, description and button both ways inside the stateBody area.
    Column(
        modifier = modifier
            .stateBody()
            .padding(horizontal = 8.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(ResourceIds.noResultsTitle),
            modifier = Modifier.padding(horizontal = 8.dp),
            style = AppTheme.typography.subtitle1
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            modifier = Modifier
                .wrapContentWidth()
                .padding(horizontal = 8.dp),
            text = stringResource(ResourceIds.noResultsDescription).trimString(),
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.body2
        )
        // The button runs onOpenInstructionClick and does nothing else here.
        ZentarixTextButton(
            onClick = onOpenInstructionClick
        ) {
            Text(
                text = stringResource(ResourceIds.openInstruction)
            )
        }
    }
}

@Composable
private fun SearchItemsList(
    items: List<SearchItemUiState>,
    onDeviceModelClick: (vendor: String, modelAlias: String, deviceTitle: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        contentPadding = PaddingValues(
            top = 24.dp,
            bottom = 12.dp,
        ),
        modifier = modifier.stateBody(),
    ) {
        // LazyColumn needs a unique key for every row, so vendorId, id and alias are joined with
        // plus signs; for example "v1", "m2" and "x" give "v1+m2+x". Two items with all three
        // values equal would produce a duplicate key, which Compose rejects.
        items(
            items = items,
            key = { "${it.vendorId}+${it.id}+${it.alias}" }
        ) { item ->
            WizardListItem(
                text = item.annotatedName(),
                onClick = { onDeviceModelClick.invoke(item.vendorId, item.id, item.alias) },
                padding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
            )
        }
    }
}

// Highlights the matched parts of the name in bold.
private fun SearchItemUiState.annotatedName(): AnnotatedString = buildAnnotatedString {
    // The whole name is appended first, so every later style range indexes into this same text.
    append(name)
    matchRanges.forEach {
        // addStyle treats its end index as exclusive, while each range's last is included in the
        // match, hence the plus one. For example, the range 0..2 on "Pixel" bolds indices 0 up to
        // 3, which is "Pix". Overlapping ranges simply apply bold to the same characters again.
        addStyle(SpanStyle(fontWeight = FontWeight.Bold), it.first, it.last + 1)
    }
}
