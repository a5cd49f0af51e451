/*
 * Renders the vendor-picking wizard step. It sets the toolbar title, collects the view model's UI
 * state and crossfades between the loading, error and vendor-list bodies. The list shows a centred
 * hint, then one clickable row per vendor that reports that vendor's id, then a trailing button
 * for a vendor that is not listed. Retrying from the error body calls back into the view model's
 * loadVendors.
 */
package com.zentarix.client.ui.wizard.vendors.all

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.ui.components.ToolbarState
import com.zentarix.client.ui.states.ErrorStateBody
import com.zentarix.client.ui.states.LoadingStateBody
import com.zentarix.client.ui.states.stateBody
import ui.wizard.components.WizardListItem

@Composable
fun AllVendorsBody(
	viewModel: AllVendorsViewModel,
	toolbarState: ToolbarState,
	onVendorClick: (String) -> Unit,
	onVendorNotFoundClick: () -> Unit,
	modifier: Modifier = Modifier,
) {
	val toolbarTitle = stringResource(ResourceIds.allVendorsTitle)
	// Keyed on both the toolbar state and the resolved title, so the title is written again
	// whenever either of them changes.
	LaunchedEffect(toolbarState, toolbarTitle) {
		toolbarState.title = toolbarTitle
	}

	val uiState by viewModel.uiState.collectAsState()
	// Crossfade only between different state types, not between instances of the same type
	Crossfade(uiState, modifier, contentKey = { it::class.java }) {
		// The when is exhaustive over the sealed state, so a new state subclass needs its own
		// branch here.
		when (it) {
			VendorsUiState.LoadingState -> LoadingStateBody()
			VendorsUiState.ErrorState -> ErrorStateBody(onRetryClick = viewModel::loadVendors)
			is VendorsUiState.Success -> AllVendorsList(
				vendors = it.allVendors,
				onVendorClick = onVendorClick,
				onVendorNotFoundClick = onVendorNotFoundClick
			)
		}
	}
}

@Composable
private fun AllVendorsList(
	vendors: List<VendorUiState>,
	onVendorClick: (String) -> Unit,
	onVendorNotFoundClick: () -> Unit,
	modifier: Modifier = Modifier
) {
	LazyColumn(
		modifier = modifier.stateBody(),
		contentPadding = PaddingValues(top = 24.dp, bottom = 12.dp)
	) {
		item {
			Text(
				text = stringResource(ResourceIds.allVendorsHint),
				textAlign = TextAlign.Center,
				modifier = Modifier
					.padding(start = 16.dp, end = 16.dp, bottom = 12.dp)
					.fillMaxWidth()
			)
		}

		// Each row passes only the vendor id upward; the display name is used only for the row
		// text.
		items(vendors) { vendor ->
			WizardListItem(
				text = vendor.name,
				onClick = { onVendorClick(vendor.id) },
				padding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
			)
		}

		// The footer comes after the last vendor, so it is reachable only by scrolling past the
		// whole list.
		item {
			ZentarixTextButton(
				onClick = onVendorNotFoundClick,
				modifier = Modifier
					.padding(start = 8.dp, top = 24.dp, end = 8.dp),
				content = {
					Text(
						text = stringResource(ResourceIds.vendorNotFound),
						maxLines = 2
					)
				}
			)
		}
	}
}
