/*
 * Sends each Markdown link click to whatever handler the State holds at click time; the view is
 * ignored.
 */
package com.zentarix.client.common.ui.components

import android.view.View
import androidx.compose.runtime.State
import io.noties.markwon.LinkResolver

internal class LinkClickHandler(
    private val linkState: State<(String) -> Unit>,
) : LinkResolver {
    override fun resolve(view: View, link: String) {
        linkState.value.invoke(link)
    }
}
