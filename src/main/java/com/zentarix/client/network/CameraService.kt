package com.zentarix.client.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.v5.AttachmentToken
import com.zentarix.sdk.network.data.v5.CreateServerRequest
import com.zentarix.sdk.network.data.v5.GetAttachmentQrCodeRequest
import com.zentarix.sdk.network.service.v5.Api5Service
import com.zentarix.sdk.network.service.v5.api.Api5ServiceBase

/**
 * The cloud calls of the wireless (QR) attachment: an attachment token for a new camera, and the
 * QR code image the camera reads to join the Wi-Fi and the account (API v5).
 */
class CameraService {

    private fun requireApi5Service(): Api5Service =
        checkNotNull(createZentarixNetworkSdk().api5Service)

    /** The QR code is a PNG: it comes through the SDK's client of binary replies, not read as JSON. */
    private fun binaryApi5Service(): Api5ServiceBase =
        createZentarixNetworkSdk().serviceBuilder().withAuthorization().buildBinary(Api5ServiceBase::class.java)

    /** Starts attaching a camera under this name; throws the server's NetworkError. */
    suspend fun requestAttachmentToken(name: String): AttachmentToken =
        requireApi5Service().createServer(CreateServerRequest(name = name)).executeAsync()

    /** The QR code for the token with the Wi-Fi credentials in it, or null if the image can't be read. */
    suspend fun generateQrCode(tokenId: String, ssid: String, password: String): Bitmap? {
        val body = binaryApi5Service()
            .getAttachmentQrCode(tokenId, GetAttachmentQrCodeRequest(ssid = ssid, password = password))
            .executeAsync()
        return body.use { BitmapFactory.decodeStream(it.byteStream()) }
    }
}
