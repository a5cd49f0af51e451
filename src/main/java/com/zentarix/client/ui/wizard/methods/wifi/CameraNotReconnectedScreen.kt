/*
 * Draws the screen shown when the camera did not reconnect: a scaffold with a shared top bar wraps
 * a message body whose single outlined button reports a press through onGoBackClick. It holds no
 * state; the bar and all texts come from CameraNotReconnectedSingletons.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton
import ui.wizard.components.SimpleMessageBody

@Composable
internal fun CameraNotReconnectedScreen(
    onGoBackClick: () -> Unit
) {
    Scaffold(
        topBar = CameraNotReconnectedSingletons.getTopBar(),
        content = { contentPadding: PaddingValues ->
            CameraNotReconnectedBody(
                onGoBackClick = onGoBackClick,
                modifier = Modifier.padding(contentPadding)
            )
        }
    )
}

@Composable
private fun CameraNotReconnectedBody(
    onGoBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    SimpleMessageBody(
        title = CameraNotReconnectedSingletons.getMessage(),
        message = CameraNotReconnectedSingletons.getDescription(),
        modifier = modifier,
        buttons = {
            ZentarixOutlinedButton(
                content = CameraNotReconnectedSingletons.getActionLabel(),
                modifier = Modifier.fillMaxWidth(),
                onClick = onGoBackClick
            )
        }
    )
}
