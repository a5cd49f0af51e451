/*
 * Primitive array serializer for BooleanArray, built on the standard Boolean element serializer.
 */
package app.serialization2

import kotlinx.serialization.builtins.serializer

object BooleanArraySerializer : PrimitiveArraySerializer<Boolean, BooleanArray, Any>(Boolean.serializer())
