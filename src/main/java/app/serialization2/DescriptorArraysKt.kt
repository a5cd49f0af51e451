package app.serialization2

import kotlinx.serialization.descriptors.SerialDescriptor

// Returns the descriptors as an array, or a shared empty array when the list is null or empty.
fun List<SerialDescriptor>?.toDescriptorArray(): Array<SerialDescriptor> {
    return if (this.isNullOrEmpty()) {
        EMPTY_DESCRIPTORS
    } else {
        this.toTypedArray()
    }
}

/**
 * One empty array reused for every null or empty input.
 */
private val EMPTY_DESCRIPTORS: Array<SerialDescriptor> = emptyArray()
