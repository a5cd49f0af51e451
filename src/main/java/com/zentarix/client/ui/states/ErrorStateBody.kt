/*
 * Builds the error screen by filling the shared StateBody slots with title and message text, the
 * error illustration and a text button that calls onRetryClick.
 */
package com.zentarix.client.ui.states

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixTextButton

@Composable
fun ErrorStateBody(
    onRetryClick: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.error_title),
    message: String = stringResource(R.string.error_message)
) = StateBody(
    title = { Text(title) },
    modifier = modifier,
    description = { Text(message) },
    icon = {
        StateBodyImage(painter = painterResource(R.drawable.error_state))
    },
    action = {
        ZentarixTextButton(
            onClick = onRetryClick,
            content = {
                Text(stringResource(R.string.error_button_text))
            }
        )
    }
)
