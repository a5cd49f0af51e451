/*
 * Shows the wired-setup step where the user turns off camera power, and picks the top-bar title
 * and the body from a DeviceDetectionState. TurnOffPowerScreen wraps everything in a Scaffold and
 * crossfades between four bodies: a loading body for Initial, an error body with retry for
 * Cancelled, three help sections for SerialNotFound, and the first instruction image and text for
 * Success. Every user action is passed in as a callback, so the screen never changes the state
 * itself. SerialNotFoundBody builds its help from SerialNotFoundSection rows split by dividers,
 * and the middle section makes part of its text tappable.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import com.zentarix.client.ArrayResourceIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.Crossfade
import com.zentarix.client.common.ui.components.ZentarixButtonSize
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.ErrorStateBody
import com.zentarix.client.ui.states.LoadingStateBodyIndicator
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.states.stateBodyTitle
import com.zentarix.client.utility.trimString
import com.zentarix.sdk.network.data.v4.CameraFormFactor
import com.zentarix.client.ui.wizard.data.cameraImageRes
import com.zentarix.client.common.ui.theme.body
import com.zentarix.client.common.ui.theme.title

/**
 * Uses spacedBy with CenterVertically so the title and indicator keep a 24dp gap and sit together
 * in the vertical center of the state body.
 */
@Composable
private fun LoadingStateBody(
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.stateBody().padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(ResourceIds.loadingTitle),
            style = AppTheme.typography.stateBodyTitle()
        )

        LoadingStateBodyIndicator()
    }
}

@Composable
private fun SerialNotFoundBody(
    serialNumber: String,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit,
    onTertiaryClick: () -> Unit,
    onLinkClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The column scrolls because three sections of text and buttons can be taller than the screen,
    // and the vertical padding sits inside the scrolled content.
    Column(
        modifier = modifier.stateBody()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 24.dp)
    ) {
        // These three modifiers are shared by all sections and dividers, so the icons, text and
        // divider lines line up the same way in every section.
        val sectionModifier = Modifier.padding(start = 16.dp, end = 8.dp)
        val textModifier = Modifier.padding(horizontal = 8.dp)
        val dividerModifier = Modifier.padding(start = 56.dp, bottom = 8.dp)

        SerialNotFoundSection(
            icon = TurnOffPowerScreenComposables.titleIcon,
            title = {
                Text(stringResource(ResourceIds.firstSectionTitle, serialNumber), textModifier)
            },
            body = {
                Text(stringResource(ResourceIds.firstSectionText, serialNumber), textModifier)
            },
            footer = {
                ZentarixTextButton(
                    onClick = onPrimaryClick,
                    size = ZentarixButtonSize.Small,
                    content = TurnOffPowerScreenComposables.primaryButton
                )
            },
            modifier = sectionModifier
        )

        Divider(dividerModifier)

        SerialNotFoundSection(
            icon = TurnOffPowerScreenComposables.descriptionIcon,
            title = {
                Text(stringResource(ResourceIds.secondSectionTitle, serialNumber), textModifier)
            },
            body = {
                val linkTag = "link"
                val annotatedString = buildAnnotatedString {
                    // The link text is resolved first and passed as the format argument, so it
                    // appears word for word inside the full sentence and indexOf below can find
                    // it.
                    val linkText = stringResource(ResourceIds.secondSectionLink)
                    val fullText = stringResource(ResourceIds.secondSectionText, linkText).trimString()
                    append(fullText)

                    // The link text is embedded in the full text; mark its range as clickable.
                    val linkStart = fullText.indexOf(linkText)
                    // The end offset is exclusive: if fullText is "Visit our shop today" and
                    // linkText is "shop", indexOf gives 10 and the range is 10 until 14.
                    val linkEnd = linkText.length + linkStart
                    // Tags the range with "link" so the click handler can tell, from a character
                    // offset alone, whether the tap landed on the link.
                    addStringAnnotation(linkTag, linkText, linkStart, linkEnd)
                    // The link color applies only to that range, and the rest of the text keeps
                    // the style passed to ClickableText.
                    addStyle(SpanStyle(color = AppTheme.colors.link), linkStart, linkEnd)
                }

                ClickableText(
                    text = annotatedString,
                    modifier = textModifier,
                    style = LocalTextStyle.current.copy(
                        color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current)
                    ),
                    onClick = { offset ->
                        if (annotatedString.getStringAnnotations(linkTag, offset, offset).isNotEmpty()) {
                            // getStringAnnotations with the same start and end returns annotations
                            // that cover the tapped character, so a tap anywhere outside the link
                            // range does nothing.
                            onLinkClick()
                        }
                    }
                )
            },
            footer = {
                ZentarixTextButton(
                    onClick = onSecondaryClick,
                    size = ZentarixButtonSize.Small,
                    content = TurnOffPowerScreenComposables.secondaryButton
                )
            },
            modifier = sectionModifier
        )

        Divider(dividerModifier)

        SerialNotFoundSection(
            icon = TurnOffPowerScreenComposables.noteIcon,
            title = {
                Text(stringResource(ResourceIds.thirdSectionTitle, serialNumber), textModifier)
            },
            body = {
                Text(stringResource(ResourceIds.thirdSectionText, serialNumber), textModifier)
            },
            footer = {
                ZentarixTextButton(
                    onClick = onTertiaryClick,
                    size = ZentarixButtonSize.Small,
                    content = TurnOffPowerScreenComposables.tertiaryButton
                )
            },
            modifier = sectionModifier
        )
    }
}

