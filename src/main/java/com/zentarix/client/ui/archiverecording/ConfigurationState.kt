/*
 * Tells whether a mode's configuration is unsupported, or supported with an availability flag.
 */
package com.zentarix.client.ui.archiverecording

sealed class ConfigurationState {

    object Unsupported : ConfigurationState()

    data class Supported(
        val isAvailable: Boolean
    ) : ConfigurationState()
}
