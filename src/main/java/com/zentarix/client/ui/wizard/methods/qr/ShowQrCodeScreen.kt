/*
 * Draws one step of a wizard: a Scaffold whose content cross-fades between a loading body, an
 * error body and a QR body, chosen from the QrUiState the caller passes in. The caller owns the
 * state and both callbacks: retry is wired only to the error body and next only to the QR body.
 * While the QR body is composed, it changes the screen brightness, shows a snackbar through the
 * screen-level host, and lays out numbered instructions, the QR image and a next button.
 * Brightness is reset when that body leaves composition.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.utils.ScreenBrightnessController
import com.zentarix.client.common.ui.utils.rememberScreenBrightnessController
import com.zentarix.client.ui.states.ErrorStateBody
import com.zentarix.client.ui.states.LoadingStateBody
import com.zentarix.client.ui.states.stateBody
import ui.wizard.components.WizardNumberedTextList

/**
 * Screen for showing a QR code with instructions.
 */
@Composable
fun ShowQrCodeScreen(
    uiState: QrUiState,
    onRetryClick: () -> Unit,
    onNextClick: () -> Unit,
) {
    // Remembered here rather than in the body, so the same host backs the Scaffold and receives
    // the body's snackbar, and it survives state switches.
    val snackbarHostState = remember { SnackbarHostState() }
    Scaffold(
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState),
        topBar = ShowQrCodeScreenSlots.topBarSlot,
    ) { innerPadding ->
        Crossfade(
            targetState = uiState,
            modifier = Modifier.padding(innerPadding),
            contentKey = { it.javaClass }
        ) { state ->
            when (state) {
                // Crossfade keys content by the state's class, so loading to success fades, but a
                // new Success with another bitmap keeps the same body and only recomposes it.
                QrUiState.LoadingState -> LoadingStateBody()
                QrUiState.ErrorState -> ErrorStateBody(onRetryClick = onRetryClick)
                is QrUiState.Success -> ShowQrCodeBody(state.qrCodeBitmap, snackbarHostState, onNextClick)
            }
        }
    }
}

/**
 * Success-only content; every effect below starts when this enters composition.
 */
@Composable
private fun ShowQrCodeBody(
    bitmap: Bitmap,
    snackbarHostState: SnackbarHostState,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val screenBrightnessController: ScreenBrightnessController = rememberScreenBrightnessController()
    // Keyed on the remembered controller, so brightness is set to 0.3f once per entry and reset on
    // dispose, e.g. when the state falls back to loading or error.
    DisposableEffect(screenBrightnessController) {
        screenBrightnessController.setBrightness(0.3f)
        onDispose { screenBrightnessController.resetBrightness() }
    }
    val snackbarMessage = stringResource(R.string.show_qr_code_snackbar_message)

    // The host is stable, so the snackbar shows once per entry of this body, again after a retry
    // that ends in a new Success.
    LaunchedEffect(snackbarHostState) {
        snackbarHostState.showSnackbar(snackbarMessage)
    }

    Column(
        modifier = modifier.stateBody().padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        WizardNumberedTextList(
            items = listOf(
                stringResource(R.string.show_qr_code_step_1),
                stringResource(R.string.show_qr_code_step_2),
                stringResource(R.string.show_qr_code_step_3),
            )
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Weight gives the image whatever height remains after the list, spacers and button,
        // keeping the button at the bottom.
        Box(
            modifier = Modifier.weight(1f).fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The image is held square with sides kept between 252dp and 400dp, and Fit scales the
            // bitmap inside without cropping.
            val qrSize = 400.dp
            val qrMinSize = 252.dp
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .aspectRatio(1f)
                    .sizeIn(minWidth = qrMinSize, minHeight = qrMinSize, maxWidth = qrSize, maxHeight = qrSize),
                contentScale = ContentScale.Fit
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        ZentarixButton(
            onClick = onNextClick,
            modifier = Modifier.fillMaxWidth(),
            content = ShowQrCodeScreenSlots.buttonSlot
        )
    }
}
