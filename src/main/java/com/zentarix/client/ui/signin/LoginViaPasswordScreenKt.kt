package com.zentarix.client.ui.signin

import androidx.compose.foundation.h1_2
import androidx.compose.foundation.layout.f1_2
import androidx.compose.foundation.layout.g1_2
import androidx.compose.foundation.layout.i1_2
import androidx.compose.foundation.layout.l1_2
import androidx.compose.foundation.layout.r1_2
import androidx.compose.foundation.layout.t1_2
import androidx.compose.foundation.layout.u0_2
import androidx.compose.foundation.layout.u1_2
import androidx.compose.foundation.layout.v1_2
import androidx.compose.foundation.layout.w0_2
import androidx.compose.foundation.layout.w1_2
import androidx.compose.foundation.layout.x1_2
import androidx.compose.foundation.layout.y1_2
import androidx.compose.foundation.text.w_2
import androidx.compose.material.m2_2
import androidx.compose.runtime.d1_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.j2_2
import androidx.compose.runtime.n1_2
import androidx.compose.ui.graphics.b3_2
import androidx.compose.ui.graphics.c2_2
import androidx.compose.ui.graphics.h3_2
import androidx.compose.ui.layout.y_2
import androidx.compose.ui.node.f_2
import androidx.compose.ui.platform.e4_2
import androidx.compose.ui.platform.z0_2
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppButton
import com.zentarix.client.common.ui.components.AppButtonDefaults
import com.zentarix.client.common.ui.components.AppScaffold
import com.zentarix.client.common.ui.components.AppTextField
import com.zentarix.client.common.ui.components.AppTopBar
import com.zentarix.client.common.ui.components.ButtonSize
import com.zentarix.client.common.ui.components.ComponentSizes
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.contentColorFor
import com.zentarix.client.ui.states.screenModifier
import com.zentarix.feature.banner.ui.BannerHost
import com.zentarix.feature.banner.ui.BannerHostState
import v0.h_2

private val Padding: Float = h_2.m(16f)

