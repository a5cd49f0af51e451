/*
 * Describes a map-shaped structure of kind MAP from a key descriptor and a value descriptor.
 * Equality and hashing use only the serial name and these two descriptors, combined in hashCode
 * with the 31-multiplier scheme.
 */
package app.serialization2

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

sealed class TwoElementDescriptor(
    override val serialName: String,
    private val keyDescriptor: SerialDescriptor,
    private val valueDescriptor: SerialDescriptor
) : SerialDescriptor {
    override val elementsCount: Int = 2

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        // Any non-negative index is accepted, even though elementsCount is 2. A negative index
        // fails here with IllegalArgumentException.
        require(index >= 0) { "Illegal index $index, $serialName expects only non-negative indices" }
        // Chooses by parity: indices 0, 2, 4 give the key descriptor and 1, 3, 5 give the value
        // descriptor, so index 5 returns the value descriptor. The else branch cannot be reached
        // for non-negative indices.
        return when (index % 2) {
            0 -> keyDescriptor
            1 -> valueDescriptor
            else -> error("Unreached")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any subclass passes this check, so instances of two different subclasses with equal name
        // and descriptors compare equal.
        if (other !is TwoElementDescriptor) return false

        if (serialName != other.serialName) return false
        if (keyDescriptor != other.keyDescriptor) return false
        if (valueDescriptor != other.valueDescriptor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = serialName.hashCode()
        result = 31 * result + keyDescriptor.hashCode()
        result = 31 * result + valueDescriptor.hashCode()
        return result
    }

    override val kind: SerialKind
        get() = StructureKind.MAP

    override fun toString(): String {
        return "$serialName($keyDescriptor, $valueDescriptor)"
    }
}
