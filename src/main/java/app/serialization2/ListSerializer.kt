/*
 * Serializer for List values that uses ArrayList as its builder type. Its descriptor wraps the
 * element descriptor under the name kotlin.collections.ArrayList.
 */
package app.serialization2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

class ListSerializer<E>(element: KSerializer<E>) : ListLikeSerializer<E, List<E>, ArrayList<E>>(element) {
    override val descriptor: SerialDescriptor = ArrayListDescriptor(element.descriptor)
}
