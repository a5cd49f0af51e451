package com.zentarix.client.common.ui.components

import androidx.compose.ui.graphics.Color

/**
 * As a data class, equality and copy cover all three colors.
 */
internal data class ZentarixAppBarColors(
    val backgroundColor: Color,
    val contentColor: Color,
    val contentVariantColor: Color,
)
