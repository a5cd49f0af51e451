/*
 * Draws the camera reconnecting screen from a CameraReconnectingUiState inside a scaffold with a
 * fixed top bar. Its content crossfades between a progress body naming the Wi-Fi network, a prompt
 * to disconnect the cable and an error body. The screen keeps no state of its own, so what appears
 * depends only on the uiState passed in at each recomposition. The retry and cable callbacks are
 * handed straight down to the bodies that own the buttons.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixCircularProgressIndicator
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.ErrorStateBody
import com.zentarix.client.ui.states.stateBody
import ui.wizard.components.SimpleMessageBody
import com.zentarix.client.common.ui.theme.body

/**
 * The caller owns the state and reacts to the two callbacks; this function only maps each state to
 * its body.
 */
@Composable
fun CameraReconnectingScreen(
    uiState: CameraReconnectingUiState,
    onRetryClick: () -> Unit,
    onCableDisconnectedClick: () -> Unit,
) {
    Scaffold(
        topBar = CameraReconnectingSingletons.getTopBar()
    ) { contentPadding ->
        Crossfade(
            uiState,
            modifier = Modifier.padding(contentPadding),
            // Animate only when the kind of state changes
            contentKey = { it::class.java }
        ) { uiState ->
            when (uiState) {
                is CameraReconnectingUiState.Connecting -> CameraReconnectingBody(uiState.wifiSsid)
                // Only this body uses onCableDisconnectedClick, so that callback can fire only
                // while the state is CableDisconnected.
                CameraReconnectingUiState.CableDisconnected -> DisconnectCableBody(onCableDisconnectedClick)
                // The error body's retry button calls onRetryClick; the screen does not change
                // state itself.
                CameraReconnectingUiState.Error -> ErrorStateBody(onRetryClick = onRetryClick)
            }
        }
    }
}

@Composable
private fun CameraReconnectingBody(ssid: String, modifier: Modifier = Modifier) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp)
    ) {
        // This spacer and the one at the end have equal weight, so they share the free height and
        // keep the image, text and spinner together in the middle.
        Spacer(modifier = Modifier.weight(1F))
        Image(painterResource(R.drawable.camera_reconnecting), null)
        // The SSID fills the format argument of the string resource, for example showing the
        // network name the camera is joining.
        Text(
            text = stringResource(R.string.camera_reconnecting_message, ssid),
            style = AppTheme.typography.body,
            textAlign = TextAlign.Center
        )
        ZentarixCircularProgressIndicator(Modifier.padding(24.dp))
        Spacer(modifier = Modifier.weight(1F))
    }
}

@Composable
private fun DisconnectCableBody(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Title, message and button label all come from CameraReconnectingSingletons, and the single
    // full-width button triggers the onClick passed in.
    SimpleMessageBody(
        title = CameraReconnectingSingletons.getMessage(),
        message = CameraReconnectingSingletons.getDescription(),
        buttons = {
            ZentarixButton(
                onClick,
                content = CameraReconnectingSingletons.getActionLabel(),
                modifier = Modifier.fillMaxWidth()
            )
        },
        modifier = modifier
    )
}
