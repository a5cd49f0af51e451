/*
 * Renders the password-reset flow in Compose. toScreenState reduces the caller's
 * ResetPasswordUiState to one of three stages (Input, Loading or Success), and the screen
 * crossfades between the matching body composables. Email edits, the reset request and the return
 * to login are passed up through callbacks, so the screen changes only when the caller supplies a
 * new uiState. The top app bar shows only in the Input stage, and the Loading and Success bodies
 * take their top padding from the window insets. A separate error dialog that cannot be dismissed
 * maps each ErrorType to a title and description, and the success text bolds the email inside the
 * formatted message.
 */
package com.zentarix.client.ui.signin

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.zentarix.client.R
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixButtonSize
import com.zentarix.client.common.ui.components.ZentarixScaffold
import com.zentarix.client.common.ui.components.ZentarixScaffoldDefaults
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.components.ZentarixTextField
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.LoadingStateBody
import com.zentarix.client.ui.states.StateBodyImage
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.states.stateBodyDescription
import com.zentarix.client.ui.states.stateBodyTitle
import com.zentarix.client.utility.trimString

/**
 * Stateless entry point for the screen: it reads uiState and reports user actions through the
 * three callbacks without changing any state itself.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ResetPasswordScreen(
    uiState: ResetPasswordUiState,
    onEmailChange: (email: String) -> Unit,
    onRequestNewPasswordClick: () -> Unit,
    onBackToLoginClick: () -> Unit,
) {
    // Read once so the same insets go to the scaffold and into bodyPadding below, keeping both
    // paddings consistent.
    val contentWindowInsets = ZentarixScaffoldDefaults.contentWindowInsets
    // The top bar only fades out; there is no enter transition other than the AnimatedVisibility
    // default, and it is visible only while the stage is Input.
    ZentarixScaffold(
        topBar = {
            AnimatedVisibility(
                visible = uiState.phase.toScreenState() == ResetPasswordStage.Input,
                exit = fadeOut(tween()),
            ) {
                TopAppBar(
                    title = { Text(text = stringResource(R.string.password_reset_screen_title)) },
                )
            }
        },
        contentWindowInsets = contentWindowInsets,
    ) { contentPadding ->
        val layoutDirection = LocalLayoutDirection.current
        // Converts the insets to padding so only their top value can be used in bodyPadding.
        val insetsPadding = contentWindowInsets.asPaddingValues()
        // Top padding follows the scaffold's window insets, the other sides follow the content padding
        val bodyPadding = PaddingValues(
            start = contentPadding.calculateStartPadding(layoutDirection),
            top = insetsPadding.calculateTopPadding(),
            end = contentPadding.calculateEndPadding(layoutDirection),
            bottom = contentPadding.calculateBottomPadding(),
        )
        // The content key is the stage rather than the whole uiState. Typing in the email field
        // keeps the same key, and Idle and Error both give the Input key, so the key changes only
        // when the flow moves between Input, Loading and Success.
        Crossfade(
            targetState = uiState,
            animationSpec = tween(),
            contentKey = { it.phase.toScreenState() },
        ) { uiState ->
            when (uiState.phase.toScreenState()) {
                // Idle and Error both land here, so an error keeps the form and the entered email
                // on screen.
                ResetPasswordStage.Input -> {
                    // Uses the full scaffold content padding, including its top, because this is
                    // the only stage with a visible top bar.
                    ResetPasswordInputBody(
                        email = uiState.email,
                        onEmailChange = onEmailChange,
                        onRequestNewPasswordClick = onRequestNewPasswordClick,
                        modifier = Modifier
                            .consumeWindowInsets(contentPadding)
                            .padding(contentPadding),
                    )
                }

                // Uses bodyPadding, so the top edge depends only on the window insets and not on
                // the top bar, which is hidden in this stage.
                ResetPasswordStage.Loading -> {
                    LoadingStateBody(
                        modifier = Modifier
                            .consumeWindowInsets(bodyPadding)
                            .padding(bodyPadding),
                    )
                }

                // Passes the email on so the success message can name and bold the address the
                // reset was sent to.
                ResetPasswordStage.Success -> {
                    ResetPasswordSuccessBody(
                        modifier = Modifier
                            .consumeWindowInsets(bodyPadding)
                            .padding(bodyPadding),
                        email = uiState.email,
                        onBackToLoginClick = onBackToLoginClick,
                    )
                }
            }
        }
    }
}

/**
 * Form for entering the email. Both the keyboard Done action and the button lead to the same
 * request callback.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ResetPasswordInputBody(
    email: String,
    onEmailChange: (email: String) -> Unit,
    onRequestNewPasswordClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nullable when no software keyboard controller is available, which is why every use below is
    // a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    Column(
        modifier = modifier.stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
    ) {
        // Each keystroke goes straight to onEmailChange, and the field shows whatever email the
        // caller passes back, so it holds no text state of its own.
        ZentarixTextField(
            modifier = Modifier.fillMaxWidth(),
            value = email,
            onValueChange = onEmailChange,
            label = {
                Text(text = stringResource(R.string.login_email_hint))
            },
            trailingIcon = if (email.isNotEmpty()) {
                {
                    // The clear button exists only while the email is non-empty. It clears the
                    // field by sending an empty string through the same onEmailChange path as
                    // typing.
                    IconButton(
                        onClick = remember(onEmailChange) { { onEmailChange("") } },
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_clear_24),
                            contentDescription = stringResource(R.string.cd_clear),
                        )
                    }
                }
            } else null,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    keyboardController?.hide()
                    onRequestNewPasswordClick()
                },
            ),
            singleLine = true,
            colors = LoginScreensDefaults.TextFieldColors,
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.password_reset_details),
            style = AppTheme.typography.body1,
            color = AppTheme.colors.onSurface,
        )
        Spacer(modifier = Modifier.height(24.dp))
        // Hides the keyboard before requesting, matching the Done action, so the keyboard does not
        // stay over the next stage.
        ZentarixButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                keyboardController?.hide()
                onRequestNewPasswordClick()
            },
            colors = LoginScreensDefaults.ButtonColors,
            content = { Text(stringResource(R.string.password_reset_btn)) },
        )
    }
}

/**
 * Error dialog whose only exit is the confirm button. Back press, outside taps and
 * onDismissRequest all do nothing, so the caller decides what happens after OK.
 */
