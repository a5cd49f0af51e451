package com.zentarix.client.common.ui.components

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.zentarix.client.common.R
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/**
 * A single shared instance, so masked calls always return the identical transformation object.
 */
private val maskTransformation = PasswordVisualTransformation()

object PasswordTextFieldDefaults {
    /**
     * Returns a [VisualTransformation] that masks the input text when
     * [passwordVisible] is `false` and displays it as-is when `true`.
     */
    fun visualTransformation(passwordVisible: Boolean): VisualTransformation {
        return if (passwordVisible) VisualTransformation.None else maskTransformation
    }

    /**
     * Trailing icon button showing the password visibility state.
     */
    @Composable
    fun TrailingIcon(
        passwordVisible: Boolean,
        onIconClick: () -> Unit,
    ) {
        // The icon follows passwordVisible. Toggling is left entirely to onIconClick, and this
        // keeps no state.
        IconButton(onClick = onIconClick) {
            // contentDescription is null, so accessibility services get no label for this icon.
            Icon(
                painterResource(
                    if (passwordVisible) {
                        R.drawable.ic_kit_visibility
                    } else {
                        R.drawable.ic_kit_visibility_off
                    }
                ),
                contentDescription = null,
            )
        }
    }
}
