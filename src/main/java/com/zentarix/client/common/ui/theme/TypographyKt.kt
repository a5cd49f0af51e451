package com.zentarix.client.common.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

// The app's font files are not in the tree: the system sans-serif family stands for them.
private val fontFamily = FontFamily.SansSerif

private val secondaryFontFamily = FontFamily.SansSerif

/**
 * Only the button style is overridden. All other styles keep the Material defaults but use
 * fontFamily.
 */
private val typography = Typography(
    defaultFontFamily = fontFamily,
    button = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.em,
    )
)

fun getTypography() = typography
fun getSecondaryFontFamily() = secondaryFontFamily
