/*
 * Shows a passcode entry form for an email the caller already knows. ResetPasscodeScreen puts a
 * scaffold around the private body and passes it the state's fields and the callbacks. The body
 * lays out, top to bottom, a read-only masked email, a password field, an optional reset link and
 * a sign-in button. Nothing is remembered here: each edit goes out through onPasswordChange, so
 * the caller must send the new password back in uiState for it to appear.
 */
package com.zentarix.client.ui.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixButtonSize
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.components.ZentarixTextField
import com.zentarix.client.common.ui.components.ZentarixScaffold
import com.zentarix.client.ui.states.stateBody

/**
 * The opt-in is needed for consumeWindowInsets below. showResetButton defaults to true, so callers
 * hide the reset link only by passing false.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ResetPasscodeScreen(
    uiState: ResetPasscodeUiState,
    onPasswordChange: (String) -> Unit,
    onResetPasswordClick: () -> Unit,
    onSignInClick: () -> Unit,
    showResetButton: Boolean = true,
) {
    // The scaffold's inner padding is first marked as consumed, so inset-aware children do not add
    // it again, and is then applied as padding to the body.
    ZentarixScaffold(
        topBar = ResetPasscodeComposables.labelledComponentContent
    ) { paddingValues ->
        ResetPasscodeBody(
            email = uiState.email,
            password = uiState.password,
            onPasswordChange = onPasswordChange,
            onResetPasswordClick = onResetPasswordClick,
            onSignInClick = onSignInClick,
            modifier = Modifier
                .consumeWindowInsets(paddingValues)
                .padding(paddingValues),
            showResetButton = showResetButton,
        )
    }
}

@Composable
private fun ResetPasscodeBody(
    email: String,
    password: String,
    onPasswordChange: (String) -> Unit,
    onResetPasswordClick: () -> Unit,
    onSignInClick: () -> Unit,
    modifier: Modifier = Modifier,
    showResetButton: Boolean = true,
) {
    // 24 dp pads the column top and bottom, and it also sets the gap above the sign-in button when
    // the reset link is hidden.
    val additionalPadding = 24.dp
    val horizontalPadding = 16.dp
    val bodyModifier = modifier
        .stateBody()
        .padding(vertical = additionalPadding)
    Column(
        modifier = bodyModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Editing is disabled and changes are dropped, so this field always shows maskEmail of the
        // state's email.
        ZentarixTextField(
            value = email.maskEmail(),
            onValueChange = { },
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .fillMaxWidth(),
            enabled = false,
            singleLine = true,
            colors = LoginScreensDefaults.TextFieldColors
        )
        Spacer(
            modifier = Modifier.height(horizontalPadding)
        )
        // The keyboard's Done key runs onSignInClick, the same action as the main button.
        LoginScreensDefaults.PasswordTextField(
            password = password,
            onPasswordChange = onPasswordChange,
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .fillMaxWidth(),
            label = ResetPasscodeComposables.textContent,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = { onSignInClick() }
            )
        )
        // With the reset link shown, the link plus a 16 dp spacer sit above the sign-in button;
        // without it, a single 24 dp spacer takes their place.
        if (showResetButton) {
            ZentarixTextButton(
                onClick = onResetPasswordClick,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(horizontal = 8.dp),
                size = ZentarixButtonSize.Small,
                colors = LoginScreensDefaults.TextButtonColors,
                content = ResetPasscodeComposables.textButtonContent
            )
            Spacer(modifier = Modifier.height(horizontalPadding))
        } else {
            Spacer(modifier = Modifier.height(additionalPadding))
        }
        ZentarixButton(
            onClick = onSignInClick,
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .fillMaxWidth(),
            colors = LoginScreensDefaults.ButtonColors,
            content = ResetPasscodeComposables.buttonContent
        )
    }
}

// Replaces the middle of the part before '@' with [mask], keeping a few leading and trailing characters.
private fun String.maskEmail(mask: String = "****"): String {
    // indexOf would give -1 when there is no '@', so takeIf turns that case into the full length
    // and the whole string is treated as the part before '@'.
    val indexOfAt = indexOf('@').takeIf { contains('@') } ?: length

    // Leading characters kept: none when the part before '@' has 0 or 1 characters, one when it
    // has 2, and two when it is longer.
    val start = when {
        indexOfAt in 0..1 -> 0
        indexOfAt == 2 -> 1
        indexOfAt in 3..4 -> 2
        else -> 2
    }
    // Up to 4 characters, the mask runs right up to the '@', so no trailing characters are kept;
    // from 5 characters on, the last two stay.
    val end = when {
        indexOfAt in 0..1 -> indexOfAt
        indexOfAt == 2 -> indexOfAt
        indexOfAt in 3..4 -> indexOfAt
        else -> indexOfAt - 2
    }

    val range = start until end
    return this.replaceRange(range, mask)
}
