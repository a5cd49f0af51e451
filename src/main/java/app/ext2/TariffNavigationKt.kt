/*
 * Opens a tariff web link for a camera. It uses the billing link when the service is inactive for
 * billing reasons, and otherwise a my-tariff link set up to configure that one camera.
 */
package app.ext2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.camera.CameraId
import app.weblinks.WebLinkBuilder
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.CameraServices

fun Activity.openCameraTariff(camera: Camera) {
    val link = if (CameraServices.isServiceInactiveByBillingReason(camera)) {
        WebLinkBuilder.billingLink(this)
    } else {
        val cameraId = CameraId.Factory.parse(camera.id)
        // Maps the camera's server id to a one-element list holding its camera id as a string.
        val camerasMap = mapOf(cameraId.serverId to listOf(cameraId.cameraId.toString()))
        WebLinkBuilder(this, "my-tariff")
            .withAction("configure_new", WebLinkBuilder.AnalyticsEvent.CameraConfigure)
            .withCameras(camerasMap).build().toString()
    }
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}
