/*
 * Wraps the shared camera preview holder so that a group list row can show one camera of a server.
 * showCamera first sets the holder's current key from the server and camera ids, then binds the
 * camera with the preview loader given at construction.
 */
package app.ui.groups

import android.view.View
import app.api.UserRepository
import app.camera.CameraId
import app.preview.PreviewLoaders
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor
import com.zentarix.client.ui.cameras.CameraPreviewHolder
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.ServerListCache
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server

/**
 * A view holder that shows the preview of a [Camera] of a [Server].
 */
class CameraItemViewHolder(
    childView: View,
    camerasProvider: CamerasProvider,
    serverRosterHolderImpl: ServerListCache,
    private val previewLoader: PreviewLoaders,
    appUserRepository: UserRepository,
    notificationSettingsInteractor: NotificationSettingsStatusInteractor,
) : CameraPreviewHolder(childView, camerasProvider, serverRosterHolderImpl, appUserRepository, notificationSettingsInteractor) {

    fun showCamera(server: Server, camera: Camera) {
        // Set before binding, so the key already matches the camera being bound.
        currentKey = CameraId.create(server.id, camera.id)
        bindCamera(camera, server, false, previewLoader, null)
    }
}
