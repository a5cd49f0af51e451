package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * Shows [itemCount] rows in a column, each row made of a marker followed by an item. The marker
 * and the item share each index; a zero or negative itemCount gives no rows. textStyle is
 * provided to the whole list.
 */
@Composable
fun TextList(
    itemCount: Int,
    markerContent: @Composable RowScope.(Int) -> Unit,
    itemContent: @Composable RowScope.(Int) -> Unit,
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    textStyle: TextStyle = LocalTextStyle.current,
) {
    Column(modifier = modifier, verticalArrangement = verticalArrangement) {
        ProvideTextStyle(textStyle) {
            for (index in 0 until itemCount) {
                Row(horizontalArrangement = horizontalArrangement) {
                    markerContent(index)
                    itemContent(index)
                }
            }
        }
    }
}
