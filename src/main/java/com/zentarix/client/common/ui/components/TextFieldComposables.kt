package com.zentarix.client.common.ui.components

import androidx.compose.runtime.Composable

/**
 * Holds the composable lambda of the text field, so that it is created only once.
 */
object TextFieldComposables {
    val textFieldContent: @Composable () -> Unit = TextFieldLambda
}
