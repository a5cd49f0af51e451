/*
 * Loads a preview for one event card or list row, preferring an animated sprite sheet when the
 * card's image view can play one and falling back to a static preview image otherwise. A caller
 * sets an event, attaches a coroutine scope and calls load; load clears the view, then either
 * delivers a cached bitmap at once or schedules a delayed load through the preview loaders.
 * Results come back through onPreviewLoaded and onPreviewLoadFailed, which compare a tag with the
 * current event so that results for a rebound view are dropped. Two load states let a sprite
 * failure fall back to the static image and stop a static result from replacing a shown sprite.
 */
package com.zentarix.client.ui.events

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import colors.StatusBarColors
import com.zentarix.client.MenuIds
import com.zentarix.client.ViewIds
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.utility.setTintedImage
import com.zentarix.client.widget.setViewVisibility
import app.events.AnimationLoaderListener
import app.events.LoadState
import app.events.LoaderType
import app.events.StaticLoaderListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.preview.EventPreviewParams
import app.preview.EventSpriteLoader
import app.preview.PreviewLoaders
import app.preview.PreviewUrlLoader
import statistics.BitmapStatistic

// Delay before a preview load is started.
const val SPRITE_LOADING_TIMEOUT = 500L

/**
 * findListViewCallback looks up a currently listed view by event id; tryShowPlayButtonCallback may
 * be null, in which case play-button updates are skipped.
 */
