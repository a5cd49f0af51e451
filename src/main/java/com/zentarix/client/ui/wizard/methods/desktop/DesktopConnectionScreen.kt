/*
 * Builds the desktop connection screen: a top app bar over a scrollable column of three titled
 * sections and a text button that switches to cameras. The two callbacks pass from
 * DesktopConnectionScreen through DesktopConnectionBody to where they fire: the website callback
 * on taps over the linked URL in the first section, the camera callback on the button. Section
 * sets the title and body text styles and the body content colour that the linked text reads back
 * when it builds its own style.
 */
package com.zentarix.client.ui.wizard.methods.desktop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.theme.AppTheme
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.zentarix.client.utility.trimString
import com.zentarix.client.common.ui.theme.body
import com.zentarix.client.common.ui.theme.subtitle

@Composable
fun DesktopConnectionScreen(onCompanyWebSiteClick: () -> Unit, onSwitchToCamerasClick: () -> Unit) {
    // Scaffold supplies content padding for the top bar, and it is passed to the body so the
    // column starts below the bar.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.desktop_connection_title)) })
        },
    ) { contentPadding ->
        DesktopConnectionBody(onCompanyWebSiteClick, onSwitchToCamerasClick, Modifier.padding(contentPadding))
    }
}

@Composable
private fun DesktopConnectionBody(onCompanyWebSiteClick: () -> Unit, onSwitchToCamerasClick: () -> Unit, modifier: Modifier = Modifier) {
    // Because padding follows verticalScroll, the 8dp and 24dp insets sit inside the scrolled
    // content and scroll with it.
    Column(
        modifier.verticalScroll(rememberScrollState()).padding(horizontal = 8.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Section(
            title = {
                Text(stringResource(R.string.desktop_connection_website_title))
            },
            content = {
                val message = stringResource(R.string.desktop_connection_website_text).trimString()
                val urlStart = message.indexOf("http://vendor-site.example")
                val urlEnd = urlStart + "http://vendor-site.example".length
                val text = buildAnnotatedString {
                    append(message)
                    // The "Url" tag must match the tag looked up in onClick, or taps on the link
                    // find no annotation.
                    addStringAnnotation(tag = "Url", annotation = "http://vendor-site.example", start = urlStart, end = urlEnd)
                    // Colour and underline cover exactly the annotated range, so the visible link
                    // and the tappable area line up.
                    addStyle(SpanStyle(color = AppTheme.colors.primary, textDecoration = TextDecoration.Underline), urlStart, urlEnd)
                }
                val style = LocalTextStyle.current.copy(
                    color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current)
                )
                // Only taps that land on the URL annotation open the site
                val onClick = remember(text, "Url", onCompanyWebSiteClick) {
                    { offset: Int ->
                        if (text.getStringAnnotations("Url", offset, offset).isNotEmpty()) {
                            onCompanyWebSiteClick()
                        }
                    }
                }
                ClickableText(
                    text,
                    onClick = onClick,
                    style = style
                )
            },
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        Spacer(Modifier.height(24.dp))
        Section(
            title = {
                Text(stringResource(R.string.desktop_connection_setup_title))
            },
            content = {
                Text(stringResource(R.string.desktop_connection_setup_text))
            },
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        Spacer(Modifier.height(24.dp))
        Section(
            title = {
                Text(stringResource(R.string.desktop_connection_connect_title))
            },
            content = {
                Text(stringResource(R.string.desktop_connection_connect_text))
            },
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        Spacer(Modifier.height(8.dp))
        // Tapping the button only calls the callback supplied to DesktopConnectionScreen.
        ZentarixTextButton(
            onClick = onSwitchToCamerasClick
        ) {
            Text(stringResource(R.string.desktop_connection_switch_to_cameras))
        }
    }
}

/**
 * Stacks a title in the subtitle style above content in the body style with the secondary text
 * colour, with 8dp between them.
 */
@Composable
private fun Section(
    title: @Composable ColumnScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        ProvideTextStyle(AppTheme.typography.subtitle) {
            title()
        }
        ProvideTextStyle(AppTheme.typography.body) {
            // The colour's own alpha is also provided as the content alpha, so content that
            // combines the two, like the linked text, gets this colour back unchanged.
            val color = AppTheme.colors.secondaryText
            CompositionLocalProvider(
                LocalContentColor provides color,
                LocalContentAlpha provides color.alpha
            ) {
                content()
            }
        }
    }
}
