/*
 * Holds a mutable colour palette as Compose snapshot state, so assigning any colour recomposes
 * only the code that read it. The alias names are computed getters over those states, so they
 * follow every change. copy builds an independent palette whose states start from the current
 * values. Equality is by identity, since equals is not overridden.
 */
package com.zentarix.client.common.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * These constructor parameters only seed the state fields below and are not stored as properties
 * themselves.
 */
class ThemeColors(
    primary: Color,
    primaryVariant: Color,
    secondary: Color,
    secondaryVariant: Color,
    background: Color,
    backgroundVariant: Color,
    surface: Color,
    surfaceVariant: Color,
    overlay: Color,
    error: Color,
    success: Color,
    outline: Color,
    onPrimary: Color,
    variantOnPrimary: Color,
    onSecondary: Color,
    variantOnSecondary: Color,
    onBackground: Color,
    variantOnBackground: Color,
    onSurface: Color,
    variantOnSurface: Color,
    onOverlay: Color,
    variantOnOverlay: Color,
    onError: Color,
    onSuccess: Color,
    isLight: Boolean,
) {
    /**
     * Every field below follows this pattern. Assigning an equal value again does not invalidate
     * readers, because mutableStateOf compares values with structural equality by default.
     */
    var primary by mutableStateOf(primary)
    var primaryVariant by mutableStateOf(primaryVariant)
    var secondary by mutableStateOf(secondary)
    var secondaryVariant by mutableStateOf(secondaryVariant)
    var background by mutableStateOf(background)
    var backgroundVariant by mutableStateOf(backgroundVariant)
    var surface by mutableStateOf(surface)
    var surfaceVariant by mutableStateOf(surfaceVariant)
    var overlay by mutableStateOf(overlay)
    var error by mutableStateOf(error)
    var success by mutableStateOf(success)
    var outline by mutableStateOf(outline)
    var onPrimary by mutableStateOf(onPrimary)
    var variantOnPrimary by mutableStateOf(variantOnPrimary)
    var onSecondary by mutableStateOf(onSecondary)
    var variantOnSecondary by mutableStateOf(variantOnSecondary)
    var onBackground by mutableStateOf(onBackground)
    var variantOnBackground by mutableStateOf(variantOnBackground)
    var onSurface by mutableStateOf(onSurface)
    var variantOnSurface by mutableStateOf(variantOnSurface)
    var onOverlay by mutableStateOf(onOverlay)
    var variantOnOverlay by mutableStateOf(variantOnOverlay)
    var onError by mutableStateOf(onError)
    var onSuccess by mutableStateOf(onSuccess)
    /**
     * isLight is state too, so flipping it on its own updates the readers of isDark without
     * touching any colour.
     */
    var isLight by mutableStateOf(isLight)

    // Other names the screens give these colours.
    val isDark: Boolean get() = !isLight
    /**
     * These six names all resolve to onBackground, so changing onBackground changes every one of
     * them.
     */
    val primaryText: Color get() = onBackground
    val textPrimary: Color get() = onBackground
    val textMain: Color get() = onBackground
    val text: Color get() = onBackground
    val bodyText: Color get() = onBackground
    val onCanvas: Color get() = onBackground
    /**
     * textSecondary, secondaryText and bodyGray all read variantOnBackground.
     */
    val textSecondary: Color get() = variantOnBackground
    val secondaryText: Color get() = variantOnBackground
    val bodyGray: Color get() = variantOnBackground
    /**
     * AppTheme.iconColors falls back to this value when no icon colour is provided.
     */
    val iconPrimary: Color get() = variantOnSurface
    /**
     * accent and link both read primary, so neither can differ from it or from each other.
     */
    val accent: Color get() = primary
    val link: Color get() = primary
    /**
     * danger and textColorSuccess forward to error and success.
     */
    val danger: Color get() = error
    val textColorSuccess: Color get() = success

    /**
     * Lists every stored colour and the light flag in constructor order, and leaves out the
     * derived aliases.
     */
    override fun toString(): String {
        return "ZentarixColors(" +
            "primary=$primary, " +
            "primaryVariant=$primaryVariant, " +
            "secondary=$secondary, " +
            "secondaryVariant=$secondaryVariant, " +
            "background=$background, " +
            "backgroundVariant=$backgroundVariant, " +
            "surface=$surface, " +
            "surfaceVariant=$surfaceVariant, " +
            "overlay=$overlay, " +
            "error=$error, " +
            "success=$success, " +
            "outline=$outline, " +
            "onPrimary=$onPrimary, " +
            "variantOnPrimary=$variantOnPrimary, " +
            "onSecondary=$onSecondary, " +
            "variantOnSecondary=$variantOnSecondary, " +
            "onBackground=$onBackground, " +
            "variantOnBackground=$variantOnBackground, " +
            "onSurface=$onSurface, " +
            "variantOnSurface=$variantOnSurface, " +
            "onOverlay=$onOverlay, " +
            "variantOnOverlay=$variantOnOverlay, " +
            "onError=$onError, " +
            "onSuccess=$onSuccess, " +
            "isLight=$isLight)"
    }

    /**
     * The defaults read the current state values at call time, and the result gets fresh
     * MutableState objects, so later writes to either palette leave the other unchanged. Arguments
     * are passed by position in the constructor's order, so adding a colour means updating both
     * lists together.
     */
    fun copy(
        primary: Color = this.primary,
        primaryVariant: Color = this.primaryVariant,
        secondary: Color = this.secondary,
        secondaryVariant: Color = this.secondaryVariant,
        background: Color = this.background,
        backgroundVariant: Color = this.backgroundVariant,
        surface: Color = this.surface,
        surfaceVariant: Color = this.surfaceVariant,
        overlay: Color = this.overlay,
        error: Color = this.error,
        success: Color = this.success,
        outline: Color = this.outline,
        onPrimary: Color = this.onPrimary,
        variantOnPrimary: Color = this.variantOnPrimary,
        onSecondary: Color = this.onSecondary,
        variantOnSecondary: Color = this.variantOnSecondary,
        onBackground: Color = this.onBackground,
        variantOnBackground: Color = this.variantOnBackground,
        onSurface: Color = this.onSurface,
        variantOnSurface: Color = this.variantOnSurface,
        onOverlay: Color = this.onOverlay,
        variantOnOverlay: Color = this.variantOnOverlay,
        onError: Color = this.onError,
        onSuccess: Color = this.onSuccess,
        isLight: Boolean = this.isLight,
    ) = ThemeColors(
        primary, primaryVariant, secondary, secondaryVariant, background,
        backgroundVariant, surface, surfaceVariant, overlay, error, success, outline,
        onPrimary, variantOnPrimary, onSecondary, variantOnSecondary, onBackground,
        variantOnBackground, onSurface, variantOnSurface, onOverlay,
        variantOnOverlay, onError, onSuccess, isLight
    )
}
