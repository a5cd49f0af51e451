package com.zentarix.client.ui.camerasettings.video

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zentarix.client.ResourceIds
import com.zentarix.client.StyleIds
import com.zentarix.client.ViewIds
import com.zentarix.client.common.ui.components.DiscreteSlider
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.contentColorFor
import kotlin.math.roundToInt

@Composable
fun <T> ParameterConfiguration(
    info: ParameterInfo<T>,
    onValueChange: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Keep the local slider index in sync with the current value while the slider is not pressed;
    // while it is pressed, the user's local value is kept.
    val initialIndex = info.options.indexOf(info.value)
    // Keyed on the options list, so a new list resets the slider index to the current value's
    // position.
    val selectedIndex = remember(info.options) {
        mutableStateOf(initialIndex)
    }
    val interaction = remember { MutableInteractionSource() }
    val pressed = interaction.collectIsPressedAsState()
    if (!pressed.value) {
        // Skipped while the thumb is pressed, so the user's drag position is not overwritten by
        // the old value before onValueChange reports the new one.
        SideEffect {
            selectedIndex.value = initialIndex
        }
    }
    val title = info.title
    val icon = info.iconPainter
    // info.value must be one of info.options; the index from indexOf is used directly to pick the
    // option shown as the label.
    val valueTitle = formatValue(info, info.options[selectedIndex.value])

    ParameterConfiguration(
        title = title,
        iconPainter = icon,
        label = valueTitle,
        count = info.options.size,
        selectedIndex = selectedIndex.value,
        onIndexChange = { selectedIndex.value = it },
        onIndexChangeFinished = {
            onValueChange(info.options[selectedIndex.value])
        },
        interaction = interaction,
        enabled = enabled,
        modifier = modifier,
    )
}

@Composable
fun ParameterConfiguration(
    title: String,
    iconPainter: Painter,
    label: String,
    count: Int,
    selectedIndex: Int,
    onIndexChange: (Int) -> Unit,
    onIndexChangeFinished: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interaction: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = title,
                style = AppTheme.typography.subtitle1,
                modifier = Modifier.alignByBaseline(),
            )
            Text(
                text = label,
                color = AppTheme.colors.onSurface,
                textAlign = TextAlign.End,
                style = AppTheme.typography.body2,
                modifier = Modifier.alignByBaseline(),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = iconPainter,
                contentDescription = null,
                tint = AppTheme.iconColors.tint,
                modifier = Modifier.size(24.dp),
            )
            // Zero or one option leaves nothing to choose, so a disabled slider with hidden ticks
            // is shown instead.
            if (count > 1) {
                DiscreteSlider(
                    value = selectedIndex.toFloat(),
                    onValueChange = { onIndexChange(it.roundToInt()) },
                    interactionSource = interaction,
                    valueRange = 0f..(count - 1f),
                    steps = count - 1,
                    onValueChangeFinished = onIndexChangeFinished,
                    enabled = enabled,
                    colors = createParameterConfigurationSliderColors()
                )
            } else {
                DiscreteSlider(
                    value = 1f,
                    onValueChange = {},
                    colors = SliderDefaults.colors(
                        disabledActiveTickColor = Color.Transparent,
                    ),
                    enabled = false,
                )
            }
        }
    }
}

@Composable
private fun createParameterConfigurationSliderColors(
    thumbColor: Color = AppTheme.colors.primary,
    activeTrackColor: Color = AppTheme.colors.primary,
    inactiveTrackColor: Color = activeTrackColor.copy(alpha = 0.24f),
    disabledThumbColor: Color = contentColorFor(activeTrackColor).copy(alpha = 0.54f),
    disabledActiveTickColor: Color = activeTrackColor.copy(alpha = 0.54f),
) = ParameterConfigurationSliderColors(
    thumbColor,
    activeTrackColor,
    inactiveTrackColor,
    disabledThumbColor,
    disabledActiveTickColor,
)

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun <T> formatValue(info: ParameterInfo<T>, value: T): String {
    // This must cover every ParameterType, as must the icon and title getters below.
    return when (info.type) {
        ParameterType.ResolutionType -> value.toString()
        ParameterType.BitrateType -> stringResource(ResourceIds.bitrateValue, value)
        // Frame rate values must be Int; the value is both the plural quantity and the format
        // argument.
        ParameterType.FrameRateType -> pluralStringResource(StyleIds.frameRateValue, value as Int, value)
    }
}

private val ParameterInfo<*>.iconPainter: Painter
    @Composable
    get() = when (type) {
        ParameterType.ResolutionType -> painterResource(ViewIds.resolutionIcon)
        ParameterType.BitrateType -> painterResource(ViewIds.bitrateIcon)
        ParameterType.FrameRateType -> painterResource(ViewIds.frameRateIcon)
    }

private val ParameterInfo<*>.title: String
    @Composable
    get() = when (type) {
        ParameterType.ResolutionType -> stringResource(ResourceIds.resolutionTitle)
        ParameterType.BitrateType -> stringResource(ResourceIds.bitrateTitle)
        ParameterType.FrameRateType -> stringResource(ResourceIds.frameRateTitle)
    }
