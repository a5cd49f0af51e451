/*
 * A MenuHost that also exposes its Toolbar to callers.
 */
package com.zentarix.client.widget

import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuHost

interface ToolbarHost : MenuHost {
    val toolbar: Toolbar
}
