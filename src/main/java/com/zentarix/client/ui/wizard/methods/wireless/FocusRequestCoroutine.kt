package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.WindowInfo

/**
 * The coroutine which requests focus whenever the window becomes focused.
 */
internal suspend fun FocusRequestCoroutine(windowInfo: WindowInfo, focusRequester: FocusRequester) {
    // snapshotFlow emits the current value first, then only distinct changes, until the coroutine
    // is cancelled.
    snapshotFlow(HasFocusSupplier(windowInfo)).collect(FocusClearCollector(focusRequester))
}
