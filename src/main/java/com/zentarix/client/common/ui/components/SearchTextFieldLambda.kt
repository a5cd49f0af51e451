package com.zentarix.client.common.ui.components

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable

// Draws the icon of the search text field.
internal val SearchTextFieldLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Search, contentDescription = null)
}
