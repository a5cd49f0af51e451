/*
 * Feeds a RecyclerView with camera events, shown either as large cards that can play a clip inline
 * or as compact rows, plus optional ad cards and a trailing footer for progress or error. The list
 * lives in cameraEvents, and appendData, replaceData, updateEvents and the card-mode switch all go
 * through its setter. That setter diffs copies of the old and new lists on the adapter's scope and
 * dispatches the changes on the main thread. Playback state is the pair playedEvent/player: play
 * starts the one shared PlayerView on a card, and releasePlayedItem restores that card and
 * releases the player when the list changes, the card scrolls away or is recycled, or the screen
 * resumes. Special entries such as ad cards are marked through a tag kept in a companion map keyed
 * by identity hash. The height of a measured regular row is cached so ad cards can be inflated at
 * the same height.
 */
package com.zentarix.client.ui.events

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.helper.widget.Flow
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import statistics.BitmapStatistic as ActiveBitmapStatistic
import com.google.android.material.color.MaterialColors
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zentarix.client.R
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.createScope
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.legacy.ObjectsRoster
import com.zentarix.client.model.usecases.EventsUpdaterImpl
import com.zentarix.client.model.usecases.toCameraEvent
import com.zentarix.client.ui.FooterState
import com.zentarix.client.ui.FooterViewHolder
import com.zentarix.client.ui.SelectionListener
import com.zentarix.client.ui.cameras.CameraRepository
import com.zentarix.client.ui.events.EventsAdCardsHelper.AdCardType
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.CameraEventMessages
import com.zentarix.client.utility.setDrawableResource
import com.zentarix.client.widget.EventContextMenu
import com.zentarix.client.widget.EventListener
import com.zentarix.client.widget.PlayerLayout
import com.zentarix.client.widget.PlayerView
import com.zentarix.sdk.player.vlc.VlcVideoLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.preview.EventPreviewParams
import app.preview.PreviewLoaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.api.UserRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import app.events.AdapterConfiguration
import logging.Logger
import app.ui.binding.DialogCardBinding
import app.ui.binding.EventCardBinding
import app.ui.binding.EventItemBinding
import app.ui.binding.RetryErrorBinding

/**
 * Also a DefaultLifecycleObserver, so the host lifecycle can pause the shared player and release
 * it on resume, and a KoinComponent, so repositories, loaders and statistics are injected lazily
 * on first use.
 */
