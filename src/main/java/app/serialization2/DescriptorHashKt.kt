/*
 * Hashes a descriptor by mixing, with the 31-multiplier scheme, its serial name, the content hash
 * of the type-parameter array and two folds over the element descriptors: first their serial
 * names, then their kinds. A descriptor with no elements adds a fold value of 1 for each fold.
 */
package app.serialization2

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.elementDescriptors

internal fun SerialDescriptor.defaultHashCodeImpl(typeParams: Array<SerialDescriptor>): Int {
    var result = serialName.hashCode()
    result = 31 * result + typeParams.contentHashCode()
    val descriptors = elementDescriptors
    result = 31 * result + descriptors.fold(1) { acc, element -> acc * 31 + element.serialName.hashCode() }
    result = 31 * result + descriptors.fold(1) { acc, element -> acc * 31 + element.kind.hashCode() }
    return result
}
