/*
 * Holds a toolbar title and an expanded flag as observable Compose state, and keeps the title
 * across recreation through a saver.
 */
package com.zentarix.client.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

class ToolbarState(title: String) {
    var title by mutableStateOf(title)
    var isExpanded: Boolean by mutableStateOf(false)

    companion object {
        // Only the title is saved, so after a restore isExpanded starts as false again.
        val Saver: Saver<ToolbarState, Any> = listSaver(
            save = { listOf(it.title) },
            restore = { ToolbarState(it[0] as String) }
        )
    }
}

@Composable
fun rememberToolbarState(
    title: String = "",
): ToolbarState {
    // The title argument is used only when there is no saved state, so later changes to it do not
    // update the state already held.
    val holder = rememberSaveable(
        saver = ToolbarState.Saver
    ) {
        ToolbarState(title)
    }

    return holder
}
