/*
 * List-like descriptor whose serial name is always kotlin.collections.ArrayList, whatever the
 * element descriptor.
 */
package app.serialization2

import kotlinx.serialization.descriptors.SerialDescriptor

class ArrayListDescriptor(elementDesc: SerialDescriptor) : ListLikeDescriptor(elementDesc) {
    override val serialName: String
        get() = "kotlin.collections.ArrayList"
}
