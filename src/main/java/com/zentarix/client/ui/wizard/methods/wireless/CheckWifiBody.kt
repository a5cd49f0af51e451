/*
 * Renders one wizard step: a tinted Wi‑Fi icon, two numbered instruction strings and a full-width
 * button that calls onNextClick. It keeps no state, so moving to the next step is left to the
 * caller.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.ui.states.stateBody
import ui.wizard.components.WizardNumberedTextList

@Composable
fun CheckWifiBody(onNextClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the one above the button both have weight 1f, so spare height is split
        // evenly between them. That centres the icon and list, and the button stays at the bottom.
        Spacer(modifier = Modifier.weight(1f))

        Image(
            painter = painterResource(R.drawable.ic_check_wifi),
            contentDescription = null,
            colorFilter = ColorFilter.tint(colorResource(R.color.check_wifi_icon_tint)),
        )

        Spacer(modifier = Modifier.height(56.dp))

        // The strings are read from resources while composing, so they follow the current locale.
        WizardNumberedTextList(
            items = listOf(
                stringResource(R.string.checkWifiNumber1),
                stringResource(R.string.checkWifiNumber2)
            )
        )

        Spacer(modifier = Modifier.weight(1f))
        // Clicking forwards straight to onNextClick.
        ZentarixButton(
            onClick = onNextClick,
            modifier = Modifier.fillMaxWidth(),
            content = CheckWifiBodyComposables.checkWifiButton
        )
    }
}
