/*
 * Default builder step that leaves the Markwon builder unchanged and adds no plugins.
 */
package com.zentarix.client.common.ui.components

import io.noties.markwon.Markwon

internal object NoOpBuilderAction : (Markwon.Builder) -> Unit {
    override fun invoke(builder: Markwon.Builder) = Unit
}
