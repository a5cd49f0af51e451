/*
 * Renders one stream's configuration block: a title row with a spinner during sync, one
 * ParameterConfiguration per parameter that is present, and a message that appears after a failed
 * sync. StreamConfiguration reads the StreamInfo given by the caller and reports edits through
 * onValueChange, tagged with the parameter's type. It keeps no state of its own beyond the fade
 * animation. The enabled flag both disables each row and fades the parameter column.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.ZentarixCircularProgressIndicator
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.title

/**
 * Sample stream with all three parameters set, and the two copies below differ from it only in
 * sync state.
 */
private val syncedInfo = StreamInfo(
    type = StreamType.Main,
    state = SyncState.Synced,
    resolutionInfo = ParameterInfo(
        type = ParameterType.ResolutionType,
        value = "1920x1080",
        options = listOf("1280x720", "1280x960", "1920x1080")
    ),
    bitrateInfo = ParameterInfo(
        type = ParameterType.BitrateType,
        value = 1792,
        options = listOf(1792, 2048, 3072, 4096, 6144, 8192)
    ),
    frameRateInfo = ParameterInfo(
        type = ParameterType.FrameRateType,
        value = 10,
        options = listOf(1, 2, 3, 5, 7, 10, 12, 15, 20, 25, 30)
    )
)

private val syncingInfo = syncedInfo.copy(
    state = SyncState.Syncing
)

private val failedInfo = syncedInfo.copy(
    state = SyncState.FailedToSync
)

@Composable
fun StreamConfiguration(
    info: StreamInfo,
    onValueChange: (ParameterType<Any>, value: Any) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // Animates toward ContentAlpha.disabled when disabled, so the rows fade gradually instead of
    // switching at once.
    val alpha by animateFloatAsState(
        targetValue = if (enabled) 1f else ContentAlpha.disabled,
    )

    Column(
        modifier = modifier
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = info.title,
                style = AppTheme.typography.title
            )

            // The spinner shows only in the Syncing state, not while Synced or FailedToSync.
            if (info.state == SyncState.Syncing) {
                ZentarixCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Alpha is applied through graphicsLayer on this column alone, so only the parameter rows
        // fade and the title and failure message stay fully opaque.
        Column(
            modifier = Modifier.graphicsLayer {
                this.alpha = alpha
            },
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Rows come in the order resolution, bitrate, frame rate, skipping nulls. Each row's
            // callback pairs the new value with its parameter's type, so the single caller
            // callback can tell which parameter changed.
            info.parameterInfos.forEach { parameterInfo ->
                ParameterConfiguration(
                    info = parameterInfo,
                    onValueChange = { newValue ->
                        onValueChange(parameterInfo.type, newValue)
                    },
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    enabled = enabled
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // The failure message slides in only while the state is FailedToSync and animates out once
        // it changes.
        AnimatedVisibility(
            visible = info.state == SyncState.FailedToSync,
        ) {
            Text(
                text = stringResource(id = ResourceIds.InfoMessage),
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
}

// Only the parameters that are present for this stream.
private val StreamInfo.parameterInfos: List<ParameterInfo<Any>>
    get() = listOfNotNull(resolutionInfo, bitrateInfo, frameRateInfo)

/**
 * The getter must be composable because stringResource reads resources from the composition. The
 * when is used as an expression, so it must cover every StreamType.
 */
@get:Composable
private val StreamInfo.title: String
    get() {
        return when (type) {
            StreamType.Main -> stringResource(id = ResourceIds.StreamTypeMain)
            StreamType.Sub -> stringResource(id = ResourceIds.StreamTypeSub)
        }
    }
