/*
 * Draws the password sign-in screen in Compose and holds no form state of its own: text, banner
 * state and the cloud description come in, and every edit or click goes back out through
 * callbacks. LoginViaPasswordScreen chooses between a top bar and a tinted status-bar strip, then
 * passes the scaffold's padding, the fields and the callbacks to LoginViaPasswordBody.
 * LoginViaPasswordBody tags each part with a layout id and lets SignInMeasurePolicy position them.
 * Its sign-in button is SignInButton, which wraps LongClickableSurface so that a long press needs
 * a much longer hold than usual, while the button's label still sees the caller's settings.
 */
package com.zentarix.client.ui.signin

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonColors
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixButtonSize
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixButtonDefaults
import com.zentarix.client.common.ui.components.ZentarixScaffold
import com.zentarix.client.common.ui.components.ZentarixTextField
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.signin.LoginScreensDefaults.loginScreensDisplayTitle
import com.zentarix.client.ui.states.stateBody
import com.zentarix.feature.banner.ui.BannerHost
import com.zentarix.feature.banner.ui.BannerHostState

/**
 * Side padding of the form and the vertical gap between its fields; SignInMeasurePolicy keeps the
 * banner-to-content gap no smaller than 24.dp minus this.
 */
internal val signInVerticalPadding: Dp = 16.dp

/** Height of the logo row shown when there is no top bar. */
private val LogoHeight: Dp = 96.dp

/**
 * Lays out the sign-in form inside the content area: an optional logo, the banner host, an
 * optional header, the main column of fields and buttons, and the cloud description when there is
 * one. SignInMeasurePolicy places the parts by their layout ids.
 */
@Composable
private fun LoginViaPasswordBody(
    state: BannerHostState,
    email: String,
    password: String,
    selectedCloudDescription: String?,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onResetPasswordClick: () -> Unit,
    onSignInClick: () -> Unit,
    onSignInLongClick: (() -> Unit)?,
    onSignUpClick: () -> Unit,
    modifier: Modifier = Modifier,
    showLogo: Boolean = true,
    showHeader: Boolean = true,
    showResetPassword: Boolean = true,
    showSignUp: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // Short local names for the shared lambda holder and the defaults object. They only shorten
    // the references below.
    val lambdas = LoginViaPasswordComposables
    val defaults = LoginScreensDefaults
    // Order matters here. imePadding comes after verticalScroll, so the keyboard's height is added
    // inside the scrolled content, and the fields can scroll up above the keyboard. The caller's
    // consumeWindowInsets(contentPadding) makes imePadding subtract padding that is already
    // applied. For example, with 48.dp of scaffold bottom padding and a 300.dp keyboard, only
    // 252.dp is added. The extra 12.dp bottom padding comes after the scaffold's padding, so it
    // always sits on top of it.
    val rootModifier = modifier
        .stateBody()
        .verticalScroll(rememberScrollState())
        .imePadding()
        .padding(contentPadding)
        .padding(bottom = 12.dp)
    // Only the children emitted below reach the measure policy. A part whose flag is false, or a
    // null description, is never emitted, so the policy gets no child with that id.
    Layout(
        modifier = rootModifier,
        measurePolicy = SignInMeasurePolicy,
        content = {
            if (showLogo) {
                // The logo row fills the width at LogoHeight. It centres its text and pins a
                // divider to its bottom edge, so the divider marks where the logo area ends.
                Box(
                    modifier = Modifier
                        .layoutId("Logo")
                        .fillMaxWidth()
                        .height(LogoHeight),
                    contentAlignment = Alignment.Center,
                ) {
                    // The text is a fixed literal, not a string resource, so it is not translated.
                    Text("Oco", style = AppTheme.typography.h4)
                    Divider(Modifier.align(Alignment.BottomCenter))
                }
            }
            BannerHost(
                state,
                Modifier
                    .layoutId("Banner")
                    .fillMaxWidth()
                    .clipToBounds(),
                lambdas.bannerLambda,
            )
            if (showHeader) {
                // The header column holds only the title, centred. It is emitted only when
                // showHeader is true, which the screen ties to the top bar being hidden.
                Column(
                    modifier = Modifier.layoutId("Header"),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.sign_in_header),
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.loginScreensDisplayTitle(),
                    )
                }
            }
            Column(
                modifier = Modifier.layoutId("MainContent"),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The email field uses the email keyboard. Its Next action moves focus on to the
                // password field rather than submitting the form.
                ZentarixTextField(
                    value = email,
                    onValueChange = onEmailChange,
                    modifier = Modifier
                        .padding(horizontal = signInVerticalPadding)
                        .fillMaxWidth(),
                    label = lambdas.TextLabelLambda,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                    singleLine = true,
                    colors = defaults.TextFieldColors,
                )
                // The gap between the email and password fields uses signInVerticalPadding, the
                // same 16.dp used for their side padding.
                Spacer(Modifier.height(signInVerticalPadding))
                // The keyboard's action on the password field signs in
                val passwordKeyboardActions = remember(onSignInClick) {
                    // Keying remember on onSignInClick makes a new callback rebuild the actions.
                    // Without the key, the Done action would keep calling the first callback it
                    // captured.
                    KeyboardActions(onDone = { onSignInClick() })
                }
                // The password field's Done action is the one that triggers sign-in, through
                // passwordKeyboardActions.
                defaults.PasswordTextField(
                    password = password,
                    onPasswordChange = onPasswordChange,
                    modifier = Modifier
                        .padding(horizontal = signInVerticalPadding)
                        .fillMaxWidth(),
                    label = lambdas.SecondaryTextLambda,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                    keyboardActions = passwordKeyboardActions,
                )
                // The spacing under the password field depends on the reset button. With it, the
                // reset button is followed by a 16.dp gap. Without it, a single 24.dp gap stands
                // in its place.
                if (showResetPassword) {
                    // The reset button aligns to the column's end and has only 8.dp of side
                    // padding, less than the fields' 16.dp. Its small text button sits nearer the
                    // edge than the fields.
                    ZentarixButton(
                        onClick = onResetPasswordClick,
                        modifier = Modifier
                            .align(Alignment.End)
                            .padding(horizontal = 8.dp),
                        size = ZentarixButtonSize.Small,
                        colors = defaults.TextButtonColors,
                        content = lambdas.textButtonLambda,
                    )
                    Spacer(Modifier.height(signInVerticalPadding))
                } else {
                    Spacer(Modifier.height(24.dp))
                }
                // This button is always enabled. A null long-click is passed on as is.
                SignInButton(
                    onClick = onSignInClick,
                    modifier = Modifier
                        .padding(horizontal = signInVerticalPadding)
                        .fillMaxWidth(),
                    onLongClick = onSignInLongClick,
                    enabled = true,
                    colors = defaults.ButtonColors,
                    content = lambdas.signInButtonLambda,
                )
                if (showSignUp) {
                    // An 8.dp gap separates the sign-up button from the sign-in button. Both are
                    // emitted only when showSignUp is true.
                    Spacer(Modifier.height(8.dp))
                    // The sign-up button has no modifier, so the column's CenterHorizontally
                    // alignment centres it, and it keeps its natural width.
                    ZentarixButton(
                        onClick = onSignUpClick,
                        colors = defaults.TextButtonColors,
                        content = lambdas.themedTextButtonLambda,
                    )
                }
            }
            // A null description draws nothing.
            if (selectedCloudDescription != null) {
                // The description is drawn in the caption style with the variant on-background
                // colour, centred. It is a separate layout child, not part of the main column.
                Text(
                    text = selectedCloudDescription,
                    modifier = Modifier.layoutId("CloudDescription"),
                    color = AppTheme.colors.variantOnBackground,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.caption,
                )
            }
        },
    )
}

