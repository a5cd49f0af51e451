/*
 * Text-change callback that discards every value it receives.
 */
package com.zentarix.client.ui.wizard.methods.wireless

internal object IgnoreTextChangeLambda : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
