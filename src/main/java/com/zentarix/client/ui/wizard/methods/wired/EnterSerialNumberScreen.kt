/*
 * Shows a wizard step where the user supplies a wired camera's identifier, either by tapping a
 * scan button or by typing it into a text field. EnterSerialNumberScreen wraps the content in a
 * Scaffold whose top-bar title follows uiState.connectionType. It hands every uiState field and
 * callback unchanged to EnterSerialNumberBody. The body keeps no state of its own: text, length
 * limit and validity all come from the caller, and each edit goes back through onDeviceIdChange,
 * so typed text appears only after the caller updates uiState.deviceId.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ui.barcode.barcodeStringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.AppTextFieldDefaults
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.components.ZentarixTextField
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.common.ui.theme.captionMedium
import com.zentarix.client.common.ui.theme.textRegular
import com.zentarix.client.common.ui.theme.title

/**
 * Stateless entry point, where the caller owns uiState and decides what each click does, including
 * whether Next is allowed.
 */
@Composable
fun EnterSerialNumberScreen(
    uiState: EnterSerialNumberUiState,
    onDeviceIdChange: (String) -> Unit,
    onWhereToFindClick: () -> Unit,
    onScanClick: () -> Unit,
    onNextClick: () -> Unit
) {
    Scaffold(
        topBar = {
            ZentarixTopAppBar(
                title = {
                    val title = when (uiState.connectionType) {
                        // This when has no else branch, so adding a connection type will not
                        // compile until it gets a title here and a label in both label blocks of
                        // the body.
                        WiredCameraConnectionType.SerialNumber -> stringResource(R.string.enter_serial_number)
                        WiredCameraConnectionType.MacAddress -> stringResource(R.string.enter_mac_address)
                    }
                    AppBarTitleText(title)
                },
                navigationIcon = {
                    // Navigates back through the host's back dispatcher
                    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
                    IconButton(onClick = { onBackPressedDispatcher?.onBackPressed() }) {
                        // With a null contentDescription, accessibility services give this icon no
                        // spoken label.
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { contentPadding ->
        EnterSerialNumberBody(
            connectionType = uiState.connectionType,
            deviceId = uiState.deviceId,
            maxDeviceIdLength = uiState.maxDeviceIdLength,
            isDeviceIdValid = uiState.isDeviceIdValid,
            onDeviceIdChange = onDeviceIdChange,
            onWhereToFindClick = onWhereToFindClick,
            onScanClick = onScanClick,
            onNextClick = onNextClick,
            modifier = Modifier.padding(contentPadding)
        )
    }
}

/**
 * Lays out two ways in, scanning above the divider and manual entry below it, then the Next
 * button.
 */
@Composable
private fun EnterSerialNumberBody(
    connectionType: WiredCameraConnectionType,
    deviceId: String,
    maxDeviceIdLength: Int?,
    isDeviceIdValid: Boolean,
    onDeviceIdChange: (String) -> Unit,
    onWhereToFindClick: () -> Unit,
    onScanClick: () -> Unit,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The modifier passed in carries the Scaffold content padding, which keeps the content out
    // from under the top bar. The padding is added after verticalScroll, so it sits inside the
    // scrolling area and moves with the content.
    Column(
        modifier = modifier
            .stateBody()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The scan hint always uses ScanFormat.SerialNumber, even when connectionType is
        // MacAddress.
        Text(
            barcodeStringResource(
                format = ScanFormat.SerialNumber,
                id =  R.string.barcode_hint_format
            ),
            style = AppTheme.typography.title
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = when (connectionType) {
                WiredCameraConnectionType.SerialNumber -> {
                    stringResource(R.string.lbl_serial_number)
                }

                WiredCameraConnectionType.MacAddress -> {
                    stringResource(R.string.lbl_mac_address)
                }
            },
            color = AppTheme.colors.textMain,
            style = AppTheme.typography.textRegular,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(4.dp))
        // Only forwards the click; whatever help appears is up to the caller.
        ZentarixTextButton(onClick = onWhereToFindClick) {
            Text(text = stringResource(R.string.where_to_find))
        }
        Spacer(Modifier.height(4.dp))

        // The scan button is a fixed 64 dp circle, so its label must fit in that size.
        ZentarixButton(
            onClick = onScanClick,
            modifier = Modifier
                .size(64.dp),
            shape = CircleShape
        ) {
            Text(text = stringResource(R.string.scan_qr_code))
        }

        Spacer(Modifier.height(24.dp))
        Divider()
        Spacer(Modifier.height(24.dp))

        // This heading string is the same for both connection types; only the label below it
        // changes.
        Text(
            text = stringResource(R.string.enter_serial_number_from_backside_camera),
            style = AppTheme.typography.title
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = when (connectionType) {
                WiredCameraConnectionType.SerialNumber -> {
                    stringResource(R.string.lbl_serial_number)
                }

                WiredCameraConnectionType.MacAddress -> {
                    stringResource(R.string.lbl_mac_address)
                }
            },
            color = AppTheme.colors.textMain,
            style = AppTheme.typography.textRegular,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(16.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // Raw text goes straight to onDeviceIdChange with no trimming or length cap here, and
            // the Ascii keyboard type only hints at which keyboard to show.
            ZentarixTextField(
                value = deviceId,
                onValueChange = onDeviceIdChange,
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Ascii
                )
            )

            // The counter appears only when a maximum is given. For example, deviceId "AB12C" with
            // a maximum of 12 shows "5/12".
            if (maxDeviceIdLength != null) {
                Text(
                    text = deviceId.length.toString() + "/" + maxDeviceIdLength,
                    modifier = Modifier
                        .alpha(if (deviceId.isNotEmpty()) 1f else 0f)
                        .paddingFromBaseline(top = 16.dp)
                        .padding(horizontal = AppTextFieldDefaults.horizontalPadding)
                        .align(Alignment.End),
                    color = AppTheme.colors.error.copy(alpha = 0.6f),
                    style = AppTheme.typography.captionMedium
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        // isDeviceIdValid is the only thing that enables Next, so any rule about length or format
        // has to be applied by the caller when it computes that flag.
        ZentarixButton(
            modifier = Modifier
                .fillMaxWidth(),
            enabled = isDeviceIdValid,
            onClick = onNextClick
        ) {
            Text(stringResource(R.string.lbl_next))
        }

    }
}
