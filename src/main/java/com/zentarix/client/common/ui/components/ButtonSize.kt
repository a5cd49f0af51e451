package com.zentarix.client.common.ui.components

/**
 * Each entry needs its own branch in getButtonHeight.
 */
enum class ButtonSize {
    Medium,
    Small,
}
