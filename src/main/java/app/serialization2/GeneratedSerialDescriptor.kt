/*
 * Describes a class structure for a generated serializer. Element descriptors come from the
 * serializer's child serializers, and the type-parameter descriptors feed the hash code. toString
 * pairs each element name with its descriptor's serial name. Both serializer lists are resolved
 * lazily on first use, so constructing the descriptor makes no calls into the serializer.
 */
package app.serialization2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

/**
 * Descriptor of a class with a generated serializer.
 *
 * Holds the serial name of the structure, its element names and the descriptors of its child serializers.
 */
internal open class GeneratedSerialDescriptor(
    override val serialName: String,
    private val generatedSerializer: GeneratedSerializer<*>?,
    final override val elementsCount: Int
) : SerialDescriptor {
    private var elementIndex: Int = -1
    private val elementNames: Array<String> = Array(elementsCount) { "[UNINITIALIZED]" }
    private val elementAnnotations: Array<MutableList<Annotation>?> = arrayOfNulls(elementsCount)
    private val elementOptional: BooleanArray = BooleanArray(elementsCount)
    private var indices: Map<String, Int> = emptyMap()
    /**
     * Falls back to EmptySerializersArray when no generated serializer was given.
     */
    private val childSerializers: Array<KSerializer<*>> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        generatedSerializer?.childSerializers() ?: EmptySerializersArray
    }
    val childDescriptors: Array<SerialDescriptor> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        generatedSerializer?.typeParametersSerializers()?.map { it.descriptor }.toDescriptorArray()
    }
    /**
     * Cached because the hash walks every element descriptor. With PUBLICATION, racing threads may
     * each compute it, but all of them read the first stored value.
     */
    private val hashCode: Int by lazy(LazyThreadSafetyMode.PUBLICATION) { defaultHashCodeImpl(childDescriptors) }

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        return childSerializers[index].descriptor
    }

    override val kind: SerialKind
        get() = StructureKind.CLASS

    override fun getElementName(index: Int): String {
        return elementNames[index]
    }

    override fun hashCode(): Int = hashCode

    /**
     * Produces "serialName(name: elementSerialName, ...)" over indices 0 until elementsCount, and
     * it forces childSerializers to resolve.
     */
    override fun toString(): String = (0 until elementsCount)
        .joinToString(", ", "$serialName(", ")") { i -> "${getElementName(i)}: ${getElementDescriptor(i).serialName}" }

}
