/*
 * Shows and edits one camera's notification settings: which event types (motion, sound, online
 * status, doorbell) and which channels (push, email) notify. The camera id arrives as an intent
 * extra, and the view model built from it emits states; each Updated state redraws the toggles,
 * showing only those the settings' restrictions allow. Any toggle click saves all visible toggle
 * values through the network SDK under a progress dialog, then asks the view model to refresh, so
 * the screen ends up showing the server's values. onCreate must set cameraId before the view model
 * is first used.
 */
package com.zentarix.client.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.api.NotificationSettingsRepository
import app.ui.binding.NotificationSettingsBinding
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.usecases.NotificationSettingsViewModel
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.widget.SettingsToggleItem
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.notificationsettings.ChannelSwitches
import com.zentarix.sdk.network.data.v5.notificationsettings.EventTypeSwitches
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

class NotificationsOptionsController : ToolbarActivity() {

    companion object {
        /**
         * Intent extra key for the camera id; launchFor writes it and onCreate reads it, so both
         * must use this same key.
         */
        private const val CAMERA_ID_TAG = "com.zentarix.client.ui.NotificationsOptionsController.CAMERA_ID_TAG"

        @JvmStatic
        fun launchFor(context: Context, cameraId: String) {
            val intent = Intent(context, NotificationsOptionsController::class.java)
            intent.putExtra(CAMERA_ID_TAG, cameraId)
            // With these flags, an instance already in the task is brought to the front with the
            // activities above it cleared, instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: NotificationSettingsBinding

    private lateinit var cameraId: String


    /**
     * The factory lambda runs only on first access to viewModel and reads cameraId, so any access
     * before cameraId is assigned in onCreate would throw for an uninitialized lateinit.
     */
    private val viewModel: NotificationSettingsViewModel by viewModels(factoryProducer = {
        val koin = getKoin()
        val repository = koin.get<NotificationSettingsRepository>()
        NotificationSettingsViewModel.Factory(cameraId, repository, logger)
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationSettingsBinding.inflate(layoutInflater)
        // Throws if the screen was started without the camera id extra, for example by not going
        // through launchFor.
        cameraId = requireNotNull(intent.getStringExtra(CAMERA_ID_TAG))
        setContentView(binding.root)
        setupViews()
        configureEventSwitches()
    }

    private fun configureEventSwitches() {
        lifecycleScope.launch {
            binding.motionToggle.setOnClickListener(clickListener)
            binding.soundToggle.setOnClickListener(clickListener)
            binding.onlineToggle.setOnClickListener(clickListener)
            binding.doorbellToggle.setOnClickListener(clickListener)
        }

        // Only Updated states reach the views; any other state is dropped. flowWithLifecycle stops
        // collecting while the activity is below STARTED and restarts when it returns.
        viewModel.notificationUiState
            .filterIsInstance<NotificationSettingsViewModel.NotificationUiState.Updated>()
            .map { it.settings }
            .flowWithLifecycle(lifecycle)
            .onEach { updateViews(it) }
            .launchIn(lifecycleScope)
    }

    /**
     * Posting moves the save after the current click dispatch has finished, so the toggles are
     * read once the click has been handled.
     */
    private val clickListener = View.OnClickListener {
        it.post {
            saveNotificationSettings()
        }
    }

    private fun saveNotificationSettings() {
        val sdk = createZentarixNetworkSdk()
        // Throws if the SDK has no v5 service.
        val service = requireNotNull(sdk.api5Service)
        val callStatus = object : CallStatusListener<Unit> {
            override fun onChanged(
                call: NetworkCall<Unit>?,
                status: CallStatusListener.CallStatus,
                data: Unit?,
                error: NetworkError?
            ) {
                // Once the call completes, the view model re-fetches the settings, and the Updated
                // state it emits redraws every toggle from the server's data.
                if (status.isCompleted) {
                    viewModel.requestUpdate()
                }
            }
        }

        val channelSwitches = ChannelSwitches(
            email = readToggleValue(binding.emailToggle),
            push = readToggleValue(binding.pushToggle),
        )

        // The server's status event type is shown by onlineToggle.
        val eventTypeSwitches = EventTypeSwitches(
            sound = readToggleValue(binding.soundToggle),
            motion = readToggleValue(binding.motionToggle),
            status = readToggleValue(binding.onlineToggle),
            doorbellCall = readToggleValue(binding.doorbellToggle),
        )

        val request = service.setNotificationSettings(
            cameraId,
            channels = channelSwitches,
            eventTypes = eventTypeSwitches
        )
        createDialogResult<Unit>()
            .withMessage(R.string.NotificationSettings_update)
            .withListener(callStatus)
            .execute(request)
    }

    // Hidden toggles are not sent to the server
    private fun readToggleValue(toggle: SettingsToggleItem) =
        if (toggle.visibility == View.VISIBLE) toggle.isChecked else null

    private fun setupViews() {
        AppUtils.ScreenOrientation.forceLandscape(this)
        AppUtils.ScreenOrientation.forcePortrait(this)
        setupToolbar()
        setTitle(R.string.NotificationSettings_title)
        binding.pushToggle.setOnClickListener(clickListener)
        binding.emailToggle.setOnClickListener(clickListener)
    }

    /**
     * Every toggle is first given a mid border; updateViews then clears it on the last visible
     * toggle of each group.
     */
    private fun updateToggleItem(toggleItem: SettingsToggleItem, isVisible: Boolean, isChecked: Boolean) {
        toggleItem.visibility = if (isVisible) View.VISIBLE else View.GONE
        toggleItem.isChecked = isChecked
        toggleItem.setMidBorder(true)
    }

    private fun updateViews(settings: NotificationSettings) {
        // If availableEventTypes is null, every event toggle is hidden, because each `?.` check
        // yields null and so fails `== true`. Example: if only motion and doorbellCall are
        // available, those two show, sound and online are GONE, and doorbell, as the last visible
        // toggle, loses its mid border.
        val supportedEvents = settings.restrictions.availableEventTypes
        updateToggleItem(
            toggleItem = binding.motionToggle,
            isVisible = supportedEvents?.motion == true,
            isChecked = settings.eventTypes.motion == true
        )
        updateToggleItem(
            toggleItem = binding.soundToggle,
            isVisible = supportedEvents?.sound == true,
            isChecked = settings.eventTypes.sound == true
        )
        updateToggleItem(
            toggleItem = binding.onlineToggle,
            isVisible = supportedEvents?.status == true,
            isChecked = settings.eventTypes.status == true
        )
        updateToggleItem(
            toggleItem = binding.doorbellToggle,
            isVisible = supportedEvents?.doorbellCall == true,
            isChecked = settings.eventTypes.doorbellCall == true
        )
        // The last visible item of a group has no mid border
        listOf(
            binding.motionToggle,
            binding.soundToggle,
            binding.onlineToggle,
            binding.doorbellToggle,
        ).lastOrNull { it.visibility == View.VISIBLE }?.setMidBorder(false)

        // Channels follow the same rule; hidden channel toggles are later read as null and left
        // out of the save request.
        val supportedChannels = settings.restrictions.availableChannels
        updateToggleItem(
            toggleItem = binding.pushToggle,
            isVisible = supportedChannels?.push == true,
            isChecked = settings.channels.push == true
        )
        updateToggleItem(
            toggleItem = binding.emailToggle,
            isVisible = supportedChannels?.email == true,
            isChecked = settings.channels.email == true
        )
        // If neither channel is visible, lastOrNull returns null and no border changes.
        listOf(
            binding.pushToggle,
            binding.emailToggle
        ).lastOrNull { it.visibility == View.VISIBLE }?.setMidBorder(false)
    }
}
