/*
 * Holds composable lambdas for the vendors screen as vals in one object. Each lambda is created
 * once, so every caller passing one gets the same reference rather than a new lambda on each
 * recomposition.
 */
package com.zentarix.client.ui.wizard.vendors

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.ZentarixLinearProgressIndicator
import com.zentarix.client.common.ui.theme.AppTheme

object VendorsScreenLambdas {
    val backButton: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    val backArrowIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = null,
        )
    }

    /**
     * Its AnimatedVisibilityScope receiver lets it be passed directly as AnimatedVisibility
     * content. It shows a full-width progress bar in the primary colour at medium alpha.
     */
    val animatedContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        ZentarixLinearProgressIndicator(
            modifier = Modifier.fillMaxWidth(),
            color = AppTheme.colors.primary.copy(alpha = ContentAlpha.medium),
        )
    }
}
