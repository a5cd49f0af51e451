/*
 * Shows a scrollable screen for choosing a wireless network: a centred heading, then one row per
 * access point with its SSID and a signal icon, then a final row for adding a network by hand. The
 * composable keeps no state of its own and reports each click to the caller through the two
 * callbacks. Each row's icon comes from the iconPainter getter, which picks an icon array by
 * security and an entry by signal level.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.res.getResourceIdOrThrow
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import ui.wizard.components.WizardListItem

/**
 * The onAccessPointClick callback receives the tapped row's ssid and isSecure flag, so the caller
 * can tell whether a password step is needed.
 */
@Composable
fun ChooseNetworkBody(
    accessPoints: List<AccessPointUiState>,
    showSecurityLabel: Boolean,
    onAccessPointClick: (ssid: String, isSecure: Boolean) -> Unit,
    onAddNetworkClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.stateBody(),
    ) {
        item {
            Text(
                text = buildString {
                    append(stringResource(R.string.ss_chooseNetwork_available))

                    // With showSecurityLabel false the heading is only the "available" string, and
                    // no trailing space is added.
                    if (showSecurityLabel) {
                        append(" ")
                        append(stringResource(R.string.ss_chooseNetwork_secureNetwork))
                    }
                },
                modifier = Modifier
                    .padding(
                        horizontal = 16.dp,
                        vertical = 32.dp,
                    ),
                textAlign = TextAlign.Center,
                style = AppTheme.typography.h6,
            )
        }

        // Compose requires lazy list keys to be unique, so accessPoints must not hold two entries
        // with the same ssid.
        items(accessPoints, key = { it.ssid }) { accessPoint ->
            WizardListItem(
                onClick = { onAccessPointClick(accessPoint.ssid, accessPoint.isSecure) },
                padding = PaddingValues(horizontal = 16.dp),
                content = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // The weight of 1f gives the name all the space the icon leaves over, so a
                        // long SSID is cut to one line with an ellipsis and the icon stays at the
                        // end of the row.
                        Text(
                            text = accessPoint.ssid,
                            modifier = Modifier.weight(1f),
                            style = AppTheme.typography.body1,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Icon(
                            painter = accessPoint.iconPainter,
                            tint = AppTheme.colors.onSurface,
                            contentDescription = null,
                        )
                    }
                },
            )

            // A divider follows every access point row, including the last one, which separates
            // the list from the add-network row.
            Divider(
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }

        // This row always comes last, so it still shows when accessPoints is empty.
        item {
            WizardListItem(
                onClick = onAddNetworkClick,
                padding = PaddingValues(horizontal = 16.dp),
                content = {
                    Text(
                        text = stringResource(R.string.ss_chooseNetwork_addNetwork),
                    )
                },
            )
        }
    }
}

// Icon set depends on whether the network is secured; the entry is picked by signal level.
private val AccessPointUiState.iconPainter: Painter
    @Composable
    get() {
        val context = LocalContext.current
        val array = context.resources.obtainTypedArray(
            when {
                // A secured network draws from a different icon array than an open one, though
                // both are indexed the same way.
                isSecure -> R.array.wifi_secure_signal_icons
                else -> R.array.wifi_signal_icons
            }
        )
        // signalLevel is used directly as an index into the chosen array. For example, a secured
        // network at level 2 gets the third entry of the secure array. A level with no resource ID
        // at that index makes this call throw.
        val id = array.getResourceIdOrThrow(signalLevel)
        // The array is recycled as soon as the ID has been read, because only the plain resource
        // ID is needed to build the painter.
        array.recycle()

        return painterResource(id)
    }
