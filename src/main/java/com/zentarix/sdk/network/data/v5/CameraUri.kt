package com.zentarix.sdk.network.data.v5

/**
 * Where a layout cell's camera is: a cloud camera "cloud:<camera id>" or a camera on the local
 * network "local:<address>". [rawValue] is the text kept in layouts.
 */
sealed class CameraUri(val rawValue: String) {
    override fun toString(): String = rawValue
    override fun equals(other: Any?): Boolean = other is CameraUri && other.rawValue == rawValue
    override fun hashCode(): Int = rawValue.hashCode()

    companion object {
        @JvmStatic
        fun parse(rawValue: String): CameraUri? = when {
            rawValue.startsWith(CloudCameraUri.SCHEME) -> CloudCameraUri(rawValue)
            rawValue.startsWith(LocalCameraUri.SCHEME) -> LocalCameraUri(rawValue)
            else -> null
        }
    }
}

class CloudCameraUri(rawValue: String) : CameraUri(rawValue) {
    val cameraId: String get() = rawValue.removePrefix(SCHEME)

    companion object {
        const val SCHEME = "cloud:"

        @JvmStatic
        fun fromCameraId(cameraId: String) = CloudCameraUri(SCHEME + cameraId)
    }
}

class LocalCameraUri(rawValue: String) : CameraUri(rawValue) {
    val address: String get() = rawValue.removePrefix(SCHEME)

    companion object {
        const val SCHEME = "local:"
    }
}
