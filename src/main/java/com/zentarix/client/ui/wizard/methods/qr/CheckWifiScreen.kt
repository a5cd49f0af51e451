/*
 * Places the Wi-Fi check body from the wireless method inside a Scaffold with an empty-titled top
 * app bar and forwards the next-click callback.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zentarix.client.ui.wizard.methods.wireless.CheckWifiBody

@Composable
fun CheckWifiScreen(
    onNextClick: () -> Unit,
) {
    // The Scaffold's inner padding goes to the body so its content starts below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(title = {})
        },
        content = {
            CheckWifiBody(
                onNextClick = onNextClick,
                modifier = Modifier.padding(it)
            )
        }
    )
}
