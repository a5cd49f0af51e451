/*
 * Prebuilt composable slot lambdas for the turn-off-power screen: three text labels read from
 * string resources, three decorative icons from drawables, and the app bar back button. Because
 * they are vals of an object, each lambda is created once and the same instance is reused on every
 * recomposition.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarBackIconButton

// Content lambdas shared by the turn-off-power screen; text button lambdas run inside ZentarixTextButton.
internal object TurnOffPowerScreenComposables {

    /**
     * The RowScope receiver lets this label be passed straight in as a button's row content, and
     * the string is resolved at composition, so it follows the current locale.
     */
    val secondaryButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.turn_off_power_secondary_button),
        )
    }

    val primaryButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.turn_off_power_primary_button),
        )
    }

    /**
     * Passes no arguments, so the back behaviour comes entirely from AppBarBackIconButton's own
     * defaults.
     */
    val backButton: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it;
     * the description and note icons below follow the same rule.
     */
    val titleIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_turn_off_power_title),
            contentDescription = null,
        )
    }

    val descriptionIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_turn_off_power_description),
            contentDescription = null,
        )
    }

    val noteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_turn_off_power_note),
            contentDescription = null,
        )
    }

    val tertiaryButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.turn_off_power_tertiary_button),
        )
    }

}
