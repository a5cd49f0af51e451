/*
 * Pairs a stream config type with a stream parameter config type, with data-class equality.
 * toString labels the pair PatchType.
 */
package app.streamconfig

import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigType
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfigType

data class StreamTypePair(
    val streamType: StreamConfigType,
    val parameterType: StreamParameterConfigType,
) {
    override fun toString(): String = "PatchType(streamType=$streamType, parameterType=$parameterType)"
}
