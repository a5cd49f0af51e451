/*
 * Draws the wired-camera-connected step as a stateless composable: a titled top bar over a
 * scrollable column with an image, a message, an editable camera name and two buttons. The public
 * screen only wraps the private body in a Scaffold and passes the Scaffold's inner padding down,
 * so the body is laid out below the top bar. The caller owns the name string and every click
 * handler.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton
import com.zentarix.client.common.ui.components.ZentarixTextField
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.common.ui.theme.body

/**
 * The field shows cameraName exactly as passed, so the caller must feed onCameraNameChange back
 * into it or typing will not change the text. Passing a snackbarHostState lets code outside this
 * screen show snackbars in its Scaffold; the default one is remembered, so it survives
 * recomposition but is dropped when the screen leaves composition.
 */
@Composable
fun WiredCameraConnectedScreen(
    cameraName: String,
    imagePainter: Painter,
    onCameraNameChange: (String) -> Unit,
    onProceedToLiveVideoClick: () -> Unit,
    onBackToCamerasClick: () -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    Scaffold(
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(
                            id = R.string.wired_camera_connected_title,
                        ),
                    )
                },
            )
        },
    ) { paddingValues ->
        WiredCameraConnectedBody(
            imagePainter = imagePainter,
            cameraName = cameraName,
            onCameraNameChange = onCameraNameChange,
            onProceedToLiveVideoClick = onProceedToLiveVideoClick,
            onBackToCamerasClick = onBackToCamerasClick,
            modifier = Modifier.padding(paddingValues)
        )
    }
}

@Composable
private fun WiredCameraConnectedBody(
    imagePainter: Painter,
    cameraName: String,
    onCameraNameChange: (String) -> Unit,
    onProceedToLiveVideoClick: () -> Unit,
    onBackToCamerasClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The padding comes after verticalScroll, so the 24 dp at top and bottom and 16 dp at the
    // sides sit inside the scrolling area and scroll with the content.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .stateBody()
            .verticalScroll(rememberScrollState())
            .padding(top = 24.dp, bottom = 24.dp, end = 16.dp, start = 16.dp),
    ) {
        // This spacer and the one below the text field have equal weights, so any leftover height
        // the column is given is split evenly above the image and below the name field.
        Spacer(
            modifier = Modifier.weight(1f),
        )
        // A null content description marks the image as decorative for accessibility services,
        // leaving the message text to carry the meaning.
        Image(
            painter = imagePainter,
            contentDescription = null,
        )
        Text(
            text = stringResource(
                id = R.string.wired_camera_connected_message,
            ),
            color = AppTheme.colors.primaryText,
            style = AppTheme.typography.body,
            textAlign = TextAlign.Center,
        )
        Spacer(
            modifier = Modifier
                .height(8.dp),
        )

        // singleLine keeps the name on one line instead of letting Enter add line breaks.
        ZentarixTextField(
            value = cameraName,
            onValueChange = onCameraNameChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )

        Spacer(
            modifier = Modifier.weight(1f),
        )

        // The two full-width buttons are stacked with an 8 dp gap, the filled proceed button above
        // the outlined back button.
        ZentarixButton(
            onClick = onProceedToLiveVideoClick,
            modifier = Modifier
                .fillMaxWidth(),
            content = {
                Text(
                    text = stringResource(
                        id = R.string.wired_camera_connected_proceed_to_live_video,
                    ),
                )
            },
        )
        Spacer(
            modifier = Modifier
                .height(8.dp),
        )
        ZentarixOutlinedButton(
            onClick = onBackToCamerasClick,
            modifier = Modifier
                .fillMaxWidth(),
            content = {
                Text(
                    text = stringResource(
                        id = R.string.wired_camera_connected_back_to_cameras,
                    ),
                )
            },
        )
    }
}
