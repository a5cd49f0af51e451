/*
 * Shows a waiting screen while a wired camera connects. A Scaffold supplies the top bar, and its
 * body stacks a caller-given illustration, a centred message, a progress spinner and a cancel
 * button. The screen holds no state, and cancelling only invokes the callback passed in by the
 * caller.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zentarix.client.Strings
import com.zentarix.client.common.ui.components.ZentarixCircularProgressIndicator
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.utility.trimString
import com.zentarix.client.common.ui.theme.body

/**
 * The incoming modifier carries the Scaffold's content padding, so it is applied first and the
 * body's stateBody styling and its own padding are added after it.
 */
@Composable
private fun CameraConnectingBody(imagePainter: Painter, onCancelConnectionClick: () -> Unit, modifier: Modifier = Modifier) =
    Column(
        modifier = modifier
            .stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each of this spacer and the matching one at the end takes half the leftover height. For
        // example, 200dp spare gives 100dp above and 100dp below, so the group is vertically
        // centred despite Arrangement.Top.
        Spacer(Modifier.weight(1f))
        Image(
            painter = imagePainter,
            contentDescription = null
        )
        // The message text passes through trimString before it is displayed.
        Text(
            text = stringResource(Strings.camera_connecting_message).trimString(),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body,
        )
        ZentarixCircularProgressIndicator(Modifier.padding(24.dp))
        // The click is forwarded unchanged to onCancelConnectionClick.
        ZentarixTextButton(
            onClick = onCancelConnectionClick,
            content = WiredCameraConnectingComposables.textButtonLabel
        )
        Spacer(Modifier.weight(1f))
    }


/**
 * Passes contentPadding into the body as a modifier, so the content is laid out below the top bar
 * instead of under it.
 */
@Composable
fun WiredCameraConnectingScreen(imagePainter: Painter, onCancelConnectionClick: () -> Unit) =
    Scaffold(
        topBar = WiredCameraConnectingComposables.topBar,
        content = { contentPadding ->
        CameraConnectingBody(imagePainter, onCancelConnectionClick, Modifier.padding(contentPadding))
    })
