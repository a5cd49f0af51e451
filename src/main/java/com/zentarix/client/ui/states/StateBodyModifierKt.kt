/*
 * Fills the available width and paints the theme background. It uses composed so AppTheme.colors
 * is read at each use site.
 */
package com.zentarix.client.ui.states

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import com.zentarix.client.common.ui.theme.AppTheme

fun Modifier.stateBody(): Modifier = composed {
    Modifier
        .fillMaxWidth()
        .background(AppTheme.colors.background)
}
