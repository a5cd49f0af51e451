/*
 * Loader callback that marks the preview results it forwards as coming from the animation loader.
 */
package app.events

import com.zentarix.client.ui.events.EventsPreviewLoader

class AnimationLoaderListener(loader: EventsPreviewLoader)
    : EventsLoaderListener(loader) {

    private val loaderType = LoaderType.ANIMATION_LOADER

    override fun getLoaderType(): LoaderType {
        return loaderType
    }
}
