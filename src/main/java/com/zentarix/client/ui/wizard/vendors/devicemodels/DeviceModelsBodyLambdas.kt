/*
 * Holds four fixed composable lambdas for the device models screen: a list header, a button label,
 * a text label and an icon. Because each is a val in an object, every caller gets the same lambda
 * instance.
 */
package com.zentarix.client.ui.wizard.vendors.devicemodels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import ui.wizard.components.WizardListHeader

/**
 * Static composable content used by the device models screen.
 */
object DeviceModelsBodyLambdas {
    /**
     * Needs a lazy list item scope, so it can only run as lazy list item content; the header gets
     * 16dp on each side and 4dp below.
     */
    val headerLambda: @Composable LazyItemScope.() -> Unit = {
        val title = stringResource(R.string.device_models_header)
        val modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 4.dp)
        WizardListHeader(title, modifier)
    }
    /**
     * The RowScope receiver lets it fill a row-shaped content slot, such as a button's.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.device_models_button))
    }
    val emptyLabelLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.device_models_label))
    }
    /**
     * Size comes before padding, so the 24dp box keeps its size and the drawing shrinks to 20dp;
     * the null description makes accessibility services skip the icon.
     */
    val iconLambda: @Composable () -> Unit = {
        val painter = painterResource(R.drawable.device_models_icon)
        val modifier = Modifier.size(24.dp).padding(2.dp)
        Icon(painter, null, modifier)
    }
}
