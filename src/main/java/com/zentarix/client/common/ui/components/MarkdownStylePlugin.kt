/*
 * Markwon plugin that installs the State-backed link click handler and sets the theme's link
 * color. The color is read once, when the theme is configured, so a later change to colorState
 * needs a rebuilt renderer.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.core.MarkwonTheme

internal class MarkdownStylePlugin(
    private val colorState: State<Color>,
    private val linkState: State<(String) -> Unit>,
) : AbstractMarkwonPlugin() {
    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        builder.linkResolver(LinkClickHandler(linkState))
    }

    override fun configureTheme(builder: MarkwonTheme.Builder) {
        builder.linkColor(colorState.value.toArgb())
    }
}
