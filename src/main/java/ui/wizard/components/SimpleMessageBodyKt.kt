/*
 * Shows a vertically stacked message screen body: a title and a message, each given its own theme
 * text style, with caller-supplied buttons below them. Any leftover height in the column is split
 * between two flexible spacers.
 */
package ui.wizard.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.states.stateBodyDescription
import com.zentarix.client.ui.states.stateBodyTitle

@Composable
fun SimpleMessageBody(
    title: @Composable () -> Unit,
    message: @Composable () -> Unit,
    buttons: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .stateBody()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the one after the message share the leftover height equally, so the
        // title and message sit centred above the buttons and the buttons land at the bottom.
        Spacer(Modifier.weight(1.0f))

        ProvideTextStyle(AppTheme.typography.stateBodyTitle()) {
            title()
        }
        // Fixed 20 dp gap between the title and the message, independent of the flexible spacers.
        Spacer(Modifier.height(20.dp))
        ProvideTextStyle(AppTheme.typography.stateBodyDescription()) {
            message()
        }

        Spacer(Modifier.weight(1.0f))

        buttons()
    }
}
