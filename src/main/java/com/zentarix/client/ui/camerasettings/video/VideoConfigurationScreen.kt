/*
 * Renders a scrolling column with one StreamConfiguration per present stream, using the value
 * collected from the view model's videoConfigurationInfo flow. Each edit is forwarded to
 * setParameter, tagged with that stream's type so the view model knows which stream changed. Every
 * control gets enabled set to false while isSyncing is true.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import com.zentarix.client.ui.states.stateBody

@Composable
fun VideoConfigurationScreen(
    viewModel: VideoConfigurationViewModel
) {
    Scaffold(
        topBar = VideoConfigurationSingletons.contentLambda,
        content = { contentPadding ->
            val videoConfigurationInfo by viewModel.videoConfigurationInfo.collectAsState()

            Column(
                Modifier.padding(contentPadding).stateBody()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 0.dp, top = 24.dp, end = 0.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(32.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Recomposes whenever the collected value changes. If both streams are null the
                // column is empty, and if only the sub stream is set it renders alone.
                videoConfigurationInfo.streamInfos().forEach { streamInfo ->
                    StreamConfiguration(
                        info = streamInfo,
                        onValueChange = { parameterType, newValue ->
                            viewModel.setParameter(streamInfo.type, parameterType, newValue)
                        },
                        enabled = !videoConfigurationInfo.isSyncing
                    )
                }
            }
        }
    )
}

// Streams that are present, main stream first.
private fun VideoConfigurationInfo.streamInfos(): List<StreamInfo> {
    // listOfNotNull drops null entries and keeps argument order, so main null with sub set gives a
    // one-item list.
    return listOfNotNull(
        mainStreamInfo,
        subStreamInfo,
    )
}
