/*
 * Builds the vendor-selection wizard screen: a Scaffold whose top bar and nested NavHost share one
 * NavHostController and one ToolbarState. The shared VendorsViewModel drives navigation by
 * emitting VendorRoute events, which the screen turns into navigate calls. In return it is told
 * which route each new back stack entry resolves to. Each destination obtains its own view model
 * through viewModel() and passes the user's choices up to the shared one. While the current entry
 * resolves to Search, the top bar replaces its title with a search field whose view model is
 * obtained from that back stack entry.
 */
package com.zentarix.client.ui.wizard.vendors

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.navigation.addComposable
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.common.ui.components.SearchTextField
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.components.ToolbarState
import com.zentarix.client.ui.components.rememberToolbarState
import com.zentarix.client.ui.wizard.vendors.VendorRoute.AllVendorsRoute
import com.zentarix.client.ui.wizard.vendors.VendorRoute.DeviceModels
import com.zentarix.client.ui.wizard.vendors.VendorRoute.EmbeddedVendorsRoute
import com.zentarix.client.ui.wizard.vendors.VendorRoute.LoadingVendorsRoute
import com.zentarix.client.ui.wizard.vendors.VendorRoute.Search
import com.zentarix.client.ui.wizard.vendors.all.AllVendorsBody
import com.zentarix.client.ui.wizard.vendors.all.AllVendorsViewModel
import com.zentarix.client.ui.wizard.vendors.devicemodels.DeviceModelsViewModel
import com.zentarix.client.ui.wizard.vendors.devicemodels.DeviceModelsBody
import com.zentarix.client.ui.wizard.vendors.embedded.EmbeddedVendorsBody
import com.zentarix.client.ui.wizard.vendors.embedded.EmbeddedVendorsViewModel
import com.zentarix.client.ui.wizard.vendors.loading.InitialLoadingBody
import com.zentarix.client.ui.wizard.vendors.search.VendorsSearchBody
import com.zentarix.client.ui.wizard.vendors.search.VendorsSearchViewModel
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Registers one destination per VendorRoute. Every click callback goes to the shared viewModel,
 * while each body gets its own view model from viewModel() inside its destination block.
 */
@Composable
fun VendorsNavHost(
    navController: NavHostController,
    toolbarState: ToolbarState,
    viewModel: VendorsViewModel,
    modifier: Modifier = Modifier,
) {
    // The graph starts on the loading route. VendorsScreen pops that route when it navigates away
    // from it, so Back never lands on the loader again.
    NavHost(
        navController = navController,
        startDestination = LoadingVendorsRoute.routeKey,
        modifier = modifier
    ) {
        addComposable(LoadingVendorsRoute) {
            // The loading body recomposes on each loadingState emission, and its retry button
            // calls loadVendors again.
            val uiState by viewModel.loadingState.collectAsState()
            InitialLoadingBody(
                uiState = uiState,
                onRetryClick = viewModel::loadVendors
            )
        }
        addComposable(EmbeddedVendorsRoute) {
            val embeddedViewModel: EmbeddedVendorsViewModel = viewModel()
            EmbeddedVendorsBody(
                viewModel = embeddedViewModel,
                toolbarState = toolbarState,
                onVendorClick = viewModel::selectEmbeddedVendor,
                onAllVendorsClick = viewModel::allVendorsClicked,
                onAddWebCameraClick = viewModel::addWebCameraClicked
            )
        }
        addComposable(AllVendorsRoute) {
            val allViewModel: AllVendorsViewModel = viewModel()
            AllVendorsBody(
                viewModel = allViewModel,
                toolbarState = toolbarState,
                onVendorClick = viewModel::selectVendor,
                onVendorNotFoundClick = viewModel::vendorNotFoundClicked
            )
        }
        // DeviceModelsBody reports only the model id and alias, so vendorId is read from this
        // destination's own view model before the choice goes to selectDeviceModel.
        addComposable(DeviceModels) {
            val deviceModelsViewModel: DeviceModelsViewModel = viewModel()
            DeviceModelsBody(
                viewModel = deviceModelsViewModel,
                toolbarState = toolbarState,
                onDeviceModelClick = { modelId, modelAlias ->
                    viewModel.selectDeviceModel(
                        vendorId = deviceModelsViewModel.vendorId,
                        modelId = modelId,
                        modelAlias = modelAlias
                    )
                },
                onDeviceModelNotFoundClick = viewModel::deviceModelNotFoundClicked,
                onScanQrClick = viewModel::scanQrClicked
            )
        }
        // Unlike DeviceModels, the Search callback supplies vendorId itself. Both destinations end
        // in the same selectDeviceModel call.
        addComposable(Search) {
            val searchViewModel: VendorsSearchViewModel = viewModel()
            VendorsSearchBody(
                viewModel = searchViewModel,
                toolbarState = toolbarState,
                onDeviceModelClick = { vendorId, modelId, modelAlias ->
                    viewModel.selectDeviceModel(
                        vendorId = vendorId,
                        modelId = modelId,
                        modelAlias = modelAlias
                    )
                },
                onOpenInstructionClick = viewModel::openInstructionClicked
            )
        }
    }
}

/**
 * Owns the NavHostController and ToolbarState and wires both the top bar and the NavHost to them.
 * Navigation state flows in both directions with the view model.
 */
