/*
 * Draws the turn-on-camera step: a titled scaffold around a centred column with a camera image,
 * two numbered instructions and a full-width next button. TurnOnCameraScreen passes the scaffold's
 * content padding and the click callback down to the private body. The LED color sets both the
 * image tint and the wording of the second instruction. When the color is null, the tint falls
 * back to the DEFAULT extension color and the step asks the user to wait for startup rather than
 * naming a color.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.ui.states.stateBody
import com.zentarix.sdk.network.data.v4.LedColor
import ui.wizard.components.WizardNumberedTextList
import ui.wizard.components.WizardQrCameraImage
import com.zentarix.client.ui.wizard.data.ledColorName
import com.zentarix.client.ui.wizard.data.ledColorTint

@Composable
private fun TurnOnCameraBody(
    ledColor: LedColor?,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This spacer and the weighted one before the button share the leftover height equally.
        // That centres the image and list vertically while keeping the button at the bottom.
        Spacer(modifier = Modifier.weight(1f))
        WizardQrCameraImage(
            tint = ledColorTint(ledColor ?: LedColor.DEFAULT)
        )
        Spacer(modifier = Modifier.height(4.dp))
        WizardNumberedTextList(
            items = listOf(
                stringResource(R.string.turn_on_camera_step_insert_cord),
                ledColor?.let {
                    // Used only for a non-null color, whose ledColorName is inserted into the step
                    // text. A null color falls through the elvis to the startup-wait string.
                    stringResource(R.string.scan_qr_wizard_step2_text, ledColorName(ledColor))
                } ?: stringResource(R.string.turn_on_camera_step_wait_camera_startup)
            )
        )
        // This fixed gap keeps at least 68dp between the list and the button, even when the
        // weighted spacers get no height.
        Spacer(modifier = Modifier.height(68.dp))
        Spacer(modifier = Modifier.weight(1f))
        ZentarixButton(
            onClick = onNextClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = stringResource(R.string.turn_on_camera_button_next_text))
        }
    }
}

@Composable
fun TurnOnCameraScreen(
    scanningLedColor: LedColor?,
    onNextClick: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(text = stringResource(R.string.turn_on_camera_title)) })
        }
    ) { contentPadding ->
        TurnOnCameraBody(
            ledColor = scanningLedColor,
            onNextClick = onNextClick,
            modifier = Modifier.padding(contentPadding)
        )
    }
}

// Fallback color shown when the device reports no scanning LED color
private val LedColor.Companion.DEFAULT: LedColor
    get() = LedColor.fromWireName("orange")
        ?: error("Unknown default scanning led color")
