/*
 * Draws a centered error panel for the network-choice step with a title, a description and one
 * text button that runs the caller's callback. All text arrives already resolved, so the
 * composable does no resource lookups of its own.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.states.stateBodyDescription
import com.zentarix.client.ui.states.stateBodyTitle

@Composable
fun ChooseNetworkErrorBody(
    title: String,
    description: String,
    buttonText: String,
    onButtonClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first, then the shared state-body styling, then fixed
    // padding of 16 dp horizontally and 24 dp vertically.
    Column(
        modifier = modifier.stateBody().padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            style = AppTheme.typography.stateBodyTitle()
        )
        // Only the title and the description are separated by an 8 dp gap; nothing separates the
        // description from the button.
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = description,
            style = AppTheme.typography.stateBodyDescription()
        )
        ZentarixTextButton(onClick = onButtonClick) {
            Text(text = buttonText)
        }
    }
}
