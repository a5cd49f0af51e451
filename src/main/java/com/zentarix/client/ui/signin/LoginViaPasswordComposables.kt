/*
 * Holds composable lambdas that supply the app-bar title and back button, field texts, button
 * labels and banner for a password sign-in screen. @JvmField exposes each one as a plain static
 * field to Java callers. The val fields are fixed, but the var fields can be reassigned, so
 * callers get whichever lambda was stored last. Each text lambda looks up its string resource when
 * it is composed, not when the object is created.
 */
package com.zentarix.client.ui.signin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.feature.banner.ui.Banner
import com.zentarix.feature.banner.ui.BannerData
import com.zentarix.feature.banner.ui.BannerDefaults
import com.zentarix.feature.banner.ui.BannerShape
import com.zentarix.feature.banner.ui.BannerThemeMode

/** Shared content lambdas used by the login-via-password screen. */
object LoginViaPasswordComposables {
    @JvmField
    val ComponentWithLabelLambda: @Composable () -> Unit = {
        AppBarTitleText(stringResource(ResourceIds.login_via_password))
    }

    /**
     * Despite the name, this renders a back button rather than nothing.
     */
    @JvmField
    var EmptyComponentLambda: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * Shows the given BannerData with 16dp padding on every side, rounded corners, and a theme
     * that follows the system setting.
     */
    @JvmField
    var bannerLambda: @Composable (BannerData) -> Unit = { bannerData ->
        Banner(
            bannerData,
            Modifier.padding(16.dp),
            BannerDefaults.bannerStyle(
                BannerThemeMode.FOLLOW_SYSTEM,
                BannerShape.ROUNDED_CORNERS
            )
        )
    }

    @JvmField
    val TextLabelLambda: @Composable () -> Unit = {
        Text(text = stringResource(ResourceIds.username))
    }

    @JvmField
    val SecondaryTextLambda: @Composable () -> Unit = {
        Text(text = stringResource(ResourceIds.enter_your_username))
    }

    /**
     * The RowScope receiver lets this fill a Row-based button slot. Copying body2 changes only the
     * weight to SemiBold and keeps the rest of the theme's style.
     */
    @JvmField
    var themedTextButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(ResourceIds.have_no_account),
            style = AppTheme.typography.body2.copy(fontWeight = FontWeight.SemiBold)
        )
    }

    @JvmField
    var signInButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(ResourceIds.sign_in))
    }

    @JvmField
    var textButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(ResourceIds.forgot_password))
    }
}