/**
 * Lays out the sign-in form inside the content area: an optional logo, the banner host, an
 * optional header, the main column of fields and buttons, and the cloud description when there is
 * one. The last three Ints are bit sets, and the callers below build them to match the layout
 * described here.
 */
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
    modifier: androidx.compose.ui.h_2,
    showLogo: Boolean,
    showHeader: Boolean,
    showResetPassword: Boolean,
    showSignUp: Boolean,
    contentPadding: w0_2,
    composer: androidx.compose.runtime.j_2,
    changed: Int,
    changed1: Int,
    default: Int
) {
    var modifier = modifier
    var showLogo = showLogo
    var showHeader = showHeader
    var showResetPassword = showResetPassword
    var showSignUp = showSignUp
    var contentPadding = contentPadding
    // Each parameter owns a 3-bit slot in changed, starting at bit 1. The first ten parameters
    // fill changed and the rest fill changed1, in declaration order. Bit 0 of changed belongs to
    // no parameter.
    var dirty = changed
    var dirty1 = changed1
    val composer1 = composer.o(863296278)
    // Within a slot, 4 means the composer reported the argument as changed and 2 means it did not.
    // 6 is written when the matching default bit is set. A slot the caller already filled is
    // trusted and never compared again.
    if (default and 1 != 0) {
        dirty = changed or 6
    } else if (changed and 0xe == 0) {
        dirty = (if (composer1.N(state)) 4 else 2) or changed
    }
    if (default and 2 != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x70 == 0) {
        dirty = dirty or (if (composer1.N(email)) 32 else 16)
    }
    if (default and 4 != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x380 == 0) {
        dirty = dirty or (if (composer1.N(password)) 256 else 128)
    }
    if (default and 8 != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0x1c00 == 0) {
        dirty = dirty or (if (composer1.N(selectedCloudDescription)) 2048 else 1024)
    }
    if (default and 0x10 != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0xe000 == 0) {
        dirty = dirty or (if (composer1.N(onEmailChange)) 16384 else 8192)
    }
    if (default and 0x20 != 0) {
        dirty = dirty or 0x30000
    } else if (changed and 0x70000 == 0) {
        dirty = dirty or (if (composer1.N(onPasswordChange)) 131072 else 65536)
    }
    if (default and 0x40 != 0) {
        dirty = dirty or 0x180000
    } else if (changed and 0x380000 == 0) {
        dirty = dirty or (if (composer1.N(onResetPasswordClick)) 1048576 else 524288)
    }
    if (default and 0x80 != 0) {
        dirty = dirty or 12582912
    } else if (changed and 0x1c00000 == 0) {
        dirty = dirty or (if (composer1.N(onSignInClick)) 8388608 else 4194304)
    }
    if (default and 0x100 != 0) {
        dirty = dirty or 0x6000000
    } else if (changed and 0xe000000 == 0) {
        dirty = dirty or (if (composer1.N(onSignInLongClick)) 67108864 else 33554432)
    }
    if (default and 0x200 != 0) {
        dirty = dirty or 0x30000000
    } else if (changed and 0x70000000 == 0) {
        dirty = dirty or (if (composer1.N(onSignUpClick)) 536870912 else 268435456)
    }
    // From modifier on, the default bits move past bit 9 (0x400 onwards), but their slots start
    // again at bit 1 of changed1.
    val modifierDefault = default and 0x400
    if (modifierDefault != 0) {
        dirty1 = changed1 or 6
    } else if (changed1 and 0xe == 0) {
        dirty1 = changed1 or (if (composer1.N(modifier)) 4 else 2)
    }
    val showLogoDefault = default and 0x800
    if (showLogoDefault != 0) {
        dirty1 = dirty1 or 0x30
    } else if (changed1 and 0x70 == 0) {
        dirty1 = dirty1 or (if (composer1.c(showLogo)) 32 else 16)
    }
    val showHeaderDefault = default and 0x1000
    if (showHeaderDefault != 0) {
        dirty1 = dirty1 or 0x180
    } else if (changed1 and 0x380 == 0) {
        dirty1 = dirty1 or (if (composer1.c(showHeader)) 256 else 128)
    }
    val showResetPasswordDefault = default and 0x2000
    if (showResetPasswordDefault != 0) {
        dirty1 = dirty1 or 0xc00
    } else if (changed1 and 0x1c00 == 0) {
        dirty1 = dirty1 or (if (composer1.c(showResetPassword)) 2048 else 1024)
    }
    val showSignUpDefault = default and 0x4000
    if (showSignUpDefault != 0) {
        dirty1 = dirty1 or 0x6000
    } else if (changed1 and 0xe000 == 0) {
        dirty1 = dirty1 or (if (composer1.c(showSignUp)) 16384 else 8192)
    }
    val contentPaddingDefault = default and 0x8000
    if (contentPaddingDefault != 0) {
        dirty1 = dirty1 or 0x30000
    } else if (changed1 and 0x70000 == 0) {
        dirty1 = dirty1 or (if (composer1.N(contentPadding)) 131072 else 65536)
    }
    // The mask keeps bits 1 and 3 of every slot, plus bit 0. Each slot must read 2 or 6 (bit 1
    // set, bit 3 clear), and bit 0 must be clear. So any slot of 4 forces a full pass. The restart
    // call passes changed or 1, so it always forces a full pass too. Skipping also needs r() to
    // agree.
    if (dirty and 0x5b6db6db == 306783378 && dirty1 and 0x5b6db == 74898 && composer1.r()) {
        composer1.y()
    } else {
        // Defaults are reapplied on every full pass. They are constants here, so reapplying them
        // on restart changes nothing.
        if (modifierDefault != 0) {
            modifier = androidx.compose.ui.h_2.b_5
        }
        if (showLogoDefault != 0) {
            showLogo = true
        }
        if (showHeaderDefault != 0) {
            showHeader = true
        }
        if (showResetPasswordDefault != 0) {
            showResetPassword = true
        }
        if (showSignUpDefault != 0) {
            showSignUp = true
        }
        if (contentPaddingDefault != 0) {
            contentPadding = u0_2.a(h_2.m(0f))
        }
        if (androidx.compose.runtime.l_2.O()) {
            androidx.compose.runtime.l_2.Z(
                863296278, dirty, dirty1,
                "com.zentarix.client.ui.signin.LoginViaPasswordBody (LoginViaPasswordScreen.kt:153)"
            )
        }
        val measurePolicy = LoginViaPasswordBodyMeasurePolicy
        val rootModifier = u0_2.m(
            u0_2.h(
                v1_2.a(
                    h1_2.f(
                        screenModifier(modifier),
                        h1_2.c(0, composer1, 0, 1), false, null, false, 14, null
                    )
                ),
                contentPadding
            ),
            0f, 0f, 0f, h_2.m(12f), 7, null
        )
        composer1.e(-1323940314)
        val rootDensity = composer1.z(z0_2.e())
        val rootLayoutDirection = composer1.z(z0_2.j())
        val rootViewConfiguration = composer1.z(z0_2.o())
        val nodeCompanion = f_2.d_4
        val rootFactory = nodeCompanion.a()
        val rootContent = y_2.b(rootModifier)
        if (composer1.t() !is androidx.compose.runtime.f_2<*>) {
            i_2.c()
        }
        composer1.q()
        if (composer1.l()) {
            composer1.G(rootFactory)
        } else {
            composer1.D()
        }
        composer1.s()
        val rootUpdater = j2_2.a(composer1)
        j2_2.c(rootUpdater, measurePolicy, nodeCompanion.d())
        j2_2.c(rootUpdater, rootDensity, nodeCompanion.b())
        j2_2.c(rootUpdater, rootLayoutDirection, nodeCompanion.c())
        j2_2.c(rootUpdater, rootViewConfiguration, nodeCompanion.f())
        composer1.h()
        rootContent.invoke(n1_2.a(n1_2.b(composer1)), composer1, 0)
        composer1.e(2058660585)
        composer1.e(1906334406)
        // Every e(...) below is closed by a K() in reverse order, with L() closing the node
        // started by q(). Adding or removing a step inside a branch must keep opens and closes
        // balanced. Otherwise later groups are matched against the wrong stored state.
        if (showLogo) {
            val alignments = androidx.compose.ui.b_2.a
            val center = alignments.d()
            val logoModifierCompanion = androidx.compose.ui.h_2.b_5
            val logoModifier = i1_2.o(
                i1_2.n(androidx.constraintlayout.compose.l_2.d(logoModifierCompanion, "Logo", null, 2, null), 0f, 1, null),
                ComponentSizes.logoHeight
            )
            composer1.e(733328855)
            val logoPolicy = androidx.compose.foundation.layout.l_2.h(center, false, composer1, 6)
            composer1.e(-1323940314)
            val logoDensity = composer1.z(z0_2.e())
            val logoLayoutDirection = composer1.z(z0_2.j())
            val logoViewConfiguration = composer1.z(z0_2.o())
            val logoFactory = nodeCompanion.a()
            val logoContent = y_2.b(logoModifier)
            if (composer1.t() !is androidx.compose.runtime.f_2<*>) {
                i_2.c()
            }
            composer1.q()
            if (composer1.l()) {
                composer1.G(logoFactory)
            } else {
                composer1.D()
            }
            composer1.s()
            val logoUpdater = j2_2.a(composer1)
            j2_2.c(logoUpdater, logoPolicy, nodeCompanion.d())
            j2_2.c(logoUpdater, logoDensity, nodeCompanion.b())
            j2_2.c(logoUpdater, logoLayoutDirection, nodeCompanion.c())
            j2_2.c(logoUpdater, logoViewConfiguration, nodeCompanion.f())
            composer1.h()
            logoContent.invoke(n1_2.a(n1_2.b(composer1)), composer1, 0)
            composer1.e(2058660585)
            composer1.e(-2137368960)
            val boxScope = androidx.compose.foundation.layout.n_2.a
            composer1.e(939784635)
            m2_2.c(
                "Oco", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null,
                AppTheme.typography(composer1, AppTheme.`$stable`).logo, composer1, 0, 0, 32766
            )
            composer1.K()
            androidx.compose.material.v_2.a(boxScope.g(logoModifierCompanion, alignments.b()), 0L, 0f, 0f, composer1, 0, 14)
            composer1.K()
            composer1.K()
            composer1.L()
            composer1.K()
            composer1.K()
        }
        composer1.K()
        val modifierCompanion = androidx.compose.ui.h_2.b_5
        val bannerModifier = w.d_2.b(
            i1_2.n(androidx.constraintlayout.compose.l_2.d(modifierCompanion, "Banner", null, 2, null), 0f, 1, null)
        )
        val lambdas = LoginViaPasswordLambdas
        // (dirty and 0xe) forwards the state slot unchanged. 0x180 marks the third argument, the
        // shared bannerContent lambda, with the 6 pattern in slot 2.
        BannerHost(state, bannerModifier, lambdas.bannerContent, composer1, (dirty and 0xe) or 0x180, 0)
        composer1.e(1906336010)
        // The caller passes !topBarVisible for both showLogo and showHeader. So the logo and
        // header only appear when no top bar is drawn.
        if (showHeader) {
            val headerAlignment = androidx.compose.ui.b_2.a.e()
            val headerModifier = androidx.constraintlayout.compose.l_2.d(modifierCompanion, "Header", null, 2, null)
            composer1.e(-483455358)
            val headerPolicy = androidx.compose.foundation.layout.r_2.a(
                androidx.compose.foundation.layout.f_2.a.f(), headerAlignment, composer1, 48
            )
            composer1.e(-1323940314)
            val headerDensity = composer1.z(z0_2.e())
            val headerLayoutDirection = composer1.z(z0_2.j())
            val headerViewConfiguration = composer1.z(z0_2.o())
            val headerFactory = nodeCompanion.a()
            val headerContent = y_2.b(headerModifier)
            if (composer1.t() !is androidx.compose.runtime.f_2<*>) {
                i_2.c()
            }
            composer1.q()
            if (composer1.l()) {
                composer1.G(headerFactory)
            } else {
                composer1.D()
            }
            composer1.s()
            val headerUpdater = j2_2.a(composer1)
            j2_2.c(headerUpdater, headerPolicy, nodeCompanion.d())
            j2_2.c(headerUpdater, headerDensity, nodeCompanion.b())
            j2_2.c(headerUpdater, headerLayoutDirection, nodeCompanion.c())
            j2_2.c(headerUpdater, headerViewConfiguration, nodeCompanion.f())
            composer1.h()
            headerContent.invoke(n1_2.a(n1_2.b(composer1)), composer1, 0)
            composer1.e(2058660585)
            composer1.e(-1163856341)
            m2_2.c(
                i0.g_2.c(R.string.sign_in_header, composer1, 0), null, 0L, 0L, null, null, null, 0L, null,
                s0.i_2.g(s0.i_2.b.a()), 0L, 0, false, 0, null,
                SignInScreenDefaults.headerTextStyle(AppTheme.typography(composer1, AppTheme.`$stable`)),
                composer1, 0, 0, 32254
            )
            composer1.K()
            composer1.K()
            composer1.L()
            composer1.K()
            composer1.K()
        }
        composer1.K()
        val alignments = androidx.compose.ui.b_2.a
        val columnAlignment = alignments.e()
        val columnModifier = androidx.constraintlayout.compose.l_2.d(modifierCompanion, "MainContent", null, 2, null)
        composer1.e(-483455358)
        val columnPolicy = androidx.compose.foundation.layout.r_2.a(
            androidx.compose.foundation.layout.f_2.a.f(), columnAlignment, composer1, 48
        )
        composer1.e(-1323940314)
        val columnDensity = composer1.z(z0_2.e())
        val columnLayoutDirection = composer1.z(z0_2.j())
        val columnViewConfiguration = composer1.z(z0_2.o())
        val columnFactory = nodeCompanion.a()
        val columnContent = y_2.b(columnModifier)
        if (composer1.t() !is androidx.compose.runtime.f_2<*>) {
            i_2.c()
        }
        composer1.q()
        if (composer1.l()) {
            composer1.G(columnFactory)
        } else {
            composer1.D()
        }
        composer1.s()
        val columnUpdater = j2_2.a(composer1)
        j2_2.c(columnUpdater, columnPolicy, nodeCompanion.d())
        j2_2.c(columnUpdater, columnDensity, nodeCompanion.b())
        j2_2.c(columnUpdater, columnLayoutDirection, nodeCompanion.c())
        j2_2.c(columnUpdater, columnViewConfiguration, nodeCompanion.f())
        composer1.h()
        columnContent.invoke(n1_2.a(n1_2.b(composer1)), composer1, 0)
        composer1.e(2058660585)
        composer1.e(-1163856341)
        val columnScope = androidx.compose.foundation.layout.u_2.a
        val keyboardTypes = androidx.compose.ui.text.input.v_2.a
        val imeActions = androidx.compose.ui.text.input.o_2.b
        val emailKeyboardOptions = w_2(0, false, keyboardTypes.c(), imeActions.d(), 3, null)
        val defaults = SignInScreenDefaults
        val textFieldColors = defaults.textFieldColors(composer1, 6)
        val gap = 16f
        // The flags move this body's slots into the field's slots. email sits in slot 1 (bits
        // 4–6), and shr 3 puts it in bits 1–3. onEmailChange sits in slot 4 (bits 13–15), and shr
        // 9 puts it in bits 4–6.
        AppTextField(
            email, onEmailChange,
            i1_2.n(u0_2.k(modifierCompanion, h_2.m(gap), 0f, 2, null), 0f, 1, null),
            false, false, null, lambdas.emailLabel,
            null, null, false, null, emailKeyboardOptions, null, true, 0, null, null, null, null, textFieldColors, null,
            composer1,
            (dirty shr 3 and 0xe) or 0x180180 or (dirty shr 9 and 0x70), 3072, 0, 1562552
        )
        l1_2.a(i1_2.o(modifierCompanion, h_2.m(gap)), composer1, 6)
        val passwordKeyboardOptions = w_2(0, false, keyboardTypes.f(), imeActions.b(), 3, null)
        // onSignInClick is slot 7 (bits 22–24). Shifting right by 21 lines it up with slot 0 of
        // SignInButton, whose first parameter is also onSignInClick.
        val signInClickChanged = dirty shr 21 and 0xe
        // The keyboard action is remembered and rebuilt only when N reports a different
        // onSignInClick. The password field then keeps the same action object across passes and
        // never holds a stale callback.
        composer1.e(1157296644)
        val signInClickChangedNow = composer1.N(onSignInClick)
        var cachedAction = composer1.f()
        if (signInClickChangedNow || cachedAction === androidx.compose.runtime.j_2.a.a()) {
            // The keyboard's action on the password field signs in
            cachedAction = { _: androidx.compose.foundation.text.u_2 -> onSignInClick() }
            composer1.F(cachedAction)
        }
        composer1.K()
        @Suppress("UNCHECKED_CAST")
        val onPasswordAction = cachedAction as (androidx.compose.foundation.text.u_2) -> Unit
        val passwordKeyboardActions = androidx.compose.foundation.text.v_2(
            onPasswordAction, null, null, null, null, null, 62, null
        )
        // password is slot 2 (bits 7–9), and shr 6 puts it in bits 1–3. onPasswordChange is slot 5
        // (bits 16–18), and shr 12 puts it in bits 4–6.
        defaults.PasswordField(
            password, onPasswordChange,
            i1_2.n(u0_2.k(modifierCompanion, h_2.m(gap), 0f, 2, null), 0f, 1, null),
            lambdas.passwordLabel, passwordKeyboardOptions, passwordKeyboardActions, composer1,
            (dirty shr 6 and 0xe) or 0x180d80 or (dirty shr 12 and 0x70) or
                (androidx.compose.foundation.text.v_2.h shl 15),
            0
        )
        // The two branches open groups with different keys. Toggling showResetPassword therefore
        // never lets one branch reuse the other's stored slots. The reset button's flags take
        // onResetPasswordClick from slot 6 (bits 19–21) via shr 18.
        if (showResetPassword) {
            composer1.e(939788403)
            val small = ButtonSize.Small
            val resetPasswordColors = defaults.textButtonColors(composer1, 6)
            AppButton(
                onResetPasswordClick,
                u0_2.k(columnScope.b(modifierCompanion, alignments.h()), h_2.m(8f), 0f, 2, null),
                false, null, null, small, resetPasswordColors, null, lambdas.resetPasswordContent, composer1,
                (dirty shr 18 and 0xe) or 0x6030000, 156
            )
            l1_2.a(i1_2.o(modifierCompanion, h_2.m(gap)), composer1, 6)
            composer1.K()
        } else {
            composer1.e(939789106)
            // Without the reset link a single 24 spacer stands in its place. With the link there
            // is the link plus a 16 spacer.
            l1_2.a(i1_2.o(modifierCompanion, h_2.m(24f)), composer1, 6)
            composer1.K()
        }
        val signInColors = defaults.signInButtonColors(composer1, 6)
        val signInModifier = i1_2.n(u0_2.k(modifierCompanion, h_2.m(gap), 0f, 2, null), 0f, 1, null)
        val signInContent = lambdas.signInContent
        // The false passed for enabled is overridden. Default bit 8 makes SignInButton set enabled
        // to true, so this button is always enabled. onSignInLongClick moves from slot 8 (bits
        // 25–27) to slot 2 (bits 7–9) via shr 18. A null long-click is passed on as is.
        SignInButton(
            onSignInClick, signInModifier, onSignInLongClick, false, signInColors, signInContent, composer1,
            signInClickChanged or 0x30030 or (dirty shr 18 and 0x380), 8
        )
        composer1.e(1906339990)
        if (showSignUp) {
            // onSignUpClick is slot 9 (bits 28–30), and shr 27 moves it to bits 1–3 for AppButton.
            l1_2.a(i1_2.o(modifierCompanion, h_2.m(8f)), composer1, 6)
            AppButton(
                onSignUpClick, null, false, null, null, null, defaults.textButtonColors(composer1, 6), null,
                lambdas.signUpContent, composer1, (dirty shr 27 and 0xe) or 0x6000000, 190
            )
        }
        composer1.K()
        composer1.K()
        composer1.K()
        composer1.L()
        composer1.K()
        composer1.K()
        // A null description draws nothing. A non-null one gets its slot 3 (bits 10–12) forwarded
        // as bits 1–3 via shr 9.
        if (selectedCloudDescription != null) {
            val theme = AppTheme
            val themeStable = AppTheme.`$stable`
            val descriptionColor = theme.colors(composer1, themeStable).descriptionText
            val descriptionAlign = s0.i_2.b.a()
            val descriptionStyle = theme.typography(composer1, themeStable).description
            m2_2.c(
                selectedCloudDescription,
                androidx.constraintlayout.compose.l_2.d(modifierCompanion, "CloudDescription", null, 2, null),
                descriptionColor, 0L, null, null, null, 0L, null, s0.i_2.g(descriptionAlign), 0L, 0, false, 0, null,
                descriptionStyle, composer1, dirty shr 9 and 0xe, 0, 32248
            )
        }
        composer1.K()
        composer1.L()
        composer1.K()
        if (androidx.compose.runtime.l_2.O()) {
            androidx.compose.runtime.l_2.Y()
        }
    }
    // When the scope is invalidated it re-enters this function with the same arguments and default
    // mask. Setting bit 0 rules out the skip check above.
    val scope = composer1.v()
    if (scope != null) {
        scope.a { nextComposer: androidx.compose.runtime.j_2, _: Int ->
            LoginViaPasswordBody(
                state, email, password, selectedCloudDescription, onEmailChange, onPasswordChange,
                onResetPasswordClick, onSignInClick, onSignInLongClick, onSignUpClick, modifier,
                showLogo, showHeader, showResetPassword, showSignUp, contentPadding,
                nextComposer, changed or 1, changed1, default
            )
        }
    }
}

