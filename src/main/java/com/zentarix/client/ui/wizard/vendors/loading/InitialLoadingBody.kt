/*
 * Shows either a loading body or an error body with a retry action for the given UiState,
 * switching between them through the project's Crossfade component.
 */
package com.zentarix.client.ui.wizard.vendors.loading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.ui.states.ErrorStateBody
import com.zentarix.client.ui.states.LoadingStateBody

@Composable
fun InitialLoadingBody(
        uiState: UiState,
        onRetryClick: () -> Unit,
        modifier: Modifier = Modifier,
) {
    Crossfade(
            targetState = uiState,
            modifier = modifier,
            // Content is keyed by the state's class
            contentKey = { it.javaClass },
    ) { type ->
        when (type) {
            // UiState is sealed with only Loading and Error, so these two branches cover every
            // value and the else branch draws nothing.
            UiState.Loading -> LoadingStateBody()
            // The retry callback is passed through unchanged.
            UiState.Error -> ErrorStateBody(
                    onRetryClick = onRetryClick,
                    title = stringResource(R.string.list_of_cctv_states_load_error)
            )
            else -> Unit
        }
    }
}
