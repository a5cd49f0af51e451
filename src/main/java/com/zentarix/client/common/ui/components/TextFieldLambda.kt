package com.zentarix.client.common.ui.components

import androidx.compose.runtime.Composable

// Empty content of the text field.
internal val TextFieldLambda: @Composable () -> Unit = {}
