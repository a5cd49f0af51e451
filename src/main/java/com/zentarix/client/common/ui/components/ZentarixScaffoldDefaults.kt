/*
 * Gives scaffold content the system bar insets on all sides, whereas the app bar keeps only the
 * horizontal and top sides.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable

object ZentarixScaffoldDefaults {
    val contentWindowInsets: WindowInsets
        @Composable
        get() = WindowInsets.systemBars
}