@Composable
fun VendorsScreen(viewModel: VendorsViewModel) {
    val navController = rememberNavController()
    val title = stringResource(R.string.vendors_title)
    val toolbarState = rememberToolbarState(
        title = title
    )

    // The effect is keyed on viewModel and navController, so both collectors restart only if one
    // of them changes. Each collect suspends indefinitely, so each runs in its own launch to keep
    // one from blocking the other.
    LaunchedEffect(viewModel, navController) {
        launch {
            // Only VendorRoute events are turned into navigation. Events of any other type are
            // skipped by this collector.
            viewModel.events.filterIsInstance<VendorRoute>().collect { route ->
                navController.navigate(route.routeKey) {
                    val loadingRouteKey = LoadingVendorsRoute.routeKey
                    // The loading destination is popped inclusively only when it is the current
                    // one. For example, Loading to Embedded leaves the stack as [Embedded], while
                    // a later Embedded to All leaves [Embedded, All].
                    if (navController.currentDestination?.route == loadingRouteKey) {
                        popUpTo(loadingRouteKey) { inclusive = true }
                    }
                }
            }
        }
        launch {
            // Every back stack change is reported, including system Back presses. This keeps the
            // view model's state matched to the destination actually shown, not just to the routes
            // it emitted.
            navController.currentBackStackEntryFlow.collect { entry ->
                viewModel.setState(VendorRoute.resolve(entry))
            }
        }
    }

    // Collapses the toolbar each time the destination changes, including the first entry
    // collected. That hides the divider until the new body sets isExpanded again.
    LaunchedEffect(navController, toolbarState) {
        navController.currentBackStackEntryFlow.collect {
            toolbarState.isExpanded = false
        }
    }

    // The top bar and the NavHost receive the same controller and toolbar state. The content
    // padding keeps the bodies below the bar.
    Scaffold(
        topBar = {
            VendorsTopAppBar(navController, toolbarState, viewModel)
        }
    ) { contentPadding ->
        VendorsNavHost(
            navController = navController,
            toolbarState = toolbarState,
            viewModel = viewModel,
            modifier = Modifier.padding(contentPadding)
        )
    }
}

/**
 * Renders the search query from VendorsSearchViewModel and sends each edit back through
 * updateQuery. The optional prefix is shown in front of the query.
 */
@Composable
private fun VendorsSearchTextField(
    viewModel: VendorsSearchViewModel,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = LocalTextStyle.current,
    color: Color = AppTheme.colors.primaryText,
) {
    val searchQuery by viewModel.searchQuery.collectAsState()
    // searchQuery carries both a prefix and the query text. Only the text is editable, and the
    // prefix is display-only.
    val (searchPrefix, queryText) = with(searchQuery) { prefix to query }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }

    // The Unit key means focus is requested once, when the field enters composition. That happens
    // each time the top bar switches into search mode.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    SearchTextField(
        value = queryText,
        onValueChange = viewModel::updateQuery,
        onSearch = {
            focusManager.clearFocus()
            keyboardController?.hide()
        },
        onClear = {
            focusRequester.requestFocus()
            keyboardController?.show()
            viewModel.updateQuery("")
        },
        modifier = modifier
            .focusRequester(focusRequester),
        placeholder = {
            if (searchPrefix.isNullOrBlank()) {
                // The placeholder appears only when there is no visible prefix, so the two never
                // overlap.
                Text(stringResource(R.string.vendors_search_placeholder))
            }
        },
        prefix = {
            if (!searchPrefix.isNullOrBlank()) {
                // The prefix is capped at 120dp on one line and ellipsized, so a long prefix
                // cannot push the query text out of view.
                Text(
                    text = searchPrefix,
                    modifier = Modifier.widthIn(max = 120.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        },
        textStyle = textStyle,
        color = color
    )
}

/**
 * Shows either the plain title plus a search action, or an inline search field, depending on the
 * current back stack entry. It also draws a divider below the bar while the toolbar is expanded.
 */
@Composable
private fun VendorsTopAppBar(
    navController: NavHostController,
    toolbarState: ToolbarState,
    viewModel: VendorsViewModel,
    modifier: Modifier = Modifier,
) {
    val entry by navController.currentBackStackEntryAsState()
    // Keying remember on entry means the route is resolved again only when the entry changes. A
    // null entry, before the graph has one, gives false.
    val isSearch = remember(entry) { entry?.let { VendorRoute.resolve(it) } is Search }

    Box(
        modifier = modifier
    ) {
        ZentarixTopAppBar(
            title = {
                if (!isSearch) {
                    // if screen is SearchVendors -> use TextField, else use Text
                    AppBarTitleText(toolbarState.title)
                } else {
                    // Selection handles and highlight get app-theme colours, since the field sits
                    // on the app bar rather than on a normal surface.
                    CompositionLocalProvider(
                        LocalTextSelectionColors provides TextSelectionColors(
                            handleColor = AppTheme.colors.primaryText,
                            backgroundColor = LocalContentColor.current.copy(alpha = 0.2f)
                        )
                    ) {
                        // entry is non-null here, because isSearch is true only when entry
                        // resolved to Search. Using the entry as the view model owner scopes the
                        // search view model to that back stack entry.
                        val searchViewModel: VendorsSearchViewModel =
                            viewModel(entry!!)

                        VendorsSearchTextField(
                            viewModel = searchViewModel,
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = AppTheme.typography.subtitle1.copy(
                                fontSize = 18.sp
                            ),
                            color = AppTheme.colors.primaryText
                        )
                    }
                }
            },
            navigationIcon = {

            },
            actions = {
                if (!isSearch) { // screen is not Search -> show button
                    // Hidden on Search, where the title slot is already the search field. The
                    // click is only forwarded to the shared view model.
                    IconButton(onClick = viewModel::searchClicked) {
                        Icon(imageVector = Icons.Default.Search, contentDescription = null)
                    }
                }
            }
        )

        // Aligned to the bottom of the Box so the divider sits under the app bar, expanding and
        // shrinking vertically as isExpanded toggles.
        AnimatedVisibility(
            visible = toolbarState.isExpanded,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            Divider()
        }
    }
}
