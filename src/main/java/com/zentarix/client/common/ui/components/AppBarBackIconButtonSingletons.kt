package com.zentarix.client.common.ui.components

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable

/**
 * Shared composable lambda that shows the back icon.
 */
@Suppress("UnusedDeclaration", "ObjectPropertyName")
internal object AppBarBackIconButtonSingletons {
    @JvmField
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
        )
    }
}

/** The back arrow of the app bar's back button. */
@Composable
internal fun AppBarBackIcon() = AppBarBackIconButtonSingletons.backIcon()
