package com.zentarix.client.common.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Crossfades between contents when [targetState] changes. Contents with the same [contentKey]
 * count as one content, so a change within it does not fade.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun <T> Crossfade(
    targetState: T,
    modifier: Modifier = Modifier,
    animationSpec: FiniteAnimationSpec<Float> = tween(),
    contentKey: (T) -> Any? = CrossfadeIdentityLambda,
    content: @Composable (T) -> Unit,
) {
    val transition = updateTransition(targetState, label = "Crossfade")
    transition.Crossfade(modifier, animationSpec, contentKey, content)
}
