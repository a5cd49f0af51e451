/*
 * Shows the vendor-choosing step of adding a camera. It sets the toolbar title and collects the
 * view model's state. It then crossfades between a loading body, an error body whose retry reloads
 * vendors, and a two-column grid of vendor cards followed by two full-width buttons. A tapped card
 * passes its vendor id to onVendorClick, and the buttons forward to the all-vendors and
 * add-by-web-address callbacks. Each card draws its vendor's logo once that has loaded, and the
 * vendor name otherwise.
 */
package com.zentarix.client.ui.wizard.vendors.embedded

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.ImageRequest
import coil.size.Size
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.components.ToolbarState
import com.zentarix.client.ui.states.ErrorStateBody
import com.zentarix.client.ui.states.LoadingStateBody
import com.zentarix.client.ui.states.stateBody

@Composable
fun EmbeddedVendorsBody(
    viewModel: EmbeddedVendorsViewModel,
    toolbarState: ToolbarState,
    onVendorClick: (cameraVendorId: String) -> Unit,
    onAllVendorsClick: () -> Unit,
    onAddWebCameraClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val toolbarTitle = stringResource(id = R.string.addCamera)
    // Keying on both the toolbar state and the resolved string reruns the assignment only when one
    // of them changes, such as a new title after a locale change, not on every recomposition.
    LaunchedEffect(toolbarState, toolbarTitle) {
        toolbarState.title = toolbarTitle
    }

    // Each new value emitted by the view model's state recomposes this body and feeds the
    // crossfade below.
    val state by viewModel.state.collectAsState()

    // The content key is the state's class, so a fade runs only when the kind of state changes; a
    // new Success carrying a different vendor list replaces the grid without a fade.
    Crossfade(
        targetState = state,
        modifier = modifier,
        contentKey = { it.javaClass }
    ) { currentState ->
        when (currentState) {
            ViewState.LoadingState -> LoadingStateBody()
            // Retry calls loadVendors directly; which states follow is up to the view model.
            ViewState.ErrorState -> ErrorStateBody(
                onRetryClick = viewModel::loadVendors
            )
            is ViewState.Success -> EmbeddedVendorsList(
                vendors = currentState.embeddedVendors,
                onVendorClick = onVendorClick,
                onAllVendorsClick = onAllVendorsClick,
                onAddWebCameraClick = onAddWebCameraClick
            )
        }
    }
}

@Composable
private fun EmbeddedVendorsList(
    vendors: List<EmbeddedVendorItem>,
    onVendorClick: (cameraVendorId: String) -> Unit,
    onAllVendorsClick: () -> Unit,
    onAddWebCameraClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(VENDORS_COLUMNS_COUNT),
        modifier = modifier.stateBody(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // This empty item spans the whole row and has no height, but the 16dp vertical spacing
        // still applies after it, adding one more gap above the first row of cards.
        item(span = { GridItemSpan(maxLineSpan) }) {}

        // With no span, each vendor takes one cell. With two columns, five vendors fill three rows
        // and the last row holds a single card. A null content type puts every card in the same
        // reuse group.
        items(
            items = vendors,
            span = null,
            contentType = { null }
        ) { vendor ->
            VendorCard(vendor = vendor, onVendorClick = onVendorClick, modifier = Modifier.aspectRatio(1.95f))
        }

        // Spanning maxLineSpan starts the buttons on a new full-width row below the cards, even
        // when the last row of cards is only half full.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(top = 16.dp)
            ) {
                ZentarixButton(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onAllVendorsClick
                ) {
                    Text(
                        text = stringResource(id = R.string.allVendors),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTheme.typography.button.copy(
                            color = MaterialTheme.colors.onPrimary
                        )
                    )
                }

                ZentarixOutlinedButton(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onAddWebCameraClick
                ) {
                    Text(
                        text = stringResource(id = R.string.addByWebAddress),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTheme.typography.button.copy(
                            color = MaterialTheme.colors.primary
                        )
                    )
                }
            }
        }
    }
}

/**
 * The clickable Surface overload is experimental in Material, so it needs this opt-in.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun VendorCard(
    vendor: EmbeddedVendorItem,
    onVendorClick: (cameraVendorId: String) -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        onClick = { onVendorClick(vendor.id) },
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        border = if (AppTheme.colors.isDark) BorderStroke(2.dp, colorResource(id = R.color.vendorCardBorder)) else null,
        elevation = 0.dp
    ) {
        // Size.ORIGINAL asks for the image at its own pixel size rather than scaling the request
        // to the card's measured size.
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(vendor.logoUrl)
                .size(Size.ORIGINAL)
                .build(),
            contentDescription = null
        ) {
            // Until the logo has loaded, the vendor name is shown instead
            when (painter.state) {
                is AsyncImagePainter.State.Success -> {
                    // The loaded logo is inset 24dp from the card's edges.
                    SubcomposeAsyncImageContent(
                        modifier = Modifier.padding(24.dp)
                    )
                }
                else -> {
                    // This branch covers every state other than Success, including a failed load,
                    // so a logo that never arrives leaves the name in place, cut to one line with
                    // an ellipsis.
                    Text(
                        text = vendor.name,
                        modifier = Modifier
                            .wrapContentWidth()
                            .padding(horizontal = 8.dp),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTheme.typography.body1
                    )
                }
            }
        }
    }
}

/**
 * The grid's full-width items use maxLineSpan, so they follow any change to this count without
 * edits.
 */
private const val VENDORS_COLUMNS_COUNT = 2