/**
 * Public entry point for the password sign-in screen. It builds the top bar slot and the content
 * slot, then hands both to AppScaffold. Fields are read from uiState inside the content lambda, so
 * only that lambda needs to react to new text.
 */
fun LoginViaPasswordScreen(
    bannerHostState: BannerHostState,
    uiState: LoginViaPasswordUiState,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onResetPasswordClick: () -> Unit,
    onSignInClick: () -> Unit,
    onSignInLongClick: (() -> Unit)?,
    onSignUpClick: () -> Unit,
    showTopBar: Boolean,
    showResetPassword: Boolean,
    showSignUp: Boolean,
    composer: androidx.compose.runtime.j_2,
    changed: Int,
    changed1: Int,
    default: Int
) {
    var showTopBar = showTopBar
    var showResetPassword = showResetPassword
    var showSignUp = showSignUp
    var dirty = changed
    val composer1 = composer.o(-1238163376)
    if (default and 1 != 0) {
        dirty = changed or 6
    } else if (changed and 0xe == 0) {
        dirty = (if (composer1.N(bannerHostState)) 4 else 2) or changed
    }
    if (default and 2 != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x70 == 0) {
        dirty = dirty or (if (composer1.N(uiState)) 32 else 16)
    }
    if (default and 4 != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x380 == 0) {
        dirty = dirty or (if (composer1.N(onEmailChange)) 256 else 128)
    }
    if (default and 8 != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0x1c00 == 0) {
        dirty = dirty or (if (composer1.N(onPasswordChange)) 2048 else 1024)
    }
    if (default and 0x10 != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0xe000 == 0) {
        dirty = dirty or (if (composer1.N(onResetPasswordClick)) 16384 else 8192)
    }
    if (default and 0x20 != 0) {
        dirty = dirty or 196608
    } else if (changed and 0x70000 == 0) {
        dirty = dirty or (if (composer1.N(onSignInClick)) 131072 else 65536)
    }
    if (default and 0x40 != 0) {
        dirty = dirty or 0x180000
    } else if (changed and 0x380000 == 0) {
        dirty = dirty or (if (composer1.N(onSignInLongClick)) 1048576 else 524288)
    }
    if (default and 0x80 != 0) {
        dirty = dirty or 12582912
    } else if (changed and 0x1c00000 == 0) {
        dirty = dirty or (if (composer1.N(onSignUpClick)) 8388608 else 4194304)
    }
    // showTopBar, showResetPassword and showSignUp all default to true.
    val showTopBarDefault = default and 0x100
    if (showTopBarDefault != 0) {
        dirty = dirty or 0x6000000
    } else if (changed and 0xe000000 == 0) {
        dirty = dirty or (if (composer1.c(showTopBar)) 67108864 else 33554432)
    }
    val showResetPasswordDefault = default and 0x200
    if (showResetPasswordDefault != 0) {
        dirty = dirty or 0x30000000
    } else if (changed and 0x70000000 == 0) {
        dirty = dirty or (if (composer1.c(showResetPassword)) 536870912 else 268435456)
    }
    val showSignUpDefault = default and 0x400
    // Only showSignUp spills into changed1, so dirty1 has a single slot at bits 1–3.
    val dirty1: Int
    if (showSignUpDefault != 0) {
        dirty1 = changed1 or 6
    } else if (changed1 and 0xe == 0) {
        dirty1 = changed1 or (if (composer1.c(showSignUp)) 4 else 2)
    } else {
        dirty1 = changed1
    }
    // This is the same rule as in the body. Every slot of dirty must read 2 or 6 with bit 0 clear,
    // and dirty1 and 0xb == 2 applies the same check to showSignUp's single slot.
    if (dirty and 0x5b6db6db == 306783378 && dirty1 and 0xb == 2 && composer1.r()) {
        composer1.y()
    } else {
        if (showTopBarDefault != 0) {
            showTopBar = true
        }
        if (showResetPasswordDefault != 0) {
            showResetPassword = true
        }
        if (showSignUpDefault != 0) {
            showSignUp = true
        }
        if (androidx.compose.runtime.l_2.O()) {
            androidx.compose.runtime.l_2.Z(
                -1238163376, dirty, dirty1,
                "com.zentarix.client.ui.signin.LoginViaPasswordScreen (LoginViaPasswordScreen.kt:93)"
            )
        }
        // The lambdas capture these vals after defaults are resolved. They never see the raw
        // defaulted arguments.
        val topBarVisible = showTopBar
        val topBar = t.c_2.b(composer1, 1822498774, true) { topBarComposer: androidx.compose.runtime.j_2, topBarChanged: Int ->
            if (topBarChanged and 0xb == 2 && topBarComposer.r()) {
                topBarComposer.y()
            } else {
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Z(
                        1822498774, topBarChanged, -1,
                        "com.zentarix.client.ui.signin.LoginViaPasswordScreen.<anonymous> (LoginViaPasswordScreen.kt:107)"
                    )
                }
                // The two branches use different group keys. Switching showTopBar discards one
                // branch's state instead of reusing it in the other.
                if (topBarVisible) {
                    topBarComposer.e(-1468249975)
                    val lambdas = LoginViaPasswordLambdas
                    AppTopBar(
                        lambdas.topBarTitle, null, lambdas.topBarNavigationIcon, null, null,
                        SignInScreenDefaults.topBarColors(topBarComposer, 6), 0f, topBarComposer, 390, 90
                    )
                    topBarComposer.K()
                } else {
                    topBarComposer.e(-1468249587)
                    // Tinted background behind the status bar when no top bar is shown
                    val insets = t1_2.g(y1_2.b(r1_2.a, topBarComposer, 8), w1_2.a.g())
                    androidx.compose.foundation.layout.l_2.a(
                        androidx.compose.foundation.g_2.b(
                            u1_2.b(x1_2.a(i1_2.n(androidx.compose.ui.h_2.b_5, 0f, 1, null), insets), insets),
                            c2_2.m(
                                AppTheme.colors(topBarComposer, AppTheme.`$stable`).statusBarBackground,
                                0.7f, 0f, 0f, 0f, 14, null
                            ),
                            null, 2, null
                        ),
                        topBarComposer, 0
                    )
                    topBarComposer.K()
                }
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Y()
                }
            }
        }
        val resetPasswordVisible = showResetPassword
        val signUpVisible = showSignUp
        val screenDirty = dirty
        val screenDirty1 = dirty1
        // contentPadding is the only input compared here. The lambda skips only when it reads as
        // unchanged (2 or 6) and r() allows it.
        val content = t.c_2.b(composer1, -405053845, true) { contentPadding: w0_2, contentComposer: androidx.compose.runtime.j_2, contentChanged: Int ->
            var contentDirty = contentChanged
            if (contentChanged and 0xe == 0) {
                contentDirty = contentChanged or (if (contentComposer.N(contentPadding)) 4 else 2)
            }
            if (contentDirty and 0x5b == 18 && contentComposer.r()) {
                contentComposer.y()
            } else {
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Z(
                        -405053845, contentDirty, -1,
                        "com.zentarix.client.ui.signin.LoginViaPasswordScreen.<anonymous> (LoginViaPasswordScreen.kt:130)"
                    )
                }
                val email = uiState.email
                val password = uiState.password
                val cloudDescription = uiState.cloudDescription
                val bodyModifier = u1_2.a(androidx.compose.ui.h_2.b_5, contentPadding)
                // Screen slots are remapped to body slots. onEmailChange is screen slot 2 (bits
                // 7–9), and shl 6 makes it body slot 4 (bits 13–15). The same shift holds through
                // onSignUpClick, slot 7 to slot 9. email, password and cloudDescription are left
                // at 0, so the body compares them itself. For changed1, showResetPassword goes
                // from bits 28–30 to bits 10–12 via shr 18. showSignUp goes from bits 1–3 to bits
                // 13–15 via shl 12. contentPadding goes to bits 16–18 via shl 15.
                LoginViaPasswordBody(
                    bannerHostState, email, password, cloudDescription, onEmailChange, onPasswordChange,
                    onResetPasswordClick, onSignInClick, onSignInLongClick, onSignUpClick, bodyModifier,
                    !topBarVisible, !topBarVisible, resetPasswordVisible, signUpVisible, contentPadding, contentComposer,
                    (screenDirty and 0xe) or (screenDirty shl 6 and 0xe000) or (screenDirty shl 6 and 0x70000) or
                        (screenDirty shl 6 and 0x380000) or (screenDirty shl 6 and 0x1c00000) or
                        (screenDirty shl 6 and 0xe000000) or (screenDirty shl 6 and 0x70000000),
                    (screenDirty shr 18 and 0x1c00) or (screenDirty1 shl 12 and 0xe000) or (contentDirty shl 15 and 0x70000),
                    0
                )
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Y()
                }
            }
        }
        // 805306416 is 0x30000030, which marks slot 1 (topBar) and slot 9 (content) with the 6
        // pattern. 509 is the default mask for the scaffold's remaining arguments.
        AppScaffold(null, topBar, null, null, null, null, 0L, 0L, null, content, composer1, 805306416, 509)
        if (androidx.compose.runtime.l_2.O()) {
            androidx.compose.runtime.l_2.Y()
        }
    }
    val scope = composer1.v()
    if (scope != null) {
        scope.a { nextComposer: androidx.compose.runtime.j_2, _: Int ->
            LoginViaPasswordScreen(
                bannerHostState, uiState, onEmailChange, onPasswordChange, onResetPasswordClick, onSignInClick,
                onSignInLongClick, onSignUpClick, showTopBar, showResetPassword, showSignUp,
                nextComposer, changed or 1, changed1, default
            )
        }
    }
}

