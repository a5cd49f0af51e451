/*
 * Lays out one onboarding page as a centred vertical column: a fixed-size decorative image, a
 * title, a message and a caller-supplied action at the bottom. Two equal weighted spacers share
 * the free height, so the image and text block sits midway in the space above the action.
 */
package com.zentarix.client.ui.wizard.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.states.stateBodyDescription
import com.zentarix.client.ui.states.stateBodyTitle

/**
 * Тело страницы онбординга: картинка, заголовок, сообщение и кнопка действия
 */
@Composable
internal fun OnboardingPageBody(
    imagePainter: Painter,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    actionButton: @Composable () -> Unit,
) {
    Column(
        modifier = modifier
            .stateBody()
            .padding(
                horizontal = 16.dp,
                vertical = 24.dp,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // This spacer and the one before actionButton both take weight 1f, so leftover height is
        // split evenly: with 200dp free, 100dp goes above the image and 100dp between the message
        // and the action, which keeps the action at the bottom.
        Spacer(modifier = Modifier.weight(1f))
        // A null description marks the image as decorative for accessibility, and Fit scales the
        // painter to lie wholly inside the 200 by 128 dp box, keeping its aspect ratio.
        Image(
            painter = imagePainter,
            contentDescription = null,
            modifier = Modifier
                .size(
                    width = 200.dp,
                    height = 128.dp,
                ),
            alignment = Alignment.Center,
            contentScale = ContentScale.Fit,
        )
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = title,
            style = AppTheme.typography.stateBodyTitle(),
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = message,
            style = AppTheme.typography.stateBodyDescription(),
        )
        Spacer(modifier = Modifier.weight(1f))
        actionButton()
    }
}
