/*
 * Renders the two-factor sign-in screen from a TwoFaUiState snapshot: a scaffold hosts a centred
 * column with the username, a description, a view-based code input and a resend area. TwoFaScreen
 * unpacks the state into TwoFaBody, which passes the code to CodeField and the resend state to an
 * animated switch between a send-again button and a countdown caption. Typed codes leave through
 * onCodeChange and button taps through onSendAgainClick. The caller owns the state, and the
 * current code is written back into the widget on recomposition.
 */
package com.zentarix.client.ui.signin

import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.simpleui.views.CodeWidget
import com.zentarix.client.ui.states.stateBody

/**
 * Holds no state, so everything shown comes from the parameters and every user action leaves
 * through the two callbacks.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
private fun TwoFaBody(
    username: String,
    code: String,
    codeResendingUiState: CodeResendingUiState,
    onCodeChange: (String) -> Unit,
    onSendAgainClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so the scaffold padding from TwoFaScreen
    // sits outside stateBody and outside the fixed inner padding.
    Column(
        modifier = modifier.stateBody().padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // One line with an ellipsis, so a long name cannot push the code field down.
        Text(
            username,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.h6,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            stringResource(R.string.two_fa_description),
            color = AppTheme.colors.variantOnBackground,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body1,
        )
        Spacer(Modifier.height(24.dp))
        CodeField(
            code = code,
            onCodeChange = onCodeChange,
        )
        Spacer(Modifier.height(8.dp))
        // The transition tracks the current and target resend states so AnimatedContent can fade
        // between them.
        val transition = updateTransition(codeResendingUiState, label = "CodeResending")
        // The fixed 48 dp height keeps the layout steady when the button and caption swap, and
        // sizeTransform = null turns off size animation for that slot.
        transition.AnimatedContent(
            modifier = Modifier.height(48.dp),
            transitionSpec = { ContentTransform(fadeIn(), fadeOut(), sizeTransform = null) },
            contentAlignment = Alignment.Center,
            // Animate only when the kind of state changes, not on every countdown tick
            contentKey = { it.javaClass },
            content = { codeResendingUiState ->
                when (codeResendingUiState) {
                    // Because content is keyed by class, Idle to Unavailable fades, but
                    // Unavailable with timeLeft "30" then "29" only updates the text in place.
                    CodeResendingUiState.Idle -> {
                        ZentarixTextButton(
                            onClick = onSendAgainClick,
                            modifier = Modifier.wrapContentWidth(),
                            colors = LoginScreensDefaults.TextButtonColors,
                            content = { Text(stringResource(R.string.two_fa_send_again)) },
                        )
                    }

                    is CodeResendingUiState.Unavailable -> {
                        // timeLeft is inserted verbatim into the resource string and is not
                        // formatted here.
                        Text(
                            stringResource(R.string.two_fa_resend_available_in, codeResendingUiState.timeLeft),
                            modifier = Modifier.wrapContentWidth(),
                            color = AppTheme.colors.variantOnBackground,
                            textAlign = TextAlign.Center,
                            style = AppTheme.typography.caption,
                        )
                    }
                }
            },
        )
    }
}

/**
 * The factory runs once to create the widget, while update pushes the current code into it after
 * recompositions.
 */
@Composable
private fun CodeField(
    code: String,
    onCodeChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read when the factory runs, so a later theme switch does not rebuild the widget.
    val isDark = !AppTheme.colors.isLight
    // Lets the listener, installed once in the factory, call the latest onCodeChange rather than
    // the one captured at creation.
    val onCodeChangeView by rememberUpdatedState(onCodeChange)

    AndroidView(
        factory = { context ->
            val contextThemeWrapper = when {
                // Dark mode uses the host context as is; otherwise LightTheme wraps it so the
                // widget resolves its attributes from that style.
                isDark -> context
                else -> ContextThemeWrapper(context, R.style.LightTheme)
            }
            CodeWidget(contextThemeWrapper).apply {
                setOnCodeChangedListener(object : CodeWidget.OnCodeChangedListener {
                    override fun onCodeChanged(code: String) = onCodeChangeView(code)
                })
            }
        },
        update = { codeWidget -> codeWidget.code = code },
        modifier = modifier,
    )
}

/**
 * Takes the whole state plus two callbacks; the top bar is taken from TwoFaScreenSingletons rather
 * than built here.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TwoFaScreen(
    uiState: TwoFaUiState,
    onCodeChange: (String) -> Unit,
    onSendAgainClick: () -> Unit,
) {
    // consumeWindowInsets marks the scaffold padding as used so nested inset-aware modifiers do
    // not add it again, then padding applies it to the body.
    Scaffold(
        topBar = TwoFaScreenSingletons.buttonLambda,
        content = { contentPadding ->
            TwoFaBody(
                modifier = Modifier.consumeWindowInsets(contentPadding).padding(contentPadding),
                username = uiState.username,
                code = uiState.code,
                codeResendingUiState = uiState.codeResendingUiState,
                onCodeChange = onCodeChange,
                onSendAgainClick = onSendAgainClick,
            )
        },
    )
}