/**
 * Lays out the icon on the left and a column on the right, where weight(1f) gives the column all
 * the width the icon and the 8dp gap leave. Inside the column come the title, then an 8dp space,
 * then the body, then the footer.
 */
@Composable
private fun SerialNotFoundSection(
    icon: @Composable () -> Unit,
    title: @Composable () -> Unit,
    body: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The icon is drawn with content alpha 0.12, so tinted icons show very faintly next to the
        // text.
        CompositionLocalProvider(LocalContentAlpha provides 0.12f) {
            icon()
        }

        Column(Modifier.weight(1f)) {
            ProvideTextStyle(AppTheme.typography.title) {
                title()
            }

            Spacer(Modifier.height(8.dp))

            ProvideTextStyle(AppTheme.typography.body) {
                // The body color's own alpha is provided as LocalContentAlpha, so Text, which
                // combines color and alpha, shows bodyText exactly. ClickableText in the second
                // section copies LocalContentColor with this alpha because it builds its color
                // from its style.
                val contentColor = AppTheme.colors.bodyText
                CompositionLocalProvider(
                    LocalContentColor provides contentColor,
                    LocalContentAlpha provides contentColor.alpha
                ) {
                    body()
                }
            }

            footer()
        }
    }
}

/**
 * Always shows the first step: index 0 of the instruction texts and PositionOrder.order[0] for the
 * camera image, which is chosen by formFactor. Both arrays must have at least one entry.
 */
@Composable
private fun TurnOffPowerBody(
    formFactor: CameraFormFactor,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val msg = stringArrayResource(ArrayResourceIds.instructionTexts)[0].trimString()
    val painter = painterResource(cameraImageRes(formFactor, PositionOrder.order[0]))

    // Layout, image and the next button are left to ConnectionPageBody, and this function only
    // picks the content.
    ConnectionPageBody(painter, msg, onNextClick, modifier)
}

/**
 * Stateless: the caller owns uiState and updates it, and each on*Click only reports the user's
 * action. onRetryClick is used only for Cancelled, onNextClick only for Success, and the other
 * four only for SerialNotFound.
 */
@Composable
fun TurnOffPowerScreen(
    uiState: DeviceDetectionState,
    onNextClick: () -> Unit,
    onRetryClick: () -> Unit,
    onRestartClick: () -> Unit,
    onOpenInstructionsClick: () -> Unit,
    onStartFeedbackClick: () -> Unit,
    onOpenShopClick: () -> Unit
) {
    Scaffold(
        topBar = {
            ZentarixTopAppBar(
                {
                    // Initial and Cancelled share the generic step title, SerialNotFound gets its
                    // own, and Success reuses the first of the success titles.
                    val title = when (uiState) {
                        DeviceDetectionState.Initial, DeviceDetectionState.Failure.Cancelled ->
                            stringResource(ResourceIds.title)
                        is DeviceDetectionState.Failure.SerialNotFound ->
                            stringResource(ResourceIds.serialNotFoundTitle)
                        is DeviceDetectionState.Success ->
                            stringArrayResource(ArrayResourceIds.successTitles)[0]
                    }

                    AppBarTitleText(title)
                },
                navigationIcon = TurnOffPowerScreenComposables.backButton
            )
        }
    ) { contentPadding ->
        Crossfade(
            uiState,
            Modifier.padding(contentPadding),
            contentKey = { it.javaClass }
        ) { state ->
            when (state) {
                // While detection runs, only the loading body is shown, with no way to go on.
                DeviceDetectionState.Initial -> LoadingStateBody()

                // A cancelled detection gets a fixed message, and its retry button calls
                // onRetryClick.
                DeviceDetectionState.Failure.Cancelled -> {
                    val message = stringResource(ResourceIds.cancelledMessage)
                    ErrorStateBody(onRetryClick, message = message)
                }

                is DeviceDetectionState.Failure.SerialNotFound -> SerialNotFoundBody(
                    serialNumber = state.deviceId,
                    onPrimaryClick = onRestartClick,
                    onSecondaryClick = onOpenInstructionsClick,
                    onTertiaryClick = onStartFeedbackClick,
                    onLinkClick = onOpenShopClick
                )

                is DeviceDetectionState.Success -> TurnOffPowerBody(
                    formFactor = state.formFactor,
                    onNextClick = onNextClick
                )

                else -> {}
            }
        }
    }
}
