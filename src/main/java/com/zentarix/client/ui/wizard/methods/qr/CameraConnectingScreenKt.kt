/*
 * Draws the camera-connecting step of the wizard as a stateless Compose screen:
 * CameraConnectingScreen puts a top app bar in a Scaffold and hands the content padding to a
 * private body. The body stacks a tinted camera image, a title, a progress indicator, an LED color
 * hint and a cancel button, centered vertically. It holds no state of its own, and both the LED
 * color and the cancel action come from the caller.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixCircularProgressIndicator
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.utility.trimString
import com.zentarix.sdk.network.data.v4.LedColor
import ui.wizard.components.WizardQrCameraImage
import com.zentarix.client.ui.wizard.data.ledColorTint
import com.zentarix.client.ui.wizard.data.ledColorName
import com.zentarix.client.common.ui.theme.body

@Composable
private fun CameraConnectingBody(
    ledColor: LedColor?,
    onCancelConnectionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This spacer and the one at the end share the free height equally, with weight 1f each,
        // which keeps the content vertically centered.
        Spacer(modifier = Modifier.weight(1f))

        // The camera image shows the same LED color as the hint below.
        WizardQrCameraImage(ledColorTint(ledColor ?: LedColor.YELLOW))

        Text(
            text = stringResource(R.string.camera_connecting_title).trimString(),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )

        ZentarixCircularProgressIndicator(
            modifier = Modifier.padding(24.dp)
        )

        // Without a known LED color the hint falls back to yellow
        Text(
            text = stringResource(R.string.camera_connecting_led_hint, ledColorName(ledColor ?: LedColor.YELLOW)),
            color = AppTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )

        // Cancel only calls the caller's callback and the screen changes nothing itself, so
        // anything that should happen on cancel must come from that callback.
        ZentarixTextButton(
            onClick = onCancelConnectionClick
        ) {
            Text(text = stringResource(R.string.cancel))
        }

        Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
fun CameraConnectingScreen(
    ledColor: LedColor?,
    onCancelConnectionClick: () -> Unit
) {
    // Applying the Scaffold's paddingValues to the body keeps its content from drawing under the
    // top app bar.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(text = stringResource(R.string.camera_connecting_toolbar_title)) })
        },
        content = { paddingValues ->
            CameraConnectingBody(
                ledColor = ledColor,
                onCancelConnectionClick = onCancelConnectionClick,
                modifier = Modifier.padding(paddingValues),
            )
        }
    )
}
