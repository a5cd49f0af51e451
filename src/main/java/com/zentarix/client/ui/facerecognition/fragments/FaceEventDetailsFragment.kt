/*
 * Shows the details of one face recognition event in a bottom sheet, looked up by the id stored in
 * its arguments. newInstance puts that id in the arguments bundle. onViewCreated loads the event
 * from the parent fragment's view model off the main thread, then either dismisses the sheet or
 * passes the event to showNotificationDetails, which fills the loaded page and flips to it. The
 * binding is set only between onCreateView and onDestroyView, so the details must be shown inside
 * that window.
 */
package com.zentarix.client.ui.facerecognition.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ui.binding.LoadingFlipperBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zentarix.client.R
import com.zentarix.client.common.requiredArgument
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CameraRepository
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTro
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.client.utility.loadTintedDrawable
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.ui.notifications.NotificationsViewModel
import app.ui.notifications.loadFaceImage
import app.ui.notifications.toSmartTimeString
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

@Suppress("MagicNumber", "TooManyFunctions")
class FaceEventDetailsFragment : BottomSheetDialogFragment() {

    private val cameraRepository by inject<CameraRepository>()
    private val utility by inject<CameraContextManager>()

    /**
     * The key must match the one newInstance writes, or the id is not found in the arguments.
     */
    private val notificationId: String by requiredArgument("ENTRY_ID_KEY")

    private var binding: LoadingFlipperBinding? = null
    /**
     * The view model is owned by the parent fragment, so this sheet must be shown as a child
     * fragment, and it reads the same notifications the parent holds.
     */
    private val viewModel: NotificationsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Returns false when the camera id is not in the repository's map. Returns true when the
     * server is owned by the user. Otherwise it returns true only if the camera's permissions
     * include ADMIN or ARCHIVE, and a null permission list counts as false.
     */
    private fun hasWatchPermission(cameraId: String): Boolean {
        val (server, camera) = cameraRepository.cameraMap[cameraId] ?: return false
        return server.isOwner || camera.permissions
            ?.any { it == CameraPermissionTypes.ADMIN || it == CameraPermissionTypes.ARCHIVE } ?: false
    }

    private fun showNotificationDetails(notification: JalnoTro) {
        val notificationBinding = binding!!.normalState
        val context = notificationBinding.root.context
        val placeholder = context.loadTintedDrawable(R.drawable.ic_user)

        notificationBinding.eventFaceImage.loadFaceImage(
            notification.eventImageUrl,
            placeholder,
            notificationBinding.eventFaceProgress,
        )
        notificationBinding.matchedFaceImage.loadFaceImage(
            notification.personImageUrl,
            placeholder,
            notificationBinding.matchedFaceProgress,
        )

        ImageViewCompat.setImageTintList(
            notificationBinding.listLabel,
            ColorStateList.valueOf(notification.galleryColor),
        )
        notificationBinding.listLabelName.text = notification.galleryName
        notificationBinding.nameText.text = notification.personName

        notificationBinding.urlText.text = notification.personUrl
        // A null or empty link hides the row, so no blank line is left in the layout.
        notificationBinding.urlText.visibility =
            if (notification.personUrl.isNullOrEmpty()) View.GONE
            else View.VISIBLE

        notificationBinding.description.text = notification.personDescription
        notificationBinding.description.visibility =
            if (notification.personDescription.isNullOrEmpty()) View.GONE
            else View.VISIBLE

        notificationBinding.cameraName.text = notification.cameraName

        // Refreshes the relative time label once per second. repeatOnLifecycle stops the loop when
        // the view leaves RESUMED and starts it again on resume, so the endless loop never runs in
        // the background.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    notificationBinding.dateLabel.text =
                        notification.toSmartTimeString(notificationBinding.root.context)
                    delay(1000L)
                }
            }
        }

        // The record button is shown only to users who may view the camera's recordings, as
        // decided by hasWatchPermission.
        notificationBinding.watchRecordButton.visibility =
            if (hasWatchPermission(notification.cameraId)) View.VISIBLE
            else View.GONE
        // Opens the player on the event's camera, starting at the event's timestamp, under a tag
        // built from the event id.
        notificationBinding.watchRecordButton.setOnClickListener {
            PlayerLaunchBuilder(
                "FaceEvent-${notification.id}",
                cameraRepository,
                utility,
            ).apply {
                setCameraId(notification.cameraId)
                setStartTime(notification.timestamp.time)
            }.start(requireContext())
        }

        // Switch from the loading page to the loaded content
        binding!!.contentFlipper.displayedChild = 1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = LoadingFlipperBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // The lookup runs on the IO dispatcher. The rest of the coroutine resumes on the main
            // thread, where the views are touched.
            val notification = withContext(Dispatchers.IO) {
                viewModel.getNotification(notificationId)
            }

            // An id with no stored event gets a log line, and the sheet closes instead of staying
            // on the loading page.
            if (notification == null) {
                get<Logger>().log("face notification for entryId = $notificationId not found, dismissing dialog")
                dismiss()
                return@launch
            }

            showNotificationDetails(notification)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Opens the sheet fully expanded rather than at its default collapsed height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    companion object {
        /**
         * Only the event id is put in the arguments, and the full event is loaded again by id when
         * the view is created.
         */
        fun newInstance(notification: JalnoTro): FaceEventDetailsFragment {
            return FaceEventDetailsFragment().apply {
                arguments = bundleOf(
                    "ENTRY_ID_KEY" to notification.id
                )
            }
        }
    }
}
