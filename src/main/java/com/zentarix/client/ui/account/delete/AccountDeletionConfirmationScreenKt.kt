/*
 * Renders the password confirmation step of account deletion as a stateless Compose screen. The
 * public entry unpacks a UiState into a scrolling body and passes every user event to lambdas
 * supplied by the caller. The body stacks a title, a password field and confirm and cancel
 * buttons. The process phase decides whether the field is enabled, which trailing icon it shows
 * and whether an error caption is visible. A separate button state decides whether the confirm
 * button shows a spinner, a countdown label or a plain label. Only the password visibility toggle
 * is held locally.
 */
package com.zentarix.client.ui.account.delete

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppTextFieldDefaults
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixButtonDefaults
import com.zentarix.client.common.ui.components.ZentarixCircularProgressIndicator
import com.zentarix.client.common.ui.components.ZentarixTextField
import com.zentarix.client.common.ui.components.PasswordTextFieldDefaults
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody

/**
 * Takes the whole UiState and splits it into the three values the body reads. The Scaffold's
 * content padding is applied to the body so the body sits below the top bar.
 */
@Composable
fun AccountDeletionConfirmationScreen(
    uiState: AccountDeletionConfirmationUiState,
    onPasswordChange: (String) -> Unit,
    onDoneKeyboardActionClick: () -> Unit,
    onConfirmClick: () -> Unit,
    onCancelClick: () -> Unit,
) = Scaffold(
    topBar = AccountDeletionInfoComposables.bodyContent,
) { contentPadding ->
    AccountDeletionConfirmationBody(
        modifier = Modifier.padding(contentPadding),
        password = uiState.password,
        confirmationPhase = uiState.confirmationPhase,
        confirmButtonUiState = uiState.confirmButtonUiState,
        onPasswordChange = onPasswordChange,
        onDoneKeyboardActionClick = onDoneKeyboardActionClick,
        onConfirmClick = onConfirmClick,
        onCancelClick = onCancelClick,
    )
}

/**
 * Two separate states drive the two halves of the form. confirmationPhase only affects the input,
 * and confirmButtonUiState only affects the confirm button, so each can change without the other.
 */
@Composable
private fun AccountDeletionConfirmationBody(
    password: String,
    confirmationPhase: DeletionProcessState,
    confirmButtonUiState: DeletionInfoState,
    onPasswordChange: (String) -> Unit,
    onDoneKeyboardActionClick: () -> Unit,
    onConfirmClick: () -> Unit,
    onCancelClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The title, the input and the buttons are stacked and centered horizontally, 24dp apart.
    // (constraintlayout-compose is not in the build; a column keeps the order and the gaps.)
    Column(
        modifier = modifier
            .stateBody()
            .verticalScroll(rememberScrollState())
            .padding(
                horizontal = 16.dp,
                vertical = 24.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.account_deletion_confirmation_title),
            modifier = Modifier.layoutId("Title"),
            style = AppTheme.typography.h5,
        )

        // The keyboard Done action calls onDoneKeyboardActionClick rather than onConfirmClick,
        // which leaves it to the caller whether Done submits the password.
        PasswordTextField(
            password = password,
            onPasswordChange = onPasswordChange,
            confirmationPhase = confirmationPhase,
            modifier = Modifier
                .layoutId("Input")
                .width(400.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = { onDoneKeyboardActionClick() },
            ),
        )

        // The width matches the input's 400dp and each button fills it, so the buttons line up
        // with the field edges.
        Column(
            modifier = Modifier
                .layoutId("Buttons")
                .width(400.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The error colour marks the destructive action. The onClick lambda is passed in every
            // state, including while the spinner is shown.
            ZentarixButton(
                onClick = onConfirmClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ZentarixButtonDefaults.buttonColors(AppTheme.colors.error),
            ) {
                // While the password is checked the button shows a spinner in place of its label.
                if (confirmButtonUiState is DeletionInfoState.ActiveDeletionState.StartingState) {
                    // It is sized explicitly so the spinner fits inside the button's content row.
                    ZentarixCircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                // Only the countdown formats its seconds into the label. Every other state shows
                // the plain label.
                Text(
                    text =
                    when (confirmButtonUiState) {
                        is DeletionInfoState.ActiveDeletionState.Countdown -> stringResource(
                            R.string.account_deletion_confirm_button_with_argument,
                            confirmButtonUiState.remainingSeconds,
                        )

                        else -> stringResource(R.string.account_deletion_confirm_button)
                    },
                )
                }
            }

            // The cancel button uses the default colours and ignores both state values, so it
            // looks the same in every phase.
            ZentarixButton(
                onClick = onCancelClick,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = stringResource(R.string.account_deletion_cancel_button))
            }
        }
    }
}

