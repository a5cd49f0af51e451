/*
 * Sealed base for collection serializers, typed by element, collection and builder.
 */
package app.serialization2

import kotlinx.serialization.KSerializer

sealed class CollectionSerializer<Element, Collection, Builder> : KSerializer<Collection>