class EventsAdapter(
    private val recycler: RecyclerView,
    private val eventListener: EventListener,
    private val onOpenEvent: (CameraEvent) -> Unit,
    private val footerClickListener: () -> Unit,
    private val eventsAdapterConfiguration: AdapterConfiguration,
    private val eventPreviewParams: EventPreviewParams,
    private val eventsAdCardsHelper: EventsAdCardsHelper?,
    private val onVisibleEventsChanged: (List<CameraEventEntity>) -> Unit,
    isInCardViewMode: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DefaultLifecycleObserver, KoinComponent {

    /**
     * The pending diff started by the latest cameraEvents assignment; each new assignment cancels
     * it before launching its own.
     */
    private var updateJob: Job? = null
    /**
     * The event whose clip was last started in the shared player, or null; play sets it and
     * releasePlayedItem clears it.
     */
    private var playedEvent: CameraEventEntity? = null
    /**
     * Created on the first play and reused for every later clip, whichever card it is started on.
     */
    private var player: PlayerView? = null
    /**
     * Height of the first measured regular row, with 0 meaning not yet known; measureItemHeight
     * fills it and resetItemHeight clears it when the row layout may have changed.
     */
    private var primaryToolTipItemMeasuredHeight: Int = 0
    /**
     * Holds the menu opened by the most recent menu-button click.
     */
    private var contextMenu: EventContextMenu? = null

    /**
     * The footer sits at adapter position cameraEvents.count(), just past the events, and exists
     * only while this is non-null.
     */
    private var footerState: FooterState? = null
        set(value) {
            // Assigning the same state again returns here, so no redundant notify reaches the
            // RecyclerView.
            if (field == value) {
                return
            }
            val hadFooter = field != null
            val hasFooter = value != null
            field = value
            // Example: with 20 events the footer is position 20; going from PROGRESS to null
            // removes position 20, null to ERROR inserts it, and PROGRESS to ERROR rebinds it.
            val footerPosition = cameraEvents.count()
            if (hadFooter && !hasFooter) {
                notifyItemRemoved(footerPosition)
            } else if (!hadFooter && hasFooter) {
                notifyItemInserted(footerPosition)
            } else if (hadFooter && hasFooter) {
                notifyItemChanged(footerPosition)
            }
        }

    private val userRepository: UserRepository by inject()
    private val cameraRepository: CameraRepository by inject()
    private val previewLoaders: PreviewLoaders by inject()
    private val activeBitmapStatistic: ActiveBitmapStatistic by inject()
    private val cameraEventMessages: CameraEventMessages by inject()

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * adapter; the resize retries below run there.
     */
    private val handler = Handler()
    /**
     * The diff computation for cameraEvents runs on this scope.
     */
    private val scope = createScope(get<ScopeProvider>())

    // Retries until the height of a regular item is known, then lets the ad cards take it over
    private val resizeAdCardsRunnable = object : Runnable {
        // One counter for the whole adapter, so at most 15 runs get past the check in total,
        // retried 100 ms apart while no height is known.
        private var remainingChecks = 15

        override fun run() {
            // isHidden is tested first, so the counter only goes down while the ad cards are still
            // hidden.
            if (eventsAdCardsHelper?.isHidden() == true && remainingChecks-- > 0) {
                val newHeight = measureItemHeight()
                logger.debug("resize ad cards: $newHeight")
                if (newHeight > 0) {
                    // With a height known, unhiding and rebinding everything lets onBindViewHolder
                    // pass that height to inflateAd.
                    eventsAdCardsHelper.resetHidden()
                    notifyDataSetChanged()
                } else {
                    handler.postDelayed(this, 100)
                }
            }
        }
    }

    var isInCardViewMode: Boolean = isInCardViewMode
        set(value) {
            // Released before the switch because every row is rebound with a different layout, so
            // the card showing the player goes away.
            releasePlayedItem(false, false)
            field = value
            // A height measured in the old layout does not fit the new one.
            resetItemHeight()
            // drop the ad cards, replaceData seeds them anew
            replaceData(cameraEvents.filter { it.tag !is AdCardType })
        }

    /**
     * The diff works on the two copies taken here. The field itself only changes on the main
     * thread, right before dispatchUpdatesTo, so until the diff lands, reads of cameraEvents still
     * return the previous list.
     */
    var cameraEvents: ObjectsRoster<CameraEventEntity> = ObjectsRoster()
        set(value) {
            updateJob?.cancel()
            val oldEvents = field.copy()
            val newEvents = value.copy()
            updateJob = scope.launch {
                val calculateDiff = DiffUtil.calculateDiff(EventsDiffCallback(oldEvents, newEvents))
                // The diff result is applied on the main thread, which RecyclerView's notify calls
                // need.
                withContext(Dispatchers.Main) {
                    // Setting the field and dispatching in one main-thread block keeps
                    // getItemCount in step with the updates the RecyclerView receives.
                    field = value
                    // Positions are about to shift, so the played card is restored and the player
                    // released first.
                    releasePlayedItem(false, false)
                    calculateDiff.dispatchUpdatesTo(this@EventsAdapter)
                }
            }
        }

    /**
     * The visible range reported by onVisibleRangeChanged; both stay -1 until the first report.
     */
    private var firstVisiblePosition: Int = -1
    private var lastVisiblePosition: Int = -1

    companion object : KoinComponent {
        private val logger: Logger by inject()

        // Tags are kept apart from the entities, keyed by identity
        private val eventTags = HashMap<Int, Any?>()
        /**
         * Types in this set show a fixed icon instead of a loaded preview and never get the menu
         * button in bindEventView.
         */
        private val eventsWithoutClip = setOf(2, 1, 23)

        /**
         * The tag belongs to one object instance, because it is looked up by
         * System.identityHashCode and not by equals. An entity made by copy() is a new instance
         * and starts with no tag. A null tag marks a regular event in lastEvent, onBindViewHolder
         * and measureItemHeight.
         */
        @JvmStatic
        var CameraEventEntity.tag: Any?
            get() = eventTags[System.identityHashCode(this)]
            set(value) {
                eventTags[System.identityHashCode(this)] = value
            }
    }

    /**
     * Drives the play button of one card: bind wires the click and hides the button, and update
     * decides whether it shows.
     */
    class PlayButtonBinder(
        private val itemView: EventCardVH,
        private val context: Context,
        private val onPlay: (CameraEventEntity) -> Unit,
    ) {
        private fun hide() {
            PlayerView.setViewVisibility(itemView.playButtonView(), View.GONE, true, true, null)
        }

        /**
         * Clicking starts the clip through onPlay and animates the button away. The button starts
         * hidden and only reappears through update.
         */
        fun bind(event: CameraEventEntity) {
            val playButton = itemView.playButtonView()
            playButton.setOnClickListener {
                onPlay.invoke(event)
                PlayerView.animateZoomOut(playButton)
            }
            hide()
        }

        /**
         * The only caller, tryShowPlayButton, passes its canPlayClip flag as isPlaying and "this
         * event is not the one playing" as isPreviewLoaded. So the button shows when the event has
         * a clip URL and is not playing, and otherwise stays GONE. Example: clipUrl set and a
         * different event playing gives VISIBLE; the same event playing gives GONE.
         */
        fun update(eventView: EventCardVH, event: CameraEventEntity, isPlaying: Boolean, isPreviewLoaded: Boolean) {
            val preview = eventView.imageView()
            var showPlayButton = View.GONE
            if (event.clipUrl != null && isPreviewLoaded) {
                PlayerView.hideView(eventView.loaderProgressBar())
                if (isPlaying) {
                    // With the playing flag set, the preview bitmap is dropped and only the
                    // preview background colour remains behind the button.
                    preview.setImageDrawable(null)
                    preview.setBackgroundColor(MaterialColors.getColor(preview, R.attr.colorPreviewBackground))
                }
                showPlayButton = View.VISIBLE
            }
            PlayerView.setViewVisibility(eventView.playButtonView(), showPlayButton, true, true, null)
        }
    }

    /**
     * The set of views both holder types expose, so bindEventView can fill either one. The card
     * returns null for placeholderView, and the compact row returns null for shareButton.
     */
    interface EventView {
        fun presenter(): EventsPreviewLoader

        fun dateTimeView(): TextView

        fun placeholderView(): ImageView?

        fun shareButton(): View?

        fun menuButton(): View

        fun eventTextView(): TextView

        fun eventIconView(): ImageView

        fun imageView(): ImageView

        fun cameraGroupNameView(): TextView

        fun cameraNameView(): TextView
    }

    /**
     * Holder for ad-card entries, laid out from dialog_card. Its content is filled by
     * eventsAdCardsHelper.inflateAd in onBindViewHolder.
     */
    class EventMessageViewHolder(private val binding: DialogCardBinding) : RecyclerView.ViewHolder(binding.root) {

        fun getBodyView(): TextView {
            return binding.body
        }

        fun getPositiveButton(): Button {
            return binding.positiveButton
        }

        fun getCloseButton(): View {
            return binding.closeButton
        }

        fun getTitleView(): TextView {
            return binding.title
        }
    }

    /**
     * Holder for the card layout. As a PlayerLayout it hands the shared PlayerView the views it
     * draws into. Several accessors return the same view: imgImage serves as image, placeholder
     * and sprite view, loader as both loading indicator and buffering view, errorTextView as both
     * text and error overlay, and mediaPlayer as both video container and media layout.
     */
    class EventCardVH(
        eventPreviewParams: EventPreviewParams,
        previewLoader: PreviewLoaders,
        activeBitmapStatistic: ActiveBitmapStatistic,
        private val binding: EventCardBinding,
        onPlay: (CameraEventEntity) -> Unit,
        tryShowPlayButtonCallback: ((EventCardVH, CameraEventEntity, Boolean) -> Unit)?,
    ) : RecyclerView.ViewHolder(binding.root), EventView, PlayerLayout {

        private val playButtonBinder = PlayButtonBinder(this, itemView.context, onPlay)
        /**
         * Built in card mode with tryShowPlayButtonCallback, so the preview loader can update the
         * play button.
         */
        private val preview = EventsPreviewLoader(
            itemView.context, true, this, eventPreviewParams, previewLoader,
            activeBitmapStatistic, { this }, tryShowPlayButtonCallback,
        )

        /**
         * Each time the view attaches, the preview loader gets the lifecycleScope of the view
         * tree's LifecycleOwner. Attaching throws if the view tree has no owner set.
         */
        init {
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    presenter().attachScope(v.findViewTreeLifecycleOwner()!!.lifecycleScope)
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }

        override fun getProgressBar(): LinearProgressIndicator {
            return binding.progress
        }

        fun spriteAnimationView(): SpriteAnimationView {
            return binding.imgImage
        }

        override fun presenter(): EventsPreviewLoader {
            return preview
        }

        override fun dateTimeView(): TextView {
            return binding.txtDateTime
        }

        override fun placeholderView(): ImageView? {
            return null
        }

        override fun shareButton(): View? {
            return binding.shareButton
        }

        override fun menuButton(): View {
            return binding.menuButton
        }

        override fun getVideoLayout(): VlcVideoLayout? {
            return null
        }

        fun mediaPlayerLayout(): FrameLayout {
            return binding.mediaPlayer
        }

        override fun getPlaceholder(): SpriteAnimationView {
            return binding.imgImage
        }

        override fun getBufferingView(): CircularProgressIndicator {
            return binding.loader
        }

        override fun eventTextView(): TextView {
            return binding.txtEvent
        }

        fun loaderProgressBar(): ProgressBar {
            return binding.loader
        }

        fun progressBar(): ProgressBar {
            return binding.progress
        }

        override fun getTextView(): TextView {
            return binding.errorTextView
        }

        override fun getCompleteOverlay(): Flow {
            return binding.onCompleteOverlay
        }

        override fun getVideoContainer(): FrameLayout {
            return binding.mediaPlayer
        }

        override fun getErrorOverlay(): TextView {
            return binding.errorTextView
        }

        override fun eventIconView(): ImageView {
            return binding.eventIcon
        }

        override fun getTapOverlay(): Flow {
            return binding.onTapOverlay
        }

        override fun getFullscreenButton(): Button {
            return binding.playFullRecord
        }

        override fun imageView(): ImageView {
            return binding.imgImage
        }

        override fun getCloseButton(): Button {
            return binding.playFullRecord2
        }

        override fun cameraGroupNameView(): TextView {
            return binding.cameraGroupName
        }

        override fun getRestartButton(): Button {
            return binding.playClipAgain
        }

        override fun getReplayButton(): Button {
            return binding.stopClipPlaying
        }

        override fun cameraNameView(): TextView {
            return binding.cameraName
        }

        override fun getPlayButton(): Button {
            return binding.playButton
        }

        fun playButtonBinder(): PlayButtonBinder {
            return playButtonBinder
        }

        fun playButtonView(): View {
            return binding.playButton
        }
    }

    /**
     * Holder for compact rows. It has no play button, and its preview loader gets no play-button
     * callback.
     */
    class EventCompactViewHolder(
        eventPreviewParams: EventPreviewParams,
        previewLoader: PreviewLoaders,
        activeBitmapStatistic: ActiveBitmapStatistic,
        private val binding: EventItemBinding,
    ) : RecyclerView.ViewHolder(binding.root), EventView {

        private val preview = EventsPreviewLoader(
            itemView.context, false, this, eventPreviewParams, previewLoader,
            activeBitmapStatistic, { this }, null,
        )

        init {
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    presenter().attachScope(v.findViewTreeLifecycleOwner()!!.lifecycleScope)
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }

        override fun presenter(): EventsPreviewLoader {
            return preview
        }

        override fun dateTimeView(): TextView {
            return binding.txtDateTime
        }

        override fun placeholderView(): ImageView? {
            return binding.imgPlaceholder
        }

        override fun shareButton(): View? {
            return null
        }

        override fun menuButton(): View {
            return binding.menuButton
        }

        override fun eventTextView(): TextView {
            return binding.txtEvent
        }

        override fun eventIconView(): ImageView {
            return binding.eventIcon
        }

        override fun imageView(): ImageView {
            return binding.imgImage
        }

        override fun cameraGroupNameView(): TextView {
            return binding.cameraGroupName
        }

        override fun cameraNameView(): TextView {
            return binding.cameraName
        }
    }

    /**
     * Walks the whole list and keeps the last untagged entry, so tagged entries such as ad cards
     * at the end are skipped. Returns null when the list is empty or every entry is tagged.
     */
    fun lastEvent(): CameraEventEntity? {
        var result: CameraEventEntity? = null
        for (item in cameraEvents) {
            if (item.tag == null) {
                result = item
            }
        }
        return result
    }

    fun onVisibleRangeChanged(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int) {
        // Repeated reports of the same range do nothing.
        if (firstVisiblePosition != firstVisibleItemPosition || lastVisiblePosition != lastVisibleItemPosition) {

            firstVisiblePosition = firstVisibleItemPosition
            lastVisiblePosition = lastVisibleItemPosition

            val played = playedEvent
            // A playing clip whose event scrolled out of the range is stopped.
            if (played != null && !isVisible(played)) {
                releasePlayedItem(false, false)
            }

            // Reports the events up to three positions beyond each end of the visible range.
            val events = eventsNearVisibleRange()
            onVisibleEventsChanged.invoke(events)
        }
    }

    /**
     * Layout ids double as view types, and onCreateViewHolder switches on them. The position equal
     * to count() can only be requested while a footer exists. An AdCardType tag wins over the
     * display mode.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == cameraEvents.count() -> R.layout.retry_error
            else -> {
                val item = cameraEvents.get(position)
                val tag = item?.tag
                when {
                    tag is AdCardType -> R.layout.dialog_card
                    isInCardViewMode -> R.layout.event_card
                    else -> R.layout.event_item
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return cameraEvents.count() + if (footerState != null) 1 else 0
    }

    /**
     * The id is the position, so it follows the slot rather than the event when items move.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A card may be rebound to another event, so any sprite animation from its previous
        // binding is stopped first.
        if (holder is EventCardVH) {
            holder.spriteAnimationView().stopAnimation("AllEventsListAdapter:getView")
        }
        when {
            holder is FooterViewHolder -> {
                val state = footerState
                if (state != null) {
                    holder.bindState(state)
                    val backgroundColor = if (isInCardViewMode) {
                        Color.TRANSPARENT
                    } else {
                        MaterialColors.getColor(
                            holder.itemView,
                            R.attr.colorFooterBackground
                        )
                    }
                    holder.itemView.setBackgroundColor(backgroundColor)
                }
            }
            holder is EventMessageViewHolder -> {
                // Ad cards are inflated at the cached regular-row height, which is 0 until
                // measureItemHeight finds one.
                val e = cameraEvents.get(position)!!
                eventsAdCardsHelper?.inflateAd(holder.itemView.context, holder, e, measureItemHeight())
            }
            holder is EventView -> {
                val e = cameraEvents.get(position)!!
                // The view tag links the view to its entity; findEventView, onViewRecycled,
                // measureItemHeight and updateDateTimes all read it.
                holder.itemView.tag = e
                // The listed types, and any tagged entry, get no click handler.
                val disableClick = listOf(4, 2, 1, 23).contains(e.type) || e.tag != null
                if (isInCardViewMode) {
                    bindCard(holder as EventCardVH, e, disableClick)
                } else {
                    bindCompact(holder as EventCompactViewHolder, e, disableClick)
                }
                bindEventView(holder, e)
                // While ad cards are hidden, each bound event posts the resize runnable, so
                // measuring happens after this bind, once layout may have given the row a height.
                if (eventsAdCardsHelper?.isHidden() == true) {
                    holder.itemView.post(resizeAdCardsRunnable)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Without payloads this falls back to the full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        val e = cameraEvents.get(position)
        val clipUrl = e.clipUrl
        // Only an event with a clip URL that is not the one playing is touched, so a playing clip
        // is never reloaded here.
        if (!clipUrl.isNullOrEmpty() && e.id != playedEvent?.id) {
            val payload = payloads.first() as Bundle
            // getChangePayload always builds a Bundle; only the clip-URL flag, and only on a card,
            // triggers a rebind.
            if (payload.getBoolean(EventsDiffCallback.CLIP_URL_CHANGED_KEY, false) && holder is EventCardVH) {
                rebindClip(holder, e)
            }
        }
    }

    /**
     * saveState true keeps the card from reloading its preview. It also reaches the play button's
     * update through tryShowPlayButton. sendReport asks the player to send its report after it is
     * released. playedEvent is cleared whether or not anything was playing.
     */
    fun releasePlayedItem(sendReport: Boolean, saveState: Boolean) {
        playedEvent?.let { event ->
            logger.debug("releasePlayedItem: #$event")
            // Null when the event's card is not bound on screen; then only the player is released.
            val eventView = findEventView(event.id)
            if (eventView is EventCardVH) {
                eventView.playButtonBinder().bind(event)
                tryShowPlayButton(eventView, event, saveState)
                eventView.imageView().visibility = View.VISIBLE
                if (!saveState) {
                    eventView.presenter().load()
                }
            }
            player?.release()
            if (sendReport) {
                player?.sendReport()
            }
        }
        playedEvent = null
    }

    /**
     * viewType is the layout id from getItemViewType, and any other id falls through to a compact
     * row. Cards get onPlay and tryShowPlayButton as their callbacks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.event_card -> {
                val cardBinding = EventCardBinding.inflate(inflater, parent, false)
                EventCardVH(
                    eventPreviewParams, previewLoaders,
                    activeBitmapStatistic, cardBinding, ::onPlay,
                    ::tryShowPlayButton,
                )
            }
            R.layout.dialog_card -> {
                val messageViewBinding = DialogCardBinding.inflate(inflater, parent, false)
                EventMessageViewHolder(messageViewBinding)
            }
            R.layout.retry_error -> {
                val errorBinding = RetryErrorBinding.inflate(inflater, parent, false)
                FooterViewHolder(
                    errorBinding,
                    parent.context.getString(R.string.vEvents_errTxtDefault),
                    footerClickListener,
                )
            }
            else -> {
                val itemViewBinding = EventItemBinding.inflate(inflater, parent, false)
                EventCompactViewHolder(
                    eventPreviewParams, previewLoaders,
                    activeBitmapStatistic,
                    itemViewBinding,
                )
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is EventCardVH -> {
                holder.spriteAnimationView().stopAnimation("onViewRecycled")
                // The view tag and playedEvent are compared with equals. The release keeps state
                // because the view is leaving the screen anyway.
                if (playedEvent != null && holder.itemView.tag == playedEvent) {
                    releasePlayedItem(false, true)
                    playedEvent = null
                }
            }
            is EventView -> holder.imageView().setImageBitmap(null)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        player?.pause()
    }

    /**
     * After a resume the cached row height is measured again, and any clip is released while the
     * card keeps its current preview.
     */
    override fun onResume(owner: LifecycleOwner) {
        resetItemHeight()
        releasePlayedItem(false, true)
    }

    private fun onPlay(event: CameraEventEntity) {
        play(event)
    }

    private fun openEvent(event: CameraEvent) {
        onOpenEvent.invoke(event)
    }

    /**
     * Does nothing unless the event's card is bound on screen. Any earlier clip is released first,
     * so only one card plays at a time.
     */
    fun play(e: CameraEventEntity) {
        val holder = findEventView(e.id)
        if (holder is EventCardVH) {
            releasePlayedItem(false, false)
            if (player == null) {
                // One PlayerView is created lazily and shared by all cards.
                player = PlayerView(holder.itemView.context)
            }
            playedEvent = e
            // Without a clip URL it logs a warning and returns before any view changes.
            val cameraEventSource = e.clipUrl ?: run {
                logger.warn("play ${e.id} but url is null")
                return
            }
            // Cancelling in the player opens the event; selecting an item does nothing.
            val callbacks = object : SelectionListener {
                override fun onItemSelected(index: Int) {}

                override fun onCancel() {
                    openEvent(e.toCameraEvent())
                }
            }
            // Rotation comes from the second element of the camera map entry and falls back to 0
            // when the camera is not known.
            val camera = cameraRepository.cameraMap[e.cameraId]?.second
            val rotation = camera?.rotationAngle ?: 0
            holder.mediaPlayerLayout().visibility = View.VISIBLE
            val previewView = holder.spriteAnimationView()
            previewView.stopAnimation("play")
            previewView.setImageBitmap(null)
            // INVISIBLE rather than GONE keeps the preview's space, so the card keeps its size
            // while the video container is shown.
            previewView.visibility = View.INVISIBLE

            val accessToken = createZentarixNetworkSdk().accessToken

            player?.start(
                holder,
                cameraEventSource + "&access_token=" + accessToken?.id,
                callbacks,
                rotation,
                e.hasRemoteArchive,
                true,
                true,
                4,
            )
        }
    }

    /**
     * The play button shows when the event has a clip URL and is not the one playing. canPlayClip
     * only decides whether update also clears the preview image.
     */
    private fun tryShowPlayButton(vh: EventCardVH, e: CameraEventEntity, canPlayClip: Boolean) {
        vh.playButtonBinder().update(vh, e, canPlayClip, !isPlaying(e.id))
    }

    private fun bindCard(vh: EventCardVH, e: CameraEventEntity, disableClick: Boolean) {
        // Rebinding the card that is playing would reset its overlays and remove the player's
        // views, so that card is skipped (equals comparison).
        val played = playedEvent
        if (played != null && played == e) {
            logger.debug("ignoring update playing item")
            return
        }
        // Player overlays and indicators are hidden, since the holder may last have hosted the
        // player for another event.
        vh.progressBar().visibility = View.GONE
        vh.getCompleteOverlay().visibility = View.GONE
        vh.getTapOverlay().visibility = View.GONE
        vh.getErrorOverlay().visibility = View.GONE
        vh.getVideoContainer().visibility = View.GONE
        PlayerView.hideView(vh.loaderProgressBar())
        vh.playButtonBinder().bind(e)
        if (!disableClick) {
            vh.itemView.setOnClickListener {
                // On the playing card a click pauses or resumes; on any other card it opens the
                // event.
                if (player?.isPlaying() == true && playedEvent == e) {
                    player?.togglePause()
                } else {
                    openEvent(e.toCameraEvent())
                }
            }
        } else {
            vh.itemView.setOnClickListener(null)
            vh.itemView.isClickable = false
        }
        // Any player views left over from an earlier binding are removed from a card that is not
        // playing.
        if (playedEvent != e) {
            vh.mediaPlayerLayout().removeAllViews()
            vh.progressBar().visibility = View.INVISIBLE
        }
        bindPreviewClick(vh, e)
    }

    private fun bindCompact(vh: EventCompactViewHolder, e: CameraEventEntity, disableClick: Boolean) {
        if (!disableClick) {
            vh.itemView.setOnClickListener { openEvent(e.toCameraEvent()) }
        } else {
            vh.itemView.setOnClickListener(null)
            vh.itemView.isClickable = false
        }
    }

    private fun bindEventView(vh: EventView, e: CameraEventEntity) {
        // Error events get a fixed icon instead of a preview and never show the menu.
        val isErrorEvent = eventsWithoutClip.contains(e.type)

        val cameraEvent = e.toCameraEvent()

        vh.shareButton()?.let { shareButton ->
            shareButton.visibility = if (cameraEvent.url != null) View.VISIBLE else View.GONE
            shareButton.setOnClickListener {
                val clipUrl = checkNotNull(cameraEvent.url)
                eventListener.onShareClip(clipUrl, cameraEvent.time)
            }
        }

        val vhContext = vh.imageView().context
        vh.menuButton().setOnClickListener {
            contextMenu = EventContextMenu.show(
                vhContext, cameraEvent, false, vh.shareButton() == null, eventListener, vh.menuButton()
            )
        }
        // The second flag tells the menu whether this layout lacks a share button, so the compact
        // row can offer sharing there instead.
        vh.menuButton().visibility =
            if (EventContextMenu.shouldShow(vhContext, cameraEvent, false, vh.shareButton() == null, eventListener) && !isErrorEvent) {
                View.VISIBLE
            } else {
                View.GONE
            }

        vh.eventTextView().text = e.description
        vh.cameraNameView().text = e.cameraName
        vh.dateTimeView().text = AppUtils.formatTimeAgo(vhContext, e.timestamp)
        vh.cameraGroupNameView().visibility = if (e.folderPath.isNotEmpty()) View.VISIBLE else View.GONE
        // The path is shown deepest first: folderPath ["Home", "Garage"] is displayed as "Garage
        // >  Home".
        vh.cameraGroupNameView().text = e.folderPath.asReversed().joinToString("  >  ")

        // The loader is reset before the preview branch, so a recycled holder drops the event it
        // was loading before.
        vh.presenter().reset()

        if (isErrorEvent) {
            vh.imageView().visibility = View.VISIBLE
            vh.placeholderView()?.visibility = View.GONE

            val eventTypeResId = when (e.type) {
                1, 2 -> R.drawable.ic_big_event_motion
                23 -> R.drawable.ic_big_camera_offline
                else -> R.drawable.ic_big_event_default
            }
            setDrawableResource(vh.imageView(), eventTypeResId)
            vh.imageView().setBackgroundColor(MaterialColors.getColor(vh.imageView(), R.attr.colorPreviewBackground))
            vh.imageView().scaleType = ImageView.ScaleType.CENTER_INSIDE
        } else {
            val previewUrl = e.previewUrl
            if (previewUrl.isNullOrBlank()) {
                logger.debug("getView preview doesn't exist")
                // Without a preview URL, a card still shows its image view and may offer play,
                // while a compact row shows its placeholder.
                if (isInCardViewMode) {
                    vh.imageView().visibility = View.VISIBLE
                    tryShowPlayButton(vh as EventCardVH, e, canPlayClip = true)
                } else {
                    vh.placeholderView()?.visibility = View.VISIBLE
                }
            } else {
                vh.presenter().setEvent(e)
                vh.presenter().load()
            }
        }

        val typeDrawableResId = when (e.type) {
            0 -> R.drawable.ic_event_sensor
            1, 2 -> R.drawable.ic_event_motion
            3 -> R.drawable.ic_event_sound
            13 -> R.drawable.ic_event_camera_offline
            7, 8 -> R.drawable.ic_event_sensor
            9, 10 -> R.drawable.ic_event_sound
            11 -> R.drawable.ic_event_external
            else -> R.drawable.ic_event_default
        }
        vh.eventIconView().setImageDrawable(AppCompatResources.getDrawable(vhContext, typeDrawableResId))
        // Color.parseColor accepts strings such as "#RRGGBB" and throws on anything it cannot
        // parse; a null colour uses the theme's event-icon colour.
        val backgroundTintColor = e.colorRgb?.let { Color.parseColor(it) }
            ?: MaterialColors.getColor(vh.eventIconView(), R.attr.colorEventIcon)
        ViewCompat.setBackgroundTintList(vh.eventIconView(), ColorStateList.valueOf(backgroundTintColor))
    }

    /**
     * Used when only the clip URL changed. It updates the view tag so findEventView still matches,
     * rewires the play button to the new entity and reloads the preview.
     */
    private fun rebindClip(vh: EventCardVH, e: CameraEventEntity) {
        vh.itemView.tag = e
        vh.playButtonBinder().bind(e)
        vh.presenter().reset()
        vh.presenter().setEvent(e)
        vh.presenter().load()
        bindPreviewClick(vh, e)
    }

    private fun bindPreviewClick(vh: EventCardVH, e: CameraEventEntity) {
        // The preview image is only clickable when shouldSuppressEvent returns true. It then plays
        // if the play button is showing and opens the event otherwise.
        if (cameraEventMessages.shouldSuppressEvent(e.cameraId, e.type)) {
            vh.imageView().setOnClickListener {
                if (vh.playButtonView().visibility == View.VISIBLE) {
                    play(e)
                    PlayerView.animateZoomOut(vh.getPlayButton())
                } else {
                    openEvent(e.toCameraEvent())
                }
            }
        } else {
            vh.imageView().setOnClickListener(null)
            vh.imageView().isClickable = false
        }
    }

    private fun isPlaying(eventId: String): Boolean {
        // Both conditions are needed: a playedEvent whose player is paused counts as not playing.
        return playedEvent?.id == eventId && player?.isPlaying() == true
    }

    private fun isVisible(event: CameraEventEntity): Boolean {
        // indexOf returns -1 for an absent event, which is outside any range once
        // firstVisiblePosition is 0 or more.
        val itemPosition = cameraEvents.indexOf(event)
        return firstVisiblePosition <= itemPosition && itemPosition <= lastVisiblePosition
    }

    private fun eventsNearVisibleRange(): MutableList<CameraEventEntity> {
        val result = mutableListOf<CameraEventEntity>()
        // Example: visible 1..4 in a list of 6 gives from = 0 (clamped from -2) and to = 5
        // (clamped from 7). Tagged entries are included.
        val from = (firstVisiblePosition - 3).coerceAtLeast(0)
        val to = (lastVisiblePosition + 3).coerceAtMost(cameraEvents.size() - 1)
        for (j in from..to) {
            val event = cameraEvents.get(j)
            if (event != null)
                result.add(event)
        }
        return result
    }

    /**
     * The three footer helpers only assign footerState; its setter sends the insert, remove or
     * change.
     */
    fun showError() {
        footerState = FooterState.ERROR
    }

    fun showProgress() {
        footerState = FooterState.PROGRESS
    }

    fun hideFooter() {
        footerState = null
    }

    private fun findEventView(eventId: String): EventView? {
        // The adapter position comes from the first entry with the id. The holder there is
        // returned only if its view tag equals that entity, so a holder still showing other data
        // is not used.
        val eventPosition = cameraEvents.indexOfFirst { it.id == eventId }
        val recyclerHolder = when (eventPosition) {
            -1 -> {
                null
            }
            else -> {
                val e = cameraEvents.get(eventPosition)
                (recycler.findViewHolderForAdapterPosition(eventPosition)
                    ?.takeIf { it.itemView.tag == e })
            }
        }
        return recyclerHolder as? EventView
    }

    /**
     * Returns the cached value at once when it is non-zero. Otherwise it walks the laid-out
     * holders for the first one with a non-zero height whose tagged entity has no tag of its own.
     * It returns 0 when none qualifies yet.
     */
    private fun measureItemHeight(): Int {
        var i = 0
        while (i < itemCount && primaryToolTipItemMeasuredHeight == 0) {
            val child = recycler.findViewHolderForLayoutPosition(i)
            logger.debug("child = $child i = $i")
            if (child != null && child.itemView.height != 0) {
                val childTag = child.itemView.tag as? CameraEventEntity
                val tag = childTag?.tag
                if (tag == null) {
                    primaryToolTipItemMeasuredHeight = child.itemView.height
                    break
                }
            }
            i++
        }
        return primaryToolTipItemMeasuredHeight
    }

    private fun resetItemHeight() {
        primaryToolTipItemMeasuredHeight = 0
    }

    /**
     * Diffs the old list against the new one: items match by id, contents by equals, and a changed
     * pair carries a Bundle that flags a new clip URL.
     */
    private class EventsDiffCallback(
        private val a: ObjectsRoster<CameraEventEntity>,
        private val b: ObjectsRoster<CameraEventEntity>
    ) : DiffUtil.Callback() {

        companion object {
            const val CLIP_URL_CHANGED_KEY = "clip_url_changed_key"
        }

        override fun getOldListSize(): Int {
            return a.count()
        }

        override fun getNewListSize(): Int {
            return b.count()
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return a.get(oldItemPosition)!!.id == b.get(newItemPosition)!!.id
        }

        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            return a.get(oldItemPosition)!! == b.get(newItemPosition)!!
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Bundle {
            val oldEvent = a.get(oldItemPosition)!!
            val newEvent = b.get(newItemPosition)!!

            val result = Bundle()
            if (oldEvent.clipUrl != newEvent.clipUrl) {
                result.putBoolean(CLIP_URL_CHANGED_KEY, true)
            }

            return result
        }
    }

    /**
     * Each entity whose id appears in updatedData is replaced by a copy with the new clip URL; all
     * others are kept as they are. The diff then sees the same ids with changed contents, and
     * onBindViewHolder rebinds only the changed clip.
     */
    fun updateEvents(updatedData: List<EventsUpdaterImpl.UpdatedEvent>) {
        val newEvents = ArrayList<CameraEventEntity>()

        for (e in cameraEvents.copy()) {
            val updatedEvent = updatedData.firstOrNull { it.id == e.id }
            val updatedEntity = if (updatedEvent != null) {
                e.copy(clipUrl = updatedEvent.clip)
            } else {
                e
            }
            newEvents.add(updatedEntity)
        }

        cameraEvents = ObjectsRoster(newEvents)
    }

    fun updateDateTimes() {
        // Only attached children are updated. Views without an entity tag, such as the footer and
        // ad cards, are skipped.
        for (view in recycler.children) {
            val e = view.tag as? CameraEventEntity ?: continue
            val vh = recycler.getChildViewHolder(view) as EventView
            vh.dateTimeView().text = AppUtils.formatTimeAgo(view.context, e.timestamp)
        }
    }

    fun appendData(data: ObjectsRoster<CameraEventEntity>) {
        logger.debug("appendData, size = ${data.count()}")
        val copy = cameraEvents.copy()
        copy.addAllFrom(data, false, true, "Event")

        // A CloudArchive ad is seeded into the appended copy only in card mode with ads
        // configured, when the list already had entries and no such card exists yet.
        if (isInCardViewMode && eventsAdapterConfiguration.needToShowAds && !cameraEvents.isEmpty() && !hasCloudArchiveAdCard()) {
            logger.debug("seedAdCard CloudArchive as it is not present yet")
            eventsAdCardsHelper?.insertAd(copy, AdCardType.CloudArchive)
        }

        cameraEvents = copy
    }

    private fun hasCloudArchiveAdCard(): Boolean {
        return findAdCard(AdCardType.CloudArchive) != null
    }

    /**
     * Returns the first entry whose ad type matches, or null when there is none.
     */
    fun findAdCard(target: AdCardType): CameraEventEntity? {
        for (item in cameraEvents) {
            if (EventsAdCardsHelper.getAdType(item) == target) {
                return item
            }
        }
        return null
    }

    fun replaceData(data: ObjectsRoster<CameraEventEntity>) {
        logger.debug("replaceData, size = ${data.count()}")
        val copy = data.copy()
        // The Events ad card is only inserted in card mode with ads configured, and only for a
        // current user with the special-offer flag set; with no user, none is added.
        if (isInCardViewMode && eventsAdapterConfiguration.needToShowAds) {
            val currentUser = userRepository.userOrNull
            currentUser?.takeIf { it.showEventClipsSpecialOfferToUser }?.let {
                eventsAdCardsHelper?.insertAd(copy, AdCardType.Events)
            }
        }
        cameraEvents = copy
    }
}
