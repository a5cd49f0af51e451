/*
 * Holds a top-level composable lambda, run inside an AnimatedVisibility scope, that draws the
 * stream configuration hint padded 16 dp on each side in the theme's secondary text colour and
 * body style.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.body

val labelContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = stringResource(R.string.stream_configuration_hint),
        modifier = Modifier.padding(horizontal = 16.dp),
        color = AppTheme.colors.textSecondary,
        style = AppTheme.typography.body
    )
}