class EventsPreviewLoader(
    private val applicationContext: Context,
    private val isCardMode: Boolean,
    eventView: EventsAdapter.EventView,
    private val eventPreviewParams: EventPreviewParams,
    private val imageLoader: PreviewLoaders,
    private val bitmapStatistic: BitmapStatistic,
    private val findListViewCallback: (String) -> EventsAdapter.EventView?,
    private val tryShowPlayButtonCallback: ((holder: EventsAdapter.EventCardVH, CameraEventEntity, Boolean) -> Unit)?,
): KoinComponent {
    private val logger: Logger by inject()

    /**
     * Held weakly so the view can be collected while loads are pending; every access goes through
     * get() and stops when it returns null.
     */
    private val eventViewRef: WeakReference<EventsAdapter.EventView> = WeakReference(eventView)

    /**
     * Null until attachScope is called; until then the safe-call launch does nothing, so only
     * cached previews can appear.
     */
    private var coroutineScope: CoroutineScope? = null
    private var currentEvent: CameraEventEntity? = null
    /**
     * One job is shared by both loaders, so starting either kind of uncached load cancels any
     * pending one.
     */
    private var loadingJob: Job? = null

    private val staticPreviewListener: StaticLoaderListener =
        StaticLoaderListener(this)

    private val spritePreviewListener: AnimationLoaderListener =
        AnimationLoaderListener(this)

    /**
     * -1f means no event is bound; setEvent replaces it with the event's angle and reset restores
     * it.
     */
    private var itemRotation: Float = -1f

    /**
     * The outcomes of the two loaders; each result handler checks the other loader's state before
     * touching the view.
     */
    private var animationStatus = LoadState.UNKNOWN
    private var staticStatus = LoadState.UNKNOWN

    /**
     * Runs as the end action of hiding the buffering view, so the tag is checked again because the
     * holder may have been rebound to another event meanwhile.
     */
    private fun restorePlaceholder(cameraTag: String?, expectedTag: String?, itemView: EventsAdapter.EventView, imageView: ImageView) {
        if (cameraTag != expectedTag) {
            return
        }

        currentEvent?.let {
            tryShowPlayButtonCallback?.invoke(itemView as EventsAdapter.EventCardVH, it, false)
        }

        imageView.setBackgroundColor(StatusBarColors.getColor(imageView, MenuIds.eventPreviewBackground))

        logger.debug("onPreviewLoadFailed: setting preview placeholder")
        // The placeholder icon is drawn only when no play button is showing; otherwise just the
        // background colour is set.
        if ((itemView as EventsAdapter.EventCardVH).playButtonView().visibility != View.VISIBLE) {
            imageView.setTintedImage(ViewIds.eventPreviewPlaceholder)
            imageView.scaleType = ImageView.ScaleType.CENTER
        }

        setViewVisibility(imageView, View.VISIBLE, false, true, null)
    }

    /**
     * A sprite is tried only in card mode, with a non-empty preview URL and an image view that is
     * a SpriteAnimationView; the sprite itself is then requested by event id.
     */
    private fun isSpriteAnimationAvailable(): Boolean {
        if (currentEvent?.previewUrl != null &&
            !TextUtils.isEmpty(currentEvent?.previewUrl) &&
            isCardMode &&
            eventViewRef.get()?.imageView() is SpriteAnimationView
        ) {
            return true
        }
        return false
    }

    fun reset() {
        currentEvent = null
        itemRotation = -1f
        loadingJob?.cancel()
    }

    private fun setPreviewVisible(cardHolder: EventsAdapter.EventCardVH, visible: Boolean, animated: Boolean, runnable: Runnable?) {
        setViewVisibility(cardHolder.getBufferingView(), if (visible) View.VISIBLE else View.GONE, true, animated, runnable)
    }

    /**
     * In card mode the old image, rotation and background are cleared and the buffering view
     * shown; in list mode only the placeholder is shown.
     */
    private fun prepareLoading() {
        eventViewRef.get()?.let { eventView ->
            val imageView = eventView.imageView()
            val placeholderView = eventView.placeholderView()
            if (isCardMode) {
                logger.debug("prepareLoading eventView pos ${(eventView as RecyclerView.ViewHolder).adapterPosition}")

                imageView.rotation = 0f
                imageView.visibility = View.INVISIBLE
                imageView.setImageDrawable(null)
                imageView.setImageBitmap(null)
                imageView.setBackgroundColor(Color.TRANSPARENT)
                setPreviewVisible(eventView as EventsAdapter.EventCardVH, true, true, null)
            } else {
                placeholderView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Static results are tagged with the preview URL and sprite results with the event id. For an
     * event with id "e1" and URL "u1", a static result tagged "e1" is ignored.
     */
    fun onPreviewLoaded(cameraTag: String?, bitmap: Bitmap?, loaderType: LoaderType) {
        val expectedId = if (loaderType == LoaderType.STATIC_LOADER) {
            currentEvent?.previewUrl
        } else {
            currentEvent?.id
        }
        if (cameraTag != expectedId) {
            return
        }

        val resultId = currentEvent?.id ?: return

        if (loaderType == LoaderType.STATIC_LOADER) {
            bitmapStatistic.recordStatic(bitmap)
            staticStatus = LoadState.SUCCESS
            // If the sprite is already shown, the static bitmap is only recorded, so it never
            // replaces the animation.
            if (animationStatus == LoadState.SUCCESS) {
                return
            }

            eventViewRef.get()?.let { eventView ->
                eventView.imageView()?.let { imageView ->
                    val placeholderView = eventViewRef.get()?.placeholderView()

                    // In card mode the static bitmap is revealed through the same path as a
                    // sprite, which also hides the buffering view.
                    if (isCardMode) {
                        imageView.setImageBitmap(bitmap)
                        showAnimatedItem(resultId)
                        return
                    } else {
                        placeholderView?.visibility = View.GONE
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        imageView.setImageBitmap(bitmap)
                        imageView.visibility = View.VISIBLE
                        imageView.rotation = itemRotation
                    }
                }
            }
        } else if (loaderType == LoaderType.ANIMATION_LOADER) {
            bitmapStatistic.recordAnimation(bitmap)
            animationStatus = LoadState.SUCCESS

            (eventViewRef.get()?.imageView() as? SpriteAnimationView)?.setSpriteSheet(bitmap, eventPreviewParams.qty)
            showAnimatedItem(resultId)
        } else {
            // Any loader type other than the two handled ones is treated as a programming error.
            throw RuntimeException("Unknown event loader $loaderType")
        }
    }

    /**
     * Only card holders are handled; list rows return without changes.
     */
    private fun showAnimatedItem(cameraEventId: String) {
        val cardView = eventViewRef.get() as? EventsAdapter.EventCardVH ?: return

        val imageView = cardView.imageView()
        imageView.rotation = itemRotation
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        setViewVisibility(imageView, View.VISIBLE, false, true, null)

        // The play-button check runs as the completion action, once the buffering view is hidden.
        setPreviewVisible(cardView, false, true) { invokeTryShowPlayButton(cameraEventId, cardView) }
    }

    private fun invokeTryShowPlayButton(
        cameraEventId: String,
        cardView: EventsAdapter.EventCardVH
    ) {
        // The play button is updated only while a listed view still exists for this event id and
        // an event is bound.
        val view = findListViewCallback.invoke(cameraEventId)
        if (view != null && currentEvent != null) {
            tryShowPlayButtonCallback?.invoke(cardView, currentEvent!!, false)
        }
    }

    fun onPreviewLoadFailed(cameraTag: String?, loaderType: LoaderType) {
        val eventView = eventViewRef.get() ?: return
        val imageView = eventView.imageView()
        val expectedTag = if (loaderType == LoaderType.STATIC_LOADER) {
            currentEvent?.previewUrl
        } else {
            currentEvent?.id
        }

        if (cameraTag != expectedTag) {
            return
        }

        if (loaderType == LoaderType.STATIC_LOADER) {
            logger.debug("Static Preview: Loading failed. Animated status is ${animationStatus.name}")
            staticStatus = LoadState.FAILED
            // The placeholder is shown only when no sprite is displayed or still loading;
            // otherwise the failure is just recorded.
            if (animationStatus != LoadState.SUCCESS && animationStatus != LoadState.IN_PROGRESS) {
                if (eventView is EventsAdapter.EventCardVH) {
                    setPreviewVisible(eventView, false, true) { restorePlaceholder(cameraTag, currentEvent?.previewUrl, eventView, imageView) }
                } else {
                    eventView.placeholderView()?.visibility = View.VISIBLE
                }
            }
        } else if (loaderType == LoaderType.ANIMATION_LOADER) {
            logger.debug("Animation loader: Loading failed. Static Preview status is ${staticStatus.name}")
            animationStatus = LoadState.FAILED
            // A failed sprite falls back to the static preview when the event has a URL.
            val previewUrl = currentEvent?.previewUrl
            if (previewUrl != null) {
                startLoadingStaticPreview(previewUrl)
            }
        } else {
            throw RuntimeException("Unknown event loading type $loaderType")
        }
    }

    private fun startLoadingStaticPreview(url: String) {
        // A cache hit is delivered synchronously with the URL as tag, so it passes the tag check
        // in onPreviewLoaded.
        val cachedBitmap = PreviewUrlLoader.getCachedPreview(url, applicationContext)
        if (cachedBitmap != null) {
            onPreviewLoaded(url, cachedBitmap, LoaderType.STATIC_LOADER)
        } else {
            loadingJob?.cancel()
            loadingJob = coroutineScope?.launch(Dispatchers.Main) {
                // After the delay the URL is compared again, because setEvent may have bound a
                // different event while waiting.
                delay(SPRITE_LOADING_TIMEOUT)
                if (url != currentEvent?.previewUrl) return@launch

                staticStatus = LoadState.IN_PROGRESS
                imageLoader.loadPreviewUrl(url, staticPreviewListener)
            }
        }
    }

    private fun startLoadingSpritePreview(id: String) {
        val cacheBitmap = EventSpriteLoader.getCachedSprite(id, applicationContext)
        if (cacheBitmap != null) {
            onPreviewLoaded(id, cacheBitmap, LoaderType.ANIMATION_LOADER)
        } else {
            loadingJob?.cancel()
            loadingJob = coroutineScope?.launch(Dispatchers.Main) {
                delay(SPRITE_LOADING_TIMEOUT)
                // Same re-check as the static path, using the event id instead of the URL.
                if (id != currentEvent?.id) return@launch

                animationStatus = LoadState.IN_PROGRESS
                imageLoader.loadEventSprite(id, spritePreviewListener)
            }
        }
    }

    /**
     * If an event was set before the scope arrived, loading starts immediately.
     */
    fun attachScope(scope: CoroutineScope) {
        coroutineScope = scope

        currentEvent?.let {
            load()
        }
    }

    /**
     * Only stores the event and its rotation; no loading starts until load or attachScope.
     */
    fun setEvent(event: CameraEventEntity) {
        currentEvent = event
        itemRotation = event.rotationAngle
    }

    /**
     * Chooses the sprite path or the static path once; a static fallback after a sprite failure
     * comes from onPreviewLoadFailed.
     */
    fun load() {
        prepareLoading()

        if (isSpriteAnimationAvailable()) {
            currentEvent?.id?.let { startLoadingSpritePreview(it) }
        } else {
            currentEvent?.previewUrl?.let { startLoadingStaticPreview(it) }
        }
    }

}
