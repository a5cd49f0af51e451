/*
 * Provides clickable wizard list rows. The content-lambda overload builds the row. The
 * AnnotatedString and String overloads wrap their text in a Text and forward their click handler,
 * modifier and padding to it.
 */
package ui.wizard.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.theme.AppTheme

@Composable
fun WizardListItem(
    text: AnnotatedString,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(0.dp),
) {
    // Keeps any spans or styles carried by the AnnotatedString, unlike the String overload.
    WizardListItem(
        onClick = onClick,
        modifier = modifier,
        padding = padding,
    ) {
        Text(
            text = text,
        )
    }
}

/**
 * Each row is a full-width transparent Surface at least 48 dp tall. The padding is applied inside
 * the Surface, so the padded area stays clickable.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun WizardListItem(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(0.dp),
    content: @Composable () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        color = Color.Transparent,
        contentColor = AppTheme.colors.onCanvas,
    ) {
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .padding(padding),
        ) {
            // The content inherits the wizardListItem text style, plus the onCanvas content color
            // set on the Surface, so plain Text children need no styling of their own.
            ProvideTextStyle(AppTheme.typography.wizardListItem(), content)
        }
    }
}

@Composable
fun WizardListItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(0.dp),
) {
    // Same row as the AnnotatedString overload, but for plain text.
    WizardListItem(
        onClick = onClick,
        modifier = modifier,
        padding = padding,
    ) {
        Text(
            text = text
        )
    }
}
