/*
 * Derives the wizard list header and item text styles from the receiving Material Typography.
 */
package ui.wizard.components

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

fun Typography.wizardListHeader(): TextStyle = subtitle2

/**
 * Keeps the rest of body1 and overrides only font size, weight and letter spacing.
 */
fun Typography.wizardListItem(): TextStyle =
    body1.copy(
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp
    )