/**
 * Public entry point for the password sign-in screen. It builds the top bar slot and the content
 * slot, then hands both to the scaffold. Fields are read from uiState inside the content lambda, so
 * only that lambda needs to react to new text.
 */
@Composable
fun LoginViaPasswordScreen(
    bannerHostState: BannerHostState,
    uiState: LoginViaPasswordUiState,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onResetPasswordClick: () -> Unit,
    onSignInClick: () -> Unit,
    onSignInLongClick: (() -> Unit)?,
    onSignUpClick: () -> Unit,
    showTopBar: Boolean = true,
    showResetPassword: Boolean = true,
    showSignUp: Boolean = true,
) {
    // Padding from the scaffold's content lambda is passed into the body. There it is both applied
    // as padding and consumed as insets.
    ZentarixScaffold(
        topBar = {
            // The two branches are separate groups: switching showTopBar discards one branch's
            // state instead of reusing it in the other.
            if (showTopBar) {
                // The top bar takes its title and navigation-icon slots from shared lambdas and
                // has zero elevation. Its colours come from LoginScreensDefaults.
                val lambdas = LoginViaPasswordComposables
                ZentarixTopAppBar(
                    title = lambdas.ComponentWithLabelLambda,
                    navigationIcon = lambdas.EmptyComponentLambda,
                    colors = LoginScreensDefaults.TopAppBarColors,
                    elevation = 0.dp,
                )
            } else {
                // Tinted background behind the status bar when no top bar is shown
                val insets = WindowInsets.statusBars.only(WindowInsetsSides.Top)
                // The strip is exactly as tall as the top status-bar inset. It paints the theme
                // background at 70% alpha, so the status bar area is tinted rather than left bare.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .windowInsetsTopHeight(insets)
                        .consumeWindowInsets(insets)
                        .background(AppTheme.colors.background.copy(alpha = 0.7f))
                )
            }
        },
    ) { contentPadding ->
        LoginViaPasswordBody(
            state = bannerHostState,
            email = uiState.email,
            password = uiState.password,
            selectedCloudDescription = uiState.selectedCloudDescription,
            onEmailChange = onEmailChange,
            onPasswordChange = onPasswordChange,
            onResetPasswordClick = onResetPasswordClick,
            onSignInClick = onSignInClick,
            onSignInLongClick = onSignInLongClick,
            onSignUpClick = onSignUpClick,
            modifier = Modifier.consumeWindowInsets(contentPadding),
            showLogo = !showTopBar,
            showHeader = !showTopBar,
            showResetPassword = showResetPassword,
            showSignUp = showSignUp,
            contentPadding = contentPadding,
        )
    }
}

