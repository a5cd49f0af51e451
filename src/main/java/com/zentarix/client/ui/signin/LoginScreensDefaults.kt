/*
 * Supplies the theme-dependent styling and shared widgets for the sign-in screens. Each color
 * getter reads AppTheme.colors.isLight during composition, returning the standard default in the
 * dark theme and a gray or white variant in the light one. Because these getters are @Composable,
 * they can only be read from composable code. TransparentSystemBarsEffect clears the system bar
 * colors for the current window, and PasswordTextField pairs a text field with a show/hide toggle
 * that uses TextFieldColors.
 */
package com.zentarix.client.ui.signin

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonColors
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.zentarix.client.common.ui.components.AppTextFieldDefaults
import com.zentarix.client.common.ui.components.ZentarixAppBarColors
import com.zentarix.client.common.ui.components.ZentarixAppBarDefaults
import com.zentarix.client.common.ui.components.ZentarixButtonDefaults
import com.zentarix.client.common.ui.components.ZentarixTextButtonColors
import com.zentarix.client.common.ui.components.ZentarixTextField
import com.zentarix.client.common.ui.components.PasswordTextFieldDefaults
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.getSecondaryFontFamily
import com.zentarix.client.common.ui.utils.LocalWindow

internal object LoginScreensDefaults {
    val TopAppBarColors: ZentarixAppBarColors
        @Composable
        get() {
            // Dark theme gets the surface-colored bar; light theme gets the gray variant.
            return if (!AppTheme.colors.isLight) {
                ZentarixAppBarDefaults.SurfaceTopAppBarColors
            } else {
                ZentarixAppBarDefaults.GrayTopAppBarColors
            }
        }

    val ButtonColors: ButtonColors
        @Composable
        get() {
            // Dark theme uses the stock button colors; light theme switches to the white variant.
            return if (!AppTheme.colors.isLight) {
                ZentarixButtonDefaults.buttonColors()
            } else {
                ZentarixButtonDefaults.WhiteButtonColors
            }
        }

    val TextButtonColors: ButtonColors
        @Composable
        get() {
            return if (!AppTheme.colors.isLight) {
                ZentarixButtonDefaults.textButtonColors()
            } else {
                ZentarixButtonDefaults.WhiteTextButtonColors
            }
        }

    /**
     * PasswordTextField passes this value as its colors, so changing it restyles that field too.
     */
    val TextFieldColors: ZentarixTextButtonColors
        @Composable
        get() {
            return if (!AppTheme.colors.isLight) {
                AppTextFieldDefaults.colors()
            } else {
                AppTextFieldDefaults.grayColors()
            }
        }

    @Composable
    fun TransparentSystemBarsEffect() {
        // With no window in LocalWindow, the effect returns early and leaves the system bars
        // untouched.
        val mWindow = LocalWindow.current ?: return
        // The controller is remembered for this window, so recompositions reuse it instead of
        // creating a new one.
        val systemUiController = rememberSystemUiController(mWindow)
        // The sign-in screens are dark in both themes (SignInTheme draws them gray in the light one),
        // so the bar icons are always light. SideEffect applies this after every composition.
        SideEffect {
            // Turning off navigation bar contrast enforcement stops the system from adding its own
            // scrim, so the bar stays fully transparent.
            systemUiController.setSystemBarsColor(
                color = Color.Transparent,
                darkIcons = false,
                isNavigationBarContrastEnforced = false,
            )
        }
    }

    /**
     * Keeps every attribute of h5 except the size (28sp), weight and font family.
     */
    fun Typography.loginScreensDisplayTitle(): TextStyle {
        // This is a member extension of the object, so callers need with(LoginScreensDefaults) or
        // an import from the object to reach it.
        return h5.copy(
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = getSecondaryFontFamily(),
        )
    }

    @Composable
    fun PasswordTextField(
        password: String,
        onPasswordChange: (String) -> Unit,
        modifier: Modifier = Modifier,
        label: (@Composable () -> Unit)? = null,
        keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
        keyboardActions: KeyboardActions = KeyboardActions.Default,
    ) {
        // The field starts masked. remember keeps the flag across recompositions, but the flag
        // resets to hidden once the field leaves composition.
        var passwordVisible by remember { mutableStateOf(false) }
        // The caller owns the password text; the field only reports edits through
        // onPasswordChange, so it shows new text only after the caller passes it back.
        ZentarixTextField(value = password,
            onValueChange = onPasswordChange,
            modifier = modifier,
            singleLine = true,
            label = label,
            trailingIcon = {
                PasswordTextFieldDefaults.TrailingIcon(
                    passwordVisible = passwordVisible,
                    onIconClick = { passwordVisible = !passwordVisible },
                )
            },
            visualTransformation = PasswordTextFieldDefaults.visualTransformation(
                passwordVisible
            ),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            colors = TextFieldColors,
        )
    }
}
