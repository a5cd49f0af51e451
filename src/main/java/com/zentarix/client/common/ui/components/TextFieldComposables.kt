package com.zentarix.client.common.ui.components

import androidx.compose.runtime.Composer

/**
 * Holds the composable lambda of the text field, so that it is created only once.
 */
object TextFieldComposables {
    /**
     * This is the same key as the trace call in TextFieldLambda, so change both together.
     */
    @Suppress("UNCHECKED_CAST")
    val textFieldContent: (Composer, Int) -> Unit =
        t.c_2.c(-1563218211, false, TextFieldLambda) as (Composer, Int) -> Unit
}
