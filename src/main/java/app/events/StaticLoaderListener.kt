/*
 * Loader callback that marks the preview results it forwards as coming from the static loader.
 */
package app.events

import com.zentarix.client.ui.events.EventsPreviewLoader

class StaticLoaderListener(loader: EventsPreviewLoader)
    : EventsLoaderListener(loader) {

    private val loaderType = LoaderType.STATIC_LOADER

    override fun getLoaderType(): LoaderType {
        return loaderType
    }
}
