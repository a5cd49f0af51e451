/*
 * Serializer for Boolean whose descriptor is a primitive descriptor named kotlin.Boolean of kind
 * BOOLEAN, which formats read to choose a primitive encoding.
 */
package app.serialization2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

object BooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveDescriptor("kotlin.Boolean", PrimitiveKind.BOOLEAN)
}
