/*
 * Draws the step shown once a camera is connected: a tinted camera image, an explanation, an
 * editable name field and two buttons. It holds no state of its own, because the caller owns the
 * name and receives every edit and click through the lambdas. CameraConnectedScreen wraps the
 * content in a Scaffold with an empty top bar and passes its content padding to the private body.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ui.wizard.components.WizardQrCameraImage
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton
import com.zentarix.client.common.ui.components.ZentarixTextField
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.sdk.network.data.v4.LedColor
import com.zentarix.client.ui.wizard.data.ledColorTint
import com.zentarix.client.common.ui.theme.base

@Composable
fun CameraConnectedScreen(
    cameraName: String,
    onCameraNameChange: (String) -> Unit,
    onProceedToLiveVideoClick: () -> Unit,
    onBackToCamerasClick: () -> Unit,
) = Scaffold(
    topBar = { TopAppBar(title = {}) },
) { contentPadding ->
    CameraConnectedBody(
        name = cameraName,
        onCameraNameChange = onCameraNameChange,
        onProceedToLiveVideoClick = onProceedToLiveVideoClick,
        onBackToCamerasClick = onBackToCamerasClick,
        modifier = Modifier.padding(contentPadding),
    )
}

/**
 * Modifier order matters: stateBody applies first, then scrolling, then the inner padding, so the
 * 16 by 24 dp padding sits inside the scrolled content and moves with it.
 */
@Composable
private fun CameraConnectedBody(
    name: String,
    onCameraNameChange: (String) -> Unit,
    onProceedToLiveVideoClick: () -> Unit,
    onBackToCamerasClick: () -> Unit,
    modifier: Modifier = Modifier,
) = Column(
    modifier = modifier
        .stateBody()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 16.dp, vertical = 24.dp),
    horizontalAlignment = Alignment.CenterHorizontally
) {
    // This spacer and the later weighted spacer split any height left after the fixed children
    // equally, one above the image and one above the buttons.
    Spacer(Modifier.weight(1f))
    WizardQrCameraImage(
        ledColorTint(LedColor.GREEN),
        showFrame = true,
    )
    Text(
        text = stringResource(R.string.camera_connected_text),
        textAlign = TextAlign.Center,
        color = AppTheme.colors.textSecondary,
        style = AppTheme.typography.base,
    )
    Spacer(Modifier.size(8.dp))
    // The field is fully controlled: it shows only the name passed in, so typing changes nothing
    // on screen unless the caller feeds the new value back.
    ZentarixTextField(
        value = name,
        singleLine = true,
        onValueChange = onCameraNameChange,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.weight(1f))
    ZentarixButton(
        onClick = onProceedToLiveVideoClick,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(stringResource(R.string.camera_connected_proceed_to_live_video))
    }
    Spacer(Modifier.size(8.dp))
    // The secondary action sits 8 dp under the primary one, and each button only forwards its
    // click.
    ZentarixOutlinedButton(
        onClick = onBackToCamerasClick,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(stringResource(R.string.camera_connected_back_to_cameras))
    }
}
