package com.zentarix.client.common.ui.components

import androidx.compose.runtime.Composable

/**
 * Holds the composable lambda of the search text field, so that it is created only once.
 */
object SearchTextFieldComposables {
    val iconContent: @Composable () -> Unit = SearchTextFieldLambda
}
