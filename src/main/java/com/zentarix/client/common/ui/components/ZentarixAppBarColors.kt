package com.zentarix.client.common.ui.components

import androidx.compose.ui.graphics.Color

/**
 * As a data class, equality and copy cover all three colors.
 */
data class ZentarixAppBarColors(
    val backgroundColor: Color,
    val contentColor: Color,
    val contentVariantColor: Color,
)

/** The name the app bar defaults give these colors. */
typealias AppBarColors = ZentarixAppBarColors