/**
 * A surface that fills its shape with color and provides contentColor to its content. It reports
 * both click and optional long click through interactionSource. The content is placed at the
 * top-start of a box.
 */
private fun LongClickableSurface(
    onClick: () -> Unit,
    modifier: androidx.compose.ui.h_2,
    onLongClick: (() -> Unit)?,
    enabled: Boolean,
    shape: h3_2,
    color: Long,
    contentColor: Long,
    interactionSource: k.m_2?,
    content: (androidx.compose.runtime.j_2, Int) -> Unit,
    composer: androidx.compose.runtime.j_2,
    changed: Int,
    default: Int
) {
    var modifier = modifier
    var onLongClick = onLongClick
    var enabled = enabled
    var shape = shape
    var color = color
    var contentColor = contentColor
    var interactionSource = interactionSource
    var dirty = changed
    val composer1 = composer.o(353162232)
    if (default and 1 != 0) {
        dirty = changed or 6
    } else if (changed and 0xe == 0) {
        dirty = (if (composer1.N(onClick)) 4 else 2) or changed
    }
    val modifierDefault = default and 2
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x70 == 0) {
        dirty = dirty or (if (composer1.N(modifier)) 32 else 16)
    }
    val longClickDefault = default and 4
    if (longClickDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x380 == 0) {
        dirty = dirty or (if (composer1.N(onLongClick)) 256 else 128)
    }
    val enabledDefault = default and 8
    if (enabledDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0x1c00 == 0) {
        dirty = dirty or (if (composer1.c(enabled)) 2048 else 1024)
    }
    val shapeDefault = default and 0x10
    if (shapeDefault != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0xe000 == 0) {
        dirty = dirty or (if (composer1.N(shape)) 16384 else 8192)
    }
    // color and contentColor have no "default means 6" shortcut. A defaulted color comes from the
    // theme, so its slot is only compared when the caller supplied it. Otherwise the slot reads 2.
    if (changed and 0x70000 == 0) {
        dirty = dirty or (if (default and 0x20 == 0 && composer1.j(color)) 131072 else 65536)
    }
    if (changed and 0x380000 == 0) {
        dirty = dirty or (if (default and 0x40 == 0 && composer1.j(contentColor)) 1048576 else 524288)
    }
    val interactionSourceDefault = default and 0x80
    if (interactionSourceDefault != 0) {
        dirty = dirty or 0xc00000
    } else if (changed and 0x1c00000 == 0) {
        dirty = dirty or (if (composer1.N(interactionSource)) 8388608 else 4194304)
    }
    if (default and 0x100 != 0) {
        dirty = dirty or 0x6000000
    } else if (changed and 0xe000000 == 0) {
        dirty = dirty or (if (composer1.N(content)) 67108864 else 33554432)
    }
    if (dirty and 0xb6db6db == 38347922 && composer1.r()) {
        composer1.y()
    } else {
        // n() and M() bracket default resolution. Anything that reads the theme for a default must
        // stay between them.
        composer1.n()
        // On a restart with C() false, the restart call has already passed back the resolved
        // values in the same argument positions. Recomputing them would overwrite those values, so
        // the theme-derived slots are only cleared here.
        if (changed and 1 != 0 && !composer1.C()) {
            composer1.y()
            if (default and 0x20 != 0) {
                dirty = dirty and 0x70000.inv()
            }
            if (default and 0x40 != 0) {
                dirty = dirty and 0x380000.inv()
            }
        } else {
            if (modifierDefault != 0) {
                modifier = androidx.compose.ui.h_2.b_5
            }
            if (longClickDefault != 0) {
                onLongClick = null
            }
            if (enabledDefault != 0) {
                enabled = true
            }
            if (shapeDefault != 0) {
                shape = b3_2.a()
            }
            // Clearing the slot after resolving a theme default marks it as not known to be
            // unchanged, so callees compare it themselves.
            if (default and 0x20 != 0) {
                color = AppTheme.colors(composer1, AppTheme.`$stable`).surface
                dirty = dirty and 0x70000.inv()
            }
            // This must stay after the color default. contentColorFor reads the already-resolved
            // color. shr 15 moves color's slot from bits 16–18 to bits 1–3.
            if (default and 0x40 != 0) {
                contentColor = contentColorFor(color, composer1, dirty shr 15 and 0xe)
                dirty = dirty and 0x380000.inv()
            }
            // A defaulted interaction source is remembered once per call site, so press state
            // survives recomposition.
            if (interactionSourceDefault != 0) {
                composer1.e(-492369756)
                var rememberedSource = composer1.f()
                if (rememberedSource === androidx.compose.runtime.j_2.a.a()) {
                    rememberedSource = k.l_2.a()
                    composer1.F(rememberedSource)
                }
                composer1.K()
                interactionSource = rememberedSource as k.m_2
            }
        }
        composer1.M()
        if (androidx.compose.runtime.l_2.O()) {
            androidx.compose.runtime.l_2.Z(
                353162232, dirty, -1,
                "com.zentarix.client.ui.signin.LongClickableSurface (LoginViaPasswordScreen.kt:387)"
            )
        }
        // contentColor is provided to everything inside the surface, so text and icons pick it up
        // without being passed it.
        val providedValues = arrayOf<d1_2<*>>(androidx.compose.material.o_2.a().c(c2_2.i(contentColor)))
        val surfaceModifier = modifier
        val surfaceColor = color
        val surfaceShape = shape
        val surfaceInteractionSource = interactionSource
        val surfaceEnabled = enabled
        val surfaceLongClick = onLongClick
        val surfaceDirty = dirty
        val surfaceContent = t.c_2.b(composer1, -1276249928, true) { innerComposer: androidx.compose.runtime.j_2, innerChanged: Int ->
            if (innerChanged and 0xb == 2 && innerComposer.r()) {
                innerComposer.y()
            } else {
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Z(
                        -1276249928, innerChanged, -1,
                        "com.zentarix.client.ui.signin.LongClickableSurface.<anonymous> (LoginViaPasswordScreen.kt:400)"
                    )
                }
                // Background and clipping use the same shape, so the ripple and the hit area
                // follow the rounded outline. onLongClick may be null, in which case only onClick
                // is wired.
                val clickableModifier = androidx.compose.foundation.n_2.e(
                    w.d_2.a(androidx.compose.foundation.g_2.a(surfaceModifier, surfaceColor, surfaceShape), surfaceShape),
                    surfaceInteractionSource,
                    androidx.compose.material.ripple.n_2.e(false, 0f, 0L, innerComposer, 0, 7),
                    surfaceEnabled, null,
                    androidx.compose.ui.semantics.h_2.g(androidx.compose.ui.semantics.h_2.b.a()),
                    null, surfaceLongClick, null, onClick, 168, null
                )
                innerComposer.e(733328855)
                val boxPolicy = androidx.compose.foundation.layout.l_2.h(androidx.compose.ui.b_2.a.l(), true, innerComposer, 48)
                innerComposer.e(-1323940314)
                val boxDensity = innerComposer.z(z0_2.e())
                val boxLayoutDirection = innerComposer.z(z0_2.j())
                val boxViewConfiguration = innerComposer.z(z0_2.o())
                val nodeCompanion = f_2.d_4
                val boxFactory = nodeCompanion.a()
                val boxContent = y_2.b(clickableModifier)
                if (innerComposer.t() !is androidx.compose.runtime.f_2<*>) {
                    i_2.c()
                }
                innerComposer.q()
                if (innerComposer.l()) {
                    innerComposer.G(boxFactory)
                } else {
                    innerComposer.D()
                }
                innerComposer.s()
                val boxUpdater = j2_2.a(innerComposer)
                j2_2.c(boxUpdater, boxPolicy, nodeCompanion.d())
                j2_2.c(boxUpdater, boxDensity, nodeCompanion.b())
                j2_2.c(boxUpdater, boxLayoutDirection, nodeCompanion.c())
                j2_2.c(boxUpdater, boxViewConfiguration, nodeCompanion.f())
                innerComposer.h()
                boxContent.invoke(n1_2.a(n1_2.b(innerComposer)), innerComposer, 0)
                innerComposer.e(2058660585)
                innerComposer.e(-2137368960)
                // content is slot 8 (bits 25–27), and shr 24 moves it to bits 1–3 for the content
                // call.
                content.invoke(innerComposer, surfaceDirty shr 24 and 0xe)
                innerComposer.K()
                innerComposer.K()
                innerComposer.L()
                innerComposer.K()
                innerComposer.K()
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Y()
                }
            }
        }
        androidx.compose.runtime.s_2.a(providedValues, surfaceContent, composer1, 56)
        if (androidx.compose.runtime.l_2.O()) {
            androidx.compose.runtime.l_2.Y()
        }
    }
    val scope = composer1.v()
    if (scope != null) {
        scope.a { nextComposer: androidx.compose.runtime.j_2, _: Int ->
            LongClickableSurface(
                onClick, modifier, onLongClick, enabled, shape, color, contentColor, interactionSource, content,
                nextComposer, changed or 1, default
            )
        }
    }
}

