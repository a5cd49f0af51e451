/*
 * Text styles for state body content. Each one copies a Material Typography slot, so any attribute
 * it does not set keeps the theme's value. Every style is center-aligned with zero letter spacing.
 */
package com.zentarix.client.ui.states

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.zentarix.client.common.ui.theme.getSecondaryFontFamily

/**
 * The 19.6sp line height is 1.4 times the 14sp font size.
 */
fun Typography.stateBodyDescription(): TextStyle = body1.copy(
    fontSize = 14.sp,
    fontWeight = FontWeight.Normal,
    letterSpacing = 0.em,
    textAlign = TextAlign.Center,
    lineHeight = 19.6.sp,
)

/**
 * Same size as the title style, but it uses a medium weight, the secondary font family and a
 * tighter 26sp line height. StateBody does not use it.
 */
fun Typography.stateBodyDisplayTitle(): TextStyle = h6.copy(
    fontSize = 20.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = getSecondaryFontFamily(),
    letterSpacing = 0.em,
    textAlign = TextAlign.Center,
    lineHeight = 26.sp,
)

/**
 * The 28sp line height is 1.4 times the 20sp size, the same ratio as the description.
 */
fun Typography.stateBodyTitle(): TextStyle = h6.copy(
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    letterSpacing = 0.em,
    textAlign = TextAlign.Center,
    lineHeight = 28.sp,
)
