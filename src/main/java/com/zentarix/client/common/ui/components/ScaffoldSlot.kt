/*
 * Names the five layout regions a scaffold places, used as keys.
 */
package com.zentarix.client.common.ui.components

internal enum class ScaffoldSlot {
    TopBar, Content, Snackbar, Fab, BottomBar
}