/**
 * Draws a shaped, coloured box that reports plain clicks and, when onLongClick is not null, long
 * clicks, with a ripple and the Button role. It also provides contentColor to everything inside.
 * The interaction source defaults to one remembered at each call site, so separate uses do not
 * share press state. When enabled is false, neither kind of click fires.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun LongClickableSurface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(0.dp),
    color: Color = AppTheme.colors.surface,
    contentColor: Color = MaterialTheme.colors.onSurface,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable () -> Unit,
) {
    // Providing LocalContentColor here lets text and icons in content pick up contentColor without
    // being passed a colour.
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        // The background is drawn in the shape first, then clip limits the ripple and the content
        // to that same shape. Moving clip after combinedClickable would let the ripple spill past
        // rounded corners.
        Box(
            modifier = modifier
                .background(color, shape)
                .clip(shape)
                .combinedClickable(
                    interactionSource = interactionSource,
                    indication = ripple(),
                    enabled = enabled,
                    role = Role.Button,
                    onLongClick = onLongClick,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = true,
        ) {
            // propagateMinConstraints passes the box's minimum size on to content. A caller's
            // minimum width or height therefore stretches the single child instead of leaving
            // empty space around it.
            content()
        }
    }
}

/**
 * A full-width button built on LongClickableSurface so that it can take a long click. Its click
 * handling runs under a view configuration whose long-press timeout is 5000 ms.
 */
@Composable
private fun SignInButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    colors: ButtonColors = ZentarixButtonDefaults.buttonColors(),
    content: @Composable RowScope.() -> Unit,
) {
    // The caller's configuration is kept here so the button's content can get it back inside the
    // overriding provider below.
    val viewConfiguration = LocalViewConfiguration.current
    // Rebuilt only for a new view configuration. Every other value is read through from the
    // current configuration on each call.
    val buttonConfiguration = remember(viewConfiguration) {
        // Delegating with "by" forwards each member except the long-press timeout to the caller's
        // configuration. For example, a press released after 2 seconds still counts as a plain
        // click. onLongClick fires only after a hold of 5 seconds.
        object : ViewConfiguration by viewConfiguration {
            override val longPressTimeoutMillis: Long
                get() = 5000L
        }
    }
    // Only the surface's click handling sees the altered configuration, because the content
    // provides the caller's configuration back.
    CompositionLocalProvider(LocalViewConfiguration provides buttonConfiguration) {
        // The colours are state-backed, so .value is read for the enabled state. The surface gets
        // the colour at full alpha, while its original alpha goes to LocalContentAlpha below. A
        // colour at 0.38 alpha thus reaches Material text as an opaque colour with content alpha
        // 0.38, which Text applies itself.
        val contentColor = colors.contentColor(enabled).value
        // The shape comes from ZentarixButtonDefaults, and the background colour also follows the
        // enabled state, so a disabled button changes both fill and content.
        LongClickableSurface(
            onClick = onClick,
            modifier = modifier,
            onLongClick = onLongClick,
            enabled = enabled,
            shape = ZentarixButtonDefaults.shape,
            color = colors.backgroundColor(enabled).value,
            contentColor = contentColor.copy(alpha = 1f),
        ) {
            // The button's content gets the original view configuration back
            CompositionLocalProvider(
                LocalViewConfiguration provides viewConfiguration,
                LocalContentAlpha provides contentColor.alpha,
            ) {
                // Text inside the button uses the Material button typography unless the content
                // sets its own style.
                ProvideTextStyle(MaterialTheme.typography.button) {
                    // The row is at least the default minimum width and the Medium button height,
                    // whatever content it holds. Its content is centred both ways within the
                    // default content padding.
                    Row(
                        modifier = Modifier
                            .defaultMinSize(
                                ZentarixButtonDefaults.minWidth,
                                ZentarixButtonDefaults.getButtonHeight(ZentarixButtonSize.Medium),
                            )
                            .padding(ZentarixButtonDefaults.contentPadding),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                        content = content,
                    )
                }
            }
        }
    }
}
