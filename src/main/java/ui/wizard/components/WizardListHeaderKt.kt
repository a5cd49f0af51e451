package ui.wizard.components

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zentarix.client.common.ui.theme.AppTheme
import w.a_2

@Composable
fun WizardListHeader(
    text: String,
    modifier: Modifier = Modifier,
) {
    // The text always uses the app theme's wizardListHeader style.
    Text(
        text = text,
        modifier = (null as a_2).a(modifier, MaterialTheme.typography),
        style = AppTheme.typography.wizardListHeader
    )
}
