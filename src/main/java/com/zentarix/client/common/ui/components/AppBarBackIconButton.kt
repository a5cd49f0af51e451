/*
 * Renders an app bar icon button that shows AppBarBackIcon and sends a back press to the
 * dispatcher of the current OnBackPressedDispatcherOwner when clicked.
 */
package com.zentarix.client.common.ui.components

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun AppBarBackIconButton(
    modifier: Modifier = Modifier
) {
    // The owner is looked up during composition, so a missing owner fails with
    // IllegalStateException right away instead of on click.
    val onBackPressedDispatcher = checkNotNull(LocalOnBackPressedDispatcherOwner.current) {
        "No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner"
    }.onBackPressedDispatcher
    IconButton(
        modifier = modifier,
        onClick = { onBackPressedDispatcher.onBackPressed() },
        content = { AppBarBackIcon() }
    )
}
