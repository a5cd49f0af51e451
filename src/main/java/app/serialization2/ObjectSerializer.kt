/*
 * Serializer for a singleton object instance. Its descriptor is an OBJECT-kind structure with the
 * given serial name, no elements and the serializer's annotations list.
 */
package app.serialization2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

@OptIn(InternalSerializationApi::class)
class ObjectSerializer<T : Any>(
    serialName: String,
    private val objectInstance: T
) : KSerializer<T> {
    private var annotations: List<Annotation> = emptyList()

    /**
     * Built on first access and then cached. The builder copies the annotations list held at that
     * moment into the descriptor.
     */
    override val descriptor: SerialDescriptor by lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildSerialDescriptor(serialName, StructureKind.OBJECT) {
            this.annotations = this@ObjectSerializer.annotations
        }
    }
}
