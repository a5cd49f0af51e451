/*
 * Draws a circular progress indicator centered inside a state-body box. The indicator is fixed at
 * 54dp, with its stroke width adjustable. Its foreground and track colors come from two private
 * helpers that check whether AppTheme.colors is light or dark.
 */
package com.zentarix.client.ui.states

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixCircularProgressIndicator
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.ThemeColors

@Composable
fun LoadingStateBody(
    modifier: Modifier = Modifier
) = Box(modifier.stateBody(), contentAlignment = Alignment.Center) {
    LoadingStateBodyIndicator()
}

@Composable
fun LoadingStateBodyIndicator(
    modifier: Modifier = Modifier,
    strokeWidth: Dp = IndicatorSize
) = ZentarixCircularProgressIndicator(
    modifier = modifier.size(54.dp),
    color = getStateBodyLoadingIndicator(AppTheme.colors),
    backgroundColor = getStateBodyLoadingIndicatorBackground(AppTheme.colors),
    strokeWidth = strokeWidth
)

private val IndicatorSize = 6.dp

@Composable
private fun getStateBodyLoadingIndicator(colors: ThemeColors): Color = colorResource(
    id = if (!colors.isLight) R.color.v2_green else R.color.v2_lime80
)

@Composable
private fun getStateBodyLoadingIndicatorBackground(colors: ThemeColors): Color = colorResource(
    id = if (!colors.isLight) R.color.v2_dark_lime20 else R.color.v2_lime20
)
