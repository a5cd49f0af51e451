package com.zentarix.client.common.ui.components

/**
 * Each entry needs its own branch in getButtonHeight.
 */
enum class ButtonSize {
    Medium,
    Small,
}

/** The name the screens use for the button sizes. */
typealias ZentarixButtonSize = ButtonSize
