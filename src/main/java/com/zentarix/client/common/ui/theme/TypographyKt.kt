package com.zentarix.client.common.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.zentarix.client.common.R

/**
 * Each resource is registered under exactly one weight. A style asking for another weight resolves
 * to the closest of these three.
 */
private val fontFamily = FontFamily(
    Font(
        resId = R.font.primary_font_bold,
        weight = FontWeight.b(),
    ),
    Font(
        resId = R.font.primary_font_regular,
        weight = FontWeight.d(),
    ),
    Font(
        resId = R.font.primary_font_medium,
        weight = FontWeight.c(),
    )
)

/**
 * This has a single font, so every requested weight is served by that one file.
 */
private val secondaryFontFamily = FontFamily(
    Font(
        resId = R.font.secondary_font,
        weight = FontWeight.e(),
    )
)

/**
 * Only the button style is overridden. All other styles keep the Material defaults but use
 * fontFamily.
 */
private val typography = Typography(
    defaultFontFamily = fontFamily,
    button = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.c(),
        letterSpacing = 0.em,
    )
)

fun getTypography() = typography
fun getSecondaryFontFamily() = secondaryFontFamily
