/*
 * Hosts the filtered events screens in a navigation host, with the filter passed as an optional
 * intent extra. It watches EventTypesViewModel: whenever the state is anything other than Loading
 * and the current screen is neither the filtered list nor the loading screen, the back stack is
 * popped to the event-types loading screen. Push events open a popup, and FilterManager decides
 * which events are shown. The player manager gets this activity on resume and is released on
 * pause.
 */
package com.zentarix.client.ui.events

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import com.getoco.cloudclient.R
import app.ext.findNavController
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.ui.BaseClipController
import com.zentarix.client.utility.FilterManager
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v5.EventsFilter
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk
import org.koin.core.component.get

class EventsFilteredActivity : BaseClipController() {

    companion object {

        /**
         * A null filter adds no extra, so the screen opens unfiltered.
         */
        fun createIntent(activity: Activity, filter: EventsFilter?): Intent =
            Intent(activity, EventsFilteredActivity::class.java).apply {
                if (filter != null) {
                    putExtra("filter", filter)
                }
            }
    }

    /**
     * Created with the activity and reused for every incoming event; false is passed for the
     * opened-from-player flag.
     */
    private val eventsController = EventsViewHolderFactory(this, false)

    /**
     * Resolved on first use; synchronized so concurrent first calls get the same instance.
     */
    private val filterManager: FilterManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        BaseClipController.get<FilterManager>()
    }

    private val viewModel by viewModels<EventTypesViewModel>()

    override fun onEventReceived(event: CameraEvent) {
        eventsController.setEvent(event)
        eventsController.show()
    }

    override fun shouldShowEvent(cameraId: String, eventType: Int): Boolean {
        return filterManager.shouldShowEvent(cameraId, eventType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Added before the content view is attached, so the window draws the system bar
        // backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.events_filtered_activity)

        viewModel.state().observe(this) {
            when (it) {
                is EventTypesViewModel.State.Loading -> {
                    // Nothing to navigate while event types are loading
                }
                else -> {
                    this@EventsFilteredActivity.findNavController(R.id.events_filtered_nav_host)
                        .apply {
                            // Without a current destination nothing happens. popBackStack with
                            // inclusive set to false keeps the loading screen and drops what lies
                            // above it.
                            currentDestination?.id?.let { currentDestinationId ->
                                if (currentDestinationId in listOf(
                                        R.id.eventsFilteredListFragment,
                                        R.id.eventTypesLoadingFragment
                                    )
                                ) return@apply

                                // Return to the event types loading screen
                                popBackStack(R.id.eventTypesLoadingFragment, false)
                            }
                        }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with claim in onResume so the player manager tracks this activity's foreground state.
        ZentarixVlcPlayerSdk.getManager().release(this)
    }

    override fun onResume() {
        super.onResume()
        ZentarixVlcPlayerSdk.getManager().claim(this)
    }

    override fun onCameraUpdated(camera: Camera, uiUpdater: Runnable) {
        // Camera updates are not handled on this screen
    }

    override fun getNotificationsWrapperId(): Int = R.id.notifications_wrapper
}
