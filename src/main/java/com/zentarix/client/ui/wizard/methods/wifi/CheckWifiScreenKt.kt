/*
 * Wraps the shared Wi-Fi check body in a scaffold with this screen's top bar. It pads the body by
 * the scaffold's content insets and passes the next-button callback through unchanged.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zentarix.client.ui.wizard.methods.wireless.CheckWifiBody

@Composable
fun CheckWifiScreen(onNextClick: () -> Unit) {
    Scaffold(
        topBar = CheckWifiScreenComposables.topBar
    ) { contentPadding ->
        CheckWifiBody(onNextClick = onNextClick, modifier = Modifier.padding(contentPadding))
    }
}
