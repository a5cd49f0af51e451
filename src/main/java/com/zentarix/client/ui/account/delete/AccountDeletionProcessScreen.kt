/*
 * Draws the account-deletion progress screen: a centred title that animates between states, a
 * spinner for cancelable states, and a bottom group of buttons picked by the current step. One
 * transition follows the incoming AccountDeletionState; the title reads that state through the
 * title extension, while the buttons follow a child transition that reduces the state to a
 * DeletionStep with toButtonsState. The callbacks run only from button clicks, and the screen
 * keeps no state beyond its transitions. While it is composed, the status bar is made transparent,
 * and its earlier colour is put back when the screen leaves composition.
 */
package com.zentarix.client.ui.account.delete

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.ExperimentalTransitionApi
import androidx.compose.animation.core.createChildTransition
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.utils.LocalWindow
import com.zentarix.client.ui.states.LoadingStateBodyIndicator
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.utility.trimString
import com.zentarix.client.ResourceIds
import com.zentarix.client.ui.account.delete.AccountDeletionState.CancelableState

/**
 * Stateless screen: the caller owns uiState and decides what each callback does; every new uiState
 * value animates the title and, if its step differs, the buttons.
 */
@OptIn(ExperimentalAnimationApi::class, ExperimentalTransitionApi::class)
@Composable
fun AccountDeletionProcessScreen(
    uiState: AccountDeletionState,
    onBackToHomeClick: () -> Unit,
    onRetryClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    // Parent transition whose target is the latest uiState; both AnimatedContent blocks below hang
    // off it, so they start animating together.
    val status = updateTransition(uiState, label = "UiState")

    // The child transition only changes target when the mapped DeletionStep changes. For example,
    // going between two CancelableState values whose isCancelable agree keeps CancelableProgress,
    // so the title animates while the buttons stay still.
    val buttonsTransition = status.createChildTransition(label = "ButtonsState") {
        it.toButtonsState()
    }

    // set transparent status bar background
    TransparentStatusBarEffect()

    // The title stands in the middle of the free space and the buttons at the bottom, at least
    // 24dp below it. (constraintlayout-compose is not in the build; a column with weighted spacers
    // keeps that placement.)
    Column(
        modifier = Modifier
            .stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Paired with the weighted spacer below, this splits the leftover height equally, which
        // keeps the title block vertically centred in the free space.
        Spacer(Modifier.weight(1f))
        Column(
            modifier = Modifier
                .layoutId("Title"),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Checks the current uiState rather than the animated one, so the spinner appears or
            // disappears at once, for every CancelableState including CancelableFailure.
            if (uiState is CancelableState) {
                LoadingStateBodyIndicator(
                    Modifier.size(48.dp).padding(4.dp),
                    4.dp
                )
            }

            // The incoming title slides up and fades in while the old one slides up and out; clip
            // = false keeps text that is still sliding visible outside the size-changing bounds.
            status.AnimatedContent(
                transitionSpec = {
                    ContentTransform(
                        targetContentEnter = slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Up) + fadeIn(),
                        initialContentExit = slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Up) + fadeOut(),
                        sizeTransform = SizeTransform(clip = false)
                    )
                },
                contentAlignment = Alignment.Center,
            ) { state ->
                // show title
                Text(
                    text = state.title,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Takes the same share of space as the top spacer but never shrinks below 24dp, which
        // keeps that gap between the title and the buttons on short screens.
        Spacer(Modifier.weight(1f).heightIn(min = 24.dp))

        // Keyed on DeletionStep rather than the full state, so the button group cross-fades only
        // when the set of buttons actually changes.
        buttonsTransition.AnimatedContent(
            modifier = Modifier.layoutId("Buttons"),
            transitionSpec = {
                ContentTransform(
                    targetContentEnter = fadeIn(),
                    initialContentExit = fadeOut(),
                    sizeTransform = SizeTransform(clip = false)
                )
            },
            contentAlignment = Alignment.BottomCenter,
        ) { buttonsState ->
            Column(
                modifier = Modifier.width(400.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The when must cover every DeletionStep; a new step has to be added here as well
                // as in toButtonsState.
                when (buttonsState) {
                    DeletionStep.CancelableProgress -> {
                        ZentarixButton(
                            onClick = onCancelClick,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                text = stringResource(id = ResourceIds.account_deletion_cancel_button)
                            )
                        }
                    }
                    // No buttons for a progress step that can't be cancelled, so the group shrinks
                    // to nothing.
                    DeletionStep.NoncancelableProgress -> {}
                    DeletionStep.Error -> {
                        ZentarixOutlinedButton(
                            onClick = onRetryClick,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                text = stringResource(id = ResourceIds.account_deletion_retry_button),
                            )
                        }
                        ZentarixButton(
                            onClick = onCancelClick,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                text = stringResource(id = ResourceIds.account_deletion_back_to_home_button),
                            )
                        }
                    }
                    DeletionStep.Success -> {
                        ZentarixButton(
                            onClick = onBackToHomeClick,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                text = stringResource(id = ResourceIds.account_deletion_back_to_home_button),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Does nothing when LocalWindow provides no window, leaving the status bar untouched.
 */
@Composable
private fun TransparentStatusBarEffect() {
    val window = LocalWindow.current ?: return
    val systemUiController = rememberSystemUiController(window)

    val systemBarsColor = AppTheme.colors.isLight
    // Read during composition, before the effect below turns the bar transparent, so onDispose
    // restores the colour the bar had when the screen first appeared.
    val statusBarColor = Color(window.statusBarColor)

    // Keyed on Unit, so it runs once per entry into composition; later changes to isLight or the
    // window colour don't re-run it.
    DisposableEffect(Unit) {
        systemUiController.setStatusBarColor(
            color = Color.Transparent,
            darkIcons = systemBarsColor
        )
        // Restores only the colour; icon darkness is not passed here.
        onDispose {
            systemUiController.setStatusBarColor(
                color = statusBarColor
            )
        }
    }
}

/**
 * Maps each state to its localised title, and it needs a composable context because of
 * stringResource. The when lists every state, so a new AccountDeletionState subtype must be added
 * here as well.
 */
internal val AccountDeletionState.title: String
    @Composable
    get() = when (this) {
        CancelableState.CancelableInProgress -> stringResource(
            ResourceIds.account_deletion_cancelable_in_progress_title
        )
        CancelableState.CancelableFailure -> stringResource(ResourceIds.account_deletion_cancelable_failure_title)
        CancelableState.NonCancelableState -> stringResource(
            ResourceIds.account_deletion_non_cancelable_title
        )
        AccountDeletionState.Loading -> stringResource(
            ResourceIds.account_deletion_error_title
        )
        // Only the success title is passed through trimString before display.
        AccountDeletionState.Completed -> stringResource(ResourceIds.account_deletion_success_title).trimString()
    }

/**
 * Every CancelableState maps to a progress step, split only by its cancelable flag. Loading (the
 * failed request) and Completed each map to their own step.
 */
private fun AccountDeletionState.toButtonsState(): DeletionStep = when (this) {
    is CancelableState ->
        if (isCancelable) DeletionStep.CancelableProgress
        else DeletionStep.NoncancelableProgress
    AccountDeletionState.Loading -> DeletionStep.Error
    AccountDeletionState.Completed -> DeletionStep.Success
}
