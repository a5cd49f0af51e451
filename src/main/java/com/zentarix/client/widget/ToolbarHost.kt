package com.zentarix.client.widget

import androidx.appcompat.widget.Toolbar
import androidx.core.view.x_2

/**
 * Exposes the toolbar a screen hosts so other code can reach it.
 */
interface ToolbarHost : x_2 {
    val toolbar: Toolbar
}
