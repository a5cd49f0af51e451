package com.zentarix.client.common.ui.components

import androidx.compose.runtime.Composer

/**
 * Holds the composable lambda of the search text field, so that it is created only once.
 */
object SearchTextFieldComposables {
    /**
     * The key -238539425 also appears in the trace call of SearchTextFieldLambda, so the two must
     * stay equal.
     */
    @Suppress("UNCHECKED_CAST")
    val iconContent: (Composer, Int) -> Unit =
        t.c_2.c(-238539425, false, SearchTextFieldLambda) as (Composer, Int) -> Unit
}
