/*
 * Shows header text in the wizardListHeader typography style, passing the caller's modifier
 * straight to Text.
 */
package ui.wizard.components

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun WizardListHeader(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.wizardListHeader()
    )
}
