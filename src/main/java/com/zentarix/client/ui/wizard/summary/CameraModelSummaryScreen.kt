/*
 * Two screen variants share one top bar and one body. The body shows a camera image, the model
 * name and, when present, the wired identifier, then appends whatever trailing content its caller
 * passes. The first variant ends with a single Next button. The second ends with a connection-type
 * heading and Wireless and Wired buttons. Both only forward clicks to the callbacks they receive,
 * while back navigation goes through the activity's back dispatcher instead of a callback.
 */
package com.zentarix.client.ui.wizard.summary

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.common.ui.theme.section
import com.zentarix.client.common.ui.theme.value

/**
 * Variant with a single Next action, so no connection type is chosen on this screen.
 */
@Composable
internal fun CameraModelSummaryScreen(
    uiState: CameraModelSummaryUiState,
    onNextClick: () -> Unit
) {
    Scaffold(
        topBar = { CameraModelSummaryTopAppBar() }
    ) { contentPadding ->
        CameraModelSummaryBody(
            uiState.modelName,
            uiState.wiredCameraConnectionData,
            Modifier.padding(contentPadding)
        ) {
            ZentarixButton(
                onClick = onNextClick,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.Next_Button))
            }
        }
    }
}

/**
 * This overload differs only in its callbacks, so a caller selects the variant by passing one
 * click handler or two.
 */
@Composable
internal fun CameraModelSummaryScreen(
    uiState: CameraModelSummaryUiState,
    onWirelessConnectionClick: () -> Unit,
    onWiredConnectionClick: () -> Unit
) {
    Scaffold(
        topBar = { CameraModelSummaryTopAppBar() }
    ) { contentPadding ->
        CameraModelSummaryBody(
            uiState.modelName,
            uiState.wiredCameraConnectionData,
            Modifier.padding(contentPadding)
        ) {
            Text(
                text = stringResource(R.string.ConnectionTypeTitle),
                color = AppTheme.colors.textColorSuccess,
                style = AppTheme.typography.section
            )
            Spacer(Modifier.height(12.dp))
            ZentarixButton(
                onClick = onWirelessConnectionClick,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.Wireless_Button))
            }
            Spacer(Modifier.height(8.dp))
            ZentarixButton(
                onClick = onWiredConnectionClick,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.Wired_Button))
            }
        }
    }
}

@Composable
internal fun CameraModelSummaryTopAppBar(
    modifier: Modifier = Modifier
) {
    // The back icon looks up the dispatcher from the composition; if no owner is provided,
    // backDispatcher is null and tapping the icon does nothing.
    ZentarixTopAppBar(
        title = { Text(stringResource(R.string.CameraModelSummaryTitle)) },
        modifier = modifier,
        navigationIcon = {
            val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
            IconButton(onClick = { backDispatcher?.onBackPressed() }) {
                // A null content description leaves the icon without a spoken label for
                // accessibility services.
                Icon(Icons.Filled.ArrowBack, contentDescription = null)
            }
        }
    )
}

/**
 * Caller content arrives as a ColumnScope lambda, so its buttons can use column modifiers and are
 * placed after the summary sections.
 */
@Composable
private fun CameraModelSummaryBody(
    modelName: String,
    wiredCameraConnectionData: WiredCameraConnectionDataUiState?,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier
            .stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This spacer and the one after the sections carry equal weight, so leftover height splits
        // evenly above the image and below the sections. That centers the summary in the space
        // left after the caller's content.
        Spacer(Modifier.weight(1f))
        Image(
            painter = painterResource(R.drawable.cameras),
            contentDescription = null
        )
        Spacer(Modifier.height(24.dp))
        Section(
            title = stringResource(id = R.string.CameraModelName),
            value = modelName
        )
        // With null data only the model name section is shown.
        if (wiredCameraConnectionData != null) {
            Spacer(Modifier.height(20.dp))
            Section(
                title = when (wiredCameraConnectionData.connectionType) {
                    WiredCameraConnectionType.MacAddress -> stringResource(R.string.MacAddress)
                    WiredCameraConnectionType.SerialNumber -> stringResource(R.string.SerialNumber)
                },
                value = wiredCameraConnectionData.data
            )
        }
        Spacer(Modifier.weight(1f))
        content()
    }
}

/**
 * As a ColumnScope extension, Section can only be called inside a column, where it stacks the
 * title over the value with a 4 dp gap.
 */
@Composable
private fun ColumnScope.Section(
    title: String,
    value: String
) {
    Text(
        text = title,
        color = AppTheme.colors.textColorSuccess,
        style = AppTheme.typography.section
    )
    Spacer(Modifier.height(4.dp))
    Text(
        text = value,
        style = AppTheme.typography.value
    )
}
