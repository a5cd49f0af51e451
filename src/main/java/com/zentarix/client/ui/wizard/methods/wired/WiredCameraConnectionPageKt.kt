/*
 * Builds a step page with a top bar and a body of image, text and button.
 * WiredCameraConnectionPage wraps the title in a top bar whose back icon comes from
 * WiredCameraConnectionComposables. It then passes the scaffold's content padding to
 * ConnectionPageBody as a modifier. The body stacks the image and text between weighted spacers
 * and keeps the full-width next button at the bottom.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.common.ui.theme.body

/**
 * * <b>Connection page.</b>
 * @param title - Use [title] for the top app bar title.
 * @param text - Use [text] for the text below the image.
 * @param imagePainter - Use [imagePainter] for the image.
 * @param onNextClick - Use [onNextClick] for the next step button.
 */

@Composable
fun WiredCameraConnectionPage(
  title: String,
  text: String,
  imagePainter: Painter,
  onNextClick: () -> Unit,
) {
  // The content padding is applied to the body so that it is laid out below the top bar rather
  // than under it.
  Scaffold(
    topBar = {
      ZentarixTopAppBar(
        title = {
          AppBarTitleText(
            text = title,
          )
        },
        navigationIcon = WiredCameraConnectionComposables.backButton,
      )
    },
  ) { contentPadding ->
    ConnectionPageBody(
      painter = imagePainter,
      text = text,
      onNextClick = onNextClick,
      modifier = Modifier.padding(contentPadding),
    )
  }
}

/**
 * A caller modifier is applied first, ahead of stateBody and the inner padding.
 */
@Composable
internal fun ConnectionPageBody(
  painter: Painter,
  text: String,
  onNextClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // The 16dp horizontal and 24dp vertical padding is applied after stateBody, so it insets the
  // children inside whatever stateBody sets up.
  Column(
    modifier = modifier
      .stateBody()
      .padding(horizontal = 16.dp, vertical = 24.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    /**
     * * <b>Rendering image.</b>
     */

    Spacer(modifier = Modifier.weight(1f))
    // A null content description makes accessibility services skip the image, leaving the text as
    // the readable content.
    Image(painter = painter, contentDescription = null)
    Spacer(modifier = Modifier.height(4.dp))

    /**
     * * <b>Rendering text.</b>
     */

    Text(
      text = text,
      style = AppTheme.typography.body,
      textAlign = TextAlign.Center,
    )
    // This fixed spacer keeps at least 68dp between the text and the button, even when no free
    // space is left.
    Spacer(modifier = Modifier.height(68.dp))
    // The free space is shared by the two 1f spacers. With 200dp free, each gets 100dp, so the
    // text-to-button gap becomes 68 + 100 = 168dp.
    Spacer(modifier = Modifier.weight(1f))

    /**
     * * <b>Rendering next step button.</b>
     */

    ZentarixButton(
      onClick = onNextClick,
      modifier = Modifier.fillMaxWidth(),
      content = WiredCameraConnectionComposables.buttonLabel,
    )
  }
}