@Composable
fun ResetPasswordErrorDialog(
    email: String,
    errorType: ErrorType,
    onConfirmButtonClick: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            ZentarixTextButton(
                onClick = onConfirmButtonClick,
                content = { Text(stringResource(R.string.ok)) },
                size = ZentarixButtonSize.Small,
            )
        },
        title = {
            Text(
                text = when (errorType) {
                    // The title and description are chosen separately. UserNotFound and Generic
                    // share the generic title but get different descriptions.
                    ErrorType.EmptyEmail -> stringResource(R.string.password_reset_error_title_empty_email)
                    ErrorType.InvalidEmail -> stringResource(R.string.password_reset_error_title_invalid_email)
                    ErrorType.UserNotFound, ErrorType.Generic -> stringResource(R.string.password_reset_error_title_generic)
                },
                style = AppTheme.typography.h6,
            )
        },
        text = {
            Text(
                text = when (errorType) {
                    ErrorType.EmptyEmail -> {
                        stringResource(R.string.password_reset_error_description_empty_email)
                    }

                    ErrorType.InvalidEmail -> {
                        stringResource(R.string.password_reset_error_description_invalid_email)
                    }

                    // The only description formatted with the email, so the message can name the
                    // address that was not found.
                    ErrorType.UserNotFound -> {
                        stringResource(R.string.password_reset_error_description_user_not_found, email).trimString()
                    }

                    ErrorType.Generic -> stringResource(R.string.password_reset_error_description_generic)
                },
                style = AppTheme.typography.body2,
            )
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    )
}

/**
 * Confirmation shown after a successful request, with a single action back to login.
 */
@Composable
fun ResetPasswordSuccessBody(
    email: String,
    onBackToLoginClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This weighted spacer and the one at 264 share the free height equally, which centres the
        // image and text block and pushes the button to the bottom.
        Spacer(modifier = Modifier.weight(1f))
        StateBodyImage(painter = painterResource(R.drawable.ic_password_reset_success))
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.password_reset_title),
            style = AppTheme.typography.stateBodyTitle(),
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = getSuccessDescription(email), style = AppTheme.typography.stateBodyDescription())
        Spacer(modifier = Modifier.weight(1f))
        ZentarixButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = onBackToLoginClick,
            colors = LoginScreensDefaults.ButtonColors,
            content = {
                Text(stringResource(R.string.password_reset_success_btn))
            },
        )
    }
}

@Composable
private fun getSuccessDescription(email: String) =
    buildAnnotatedString {
        val resultString = stringResource(R.string.password_reset_success_description, email)
        append(resultString)
        // Only the first occurrence is styled. If the text repeats the address, the later copies
        // stay in normal weight.
        val emailStartIndex = resultString.indexOf(email)
        val emailEndIndex = emailStartIndex + email.length
        addStyle(
            start = emailStartIndex,
            end = emailEndIndex,
            style = SpanStyle(
                fontWeight = FontWeight.Bold,
            ),
        )
    }

/**
 * Maps the four phases onto the three visible stages. Error is checked with "is" because it is a
 * type that carries data, while the other phases are matched as single values.
 */
private fun ResetPasswordPhase.toScreenState() =
    when (this) {
        ResetPasswordPhase.Idle, is ResetPasswordPhase.Error -> ResetPasswordStage.Input
        ResetPasswordPhase.Sending -> ResetPasswordStage.Loading
        ResetPasswordPhase.Success -> ResetPasswordStage.Success
    }
