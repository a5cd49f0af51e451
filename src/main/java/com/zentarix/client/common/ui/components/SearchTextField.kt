/*
 * Builds a single-line search box on BasicTextField and draws every decoration inside its
 * decorationBox in one row: leading content, optional prefix, the text area with its placeholder,
 * and a clear button. The caller owns the query: value comes in and edits go out through
 * onValueChange. Clearing and the search key only call back, so the caller must update value
 * itself.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.theme.AppTheme

/**
 * A one-line search field for app bars: search icon, optional prefix, the query, and a clear
 * button while the query is not empty. The keyboard's search action calls onSearch.
 */
@Composable
fun SearchTextField(
    value: String,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    placeholder: (@Composable () -> Unit)? = null,
    prefix: (@Composable () -> Unit)? = null,
    textStyle: TextStyle = LocalTextStyle.current,
    color: Color = AppTheme.colors.onBackground,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        singleLine = true,
        textStyle = textStyle.merge(TextStyle(color = color)),
        cursorBrush = SolidColor(color),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        decorationBox = { innerTextField ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // This is always drawn first in the row, whatever the query holds, so it stays
                // visible while the user types.
                SearchTextFieldComposables.iconContent()
                if (prefix != null) {
                    Box(Modifier.padding(start = 8.dp)) {
                        // The prefix gets the same merged style as the input, so it matches the
                        // colour of the typed text.
                        ProvideTextStyle(textStyle.merge(TextStyle(color = color))) { prefix() }
                    }
                }
                // weight(1f) gives the text area all the width left after the icon, prefix and
                // clear button, which keeps the clear button at the row's end.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The placeholder shows only while value is empty. With "" it appears in the
                    // field colour at medium alpha; after the user types "a" it disappears.
                    if (value.isEmpty() && placeholder != null) {
                        ProvideTextStyle(textStyle.merge(TextStyle(color = color.copy(alpha = ContentAlpha.medium)))) {
                            placeholder()
                        }
                    }
                    // This comes after the placeholder, so inside the Box the typed text and
                    // cursor draw on top of it.
                    innerTextField()
                }
                if (value.isNotEmpty()) {
                    // onClear alone does not empty the field. The caller must set value to "", or
                    // the text and this button stay.
                    IconButton(onClick = onClear) {
                        Icon(Icons.Filled.Clear, contentDescription = null)
                    }
                }
            }
        }
    )
}
