/*
 * Shows a troubleshooting screen for when the camera can't be reached, with a heading, a bulleted
 * checklist and two buttons that pass their clicks back to the caller. The public screen puts a
 * private body inside a Scaffold whose top app bar has an empty title. The caller's showFirstItem
 * flag decides whether the checklist starts with the camera and connection check.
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
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import ui.wizard.components.WizardBulletTextList

@Composable
fun CameraNotConnectedScreen(
    showFirstItem: Boolean,
    onTryAgainClick: () -> Unit,
    onGoBackClick: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(title = {})
        },
        content = {
            CameraNotConnectedBody(
                showFirstItem = showFirstItem,
                onTryAgainClick = onTryAgainClick,
                onGoBackClick = onGoBackClick,
                modifier = Modifier.padding(it)
            )
        }
    )
}

@Composable
private fun CameraNotConnectedBody(
    showFirstItem: Boolean,
    onTryAgainClick: () -> Unit,
    onGoBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Outer column centres its children horizontally, and the fixed 16/24 dp padding is added
    // after stateBody.
    Column(
        modifier = modifier
            .stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Nested column overrides the outer centring so the heading and bullets line up at the
        // start edge.
        Column(
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.something_went_wrong_text),
                style = AppTheme.typography.h4,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Rebuilt on each recomposition because stringResource is read inside buildList; with
            // showFirstItem false the list has three entries, with true four, the extra one coming
            // first.
            val checkInstructionsList = buildList {
                if (showFirstItem) {
                    add(stringResource(R.string.check_the_camera_is_close_and_cloudbox_or_vdr_is_connected))
                }
                add(stringResource(R.string.look_for_connection_lost_alert_in_phone_settings))
                add(stringResource(R.string.turn_off_bluetooth_on_phone))
                add(stringResource(R.string.disconnect_phone_from_other_wi_fi_networks))
            }
            WizardBulletTextList(
                checkInstructionsList,
                modifier = Modifier.padding(bottom = 24.dp)
            )
        }
        // Weighted spacer takes the column's leftover height, pushing both buttons to the bottom
        // of the body.
        Spacer(modifier = Modifier.weight(1f))
        // The outlined retry button sits above the text-style go-back button, 8 dp apart.
        ZentarixOutlinedButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = onTryAgainClick,
        ) {
            Text(stringResource(id = R.string.try_again))
        }
        Spacer(Modifier.height(8.dp))
        ZentarixTextButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = onGoBackClick,
        ) {
            Text(stringResource(id = R.string.go_back))
        }
    }
}