/**
 * A full-width button built on LongClickableSurface so that it can take a long click. Its click
 * handling runs under a view configuration with one timeout replaced. colors defaults to
 * AppButtonDefaults.buttonColors.
 */
private fun SignInButton(
    onClick: () -> Unit,
    modifier: androidx.compose.ui.h_2,
    onLongClick: (() -> Unit)?,
    enabled: Boolean,
    colors: androidx.compose.material.d_2,
    content: (f1_2, androidx.compose.runtime.j_2, Int) -> Unit,
    composer: androidx.compose.runtime.j_2,
    changed: Int,
    default: Int
) {
    var modifier = modifier
    var onLongClick = onLongClick
    var enabled = enabled
    var colors = colors
    var dirty = changed
    val composer1 = composer.o(-1597380980)
    if (default and 1 != 0) {
        dirty = changed or 6
    } else if (changed and 0xe == 0) {
        dirty = (if (composer1.N(onClick)) 4 else 2) or changed
    }
    val modifierDefault = default and 2
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x70 == 0) {
        dirty = dirty or (if (composer1.N(modifier)) 32 else 16)
    }
    val longClickDefault = default and 4
    if (longClickDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x380 == 0) {
        dirty = dirty or (if (composer1.N(onLongClick)) 256 else 128)
    }
    val enabledDefault = default and 8
    if (enabledDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0x1c00 == 0) {
        dirty = dirty or (if (composer1.c(enabled)) 2048 else 1024)
    }
    // colors has no "default means 6" shortcut. A defaulted value is built from AppButtonDefaults,
    // so the slot is compared only for caller-supplied colors.
    if (changed and 0xe000 == 0) {
        dirty = dirty or (if (default and 0x10 == 0 && composer1.N(colors)) 16384 else 8192)
    }
    if (default and 0x20 != 0) {
        dirty = dirty or 0x30000
    } else if (changed and 0x70000 == 0) {
        dirty = dirty or (if (composer1.N(content)) 131072 else 65536)
    }
    if (dirty and 0x5b6db == 74898 && composer1.r()) {
        composer1.y()
    } else {
        composer1.n()
        if (changed and 1 != 0 && !composer1.C()) {
            composer1.y()
            if (default and 0x10 != 0) {
                dirty = dirty and 0xe000.inv()
            }
        } else {
            if (modifierDefault != 0) {
                modifier = androidx.compose.ui.h_2.b_5
            }
            if (longClickDefault != 0) {
                onLongClick = null
            }
            if (enabledDefault != 0) {
                enabled = true
            }
            if (default and 0x10 != 0) {
                colors = AppButtonDefaults.buttonColors(
                    0L, 0L, 0L, 0L, composer1, AppButtonDefaults.`$stable` shl 12, 15
                )
                dirty = dirty and 0xe000.inv()
            }
        }
        composer1.M()
        if (androidx.compose.runtime.l_2.O()) {
            androidx.compose.runtime.l_2.Z(
                -1597380980, dirty, -1,
                "com.zentarix.client.ui.signin.SignInButton (LoginViaPasswordScreen.kt:333)"
            )
        }
        val viewConfiguration = composer1.z(z0_2.o())
        composer1.e(1157296644)
        val viewConfigurationChanged = composer1.N(viewConfiguration)
        var rememberedConfiguration = composer1.f()
        // Rebuilt only when N reports a new view configuration. Every other value is read through
        // from the current configuration on each call.
        if (viewConfigurationChanged || rememberedConfiguration === androidx.compose.runtime.j_2.a.a()) {
            // Same view configuration, except that one of its timeouts is fixed at 5000 ms
            rememberedConfiguration = object : e4_2 {
                override fun a(): Long {
                    return viewConfiguration.a()
                }

                override fun b(): Long {
                    return viewConfiguration.b()
                }

                override fun c(): Long {
                    return 5000L
                }

                override fun d(): Long {
                    return viewConfiguration.d()
                }

                override fun e(): Float {
                    return viewConfiguration.e()
                }
            }
            composer1.F(rememberedConfiguration)
        }
        composer1.K()
        val buttonConfiguration = rememberedConfiguration as e4_2
        val buttonColors = colors
        val buttonEnabled = enabled
        val buttonDirty = dirty
        val buttonModifier = modifier
        val buttonLongClick = onLongClick
        val buttonContent = t.c_2.b(composer1, 1536727884, true) { innerComposer: androidx.compose.runtime.j_2, innerChanged: Int ->
            if (innerChanged and 0xb == 2 && innerComposer.r()) {
                innerComposer.y()
            } else {
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Z(
                        1536727884, innerChanged, -1,
                        "com.zentarix.client.ui.signin.SignInButton.<anonymous> (LoginViaPasswordScreen.kt:351)"
                    )
                }
                // enabled is slot 3 (bits 10–12), and shr 9 gives bits 1–3. colors is slot 4 (bits
                // 13–15), and shr 9 gives bits 4–6.
                val contentColorState = buttonColors.c(
                    buttonEnabled, innerComposer, (buttonDirty shr 9 and 0x70) or (buttonDirty shr 9 and 0xe)
                )
                val buttonShape = AppButtonDefaults.shape
                val backgroundColor = buttonColors.a(
                    buttonEnabled, innerComposer, (buttonDirty shr 9 and 0x70) or (buttonDirty shr 9 and 0xe)
                ).value.w()
                val surfaceContentColor = c2_2.m(contentColorState.value.w(), 1f, 0f, 0f, 0f, 14, null)
                val surfaceContent = t.c_2.b(innerComposer, -613153048, true) { surfaceComposer: androidx.compose.runtime.j_2, surfaceChanged: Int ->
                    if (surfaceChanged and 0xb == 2 && surfaceComposer.r()) {
                        surfaceComposer.y()
                    } else {
                        if (androidx.compose.runtime.l_2.O()) {
                            androidx.compose.runtime.l_2.Z(
                                -613153048, surfaceChanged, -1,
                                "com.zentarix.client.ui.signin.SignInButton.<anonymous>.<anonymous> (LoginViaPasswordScreen.kt:362)"
                            )
                        }
                        // The button's content gets the original view configuration back
                        androidx.compose.runtime.s_2.a(
                            arrayOf<d1_2<*>>(
                                z0_2.o().c(viewConfiguration),
                                androidx.compose.material.n_2.a().c(c2_2.p(contentColorState.value.w()))
                            ),
                            t.c_2.b(surfaceComposer, -843564120, true) { styleComposer: androidx.compose.runtime.j_2, styleChanged: Int ->
                                if (styleChanged and 0xb == 2 && styleComposer.r()) {
                                    styleComposer.y()
                                } else {
                                    if (androidx.compose.runtime.l_2.O()) {
                                        androidx.compose.runtime.l_2.Z(
                                            -843564120, styleChanged, -1,
                                            "com.zentarix.client.ui.signin.SignInButton.<anonymous>.<anonymous>.<anonymous> (LoginViaPasswordScreen.kt:366)"
                                        )
                                    }
                                    m2_2.a(
                                        androidx.compose.material.w0_2.a.c(styleComposer, androidx.compose.material.w0_2.b).c(),
                                        t.c_2.b(styleComposer, 437723097, true) { rowComposer: androidx.compose.runtime.j_2, rowChangedIn: Int ->
                                            if (rowChangedIn and 0xb == 2 && rowComposer.r()) {
                                                rowComposer.y()
                                            } else {
                                                if (androidx.compose.runtime.l_2.O()) {
                                                    androidx.compose.runtime.l_2.Z(
                                                        437723097, rowChangedIn, -1,
                                                        "com.zentarix.client.ui.signin.SignInButton.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LoginViaPasswordScreen.kt:367)"
                                                    )
                                                }
                                                val arrangement = androidx.compose.foundation.layout.f_2.a.b()
                                                val verticalAlignment = androidx.compose.ui.b_2.a.g()
                                                val modifierCompanion = androidx.compose.ui.h_2.b_5
                                                val buttonDefaults = AppButtonDefaults
                                                val rowModifier = u0_2.h(
                                                    i1_2.g(
                                                        modifierCompanion, buttonDefaults.minWidth,
                                                        buttonDefaults.minHeight(ButtonSize.Medium)
                                                    ),
                                                    buttonDefaults.contentPadding
                                                )
                                                // content is slot 5 (bits 16–18). shr 6 moves it to
                                                // bits 10–12 here, and the later shr 6 moves it to
                                                // bits 4–6 for the content call. 0x1b0 marks the
                                                // row's other inputs with the 6 pattern.
                                                val rowChanged = (buttonDirty shr 6 and 0x1c00) or 0x1b0
                                                rowComposer.e(693286680)
                                                val policyChanged = rowChanged shr 3
                                                val rowPolicy = androidx.compose.foundation.layout.d1_2.a(
                                                    arrangement, verticalAlignment, rowComposer,
                                                    (policyChanged and 0x70) or (policyChanged and 0xe)
                                                )
                                                rowComposer.e(-1323940314)
                                                val rowDensity = rowComposer.z(z0_2.e())
                                                val rowLayoutDirection = rowComposer.z(z0_2.j())
                                                val rowViewConfiguration = rowComposer.z(z0_2.o())
                                                val nodeCompanion = f_2.d_4
                                                val rowFactory = nodeCompanion.a()
                                                val rowContent = y_2.b(rowModifier)
                                                // With rowChanged's bits 1–3 always clear,
                                                // nodeChanged works out to 6. The check below
                                                // therefore never skips, and content runs on every
                                                // pass of the row.
                                                val nodeChanged = ((rowChanged shl 3 and 0x70) shl 9 and 0x1c00) or 6
                                                if (rowComposer.t() !is androidx.compose.runtime.f_2<*>) {
                                                    i_2.c()
                                                }
                                                rowComposer.q()
                                                if (rowComposer.l()) {
                                                    rowComposer.G(rowFactory)
                                                } else {
                                                    rowComposer.D()
                                                }
                                                rowComposer.s()
                                                val rowUpdater = j2_2.a(rowComposer)
                                                j2_2.c(rowUpdater, rowPolicy, nodeCompanion.d())
                                                j2_2.c(rowUpdater, rowDensity, nodeCompanion.b())
                                                j2_2.c(rowUpdater, rowLayoutDirection, nodeCompanion.c())
                                                j2_2.c(rowUpdater, rowViewConfiguration, nodeCompanion.f())
                                                rowComposer.h()
                                                rowContent.invoke(n1_2.a(n1_2.b(rowComposer)), rowComposer, nodeChanged shr 3 and 0x70)
                                                rowComposer.e(2058660585)
                                                rowComposer.e(-678309503)
                                                if (nodeChanged shr 9 and 0xe and 0xb == 2 && rowComposer.r()) {
                                                    rowComposer.y()
                                                } else {
                                                    content.invoke(g1_2.a, rowComposer, (rowChanged shr 6 and 0x70) or 6)
                                                }
                                                rowComposer.K()
                                                rowComposer.K()
                                                rowComposer.L()
                                                rowComposer.K()
                                                rowComposer.K()
                                                if (androidx.compose.runtime.l_2.O()) {
                                                    androidx.compose.runtime.l_2.Y()
                                                }
                                            }
                                        },
                                        styleComposer, 48
                                    )
                                    if (androidx.compose.runtime.l_2.O()) {
                                        androidx.compose.runtime.l_2.Y()
                                    }
                                }
                            },
                            surfaceComposer, 56
                        )
                        if (androidx.compose.runtime.l_2.O()) {
                            androidx.compose.runtime.l_2.Y()
                        }
                    }
                }
                // onClick, modifier, onLongClick and enabled sit in the same slots 0–3 on both
                // sides, so they pass through unshifted. 0x6000000 marks content (slot 8) with the
                // 6 pattern. Default mask 128 lets the surface remember its own interaction source
                // in place of the null.
                LongClickableSurface(
                    onClick, buttonModifier, buttonLongClick, buttonEnabled, buttonShape, backgroundColor,
                    surfaceContentColor, null, surfaceContent, innerComposer,
                    (buttonDirty and 0xe) or 0x6000000 or (buttonDirty and 0x70) or (buttonDirty and 0x380) or
                        (buttonDirty and 0x1c00),
                    128
                )
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Y()
                }
            }
        }
        // Only the surface's click handling sees the altered configuration, because the content
        // lambda provides the caller's configuration back.
        androidx.compose.runtime.s_2.a(
            arrayOf<d1_2<*>>(z0_2.o().c(buttonConfiguration)), buttonContent, composer1, 56
        )
        if (androidx.compose.runtime.l_2.O()) {
            androidx.compose.runtime.l_2.Y()
        }
    }
    val scope = composer1.v()
    if (scope != null) {
        scope.a { nextComposer: androidx.compose.runtime.j_2, _: Int ->
            SignInButton(onClick, modifier, onLongClick, enabled, colors, content, nextComposer, changed or 1, default)
        }
    }
}
