/*
 * Supplies stored composable lambdas that fill the reset password UI's slots: app bar title and
 * back button, email label, button labels, a clear icon, and two sample bodies with fixed
 * addresses. animatedContentSlot builds the top app bar from iconSlot and spacerSlot, reading them
 * when it composes. Because each lambda is stored once in an object, every caller gets the same
 * instance instead of a new lambda on each recomposition.
 */
package com.zentarix.client.ui.signin

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

// Shared composable lambdas used by the reset password screen and its previews.
internal object ResetPasswordScreenSingletons {
    val iconSlot: @Composable () -> Unit = @Composable {
        AppBarTitleText(stringResource(R.string.forgot_password))
    }

    val spacerSlot: @Composable () -> Unit = @Composable {
        AppBarBackIconButton()
    }

    /**
     * The AnimatedVisibilityScope receiver lets this be passed straight to an animated visibility
     * block as its content; the scope itself is not used.
     */
    val animatedContentSlot: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
        ZentarixTopAppBar(
            title = iconSlot,
            navigationIcon = spacerSlot,
            colors = LoginScreensDefaults.TopAppBarColors
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    val titleTextSlot: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = null
        )
    }

    val emailLabelSlot: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.email_field))
    }

    /**
     * The RowScope receiver matches the content parameter of Material buttons, which place their
     * content in a Row.
     */
    val primaryButtonSlot: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.send_password))
    }

    val secondaryButtonSlot: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.cancel))
    }

    val textButtonSlot: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.continue_work))
    }

    val emailFieldSlot: @Composable () -> Unit = @Composable {
        // remember keeps the edited text across recompositions, starting from a sample address, so
        // typing updates the field; the request callback does nothing.
        var value: String by remember { mutableStateOf("test@mail.com") }
        ResetPasswordInputBody(
            email = value,
            onEmailChange = { value = it },
            onRequestNewPasswordClick = {}
        )
    }

    val previewEmailField: @Composable () -> Unit = @Composable {
        ResetPasswordSuccessBody(
            email = "test@mail.com",
            onBackToLoginClick = {}
        )
    }
}
