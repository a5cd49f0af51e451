/*
 * Holds the general and app-specific theme colors together so they can be returned as one value.
 */
package com.zentarix.client.common.ui.theme

internal data class ClientThemeParameters(val colors: ThemeColors, val specificColors: AppSpecificColors)