@Composable
private fun PasswordTextField(
    password: String,
    onPasswordChange: (String) -> Unit,
    confirmationPhase: DeletionProcessState,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // The flag is kept with remember, not rememberSaveable, so it survives recomposition but
    // resets to hidden when the field leaves composition.
    val isPasswordVisibleState = remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
    ) {
        // The field is disabled only in ProcessingDeletionState. isError is true for any
        // DeletionOutcomeState, so it is also true for DeletionSuccessState.
        ZentarixTextField(
            value = password,
            onValueChange = onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = confirmationPhase != DeletionProcessState.ProcessingDeletionState,
            visualTransformation = PasswordTextFieldDefaults.visualTransformation(isPasswordVisibleState.value),
            trailingIcon = {
                if (confirmationPhase == DeletionProcessState.ProcessingDeletionState) {
                    // During processing this spinner takes the place of the visibility icon. It is
                    // 24dp with 2dp padding, which leaves a 20dp ring.
                    ZentarixCircularProgressIndicator(
                        modifier = Modifier
                            .size(24.dp)
                            .padding(2.dp),
                        strokeWidth = 2.dp,
                    )
                } else if (confirmationPhase == DeletionProcessState.DeletionCancelledState || confirmationPhase is DeletionProcessState.DeletionOutcomeState) {
                    // Tapping the icon flips the local flag, and that recomposes the field with a
                    // new visualTransformation. In any phase not covered by these two branches,
                    // the trailing slot stays empty.
                    PasswordTextFieldDefaults.TrailingIcon(
                        passwordVisible = isPasswordVisibleState.value,
                        onIconClick = { isPasswordVisibleState.value = !isPasswordVisibleState.value },
                    )
                }
            },
            singleLine = true,
            isError = confirmationPhase is DeletionProcessState.DeletionOutcomeState,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
        )

        // The caption text is an empty string unless the phase is an outcome, in which case it
        // comes from getErrorMessage.
        val supportingErrorText = if (confirmationPhase is DeletionProcessState.DeletionOutcomeState) {
            confirmationPhase.getErrorMessage()
        } else {
            ""
        }

        // Hiding the caption with alpha instead of leaving it out keeps it in the layout. That way
        // the buttons below do not shift when an error appears. For example, the value is alpha 0
        // during ProcessingDeletionState and alpha 1 for DeletionFailureState.
        Text(
            text = supportingErrorText,
            modifier = Modifier
                .alpha(if (confirmationPhase is DeletionProcessState.DeletionOutcomeState) 1f else 0f)
                .paddingFromBaseline(top = 16.dp)
                .padding(horizontal = AppTextFieldDefaults.horizontalPadding),
            style = AppTheme.typography.caption,
            color = AppTheme.colors.error,
        )
    }
}

/**
 * This function must be composable because stringResource reads resources from the composition.
 * The when branch covers DeletionSuccessState and DeletionFailureState, and each maps to its own
 * string resource.
 */
@Composable
private fun DeletionProcessState.DeletionOutcomeState.getErrorMessage(): String =
    when (this) {
        DeletionProcessState.DeletionOutcomeState.DeletionSuccessState -> {
            stringResource(
                id = R.string.account_deletion_error_incorrect_password,
            )
        }

        DeletionProcessState.DeletionOutcomeState.DeletionFailureState -> {
            stringResource(
                id = R.string.account_deletion_error_other,
            )
        }
    }
