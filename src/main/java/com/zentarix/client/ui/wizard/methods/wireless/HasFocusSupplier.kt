package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.ui.platform.WindowInfo

/**
 * Reads whether the window described by [WindowInfo] is currently focused.
 */
internal class HasFocusSupplier(private val windowInfo: WindowInfo) : () -> Boolean {
    /**
     * Read inside snapshotFlow, so each change to window focus is observed.
     */
    override fun invoke(): Boolean = windowInfo.isWindowFocused
}
