/*
 * Shows a wizard step asking the user to connect a cable: a title, a message and one full-width
 * next button whose click goes straight up through onNextClick, with no state kept here.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zentarix.client.Strings
import com.zentarix.client.common.ui.components.ZentarixButton
import ui.wizard.components.SimpleMessageBody

@Composable
fun ConnectCableScreen(
    onNextClick: () -> Unit,
) {
    // The scaffold's content padding is passed to the body so the message is laid out below the
    // top bar, not under it.
    Scaffold(topBar = ConnectCableScreenComposables.topBar) { contentPadding ->
        ConnectCableBody(
            modifier = Modifier.padding(contentPadding),
            onNextClick = onNextClick,
        )
    }
}

@Composable
private fun ConnectCableBody(
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The title, message and button label all come from string resources, so the text follows the
    // current locale.
    SimpleMessageBody(
        modifier = modifier,
        title = { Text(stringResource(Strings.ZENTARIX_CLIENT2_WIZARD_CONNECT_A_CABLE_TITLE)) },
        message = { Text(stringResource(Strings.ZENTARIX_CLIENT2_WIZARD_CONNECT_A_CABLE_TEXT)) },
        buttons = {
        ZentarixButton(
            onClick = onNextClick,
            modifier = Modifier.fillMaxWidth(),
            content = { Text(stringResource(Strings.ZENTARIX_COMMON_NEXT)) }
        )
        },
    )
}
