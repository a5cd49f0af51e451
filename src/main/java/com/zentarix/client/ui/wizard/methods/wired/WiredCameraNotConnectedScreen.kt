/*
 * Shows the error screen for a wired camera that failed to connect: a scaffold with a top bar, a
 * centered message, and try-again and go-back buttons. The public screen only forwards its
 * arguments into the private body. It applies the scaffold's content padding there so the body
 * clears the top bar. The error type picks the description text, and both click callbacks go
 * straight to the buttons.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.states.stateBodyDescription
import com.zentarix.client.ui.states.stateBodyTitle

/**
 * Entry point for callers; errorType only selects which description is shown.
 */
@Composable
fun WiredCameraNotConnectedScreen(
    errorType: ErrorType,
    onTryAgainClick: () -> Unit,
    onGoBackClick: () -> Unit,
) {
    Scaffold(
        topBar = WiredCameraNotConnectedComposables.topBarContent,
    ) { contentPadding ->
        WiredCameraNotConnectedGeneralErrorBody(
            type = errorType,
            onTryAgainClick = onTryAgainClick,
            onGoBackClick = onGoBackClick,
            modifier = Modifier.padding(contentPadding),
        )
    }
}

@Composable
private fun WiredCameraNotConnectedGeneralErrorBody(
    type: ErrorType,
    onTryAgainClick: () -> Unit,
    onGoBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier =
            modifier
                .stateBody()
                .padding(
                    horizontal = 16.dp,
                    vertical = 24.dp,
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This weighted spacer and the one after the description split the leftover height
        // equally. That keeps the title and description centered between the top and the buttons,
        // which stay at the bottom.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(ResourceIds.wiredCameraNotConnectedTitle),
            style = AppTheme.typography.stateBodyTitle(),
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text =
                stringResource(
                    if (type == ErrorType.TIMEOUT) {
                        ResourceIds.wiredCameraNotConnectedTimeoutDescription
                    } else {
                        ResourceIds.wiredCameraNotConnectedDescription
                    },
                ),
            style = AppTheme.typography.stateBodyDescription(),
        )
        Spacer(modifier = Modifier.weight(1f))
        // Try-again is the filled primary button, and go-back sits 8 dp below it as an outlined
        // button; both fill the width.
        ZentarixButton(
            onClick = onTryAgainClick,
            content = WiredCameraNotConnectedComposables.primaryButtonContent,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(8.dp))
        ZentarixOutlinedButton(
            onClick = onGoBackClick,
            content = WiredCameraNotConnectedComposables.outlinedButtonContent,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
