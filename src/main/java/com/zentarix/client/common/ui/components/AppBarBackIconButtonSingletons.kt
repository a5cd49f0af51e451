package com.zentarix.client.common.ui.components

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable

/**
 * Shared composable lambda that shows the back icon.
 */
@Suppress("UnusedDeclaration", "ObjectPropertyName")
internal object AppBarBackIconButtonSingletons {
    @JvmField
    val `lambda-1`: @Composable () -> Unit = {
        Icon(
            m.b_2.a(l.a_2.a.a()),
            contentDescription = null,
        )
    }
}
