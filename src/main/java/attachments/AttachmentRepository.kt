package attachments

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.v5.AttachmentToken
import com.zentarix.sdk.network.data.v5.CreateServerRequest
import com.zentarix.sdk.network.data.v5.DeviceIdType
import com.zentarix.sdk.network.service.v5.Api5Service

/**
 * Attaching a device to the signed-in account through the cloud (API v5): asks for an attachment
 * token for a device id, follows the token, and reads the camera the attachment gave.
 */
class AttachmentRepository {

    /** The camera an attachment added to the account. */
    data class Attachment(val cameraId: String, val cameraName: String)

    private fun requireApi5Service(): Api5Service =
        checkNotNull(createZentarixNetworkSdk().api5Service)

    /**
     * Starts attaching the device with this serial number or MAC address under the given name;
     * throws the server's NetworkError (DeviceNotAllowedError for a device the account may not add).
     */
    suspend fun requestAttachment(name: String, deviceId: String, deviceIdType: DeviceIdType): AttachmentToken =
        requireApi5Service().createServer(
            CreateServerRequest(name = name, deviceIdType = deviceIdType.value, deviceId = deviceId)
        ).executeAsync()

    /** The token as the server has it now (its status, and the server once it finished). */
    suspend fun fetchToken(tokenId: String): AttachmentToken =
        requireApi5Service().getAttachmentToken(tokenId).executeAsync()

    /** The first camera of the attached server, or null while the server has none yet. */
    suspend fun fetchAttachment(serverId: String?): Attachment? {
        if (serverId == null) return null
        val camera = requireApi5Service().getServer(serverId).executeAsync()?.cameras?.firstOrNull()
            ?: return null
        return Attachment(camera.id, camera.name.orEmpty())
    }
}
