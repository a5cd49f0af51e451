/*
 * Shows a camera entry of the group list by finding its server and camera and passing them to a
 * CameraItemViewHolder; clicks on the row and on its menu button are reported with this holder.
 */
package app.ui.groups

import app.ui.binding.CameraPreviewBinding
import camera.groups.CameraEntry
import com.zentarix.client.model.createFakeCamera
import com.zentarix.client.model.createFakeServer
import com.zentarix.client.ui.cameras.CamerasProvider

class CameraViewHolder(
    private val binding: CameraPreviewBinding,
    private val cameraViewHolder: CameraItemViewHolder,
    private val camerasProvider: CamerasProvider,
    private val onClick: (CameraViewHolder) -> Unit,
    private val onMenuClick: (CameraViewHolder) -> Unit,
) : BaseViewHolder<CameraEntry>(binding.root) {

    init {
        binding.root.setOnClickListener {
            onClick(this)
        }
        binding.menuButton.setOnClickListener {
            onMenuClick(this)
        }
    }

    fun bindEntry(entry: CameraEntry) {
        // An id missing from the provider's map still binds, using a placeholder server and
        // camera.
        val serverCameraPair = camerasProvider.cameraMap[entry.cameraId]
            ?: Pair(createFakeServer(""), createFakeCamera(0))
        val (server, camera) = serverCameraPair
        cameraViewHolder.showCamera(server, camera)
    }
}
