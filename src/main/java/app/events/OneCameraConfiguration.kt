/*
 * Configuration for a single camera's event list, compared by value on server id, camera id and
 * needToShowAds.
 */
package app.events

// an adapter's configuration for which events from one camera are displayed
class OneCameraConfiguration(
    val serverId: String,
    val cameraId: Int,
    override val needToShowAds: Boolean
) : AdapterConfiguration(needToShowAds) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OneCameraConfiguration) return false

        if (serverId != other.serverId) return false
        if (cameraId != other.cameraId) return false

        return needToShowAds == other.needToShowAds
    }

    override fun hashCode(): Int {
        // Combines the three fields with multiplier 31; with serverId hash h, cameraId 5 and ads
        // shown, this gives (31*h + 5)*31 + 1.
        var result = serverId.hashCode()
        result = 31 * result + cameraId
        result = 31 * result + if (needToShowAds) 1 else 0
        return result
    }

    override fun toString(): String {
        return "OneCameraAdapterConfiguration(serverId=$serverId, cameraId=$cameraId, needToShowAds=$needToShowAds)"
    }

}
