/*
 * Draws a QR camera illustration by stacking up to three drawable layers centered in one Box. Only
 * the middle layer takes the caller's tint color. An optional frame layer is drawn on top when
 * showFrame is set.
 */
package ui.wizard.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.zentarix.client.R

@Composable
fun WizardQrCameraImage(
    tint: Color,
    modifier: Modifier = Modifier,
    showFrame: Boolean = false
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The base layer is drawn first, so each later image paints over it. Every layer is
        // decorative and passes no content description.
        Image(
            painter = painterResource(R.drawable.wizard_qr_camera_base),
            contentDescription = null
        )

        Image(
            painter = painterResource(R.drawable.wizard_qr_camera_tint),
            contentDescription = null,
            colorFilter = ColorFilter.tint(tint)
        )

        if (showFrame) {
            Image(
                painter = painterResource(R.drawable.wizard_qr_camera_frame),
                contentDescription = null
            )
        }
    }
}
